/*
 * Remote handle on a single configuration record, whose kind is one of the PRM_CFG_* codes
 * returned by getType and which carries group, memory, entitlement, CPU list, user, path,
 * application, cap, import, export and lockable values. Every method is reached over RMI and
 * declares RemoteException, and every method except getHandle can also throw LibRmError. Setters
 * change individual fields, while add, mod and del report their outcome as a boolean and validate
 * answers with an untyped Collection. Records form a tree reached through getParent and
 * getChildren, with getHierType and setHierType using the PRM_GRP_* codes.
 */
package PRM;

import RM.LibRmError;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Collection;

public interface IPrmCfg extends Remote {
	// configuration object types
	public static final int PRM_CFG_GRPCPU = 0x01;
	public static final int PRM_CFG_MEM = 0x02;
	public static final int PRM_CFG_DISKBW = 0x03;
	public static final int PRM_CFG_USER = 0x04;
	public static final int PRM_CFG_APPL = 0x05;
	public static final int PRM_CFG_SAFER = 0x06;
	public static final int PRM_CFG_SHMEM = 0x07;
	/**
	 * Highest valid type code, equal to PRM_CFG_SHMEM (0x07), so the type codes run contiguously
	 * from 0x01 up to this bound.
	 */
	public static final int PRM_CFG_MAX_TYPE = PRM_CFG_SHMEM;
	
	/**
	 * Equals PRM_CFG_SAFER (0x06), one below PRM_CFG_MAX_TYPE, so a range bounded by this constant
	 * stops before PRM_CFG_SHMEM.
	 */
	public static final int PRM_CFG_MAX_TAB_TYPE = PRM_CFG_SAFER;

	// hierarchy types
	public static final int PRM_GRP_STATIC = 0x00;
	/**
	 * Hierarchy codes start at 0x00 with PRM_GRP_STATIC, unlike the record type codes above, which
	 * start at 0x01.
	 */
	public static final int PRM_GRP_EMPTY = 0x01;
	public static final int PRM_GRP_BAD = 0x02;
	public static final int PRM_GRP_HIER = 0x03;
	public static final int PRM_GRP_PSET = 0x04;

	// other constants
	public static final int PRM_NO_CAP = -1;
	/**
	 * Shares the value -1 with PRM_NO_CAP, so these two sentinels cannot be told apart by value
	 * alone.
	 */
	public static final int PRM_NO_LIMIT = -1;
	public static final String PRM_OTHERS = "OTHERS";
	public static final String PRM_SYS = "PRM_SYS";
	public static final String PRM_NONE = "(NONE)";
	public static final String PRM_HIER_DELIM = "/";

	public int getType() throws RemoteException, LibRmError;
	public String getGroup() throws RemoteException, LibRmError;
	public int getMB() throws RemoteException, LibRmError;
	public void setMB( int m ) throws RemoteException, LibRmError;
	public void setGroup( String g ) throws RemoteException, LibRmError;
	public String getGroupBasename() throws RemoteException, LibRmError;
	public void setGroupBasename( String gb ) throws RemoteException, LibRmError;
	
	public int getHierType () throws RemoteException, LibRmError;
	public void setHierType ( int p ) throws RemoteException, LibRmError;
	
	public float getEntitlement() throws RemoteException, LibRmError;
	public void setEntitlement( float ent ) throws RemoteException, LibRmError;
	public float getFraction() throws RemoteException, LibRmError;
	
	public int[] getCPUs () throws RemoteException, LibRmError;
	/**
	 * The CPU count is passed as its own argument rather than taken from the array's length.
	 */
	public void setCPUs ( int nCPUs, int [] cpus ) throws RemoteException, LibRmError;
	
	public String getUser() throws RemoteException, LibRmError;
	public void setUser( String us ) throws RemoteException, LibRmError;
	
	public String getSAFERComp() throws RemoteException, LibRmError ;
	public void setSAFERComp( String sa ) throws RemoteException, LibRmError ;
	
	public String getUserAuthGroups () throws RemoteException, LibRmError ;
	public void setUserAuthGroups(String aug) throws RemoteException, LibRmError ;
	
	public String getPath () throws RemoteException, LibRmError ;
	public void setPath ( String path ) throws RemoteException, LibRmError ;

	public String getAltAppl() throws RemoteException, LibRmError;
	public void setAltAppl( String c ) throws RemoteException, LibRmError;

	public float getCap() throws RemoteException, LibRmError ;
	public void setCap( float c ) throws RemoteException, LibRmError ;
	public float getImport() throws RemoteException, LibRmError ;
	public void setImport( float i ) throws RemoteException, LibRmError ;	
	public float getExport() throws RemoteException, LibRmError ;
	public void setExport( float e ) throws RemoteException, LibRmError ;
	public float getLockable() throws RemoteException, LibRmError ;
	public void setLockable( float e ) throws RemoteException, LibRmError ;

	public String getSuppress() throws RemoteException, LibRmError;
	public void setSuppress(String c) throws RemoteException, LibRmError;

	public IPrmCfg dup() throws RemoteException, LibRmError;
	public long computeReservedMem() throws RemoteException, LibRmError;
	public boolean add() throws RemoteException, LibRmError;
	public boolean mod() throws RemoteException, LibRmError;
	public boolean del() throws RemoteException, LibRmError;
	public Collection validate() throws RemoteException, LibRmError;
	public Collection getChildren() throws RemoteException, LibRmError;
	public IPrmCfg getParent() throws RemoteException, LibRmError;
	/**
	 * Declares only RemoteException, while the other accessors here also declare LibRmError.
	 */
	public long getHandle() throws RemoteException;
	
	public String getKey() throws RemoteException, LibRmError;
	public String getString() throws RemoteException, LibRmError;
}
