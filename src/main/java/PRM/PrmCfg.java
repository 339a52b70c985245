/*
 * PrmCfg is a remote wrapper around one native configuration record, which it reaches through a
 * long handle. Nearly every getter and setter passes that handle straight to a static native
 * method. The add, mod and del methods first store the change through the owning PrmRepos and then
 * keep dependent records in step: they rename them, delete them, or create MEM, SHMEM and disk
 * bandwidth records. The group name, basename and hierarchy type are cached as they stood after
 * the last add or mod, so mod can detect a rename or a switch between static and PSET. The native
 * handle is released by free(), which runs from RMI's unreferenced() callback or from finalize().
 */
package PRM;

import RM.LibRmError;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;
import java.util.Collection;
import java.util.Vector;

/**
 * Extending UnicastRemoteObject exports each instance for remote calls as it is constructed.
 * Unreferenced lets the RMI runtime call unreferenced() once no remote client holds a reference,
 * and that call releases the native record.
 */
public class PrmCfg
    extends UnicastRemoteObject
    implements IPrmCfg, Unreferenced
{
    /**
     * When true, free(), unreferenced() and finalize() log each call together with the record's
     * string form.
     */
    private static final boolean debugFree_ = false;

    /**
     * Passed to every native call. free() sets it to zero, which later free() calls treat as
     * already released. equals() compares records by this value.
     */
    private long         cfgHndl_;
    private PrmRepos     cfgRep_;
    /**
     * Read once in the constructor and never reassigned, so getType() answers without a native
     * call.
     */
    private int          type_;
    private int          hierType_;
    /**
     * cfgBasename_ and cfgGroup_ hold the names as of construction, add() or the end of mod().
     * mod() compares them with the live values and passes them as the old names when renaming.
     */
    private String       cfgBasename_;
    private String       cfgGroup_;
    /**
     * Supplies the parent group name in add() and mod(). When it is null those methods pass ""
     * instead.
     */
    private PrmCfg       cfgParent_;
    /**
     * Loaded lazily by getChildren(). Null means it has not been loaded or has been flushed.
     */
    private Vector       cfgChildren_;

    /**
     * Builds a record with no parent. add() and mod() then use "" as its parent group.
     */
    PrmCfg(PrmRepos cfgRep, long cfgHndl)
        throws RemoteException, LibRmError
    {
        this(cfgRep, cfgHndl, null);
    }

    /**
     * Reads the type and, for group-like types, the hierarchy type from the native record, then
     * snapshots the names. The superclass constructor can throw RemoteException while exporting
     * the object, and each native read can throw LibRmError.
     */
    PrmCfg(
           PrmRepos cfgRep, 
           long cfgHndl,
           PrmCfg cfgParent)
        throws RemoteException, LibRmError
    {
        cfgRep_ = cfgRep;
        cfgHndl_ = cfgHndl;
        // The type must be read first because the hierarchy check below depends on it.
        type_ = jprm_cfg_get_type(cfgHndl_);
        // APPL, USER, SAFER and SHMEM records carry no hierarchy type
        if(type_ != PRM_CFG_APPL &&
           type_ != PRM_CFG_USER &&
           type_ != PRM_CFG_SAFER &&
           type_ != PRM_CFG_SHMEM) {
            // Cached hierarchy type from before the latest edit. mod() compares it with the
            // current native value to spot a switch between static and PSET.
            hierType_ = jprm_cfg_get_hier_type(cfgHndl_);
        }
        // Taking this snapshot before any edit lets a later mod() see whether the basename changed
        // since construction.
        cfgBasename_ = getGroupBasename();
        cfgGroup_ = getGroup();
        cfgParent_ = cfgParent;
    }

    public final void logMsg(String msg)
    {
        PrmSystem.logMsg(msg);
    }

    /**
     * Returns the value cached at construction, not a fresh native read.
     */
    public int  getType()
        throws RemoteException, LibRmError
    {
        return(type_);
    }

    /**
     * Reads the live native value on each call, unlike the cfgGroup_ snapshot.
     */
    public String  getGroup()
        throws RemoteException, LibRmError
    {
        return(jprm_cfg_get_group(cfgHndl_));
    }

    public void  setGroup(String group)
        throws RemoteException, LibRmError
    {
        jprm_cfg_set_group(cfgHndl_, group);
    }

    public String  getGroupBasename()
        throws RemoteException, LibRmError
    {
        return(jprm_cfg_get_group_basename(cfgHndl_));
    }

    public void  setGroupBasename(String basename)
        throws RemoteException, LibRmError
    {
        jprm_cfg_set_group_basename(cfgHndl_, basename);
    }

    /**
     * Reads the live native value. The hierType_ field is the cached copy that mod() compares
     * against.
     */
    public int  getHierType()
        throws RemoteException, LibRmError
    {
        return(jprm_cfg_get_hier_type(cfgHndl_));
    }

    public void  setHierType(int hType)
        throws RemoteException, LibRmError
    {
        jprm_cfg_set_hier_type(cfgHndl_, hType);
    }

    public float  getEntitlement()
        throws RemoteException, LibRmError
    {
        return(jprm_cfg_get_entitlement(cfgHndl_));
    }

    public void  setEntitlement(float entitle)
        throws RemoteException, LibRmError
    {
        jprm_cfg_set_entitlement(cfgHndl_, entitle);
    }

    public float  getFraction()
        throws RemoteException, LibRmError
    {
        return(jprm_cfg_get_fraction(cfgHndl_));
    }

    public int[]  getCPUs()
        throws RemoteException, LibRmError
    {
        return(jprm_cfg_get_cpus(cfgHndl_));
    }

    /**
     * The count is passed to the native side separately from the array.
     */
    public void  setCPUs(int numCpus, int[] cpus)
        throws RemoteException, LibRmError
    {
        jprm_cfg_set_cpus(cfgHndl_, numCpus, cpus);
    }

    public String  getUser()
        throws RemoteException, LibRmError
    {
        return(jprm_cfg_get_user(cfgHndl_));
    }

    public void  setUser(String user)
        throws RemoteException, LibRmError
    {
        jprm_cfg_set_user(cfgHndl_, user);
    }

    public String  getSAFERComp()
        throws RemoteException, LibRmError
    {
        return(jprm_cfg_get_compartment(cfgHndl_));
    }

    public void  setSAFERComp(String comp)
        throws RemoteException, LibRmError
    {
        jprm_cfg_set_compartment(cfgHndl_, comp);
    }

    public String  getUserAuthGroups()
        throws RemoteException, LibRmError
    {
        return(jprm_cfg_get_user_auth_groups(cfgHndl_));
    }

    public void  setUserAuthGroups(String ugroups)
        throws RemoteException, LibRmError
    {
        jprm_cfg_set_user_auth_groups(cfgHndl_, ugroups);
    }

    public String  getPath()
        throws RemoteException, LibRmError
    {
        return(jprm_cfg_get_path(cfgHndl_));
    }

    public void  setPath(String path)
        throws RemoteException, LibRmError
    {
        jprm_cfg_set_path(cfgHndl_, path);
    }

    public String  getAltAppl()
        throws RemoteException, LibRmError
    {
        return(jprm_cfg_get_appl_alt(cfgHndl_));
    }

    public void  setAltAppl(String alt)
        throws RemoteException, LibRmError
    {
        jprm_cfg_set_appl_alt(cfgHndl_, alt);
    }

    public float  getCap()
        throws RemoteException, LibRmError
    {
        return(jprm_cfg_get_cap(cfgHndl_));
    }

    public void  setCap(float cap)
        throws RemoteException, LibRmError
    {
        jprm_cfg_set_cap(cfgHndl_, cap);
    }

    public float  getImport()
        throws RemoteException, LibRmError
    {
        return(jprm_cfg_get_import(cfgHndl_));
    }

    public void  setImport(float import_)
        throws RemoteException, LibRmError
    {
        jprm_cfg_set_import(cfgHndl_, import_);
    }

    public float  getExport()
        throws RemoteException, LibRmError
    {
        return(jprm_cfg_get_export(cfgHndl_));
    }

    public void  setExport(float export_)
        throws RemoteException, LibRmError
    {
        jprm_cfg_set_export(cfgHndl_, export_);
    }

    public float  getLockable()
        throws RemoteException, LibRmError
    {
        return(jprm_cfg_get_lockable(cfgHndl_));
    }

    public void  setLockable(float lockable)
        throws RemoteException, LibRmError
    {
        jprm_cfg_set_lockable(cfgHndl_, lockable);
    }

    public String  getSuppress()
        throws RemoteException, LibRmError
    {
        return(jprm_cfg_get_sup(cfgHndl_));
    }

    public void  setSuppress(String sup)
        throws RemoteException, LibRmError
    {
        jprm_cfg_set_suppress(cfgHndl_, sup);
    }

    // The shared memory size of a MEM record lives in a separate SHMEM record
    public void  setMB(int mb)
        throws RemoteException, LibRmError
    {
        // Records of any other type are ignored. For example, setMB(64) on a GRPCPU record changes
        // nothing.
        if(getType() != PRM_CFG_MEM)
            return;

        String group = getGroup();

        PrmCfg cfg = cfgRep_.lookupLocal(PRM_CFG_SHMEM, 
                                         group);

        // Four cases. With no SHMEM record and mb 0, nothing happens. With no SHMEM record and mb
        // 64, a new SHMEM record with entitlement 64 is created. With an existing record and mb 0,
        // that record is deleted. With an existing record and mb 128, its entitlement becomes 128
        // and it is saved again.
        if(cfg == null) {
            if(mb > 0) {
                // The group and size are set before add(), so the record is stored under this MEM
                // record's group. As a SHMEM record, it skips the hierarchy and GRPCPU steps
                // inside add().
                PrmCfg shmem = (PrmCfg)cfgRep_.newCfg(PRM_CFG_SHMEM);
                shmem.setGroup(group);
                // The int size is widened to the float entitlement, so 64 is stored as 64.0.
                shmem.setEntitlement(mb);
                shmem.add();
            }
        }
        else {
            if(mb == 0)
                cfgRep_.delCfgLocal(cfg);
            else {
                cfg.setEntitlement(mb);
                cfgRep_.modCfgLocal(cfg);
            }
        }
    }

    /**
     * Returns 0 for non-MEM records and for a MEM record that has no matching SHMEM record.
     */
    public int  getMB()
        throws RemoteException, LibRmError
    {
        if(getType() != PRM_CFG_MEM)
            return(0);

        String group = getGroup();

        PrmCfg cfg = cfgRep_.lookupLocal(PRM_CFG_SHMEM, 
                                         group);

        if(cfg == null)
            return(0);

        // The float entitlement is truncated toward zero, so 64.0 gives 64 and 63.9 gives 63.
        return((int)cfg.getEntitlement());
    }

    /**
     * Runs del() and logs any failure. A LibRmError is logged and rethrown, while any other
     * exception is logged and swallowed. When it returns normally, the result is false, not
     * del()'s result.
     */
    public boolean  delDebug()
        throws RemoteException, LibRmError
    {
        try {
            del();
        }
        catch(LibRmError e) {
            PrmSystem.logException(e);
            throw e;
        }
        catch(Exception e) {
            PrmSystem.logException(e);
        }

        return(false);
    }

    /**
     * Stores the record first, then re-reads the names and hierarchy type from the native side.
     * Only a GRPCPU record also creates dependent records under its parent group, and the
     * method returns whether the repository reports that a recalculation is needed.
     */
    public boolean  add()
        throws RemoteException, LibRmError
    {
        // Stays false for every type except GRPCPU.
        boolean recalcuNeeded = false;

        // Storing happens before the snapshots are refreshed, so they reflect the record as
        // stored.
        cfgRep_.addCfgLocal(this);

        cfgBasename_ = getGroupBasename();
        cfgGroup_ = getGroup();
        if(type_ != PRM_CFG_APPL && 
           type_ != PRM_CFG_USER &&
           type_ != PRM_CFG_SAFER &&
           type_ != PRM_CFG_SHMEM) {
            // Refreshing the cache here gives the next mod() the hierarchy type the record was
            // added with.
            hierType_ = getHierType();
        }

        if(getType() == PRM_CFG_GRPCPU) {
            // A record without a parent is added under "" as its parent group.
            String parentGroup = 
                (cfgParent_ == null) ? "" : cfgParent_.getGroup();

            // The repository receives the parent group, this group and the hierarchy type, and it
            // decides both the dependent records and the return value.
            recalcuNeeded = cfgRep_.addRecords(parentGroup, 
                                               getGroup(),
                                               getHierType());
        }

        return(recalcuNeeded);
    }

    /**
     * Saves the edited record, then reconciles dependent records against the cached snapshot.
     * Returns true whenever the basename changed. For a GRPCPU record it also renames dependents
     * and reacts to a hierarchy switch, and it finally refreshes the snapshot.
     */
    public boolean  mod()
        throws RemoteException, LibRmError
    {
        boolean recalcuNeeded = false;

        // The group and basename read after saving are the new names, while cfgGroup_ and
        // cfgBasename_ still hold the previous ones.
        cfgRep_.modCfgLocal(this);

        String group = getGroup();
        String basename = getGroupBasename();

        // For a GRPCPU record renamed from basename "a" to "b", the six calls below move its APPL,
        // USER, SAFER, MEM, SHMEM and DISKBW records from the old group and basename to the new
        // ones.
        if(getType() == PRM_CFG_GRPCPU &&
           !cfgBasename_.equals(basename)) {
            cfgRep_.renameRecords(cfgGroup_, group,
                                  cfgBasename_, basename,
                                  PRM_CFG_APPL);

            cfgRep_.renameRecords(cfgGroup_, group,
                                  cfgBasename_, basename,
                                  PRM_CFG_USER);

            cfgRep_.renameRecords(cfgGroup_, group,
                                  cfgBasename_, basename,
                                  PRM_CFG_SAFER);

            cfgRep_.renameRecords(cfgGroup_, group,
                                  cfgBasename_, basename,
                                  PRM_CFG_MEM);

            cfgRep_.renameRecords(cfgGroup_, group,
                                  cfgBasename_, basename,
                                  PRM_CFG_SHMEM);

            cfgRep_.renameRecords(cfgGroup_, group,
                                  cfgBasename_, basename,
                                  PRM_CFG_DISKBW);

            recalcuNeeded = true;
        } 

        // This applies to every type, not only GRPCPU. Clearing the child cache makes the next
        // getChildren() reload the list from the repository under the new name.
        if(!cfgBasename_.equals(basename)) {
            recalcuNeeded = true;

            flushChildren();
        }

        if(getType() == PRM_CFG_GRPCPU) {
            // The live value is compared with hierType_, the value from before this edit.
            int hierType = getHierType();

            // A change of hierarchy type from static to PSET marks the matching MEM record as PSET
            // and removes the disk bandwidth records. A change from PSET to static reverses this
            // and rebuilds those records. Failures, including a missing MEM record (null lookup), are ignored
            // so the main modification still succeeds.
            if(hierType == PRM_GRP_PSET &&
               hierType_ == PRM_GRP_STATIC) {
                try {
                    PrmCfg mem = cfgRep_.lookupLocal(PRM_CFG_MEM, group);
                    mem.setHierType(PRM_GRP_PSET);
                    cfgRep_.modCfgLocal(mem);
                }
                catch(Exception e) {
                    // ignore
                }

                try {
                    cfgRep_.delDbwRecords(group);
                }
                catch(Exception e) {
                    // ignore
                }
            } else if(hierType == PRM_GRP_STATIC &&
                      hierType_ == PRM_GRP_PSET) {
                try {
                    PrmCfg mem = cfgRep_.lookupLocal(PRM_CFG_MEM, group);
                    mem.setHierType(PRM_GRP_STATIC);
                    cfgRep_.modCfgLocal(mem);
                }
                catch(Exception e) {
                    // ignore
                }

                try {
                    String parentGroup = 
                        (cfgParent_ == null) ? "" : cfgParent_.getGroup();

                    cfgRep_.addDbwRecords(parentGroup, 
                                          getGroup(),
                                          getHierType());
                }
                catch(Exception e) {
                    // ignore
                }
            }
            // Updated even if the dependent updates above failed, so the next mod() compares
            // against the type now stored.
            hierType_ = hierType;
        }

        // Refreshed last because the rename calls above need the old names.
        cfgBasename_ = basename;
        cfgGroup_ = group;

        return(recalcuNeeded);
    }

    /**
     * For a GRPCPU record, the group and basename are captured before removal. Afterward, its USER
     * and APPL records are moved to the OTHERS group, its SAFER records go to PRM_NONE, and its
     * MEM and disk bandwidth records for the group are deleted. Returns true only for GRPCPU.
     */
    public boolean  del()
        throws RemoteException, LibRmError
    {
	String othersGroup = null;
	String noneGroup = PRM_NONE;
	String cfgGroup = null;
	String cfgBasename = null;
        // This flag also marks the record as GRPCPU for both blocks below.
        boolean recalcuNeeded = (getType() == PRM_CFG_GRPCPU);

	if(recalcuNeeded) {
	    // The names are read before delCfgLocal removes the record.
	    cfgGroup = getGroup();
	    cfgBasename = getGroupBasename();

	    try {
		// Uses the stored OTHERS group name when one exists. If none exists, or the lookup fails,
		// it falls back to PRM_OTHERS.
		PrmCfg cfg = cfgRep_.lookupLocal(PRM_CFG_GRPCPU, PRM_OTHERS);
		othersGroup = (cfg != null) ? cfg.getGroup() : PRM_OTHERS;
	    }
	    catch(Exception e) {
		othersGroup = PRM_OTHERS;
	    }
	}

        // Removal happens after the OTHERS lookup and before dependents are reassigned.
        cfgRep_.delCfgLocal(this);

        if(recalcuNeeded) {
	    // Reassignment is keyed by this record's basename, while the deletions further down use
	    // the full group name.
	    cfgRep_.renameOthers(cfgBasename, othersGroup,
				 PRM_CFG_USER);

	    cfgRep_.renameOthers(cfgBasename, othersGroup,
				 PRM_CFG_APPL);

	    // SAFER records go to PRM_NONE rather than to the OTHERS group.
	    cfgRep_.renameOthers(cfgBasename, noneGroup,
				 PRM_CFG_SAFER);


	    cfgRep_.delMemRecords(cfgGroup);
	    cfgRep_.delDbwRecords(cfgGroup);
        }

        return(recalcuNeeded);
    }

    public IPrmCfg dup()
        throws RemoteException, LibRmError
    {
        throw new LibRmError("PrmCfg.dup() not implemented yet!");
    }

    /**
     * The repository checks this record and returns the resulting collection.
     */
    public Collection  validate()
        throws RemoteException, LibRmError
    {
        return(cfgRep_.validate(this));
    }

    /**
     * Returns null for APPL, USER, SAFER and SHMEM records and for static records.
     * Otherwise it loads the children once and returns the same cached Vector on later calls.
     */
    public Collection  getChildren()
        throws RemoteException, LibRmError
    {
        int type = getType();

        if(type == PRM_CFG_USER ||
           type == PRM_CFG_SHMEM ||
           type == PRM_CFG_SAFER ||
           type == PRM_CFG_APPL ||
           getHierType() == PRM_GRP_STATIC)
            return(null);

        // Once loaded, the list is reused. addChild() and removeChild() edit it in place instead
        // of reloading it.
        if(cfgChildren_ == null)
            cfgChildren_ = cfgRep_.getChildren(this);

        return(cfgChildren_);
    }

    /**
     * When the list is already loaded, cfg is appended. Otherwise getChildren() loads the list
     * from the repository instead of appending cfg. For the types for which getChildren() returns
     * null, the cache stays null.
     */
    void  addChild(PrmCfg cfg)
        throws RemoteException, LibRmError
    {
        if(cfgChildren_ != null)
            cfgChildren_.addElement(cfg);
        else
            getChildren();
    }

    /**
     * Clears the cache so the next getChildren() asks the repository again.
     */
    void  flushChildren()
    {
        cfgChildren_ = null;
    }

    void  flush()
    {
    }

    /**
     * Does nothing when the list has not been loaded. Removal uses equals(), so any PrmCfg with
     * the same handle matches. A miss is logged and does not throw.
     */
    void  removeChild(PrmCfg cfg)
    {
        if(cfgChildren_ != null)
            if(!cfgChildren_.removeElement(cfg))
                logMsg("PrmCfg.removeChild() " + "remove failed child:" + cfg);
    }

    /**
     * getParent() serves remote callers, while getParentLocal() returns the same object for
     * package code.
     */
    public IPrmCfg getParent()
        throws RemoteException, LibRmError
    {
        return(cfgParent_);
    }

    final PrmCfg getParentLocal()
    {
        return(cfgParent_);
    }

    final void setParentLocal(PrmCfg parent)
    {
        cfgParent_ = parent;
    }

    /**
     * Returns the same value as getPrivHandle(), but declares RemoteException for the remote
     * interface.
     */
    public long getHandle()
        throws RemoteException
    {
        return(cfgHndl_);
    }

    long getPrivHandle()
    {
        return(cfgHndl_);
    }

    /**
     * Synchronized, so the check of the handle and the clearing of it happen together for each
     * object. The record is freed only when the handle is nonzero and the repository reports it
     * unused. If it is still in use, the handle is kept and a later call may free it.
     */
    public synchronized void free()
    {
        try {
            if(cfgHndl_ != 0 && !cfgRep_.isUsed(this, getType())) {
                if(debugFree_)
                    logMsg("free() " + toString());
                jprm_cfg_free_obj(cfgHndl_);
                cfgHndl_ = 0;
            }
        }
        catch(Exception e) {
            // On any failure, the handle is zeroed without a native free, so later calls skip it.
            cfgHndl_ = 0;
        }
    }

    /**
     * Called by the RMI runtime once no remote client holds a reference. Any exception is ignored.
     */
    public void unreferenced()
    {
        try {
            if(debugFree_)
                logMsg("unreferenced() " + toString() + "h: " + hashCode());
            free();
        }
        catch(Exception e) {
            // ignore
        }
    }

    /**
     * Runs at garbage collection and releases the record through the same path as unreferenced().
     */
    protected void finalize()
    {
        if(debugFree_)
            logMsg("finalize() " + toString() + " h:" + hashCode());
        unreferenced();
    }

    /**
     * Two wrappers around the same native handle are equal even when they are distinct objects.
     */
    public boolean equals(Object o)
    {
        if((o instanceof PrmCfg) && cfgHndl_ == ((PrmCfg)o).cfgHndl_)
            return(true);

        return(false);
    }

    /**
     * Builds a key from the fields that identify each type, with no separator between them. For
     * example, an APPL record with path "/bin/x", group "g" and alternate "y" gives "/bin/xgy".
     * GRPCPU, MEM, SHMEM and unknown types use the group alone.
     */
    public String getKey()
        throws RemoteException, LibRmError
    {
        StringBuffer buffer = new StringBuffer();

        switch(getType()) {
          case PRM_CFG_APPL:
              buffer.append(getPath());
              buffer.append(getGroup());
              buffer.append(getAltAppl());
              break;

          case PRM_CFG_DISKBW:
              buffer.append(getPath());
              buffer.append(getGroup());
              break;

          case PRM_CFG_USER:
              buffer.append(getUser());
              break;

          case PRM_CFG_SAFER:
              buffer.append(getSAFERComp());
              break;

          case PRM_CFG_GRPCPU:
          case PRM_CFG_MEM:
          case PRM_CFG_SHMEM:
          default:
              buffer.append(getGroup());
              break;
        }

        return(buffer.toString());
    }

    public String  getString()
        throws RemoteException, LibRmError
    {
        return(toString());
    }

    public String toString()
    {
        // The handle is formatted in hex, so handle 255 prints as "ff".
        String handle = Long.toHexString(cfgHndl_);
        StringBuffer buffer = new StringBuffer();

        try {
            // A GRPCPU record in group "g" with entitlement 10 and fraction 0.5 prints as
            // "PRM_CFG_GRPCPU:(ff) g 10.0 0.5".
            switch(getType()) {
              case PRM_CFG_APPL:
                  buffer.append("PRM_CFG_APPL:(");
                  buffer.append(handle);
                  buffer.append(") ");
                  buffer.append(getPath());
                  buffer.append(" ");
                  buffer.append(getGroup());
                  buffer.append(" ");
                  buffer.append(getAltAppl());
                  break;

              case PRM_CFG_DISKBW:
                  buffer.append("PRM_CFG_DISKBW:(");
                  buffer.append(handle);
                  buffer.append(") ");
                  buffer.append(getPath());
                  buffer.append(" ");
                  buffer.append(getGroup());
                  break;

              case PRM_CFG_USER:
                  buffer.append("PRM_CFG_USER:(");
                  buffer.append(handle);
                  buffer.append(") ");
                  buffer.append(getUser());
                  buffer.append(" ");
                  buffer.append(getGroup());
                  buffer.append(":");
                  buffer.append(getUserAuthGroups());
                  break;

              case PRM_CFG_SAFER:
                  buffer.append("PRM_CFG_SAFER:(");
                  buffer.append(handle);
                  buffer.append(") ");
                  buffer.append(getGroup());
                  break;

              case PRM_CFG_SHMEM:
                  buffer.append("PRM_CFG_SHMEM:(");
                  buffer.append(handle);
                  buffer.append(") ");
                  buffer.append(getGroup());
                  break;

              case PRM_CFG_MEM:
                  buffer.append("PRM_CFG_MEM:(");
                  buffer.append(handle);
                  buffer.append(") ");
                  buffer.append(getGroup());
                  break;

              case PRM_CFG_GRPCPU:
                  buffer.append("PRM_CFG_GRPCPU:(");
                  buffer.append(handle);
                  buffer.append(") ");
                  buffer.append(getGroup());
                  buffer.append(" ");
                  buffer.append(Float.toString(getEntitlement()));
                  buffer.append(" ");
                  buffer.append(Float.toString(getFraction()));
                  break;

              default:
                  buffer.append("UNKNOWN_CFG_:(");
                  buffer.append(handle);
                  buffer.append(") ");
                  buffer.append(getGroup());
                  buffer.append(" type: ");
                  buffer.append(Integer.toString(getType()));
              break;
            }
        }
        catch(Exception e) {
            // Any native failure is logged, and a fallback built from the handle and
            // Object.toString() is returned. No exception escapes, which lets free(),
            // unreferenced() and finalize() call this method.
            PrmSystem.logException(e);

            return("PrmCfg.toString() error, super:(" +
                   handle + ") ->" + 
                   super.toString());
        }

        return(buffer.toString());
    }

    /**
     * The repository does the computation, which is not limited to this record.
     */
    public long  computeReservedMem()
        throws RemoteException, LibRmError
    {
        return(cfgRep_.computeReservedMem());
    }

    // Native methods

    private static native String jprm_cfg_get_group(long cfgH)
        throws LibRmError;

    /**
     * Each native method is static and takes the record handle as its first argument.
     */
    private static native void jprm_cfg_set_group(
                                long cfgH,
                                String group)
        throws LibRmError;

    private static native float jprm_cfg_get_entitlement(long cfgH)
        throws LibRmError;


    private static native void jprm_cfg_set_entitlement(
                                long cfgH,
                                float entitle)
        throws LibRmError;

    private static native float jprm_cfg_get_fraction(long cfgH)
        throws LibRmError;

    private static native String jprm_cfg_get_user(long cfgH)
        throws LibRmError;

    private static native void jprm_cfg_set_user(
                                long cfgH,
                                String user)
        throws LibRmError;

    private static native String jprm_cfg_get_compartment(long cfgH)
        throws LibRmError;

    private static native void jprm_cfg_set_compartment(
                                long cfgH,
                                String comp)
        throws LibRmError;

    private static native String jprm_cfg_get_user_auth_groups(long cfgH)
        throws LibRmError;

    private static native void jprm_cfg_set_user_auth_groups(
                                long cfgH,
                                String authGroups)
        throws LibRmError;

    private static native String jprm_cfg_get_path(long cfgH)
        throws LibRmError;

    private static native void jprm_cfg_set_path(
                                long cfgH,
                                String path)
        throws LibRmError;

    private static native String jprm_cfg_get_appl_alt(long cfgH)
        throws LibRmError;

    private static native void jprm_cfg_set_appl_alt(
                                long cfgH,
                                String alt)
        throws LibRmError;

    private static native float jprm_cfg_get_import(long cfgH)
        throws LibRmError;

    private static native void jprm_cfg_set_import(
                                long cfgH,
                                float import_)
        throws LibRmError;

    private static native float jprm_cfg_get_export(long cfgH)
        throws LibRmError;

    private static native void jprm_cfg_set_export(
                                long cfgH,
                                float export)
        throws LibRmError;

    private static native float jprm_cfg_get_cap(long cfgH)
        throws LibRmError;

    private static native void jprm_cfg_set_cap(
                                long cfgH,
                                float cap)
        throws LibRmError;

    private static native float jprm_cfg_get_lockable(long cfgH)
        throws LibRmError;

    private static native void jprm_cfg_set_lockable(
                                long cfgH,
                                float lockable)
        throws LibRmError;

    private static native String jprm_cfg_get_sup(long cfgH)
        throws LibRmError;

    private static native void jprm_cfg_set_suppress(
                                long cfgH,
                                String suppress)
        throws LibRmError;

    /**
     * Called only by the constructor, which caches the result in type_.
     */
    private static native int jprm_cfg_get_type(long cfgH)
        throws LibRmError;

    /**
     * Called only by free(), which zeroes the handle afterward.
     */
    private static native void jprm_cfg_free_obj(long cfgH)
        throws LibRmError;

    /**
     * Used both for the live getHierType() and for the hierType_ snapshot.
     */
    private static native int jprm_cfg_get_hier_type(long cfgH)
        throws LibRmError;

    private static native void jprm_cfg_set_hier_type(
                                long cfgH,
                                int hierType)
        throws LibRmError;

    private static native String jprm_cfg_get_group_basename(long cfgH)
        throws LibRmError;

    private static native void jprm_cfg_set_group_basename(
                                long cfgH,
                                String basename)
        throws LibRmError;

    private static native int[] jprm_cfg_get_cpus(long cfgH)
        throws LibRmError;

    /**
     * Receives the count and array exactly as passed to setCPUs().
     */
    private static native void jprm_cfg_set_cpus(
                                long cfgH,
                                int count,
                                int[] cpus)
        throws LibRmError;
}
