/*
 * Remote view of one resource controller, identified by a name and by a PRM_CPU, PRM_MEM,
 * PRM_DISKBW or PRM_APPL type code. Its state, capping, logging and interval can be read, and all
 * but its state can also be set. reset, enable and disable change the state, and the move methods
 * reassign a process, a process group or a user to a group, each with a force flag.
 */
package PRM;

import RM.IRmStatus;
import RM.LibRmError;

import java.rmi.RemoteException;
import java.util.Collection;

public interface IPrmRsrc extends IRmStatus {
	// possible resource states
	public static final int PRM_RSRC_NOT_INSTALLED	= 0x00;
	public static final int PRM_RSRC_RESET			= 0x01;
	public static final int PRM_RSRC_DISABLED		= 0x02;
	public static final int PRM_RSRC_ENABLED		= 0x03;
	/**
	 * Same value as PRM_RSRC_ENABLED (0x03), so a state of 0x03 matches both names, and only
	 * PRM_RSRC_ENABLED_UNCONF (0x04) marks the other enabled case.
	 */
	public static final int PRM_RSRC_ENABLED_CONF	= 0x03;
	public static final int PRM_RSRC_ENABLED_UNCONF = 0x04;

	// possible rsrc types
	public static final int PRM_CPU		= 0x01;
	public static final int PRM_MEM		= 0x02;
	public static final int PRM_DISKBW  = 0x03;
	public static final int PRM_APPL	= 0x04;

	// possible capping values
	public static final int PRM_CAP_NA		= 0x00;
	public static final int PRM_CAP_DISABLED	= 0x01;
	public static final int PRM_CAP_ENABLED	= 0x02;

	// possible logging values
	public static final int PRM_LOG_NA	= 0x01;
	public static final int PRM_LOG_ENABLED = 0x02;
	/**
	 * Equal to PRM_LOG_ENABLED (0x02), so plain enabled and performance logging share one value.
	 */
	public static final int PRM_LOG_ENABLED_PERF = 0x02;
	public static final int PRM_LOG_ENABLED_DIAG = 0x03;
	public static final int PRM_LOG_DISABLED = 0x04;

	public String getName() throws RemoteException, LibRmError;
	public int getType() throws RemoteException, LibRmError;
	public int getState() throws RemoteException, LibRmError;
	public int getCapping() throws RemoteException, LibRmError;
	public int getLogging() throws RemoteException, LibRmError;
	public int getInterval() throws RemoteException, LibRmError;
	public void setCapping(int s) throws RemoteException, LibRmError;
	public void setLogging(int s) throws RemoteException, LibRmError;
	public void setInterval(int s) throws RemoteException, LibRmError;

	public void reset() throws RemoteException, LibRmError;
	public void enable() throws RemoteException, LibRmError;
	public void disable() throws RemoteException, LibRmError;

	public long getAvailMem() throws RemoteException, LibRmError;
	public Collection getDiskVgs() throws RemoteException, LibRmError;

	public void moveProc(long pid, String grp, boolean force)
		throws RemoteException, LibRmError;
	public void movePgrp(long pgid, String grp, boolean force)
		throws RemoteException, LibRmError;
	public void moveUser(String user, String grp, boolean force)
		throws RemoteException, LibRmError;

	public Collection getCompleteStatus() throws RemoteException, LibRmError;
}
