package PRM;

import RM.IRmSystem;
import RM.LibRmError;
import RM.RmCred;

import java.rmi.RemoteException;
import java.util.Collection;

public interface IPrmSystem extends IRmSystem {
	// representation types
	public int PRM_REP_FILE = 0x01;
	
	// runtime configuration name
	public static final String PRM_RUNTIME_CFG = "PRMRUNTIMECFG";

	// default port for PRM daemon
	public static final int DEFAULT_RM_PORT = 9610;

	/**
	 * Every repository query takes credentials; type is a PRM_REP_* code.
	 */
	public IPrmRepos lookup(RmCred auth, int type, String key) throws RemoteException, LibRmError;
	public IPrmRepos newRep(RmCred auth, int type, String key) throws RemoteException, LibRmError;

    public Collection getRepObjs(RmCred auth, int type) throws RemoteException, LibRmError;
	public Collection getRsrcObjs(RmCred auth) throws RemoteException, LibRmError;

	public boolean isConfigured(RmCred auth) throws RemoteException, LibRmError;
	public String getConfigInfo(RmCred auth) throws RemoteException, LibRmError;

	public long getAvailMem() throws RemoteException, LibRmError;
	/**
	 * Array of CPU identifiers.
	 */
	public int []getAvailCPUs() throws RemoteException, LibRmError;

	// load GUI options
	public void loadGUIOptions() throws RemoteException, LibRmError;
	
	// return value of a GUI property
	public String getGuiProperty(String key) throws RemoteException, LibRmError;

	// set a GUI property
	public void setGuiProperty(String key, String value) throws RemoteException, LibRmError;

	// is the memory controller supported?
	public boolean getPrmSupportMEM() throws RemoteException, LibRmError;
	// is the disk controller supported?
	public boolean getPrmSupportDISK() throws RemoteException, LibRmError;
	// is MRG supported?
	public boolean getPrmSupportMRG() throws RemoteException, LibRmError;
	// are processor sets supported?
	public boolean getPrmSupportPSET() throws RemoteException, LibRmError;
	public String getSAFERActive() throws RemoteException, LibRmError ;
    public String getSAFERActiveNext() throws RemoteException, LibRmError ;
	}
