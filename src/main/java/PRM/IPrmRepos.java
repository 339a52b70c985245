/*
 * Remote interface to a named repository of configuration records. Callers list records of a given
 * PRM_CFG_* type (all of them, the hierarchy tops, or the leaves), create records with newCfg, and
 * find them with lookup. The repository's lifecycle is managed with open, load, save, validate,
 * rename, dup, close, free and destroy. It builds on IRmStatus and adds edit-session handling,
 * with a callback owner that can be registered for shutdown.
 */
package PRM;

import RM.IRmStatus;
import RM.LibRmError;
import RM.RmCred;

import java.rmi.RemoteException;
import java.util.Collection;

public interface IPrmRepos extends IRmStatus {
	// get configuration object list of a given type
    public Collection getCfgObjs(int type) throws RemoteException, LibRmError;
	public Collection getHierTopCfgObjs(int type) throws RemoteException, LibRmError;
	public Collection getLeafCfgObjs(int type) throws RemoteException, LibRmError;
	
    public String getName() throws RemoteException, LibRmError;
    
	// PRM-specific operations on a PRM repository
    public Collection open() throws RemoteException, LibRmError;
	public IPrmRepos dup(String newname) throws RemoteException, LibRmError;
    public void rename(String newname) throws RemoteException, LibRmError;
    public void close() throws RemoteException, LibRmError;
    public void save() throws RemoteException, LibRmError;
    /**
     * Overload of save that takes another repository as its argument.
     */
    public void save(IPrmRepos o) throws RemoteException, LibRmError;
    public Collection load(int how) throws RemoteException, LibRmError;
    public Collection validate() throws RemoteException, LibRmError;
    public boolean isValid() throws RemoteException, LibRmError;
    public boolean isLoaded() throws RemoteException, LibRmError;
    public boolean isModified() throws RemoteException, LibRmError;
    public void free() throws RemoteException, LibRmError;
    /**
     * destroy is the only lifecycle call here that takes an RmCred.
     */
    public void destroy(RmCred auth) throws RemoteException, LibRmError;  
    
    public IPrmCfg newCfg( int type ) throws RemoteException, LibRmError;
    public IPrmCfg lookup( int type, String key) throws RemoteException, LibRmError;
	public Collection getCompleteStatus() throws RemoteException, LibRmError;
	/**
	 * This method and the edit-session methods below declare only RemoteException, while the
	 * repository operations also declare LibRmError.
	 */
	public long getHandle() throws RemoteException;
	
	public IReposEditSession getEditSession() throws RemoteException;
	public void destroyEditSession() throws RemoteException;
	public void overrideEditSession() throws RemoteException;

	// register for shutdown
	public void registerEditSessionOwner( EditSessionOwner s ) throws RemoteException;

	public boolean fileChanged() throws RemoteException, LibRmError;
	public long computeReservedMem() throws RemoteException, LibRmError; 
}
