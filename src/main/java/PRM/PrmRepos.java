/*
 * Wraps a native repository handle as an RMI remote object and keeps a Java cache of its
 * configuration records. For each type value t, slot t-1 of vHierCfgs_ holds the top-level PrmCfg
 * objects and slot t-1 of vCfgs_ holds the leaves. getHierTopCfgObjs fills a slot from the native
 * side only while it is empty, and the tree walkers, lookups and add/delete helpers then work on
 * those cached trees. Each of those helpers sends the same change to the native record and sets
 * the modified flag. open() must succeed before most queries, and save, close and destroy update
 * or discard the cache. Most public methods synchronize on this object, and the edit session
 * fields are shared among the RMI clients that call in.
 */
package PRM;

import RM.LibRmError;
import RM.RmCred;

import java.io.File;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

//------------------------------------------------------------------------------
// Name: PrmRepos (PrmRepository)
// Description: This class is the binding to prm_rep_t struct in PRM C Library.
//              Most of the methods in this class call JNI methods that have been
//              implemented in the PRM C-Library with the same name as the 'java
//              native' method with the jprm_ prefix.
//------------------------------------------------------------------------------
public class PrmRepos extends UnicastRemoteObject implements IPrmRepos
{
   private PrmSystem repPsys_;      // Parent PRM system object
   private String repName_;         // Rep name as of the last call...
   /**
    * Raw native handle passed to every jprm_ call; destroy() sets it to 0 once the native
    * repository has been destroyed.
    */
   private long repHndl_;           // C Lib handle to the actual repository
   /**
    * Set to true only by open() when jprm_rep_open returns no error collection, and cleared by
    * close(); many query methods call open() while it is false.
    */
   private boolean repOpened_;      // Is this open
   /**
    * Set by the add, modify, delete and rename helpers, cleared by save() and close(), and copied
    * by dup().
    */
   private boolean repModified_;    // Did things change since last open

   // Edit session data structures
   private ReposEditSession editSession_ = null;
   /**
    * Notified by overrideEditSession() when another client takes the session over; set by
    * registerEditSessionOwner and cleared by destroyEditSession.
    */
   private EditSessionOwner editSessionOwner_ = null;

   // Data containers...
   private String lastModTime_ = null;             // Last modification time of XML file
   /**
    * An empty slot is treated as not loaded, so getHierTopCfgObjs re-queries the native side on
    * every call for a type that has no records.
    */
   private Vector[] vHierCfgs_;                    // Loaded hierarchical structs
   /**
    * Rebuilt from scratch on every getLeafCfgObjs call; nothing else fills it.
    */
   private Vector[] vCfgs_;                        // Loaded non-hierarchical structs
   
   // Construction/Initialization
   // ---------------------------
   PrmRepos(PrmSystem psys, long handle) throws RemoteException, LibRmError
   {
      super();
      repPsys_ = psys;
      repHndl_ = handle;
      // The name is read from the native side immediately, so a bad handle can make construction
      // throw LibRmError.
      repName_ = jprm_rep_get_name(repHndl_);
      repModified_ = false;
      repOpened_ = false;

      // Init containers
      vCfgs_ = new Vector[IPrmCfg.PRM_CFG_MAX_TYPE]; 
      vHierCfgs_ = new Vector[IPrmCfg.PRM_CFG_MAX_TYPE]; 
      // Every slot gets its own empty Vector, so the cache code never meets a null slot.
      for (int i = 0; i < IPrmCfg.PRM_CFG_MAX_TYPE; i++)   
      {
         vCfgs_[i] = new Vector();
         vHierCfgs_[i] = new Vector();
      }
   }

   /**
    * The first caller creates the shared session; each later caller gets the same object, marked
    * with setNew(false), until destroyEditSession or overrideEditSession clears it.
    */
   public IReposEditSession getEditSession() throws RemoteException
   {
      synchronized (this)
      {
         if (editSession_ == null)
         {
            editSession_ = new ReposEditSession();
         }
         else
         {
            editSession_.setNew(false);
         }
         return editSession_;
      }
   }
   public void registerEditSessionOwner(EditSessionOwner owner) 
      throws RemoteException
   {
      synchronized (this)
      {
         editSessionOwner_ = owner;
      }
   }

   /**
    * After this, the next getEditSession call creates a fresh session object.
    */
   public void destroyEditSession() throws RemoteException
   {
      synchronized (this)
      {
         editSession_ = null;
         editSessionOwner_ = null;
      }
   }

   /**
    * The fields are cleared under the lock, but the old owner is notified after the lock is
    * released, so a slow remote callback does not hold this object's monitor.
    */
   public void overrideEditSession() throws RemoteException
   {
      EditSessionOwner eso;
      String clientName = "Unknown";

      synchronized (this)
      {
         eso = editSessionOwner_;
         editSessionOwner_ = null;
         editSession_ = null;
      }

      try
      {
         try
         {
            // RemoteServer.getClientHost() throws when the call did not arrive through RMI; the
            // name passed to the old owner then stays "Unknown".
            clientName = getClientHost();
         }
         catch (Exception e)
         {
            PrmSystem.logMsg("PrmRepos.overrideEditSession(): "
                  + "getClientHost() failed");
         }

         // Any failure while notifying the old owner is swallowed, because the session has already
         // been cleared by then.
         if (eso != null)
         {
            eso.shutdownEditSession(clientName);
         }
      }
      catch (Exception e)
      {
      }
   }

   /**
    * repName_ is used as a file path and its modification time is formatted with Date.toString();
    * File.lastModified() returns 0 for a missing file, which gives the epoch date.
    */
   private String getDatetime() throws LibRmError
   {
      return new Date(new File(repName_).lastModified()).toString();
   }

   private void setLastModTime(String dt) 
   {
      lastModTime_ = dt;
   }

   // getName() - PrmRepos may use this method to get the name.  It should be
   //             equivalent to reading 'repName_'.  
   // ---------
   public String getName() throws RemoteException, LibRmError
   {
      // Each call refreshes the cached repName_ from the native side, so the field stays in step
      // with renames.
      repName_ = jprm_rep_get_name(repHndl_);
      return repName_;
   }
   public long getHandle() throws RemoteException 
   { 
      return repHndl_; 
   }

   //--------------------------------------------------------------------------
   // getCfgObjs() - returns ALL PrmCfgs of a particular level of the hierarchy.
   //--------------------------------------------------------------------------
   public Collection getCfgObjs(int cfgType) throws RemoteException, LibRmError
   {
      // The four listed types are returned as cached top-level objects only; every other type
      // returns its leaf records.
      Collection ret = null;
      if (cfgType == IPrmCfg.PRM_CFG_APPL || cfgType == IPrmCfg.PRM_CFG_USER || 
            cfgType == IPrmCfg.PRM_CFG_SAFER || cfgType == IPrmCfg.PRM_CFG_SHMEM) 
      {
          ret = getHierTopCfgObjs(cfgType);
      }
      else
      {
         ret = getLeafCfgObjs(cfgType); 
       }
      return ret;
   }


   //--------------------------------------------------------------------------
   // getLeafCfgObjs() - returns ALL leaf PrmCfg objects associated with a given
   // configuration type.
   //--------------------------------------------------------------------------
   public Collection getLeafCfgObjs(int cfgType) throws RemoteException, 
         LibRmError
   {
      // open() runs outside the lock here and its error collection is ignored, so the walk goes
      // ahead even when open reported errors.
      if (!isOpened()) open();
      // Type constants are 1-based and the slot is cfgType - 1; for example, type 3 uses slot 2.
      final int tidx = cfgType - 1;

      synchronized (this)
      {
         // A new Vector replaces the old one, so a list returned by an earlier call keeps its
         // contents.
         vCfgs_[tidx] = new Vector();
         // forEachCfg walks only vHierCfgs_, so that slot has to be populated before the walk
         // starts.
         getHierTopCfgObjs(cfgType);   // Ensure top-level objs are loaded in mom
         class LeafCommand extends CfgCommand
         {
            public Vector leafs;
            public LeafCommand(Vector l)
            {
               leafs = l;
            }
            void
            exec(PrmCfg cfg) throws RemoteException, LibRmError
            {
               Collection children = cfg.getChildren();
               // A node whose getChildren() is null or empty counts as a leaf; an inner node is
               // visited but not collected.
               if (children == null || children.size() == 0)
               {
                  leafs.addElement(cfg);
               }
            }
         }
         LeafCommand cmd = new LeafCommand(vCfgs_[tidx]);
         try
         {
            forEachCfg(cfgType, cmd);
         }
         catch (LibRmError e)
         {
            // LibRmError is logged and rethrown; any other exception, such as RemoteException, is
            // logged and the partly filled leaf list is returned.
            PrmSystem.logException(e);
            throw e;
         }
         catch (Exception e)
         {
            PrmSystem.logException(e);
         }
      }

      return vCfgs_[tidx];
   }

   /**
    * Reads the cache only: slot 1 stays empty until getHierTopCfgObjs has loaded that type, so
    * this returns false before loading.
    */
   final boolean hasMemoryRecords()
   {
      return vHierCfgs_[1].size() > 0;
   }

   /**
    * Like hasMemoryRecords but for slot 2; it gives a correct answer only after that slot has been
    * loaded.
    */
   final boolean hasDbwRecords()
   {
      return vHierCfgs_[2].size() > 0;
   }
   /**
    * Loads every type from PRM_CFG_GRPCPU through PRM_CFG_MAX_TAB_TYPE and then tests slots 0 to
    * 5; slots beyond 5 are not consulted.
    */
   final boolean hasPrmRecords() throws RemoteException, LibRmError
   {
      if (!isOpened()) open();
      for (int t = IPrmCfg.PRM_CFG_GRPCPU; t <= IPrmCfg.PRM_CFG_MAX_TAB_TYPE; t++)
         getHierTopCfgObjs(t);    // Load if not already loaded
      return (hasMemoryRecords() || hasDbwRecords() || 
         vHierCfgs_[0].size() > 0 || 
         vHierCfgs_[3].size() > 0 ||
         vHierCfgs_[4].size() > 0 || 
         vHierCfgs_[5].size() > 0);
   }

   //--------------------------------------------------------------------------
   // getHierTopCfgObjs() - called by getLeafCfgObjs() among others.  This
   // method loads only the top-level configuration objects.  The children
   // must be loaded explicitly by using the getChildren() method of the
   // PrmCfg object.
   //--------------------------------------------------------------------------
   public Collection getHierTopCfgObjs(int cfgType) throws RemoteException, 
            LibRmError
   {
      // While the slot is empty, the native top-level list is walked with jprm_cfg_first_hier and
      // then jprm_cfg_next_hier until a 0 handle ends it, and each record is wrapped in a PrmCfg.
      int tidx = cfgType - 1;
      synchronized (this)
      {
         if (vHierCfgs_[tidx].size() == 0)
         {
            // open() is called inside the lock here; it synchronizes on the same monitor, which
            // Java allows re-entrantly.
            if (!isOpened()) open();
            try
            {
               long cfg = jprm_cfg_first_hier(repHndl_, cfgType);
               while (cfg != 0)
               {
                  PrmCfg cfgObj = new PrmCfg(this, cfg);
                  vHierCfgs_[tidx].addElement(cfgObj);
                  cfg = jprm_cfg_next_hier(repHndl_, cfg);
               }
            }
            catch (LibRmError e)
            {
               PrmSystem.logException(e);
               throw e;
            }
            catch (Exception e)
            {
               // Other exceptions are logged and swallowed, and any objects added before the
               // failure stay cached, so the next call will not reload that slot.
               PrmSystem.logException(e);
            }
         }
      }

      return vHierCfgs_[tidx];
   }

   /**
    * open() does nothing when the repository is already open; if it failed, repOpened_ stays false
    * and dup returns null.
    */
   public IPrmRepos dup(String prefix) throws RemoteException, LibRmError
   {
      // If necessary, load the file!
      open();
      if (!isOpened()) return null;

      // Make the copy (Different handle / same data)
      String oldName = getName();
      // The native copy is named oldName.prefix; when prefix is null, Java string concatenation
      // makes this oldName.null.
      String newName = getName() + "." + prefix;
      long hndl = jprm_rep_dup(repHndl_, newName);
      // A 0 handle means the native duplicate failed, and no Java object is created.
      if (hndl == 0) return null;

      // Then make a copy of the repository object
      PrmRepos repos = new PrmRepos(repPsys_, hndl);
      // The copy inherits the open and modified flags and shares the same edit session object,
      // while its caches start empty and fill on demand.
      repos.repOpened_ = repOpened_;
      repos.repModified_ = repModified_;
      repos.editSession_ = editSession_;
      // Called on the copy, getDatetime reads the file named after the copy, not the original.
      repos.setLastModTime(repos.getDatetime());

      // This object is renamed to oldName.prefix_N for the first N from 0 to 99 that repPsys_ does
      // not already know and the native rename accepts; the copy then takes oldName. For example,
      // with prefix bak, if oldName.bak_0 is taken, this object becomes oldName.bak_1.
      if (prefix != null)
      {
         int uniqueNum = 0;
         String rname = null;
         boolean tryAgain;

         do
         {
            tryAgain = false;
            try
            {
               rname = (oldName  + "." + prefix  + "_" + Integer.toString(
                     uniqueNum++));
               if (repPsys_.findByName(rname) != null)
               {
                  tryAgain = true;
               }
               else
               {
                 rename(rname);
               }
            }
            catch (LibRmError e)
            {
               // Any other error code leaves tryAgain false and ends the loop, and this object
               // keeps its current name.
               if (e.rc_ == LibRmError.PRM_REPEXISTS)
            {
                  tryAgain = true;
               }
            }

         } while (tryAgain && uniqueNum < 100);

         repos.rename(oldName);
      }

      // Keep track of this object!
      repPsys_.addRepObj(repos);

      // And return the object
      return repos;
   }

   /**
    * repName_ is read back from the native side rather than set to newName, so it matches the name
    * the library actually stored.
    */
   public void rename(String newName) throws RemoteException, LibRmError
   {
      synchronized (this)
      {
         jprm_rep_rename(repHndl_, newName);
         repName_ = jprm_rep_get_name(repHndl_);
      }
   }

   // fileChanged() - compares the file's current modification time with the
   // one recorded at the last open or save.
   // --------------
   public boolean fileChanged() throws RemoteException, LibRmError
   {
      synchronized (this)
      {
         // While lastModTime_ is null, because no open or save has recorded a time, the method
         // reports no change; otherwise any difference between the two formatted strings counts as
         // a change.
         String curModTime = getDatetime();
         if (lastModTime_ == null || curModTime.compareTo(lastModTime_) == 0)
         {
            return false;
         }
         return true;
      }
   }

   // computeReservedMem()
   // --------------------
   // This method will compute and return the total amount of memory which
   // is reserved in this repository.  It performs this function by walking
   // the list of top level SHMEM configurations loaded in by the
   // repository and adding up each of the entitlements.
    
   public long computeReservedMem() throws RemoteException, LibRmError
   {
      // Sums getEntitlement() over the objects cached in slot 6 only, without loading anything, so
      // an unloaded slot gives 0. Each value is cast to long before it is added, which drops
      // fractions: entitlements of 2.7 and 3.5 would sum to 5.
      long totalEnt = 0L;
      synchronized(this)
      {
         Iterator iter = vHierCfgs_[6].iterator();
         while (iter.hasNext())
         {
            PrmCfg cfg = (PrmCfg)iter.next();
            totalEnt += (long) cfg.getEntitlement();
         }
      }
      return totalEnt;
   }

   /**
    * Native work happens only while the repository is not open; later calls return null at once.
    * The modification time is recorded even when errors come back, and in that case repOpened_
    * stays false, so the next call tries to open again.
    */
   public Collection open() throws RemoteException, LibRmError
   {
      Collection errors = null;
      synchronized (this)
      {
         if (!repOpened_)
         {
            errors = jprm_rep_open(repHndl_);
            setLastModTime(getDatetime());
            if (errors == null)
               repOpened_ = true;
            else
               repOpened_ = false;
         }
      }

      return errors;
   }

   /**
    * Both flags are cleared and the caches are emptied without reloading, so PrmCfg objects that
    * callers still hold are no longer reachable from this repository.
    */
   public void close() throws RemoteException, LibRmError
   {
      synchronized (this)
      {
         jprm_rep_close(repHndl_);
         repOpened_ = repModified_ = false;
         flushCfgObjs(false);
      }
   }

   /**
    * Does nothing unless the repository is open. It passes this handle as both target and source,
    * which saves in place, and the cache is left as it is.
    */
   public void save() throws RemoteException, LibRmError
   {
      synchronized (this)
      {
         if (isOpened())
         {
            jprm_rep_save(repHndl_, repHndl_);
            repModified_ = false;
            setLastModTime(getDatetime());
         }
      }
   }

   /**
    * Writes this repository's data to newFile's handle, then flushes the cache and reloads it
    * synchronously. lastModTime_ is taken from this repository's own file, not from newFile's.
    */
   public void save(IPrmRepos newFile) throws RemoteException, LibRmError
   {
      synchronized (this)
      {
         if (isOpened())
         {
            jprm_rep_save(newFile.getHandle(), repHndl_);
            repModified_ = false;
            flushCfgObjs(true);
            setLastModTime(getDatetime());
         }
      }
   }

   /**
    * Errors from open() are returned before any load is attempted; after that, a non-null
    * collection from jprm_rep_load means the load failed and is logged and returned.
    */
   public Collection load(int stopOnWarning) 
         throws RemoteException, LibRmError
   {
      if (!isOpened())
      {
         Collection errors = open();
         if (errors != null)
         {
            return errors;
         }
      }

      Collection errors = jprm_rep_load(repHndl_, stopOnWarning);
      if (errors != null)
      {
         PrmSystem.logMsg("Failed to load repository " + getName());
      }
      else
      {
         PrmSystem.logMsg("Loaded repository " + getName());
      }
      return errors;
   }

   /**
    * When open() fails, its errors are returned in place of validation results.
    */
   public Collection validate() throws RemoteException, LibRmError
   {
      if (!isOpened())
      {
         Collection errors = open();
         if (errors != null) return errors;
      }
      return jprm_rep_validate(repHndl_);
   }
   /**
    * Same as validate() but starts validation at the given record's native handle.
    */
   protected Collection validate(PrmCfg from) 
      throws RemoteException, LibRmError
   {
      if (!isOpened())
      {
         Collection errors = open();
         if (errors != null) return errors;
      }
      return jprm_rep_validate(repHndl_, from.getHandle());
   }

   /**
    * Errors from open() are ignored here; the result is true only when the native check returns
    * exactly 1.
    */
   public boolean isValid() throws RemoteException, LibRmError
   {
      if (!isOpened()) open();
      return (jprm_rep_validate_ignore_warnings(repHndl_) == 1);
   }
   /**
    * Asks the native side each time instead of using a cached flag, and does not open the
    * repository first.
    */
   public boolean isLoaded() throws RemoteException, LibRmError
   {
      return (jprm_rep_is_loaded(repHndl_) == 1);
   }

   public boolean isModified() throws RemoteException, LibRmError
   {
      return repModified_;
   }
   boolean isOpened()
   {
      return repOpened_;
   }

   public void free() throws RemoteException, LibRmError
   {
      throw new LibRmError("PrmRepos.free() not implemented yet!");
   }

   /**
    * Credentials are checked first. The call is refused with PRM_PERMISSION when open reports
    * errors, the repository is not open, or hasPrmRecords finds nothing in slots 0 to 5.
    */
   public void
   destroy(RmCred cred) throws RemoteException, LibRmError
   {
      // Verify system credentials
      repPsys_.verifySysCred(cred);

      // Only destroy repositories that open cleanly and hold records
      Collection col = open();
      if (col != null || !isOpened() || !hasPrmRecords())
      {
         throw new LibRmError(LibRmError.PRM_PERMISSION, 
            "Invalid configuration must be deleted at command line.");
      }

      // The cache is cleared and the object is dropped from the parent system before the native
      // destroy; after that the handle is 0.
      flushCfgObjs(false);
      repPsys_.flushRepObj(this);
      jprm_rep_destroy(repHndl_);
      repHndl_ = 0;
   }

   public IPrmCfg newCfg(int cfgType) throws RemoteException, LibRmError
   {
      // The native call takes no repository handle, so the record joins this repository only when
      // addCfgLocal is called.
      long c_cfg = jprm_rep_new_cfg(cfgType);
      return new PrmCfg(this, c_cfg);
   }
   public IPrmCfg lookup(int cfgType, String key) 
      throws RemoteException, LibRmError
   {
      return lookupLocal(cfgType, key);
   }

   public Collection getCompleteStatus() throws RemoteException, LibRmError
   {
      // Returns exactly three strings in a fixed order: the native name, the load state, and the
      // modified flag as Yes or No.
      Vector rStat = new Vector();
      rStat.addElement(jprm_rep_get_name(repHndl_));
      rStat.addElement(isLoaded() ? "Loaded" : "Not Loaded");
      rStat.addElement(repModified_ ? "Yes" : "No");
      return rStat;
   }

   /**
    * Reloads the top-level lists of several types while holding the repository's monitor.
    * flushCfgObjs calls run() directly, so the work happens on the caller's thread and never as a
    * separate thread.
    */
   static class ReloadCfgs extends Thread
   {
      private final PrmRepos repos;
      ReloadCfgs(PrmRepos repos)
      {
         this.repos = repos;
      }
      public void run()
      {
         synchronized (repos)
         {
            try
            {
               repos.getHierTopCfgObjs(IPrmCfg.PRM_CFG_GRPCPU);
               repos.getHierTopCfgObjs(IPrmCfg.PRM_CFG_MEM);
               repos.getHierTopCfgObjs(IPrmCfg.PRM_CFG_SHMEM);
               repos.getHierTopCfgObjs(IPrmCfg.PRM_CFG_DISKBW);
               repos.getHierTopCfgObjs(IPrmCfg.PRM_CFG_USER);
               repos.getHierTopCfgObjs(IPrmCfg.PRM_CFG_APPL);
               repos.getHierTopCfgObjs(IPrmCfg.PRM_CFG_SAFER);
               repos.getHierTopCfgObjs(IPrmCfg.PRM_CFG_SHMEM);
            }
            catch (Exception e)
            {
               // The first failure is logged and stops the sequence, so the types after it stay
               // unloaded until they are requested.
               PrmSystem.logException(e);
            }
         }
      }
   };
   
   //--------------------------------------------------------------------------
   // The following are intended to be for PRM internal use only.  Do NOT call
   // them from GUI code!!!
   //--------------------------------------------------------------------------
   private final void flushCfgObjs(boolean reload)
   {
      // Each slot is replaced by a fresh Vector rather than cleared, so Vectors already returned
      // to callers keep their contents.
      for (int i = 0; i < IPrmCfg.PRM_CFG_MAX_TYPE; i++)     
      {
         vCfgs_[i] = new Vector();
         vHierCfgs_[i] = new Vector();
      }
      if (reload)
      {
         (new ReloadCfgs(this)).run();
      }
   }
   /**
    * Walks every cached record of the type and stops at the first one equal to target. Any
    * exception ends the walk, and the found flag alone decides the result.
    */
   final boolean isUsed(PrmCfg target, int cfgType) throws LibRmError
   {
      class FindCommand extends CfgCommand
      {
         boolean found = false;
         void exec(PrmCfg cfg) throws RemoteException, LibRmError
         {
            if (cfg.equals(target))
            {
               found = true;
               // Throwing is the only way to stop forEachCfg early; isUsed catches this exception.
               throw new LibRmError("Found");
            }
         }
      }
      FindCommand cmd = new FindCommand();
      try
      {
         forEachCfg(cfgType, cmd);
      }
      catch (Exception e)
      {
      }
      return cmd.found;
   }

   /**
    * Depth-first search that tests each child before descending into it, so the first match in
    * pre-order wins; keys must match exactly, including case.
    */
   final PrmCfg lookupChildren(PrmCfg parent, String key)
      throws RemoteException, LibRmError
   {
      Collection children = parent.getChildren();
      if (children == null) return null;
      Iterator c = children.iterator();
      while (c.hasNext())
      {
         PrmCfg cfg = (PrmCfg)c.next();
         if (key.compareTo(cfg.getKey()) == 0)
         {
            return cfg;
         }
         cfg = lookupChildren(cfg, key);
         if (cfg != null)
         {
            return cfg;
         }
      }
      return null;
   }
   
   /**
    * Searches only the cached top-level list of the type and then their subtrees. An empty slot is
    * not loaded here, so the result is null until getHierTopCfgObjs has run for that type.
    */
   final PrmCfg lookupLocal(int cfgType, String key) 
      throws RemoteException, LibRmError
   {
      int tidx = cfgType - 1;
      PrmCfg cfg = null;

      // Resolve the actual key of the OTHERS record
      if (cfgType == IPrmCfg.PRM_CFG_GRPCPU && key.compareTo(IPrmCfg.PRM_OTHERS) == 0)
      {
         // For the GRPCPU OTHERS name, the native lookup supplies the stored key, and that key
         // replaces key for the cache search; if the lookup returns 0, the literal name is
         // searched.
         long hndl = jprm_cfg_lookup(repHndl_, cfgType, key);
         if (hndl != 0)
         {
            key = new PrmCfg(this, hndl).getKey();
         }
      }

      Iterator t = vHierCfgs_[tidx].iterator();
      while (t.hasNext())
      {
         PrmCfg topCfg = (PrmCfg)t.next();
         if (key.compareTo(topCfg.getKey()) == 0)
         {
            return topCfg;
         }
         // A match inside a subtree ends the loop; otherwise cfg is null again and the next
         // top-level object is tried.
         cfg = lookupChildren(topCfg, key);
         if (cfg != null)
            break;
      }
      return cfg;
   }

   /**
    * Visitor that forEachCfg and forEachChild run on each node; exec may throw to abort the walk.
    */
   private abstract class CfgCommand
   {
      abstract void exec(PrmCfg cfg) throws RemoteException, LibRmError;
   }

   /**
    * Logs each visited record after the given prefix, through toString().
    */
   final class PrintCommand extends CfgCommand
   {
      String pre;
      public PrintCommand(String s)
      {
         pre = s;
      }
      void exec(PrmCfg cfg) throws RemoteException, LibRmError
      {
         PrmSystem.logMsg(pre + cfg.toString());
      }
   }

   /**
    * Pre-order walk: each child is visited before its own children, and recursion goes as deep as
    * the tree. A null child list ends that branch.
    */
   private final void forEachChild(PrmCfg parent, CfgCommand cmd)
      throws RemoteException, LibRmError
   {
      Collection children = parent.getChildren();
      if (children == null) return;
      Iterator c = children.iterator();
      while (c.hasNext())
      {
         PrmCfg cfg = (PrmCfg)c.next();
         cmd.exec(cfg);
         forEachChild(cfg, cmd);
      }
   }

   /**
    * Visits each cached top-level record of the type and then its subtree; an empty slot visits
    * nothing.
    */
   private final void forEachCfg(int cfgType, CfgCommand cmd)
      throws RemoteException, LibRmError
   {
      Iterator t = vHierCfgs_[cfgType - 1].iterator();
      while (t.hasNext())
      {
         PrmCfg topCfg = (PrmCfg)t.next();
         cmd.exec(topCfg);
         forEachChild(topCfg, cmd);
      }
   }

   final PrmCfg lookupParent(PrmCfg child) throws RemoteException, LibRmError
   {
      // The native side gives the parent handle, and a temporary PrmCfg is built only to read its
      // key.
      long parentHndl = jprm_cfg_parent(repHndl_, child.getHandle());
      if (parentHndl == 0) return null;

      PrmCfg parentCfg = new PrmCfg(this, parentHndl);
      String parentKey = parentCfg.getKey();
      class FindCommand extends CfgCommand
      {
         PrmCfg found = null;
         String sKey;
         FindCommand(String key)
         {
            sKey = key;
         }
         void exec(PrmCfg cfg) throws RemoteException, LibRmError
         {
            if (sKey.equals(cfg.getKey()))
            {
               found = cfg;
               throw new LibRmError("Found");
            }
         }
      }

      // The cache is searched by that key within the child's type, so the result is the cached
      // instance and not the temporary; if the parent is not cached, null is returned.
      FindCommand cmd = new FindCommand(parentKey);
      try
      {
         forEachCfg(child.getType(), cmd);
      }
      catch (Exception e)
      {
      }
      return cmd.found;
   }

   /**
    * The native add comes before lookupParent, which asks the native side for the new record's
    * parent. The record is then put under its cached parent, with the back-link set, or at the top
    * level of its type when no parent is found.
    */
   final void addCfgLocal(PrmCfg cfg) throws RemoteException, LibRmError
   {
      synchronized (this)
      {
         jprm_rep_add_cfg(repHndl_, cfg.getHandle());
         int tidx = cfg.getType() - 1;
         PrmCfg parent = lookupParent(cfg);
         if (parent != null)
         {
            // Add to the parent's children
            parent.addChild(cfg);
            cfg.setParentLocal(parent);
         }
         else
         {
            // Add to the top-level list
            vHierCfgs_[tidx].addElement(cfg);
         }
         repModified_ = true;
      }
   }

   /**
    * Writes the object's current fields to its native record and marks the repository modified.
    */
   final void modCfgLocal(PrmCfg cfg) throws RemoteException, LibRmError
   {
      synchronized (this)
      {
         jprm_rep_mod_cfg(repHndl_, cfg.getHandle());
         repModified_ = true;
      }
   }

   /**
    * Uses the cached parent link instead of asking the native side, removes the object from the
    * cache, and then deletes it natively. If the object is missing from the top-level list, that
    * is only logged.
    */
   final void delCfgLocal(PrmCfg cfg) 
      throws RemoteException, LibRmError
   {
      synchronized (this)
      {
         int tidx = cfg.getType() - 1;
         PrmCfg parent = cfg.getParentLocal();
         if (parent != null)
         {
            // Remove from the parent's children
            parent.removeChild(cfg);
         }
         else
         {
            // Remove from the top-level list
            if (!vHierCfgs_[tidx].removeElement(cfg))
            {
               PrmSystem.logMsg("PrmRepos.delCfgLocal() Hier remove failed toDel:"
                  + cfg);
            }
         }

         jprm_rep_del_cfg(repHndl_, cfg.getHandle());
         repModified_ = true;

         // No child... reset the parent's hierarchy type
         if (parent != null && parent.getChildren() != null && 
             parent.getChildren().size() == 0)
         {
            // Once the parent's last child is gone, the parent goes back to PRM_GRP_STATIC, and
            // modCfgLocal writes that change to the native side.
            parent.setHierType(IPrmCfg.PRM_GRP_STATIC);
            modCfgLocal(parent);
         }
      }
   }

   /**
    * If any native-backed call throws, the text falls back to Object's toString and the cached
    * flags, the cached name is appended, and the exception is logged.
    */
   public String toString()
   {
      StringBuffer sBuf = new StringBuffer();
      try
      {
         sBuf.append(getName());
         if (isLoaded())
            sBuf.append (" Loaded");
         else
            sBuf.append (" Not Loaded");

         if (isModified())
            sBuf.append(" mod'ed");
         else
            sBuf.append(" ! mod'ed");

         if (isOpened())
            sBuf.append(" Opened");
         else
            sBuf.append(" Closed");
      }
      catch (Exception e)
      {
         sBuf.append(super.toString());

         if (repModified_)
            sBuf.append(" mod'ed");
         else
            sBuf.append(" ! mod'ed");

         if (isOpened())
            sBuf.append(" Opened");
         else
            sBuf.append(" Closed");

         sBuf.append("\nException in PrmRepos.toString() ");
         sBuf.append(repName_);
         PrmSystem.logException(e);
      }
      return sBuf.toString();
   }

   /**
    * Collects the distinct getPath() values of the top-level records cached in slot 2, in
    * first-seen order; callers prefix these to group names to form disk bandwidth keys.
    */
   private final Vector getDbwVgs() throws RemoteException, LibRmError
   {
      Vector dbwRecords = vHierCfgs_[2];
      Vector vgs = new Vector(10);
      Iterator dIter = dbwRecords.iterator();
      while (dIter.hasNext())
      {
         PrmCfg dcfg = (PrmCfg)dIter.next();
         String vgrp = dcfg.getPath();
         if (!vgs.contains(vgrp))
            vgs.addElement(vgrp);
      }
      return vgs;
   }

   /**
    * A memory record is added only when slot 1 already holds records, and disk bandwidth records
    * only through addDbwRecords's own checks; the result is true if either added anything.
    */
   final boolean addRecords(String parentGroup, String group, int hier) 
      throws RemoteException, LibRmError
   {
      boolean changesMade = false;

      synchronized (this)
      {
         // Add memory records
         if (hasMemoryRecords())
         {
            PrmCfg cfg = (PrmCfg)newCfg(IPrmCfg.PRM_CFG_MEM);
            PrmCfg parent = lookupLocal(IPrmCfg.PRM_CFG_MEM, parentGroup);
            if (parent != null)
            {
               // When the parent group exists, it is marked hierarchical and written natively
               // before the new child is added.
               parent.setHierType(IPrmCfg.PRM_GRP_HIER);  // The parent now has children
               modCfgLocal(parent);
            }

            cfg.setHierType(hier);
            cfg.setGroup(group);
            cfg.setEntitlement(1.0F);              // Default entitlement
            cfg.setCap(IPrmCfg.PRM_NO_CAP);        // Default cap
            cfg.setSuppress("ALL");

            addCfgLocal(cfg);
            changesMade = true;
         }

         // Add DB records
         if (addDbwRecords(parentGroup, group, hier))
            changesMade = true;
      }
      return changesMade;
   }   


   /**
    * Splits instr on delim, swaps each token equal to find for replace, and joins the tokens
    * again. StringTokenizer skips empty tokens, so leading, trailing or doubled delimiters vanish:
    * with delim "/", find "b" and replace "x", the input "/a//b" gives "a/x".
    */
   private final String changeSubStr(String instr, String find, String replace,
      String delim)
   {
      StringTokenizer st = new StringTokenizer(instr, delim);
      StringBuffer outstr = new StringBuffer();
      String tmpst = null;

      while (st.hasMoreTokens())
      {
         tmpst = st.nextToken();
         if (find.equals(tmpst))
         {
            outstr.append(replace);
         }
         else
         {
            outstr.append(tmpst);
         }

         if (st.hasMoreTokens())
            outstr.append(delim);
      }
      return outstr.toString();
   }
   private final void handleApplOrUser(PrmCfg orig, 
         String origBase, String updatedBase)
         throws RemoteException, LibRmError
   {
      // The group is read before handleUser runs, and the group check below uses indexOf as a
      // substring test, while changeSubStr replaces only whole tokens.
      String oldGroup = orig.getGroup();
      if (orig.getType() == IPrmCfg.PRM_CFG_USER)
         handleUser(orig, origBase, updatedBase);

      if ((oldGroup.indexOf(origBase) != -1))
      {
         String newGrp = changeSubStr(oldGroup, origBase, updatedBase,
            IPrmCfg.PRM_HIER_DELIM);
         repModified_ = true;
         orig.setGroup(newGrp);
         jprm_rep_mod_cfg(repHndl_, orig.getHandle());
      }
   }

   private final void handleUser(PrmCfg orig, 
         String origBase, String updatedBase)
         throws RemoteException, LibRmError
   {
      // Returns at once when no entry contains origBase. Otherwise each comma-separated entry that
      // contains it is rewritten token by token with PRM_HIER_DELIM, and the whole list is written
      // back natively.
      String oldGroups = orig.getUserAuthGroups();

      if (oldGroups.indexOf(origBase) == -1) 
         return;

      StringTokenizer st = new StringTokenizer(oldGroups, ",");
      StringBuffer newGrps = new StringBuffer();
      String oneGroup = null;
      
      while (st.hasMoreTokens())
      {
         oneGroup = st.nextToken();
         if ((oneGroup.indexOf(origBase)) == -1)
         {
            newGrps.append(oneGroup);
         }
         else
         {
            String newGroup = changeSubStr(oneGroup, origBase,
               updatedBase, IPrmCfg.PRM_HIER_DELIM);
            newGrps.append(newGroup);
         }
         newGrps.append(",");
      }
      repModified_ = true;
      orig.setUserAuthGroups(newGrps.toString());
      jprm_rep_mod_cfg(repHndl_, orig.getHandle());
   }

   final void renameRecords(final String oConfigGroup,
      final String nConfigGroup,
      final String origBase,
      final String updatedBase,
      final int cfgType)
         throws RemoteException, LibRmError
   {
      // The four listed types have their group text rewritten and may have their basename swapped;
      // every other type is matched on its exact full group name.
      final boolean isApplOrUser = (cfgType == IPrmCfg.PRM_CFG_USER ||
            cfgType == IPrmCfg.PRM_CFG_APPL || cfgType == IPrmCfg.PRM_CFG_SHMEM || cfgType == IPrmCfg.PRM_CFG_SAFER);
      
      synchronized (this)
      {
         forEachCfg(cfgType, new CfgCommand()
         {
            void exec(PrmCfg orig) throws RemoteException, LibRmError
            {
               if (isApplOrUser)
               {
                  handleApplOrUser(orig, origBase, updatedBase);
                  // Only a basename exactly equal to origBase is replaced; handleApplOrUser has
                  // already rewritten the group text.
                  if (origBase.equals(orig.getGroupBasename()))
                  {
                     orig.setGroupBasename(updatedBase);
                     jprm_rep_mod_cfg(repHndl_, orig.getHandle());
                     repModified_ = true;
                  }
               }
               else if (oConfigGroup.equals(orig.getGroup()))
               {
                  // For these types, only records whose group exactly equals oConfigGroup get the
                  // new basename and have their cached children discarded.
                  orig.setGroupBasename(updatedBase);
                  jprm_rep_mod_cfg(repHndl_, orig.getHandle());
                  orig.flushChildren();
                  repModified_ = true;
               }
            }
         });
      }
   }   
   
   // Replaces every user auth group containing origBase with updatedBase
   private final void handleUserOthers(PrmCfg orig, String origBase, 
      String updatedBase) throws RemoteException, LibRmError
   {
      // Unlike handleUser, a matching entry is replaced whole by updatedBase, and commas go only
      // between entries. For example, "g1,hr.sub" with origBase "hr" and updatedBase "ops" becomes
      // "g1,ops". The record is written only when the text actually changed.
      String oldGroups = orig.getUserAuthGroups();
      if (oldGroups.indexOf(origBase) == -1) return;
      
      StringTokenizer ti = new StringTokenizer(oldGroups, ",");
      StringBuffer newGrps = new StringBuffer();
      String grp = null;

      while (ti.hasMoreTokens())
      {
         grp = ti.nextToken();
         if (newGrps.length() > 0)
            newGrps.append(",");
         if ((grp.indexOf(origBase)) == -1)
         {
            newGrps.append(grp);
         }
         else
         {
            newGrps.append(updatedBase);
         }
      }
      if (!oldGroups.equals(newGrps.toString()))
      {
         repModified_ = true;
         orig.setUserAuthGroups(newGrps.toString());
         jprm_rep_mod_cfg(repHndl_, orig.getHandle());
      }
   }

   final void renameOthers(final String origBase, final String updatedBase,
         final int cfgType) throws RemoteException, LibRmError
   {
      // Any record whose group contains origBase anywhere gets its whole group set to updatedBase;
      // USER records also have their auth groups rewritten.
      final boolean isUser = (cfgType == IPrmCfg.PRM_CFG_USER);
      synchronized (this)
      {
         forEachCfg(cfgType, new CfgCommand()
         {
            void exec(PrmCfg orig) throws RemoteException, LibRmError
            {
               if (orig.getGroup().indexOf(origBase) != -1)
               {
                  orig.setGroup(updatedBase);
                  jprm_rep_mod_cfg(repHndl_, orig.getHandle());
                  orig.flushChildren();
                  repModified_ = true;
               }
               if (isUser)
                  handleUserOthers(orig, origBase, updatedBase);
            }
         });
      }
   }

   /**
    * Deletes the memory and the shared memory record for the group. The result is 1 or 0 and
    * reflects only the memory record.
    */
   final int delMemRecords(String group) throws RemoteException, LibRmError
   {
      boolean deleted = false;
      PrmCfg cfg;
      synchronized (this)
      {
         // Find memory record then delete
         if ((cfg = lookupLocal(IPrmCfg.PRM_CFG_MEM, group)) != null)
         {
            delCfgLocal(cfg);
            deleted = true;
         }

         // Find shared memory record then delete
         if ((cfg = lookupLocal(IPrmCfg.PRM_CFG_SHMEM, group)) != null)
         {
            delCfgLocal(cfg);
         }
      }
      return deleted ? 1 : 0;
   }

   final int delDbwRecords(String group) throws RemoteException, LibRmError
   {
      int numDeleted = 0;
      PrmCfg cfg;

      synchronized (this)
      {
         // Each disk bandwidth key is a cached path followed by the group, so path P and group g
         // give key Pg; the return value counts the keys found and deleted.
         Vector vgs = getDbwVgs();
         for (Iterator vgiter = vgs.iterator(); vgiter.hasNext();)
         {
            String vg = (String) vgiter.next();
            if ((cfg = lookupLocal(IPrmCfg.PRM_CFG_DISKBW, vg + group)) != null)
            {
               delCfgLocal(cfg);
               numDeleted++;
            }
         }
      }
      return numDeleted;
   }

   final boolean addDbwRecords(String parentGroup, String group, int hier)
         throws RemoteException, LibRmError
   {
      boolean changesMade = false;

      synchronized (this)
      {
         // Add DB records
         if (hasDbwRecords() && hier != IPrmCfg.PRM_GRP_PSET)
         {
            Vector vgs = getDbwVgs();
            for (Iterator vgiter = vgs.iterator(); vgiter.hasNext();)
            {
               String vgName = (String)vgiter.next();
               PrmCfg cfg;
               // An existing record with key path plus group is kept, so repeated calls never
               // create duplicates.
               if ((cfg = lookupLocal(IPrmCfg.PRM_CFG_DISKBW, vgName + 
                  group)) != null)
               {
                  // There already exists a cfg with the new settings...don't
                  // add this one!
                  continue;
               }

               cfg = (PrmCfg)newCfg(IPrmCfg.PRM_CFG_DISKBW);
               // The parent is looked up under the same path, as path plus parentGroup, and is
               // marked hierarchical before the child is added.
               PrmCfg parent = lookupLocal(IPrmCfg.PRM_CFG_DISKBW, vgName + parentGroup);
               if (parent != null)
               {
                  parent.setHierType(IPrmCfg.PRM_GRP_HIER);     // The parent now has children
                  modCfgLocal(parent);
               }

               cfg.setGroup(group);
               cfg.setPath(vgName);
               cfg.setEntitlement(1.0F);
               addCfgLocal(cfg);
               changesMade = true;
            }
         }
      }

      return changesMade;
   }
   
   Vector getChildren(PrmCfg parent) throws RemoteException, LibRmError
   {
      long c_child; 
      Vector v = new Vector();
      synchronized (this)
      {
         try
         {
            // Children are read from jprm_cfg_child and then followed along jprm_cfg_next_hier,
            // and each child is given its parent link.
            for (c_child = jprm_cfg_child(repHndl_, parent.getPrivHandle()); 
                  c_child != 0; 
                  c_child = jprm_cfg_next_hier(repHndl_, c_child))
            {
               PrmCfg cfgObj = new PrmCfg(this, c_child, parent);
               v.addElement(cfgObj);
            }
         }
         catch (LibRmError e)
         {
            PrmSystem.logException(e);
            throw e;
         }
         catch (RemoteException e)
         {
            PrmSystem.logException(e);
            throw e;
         }
      }
      // An empty result becomes null, which the lookups and walkers in this class test for.
      if (v.size() == 0)
      {
         v = null;
      }

      return v;
   }
   /////////////////////////////////////////////////////////////////////////////
   // Native Declarations
   /////////////////////////////////////////////////////////////////////////////
   private static native long jprm_cfg_first(long hndl, int type)
      throws LibRmError;
   private static native long jprm_cfg_next(long hndl, long cfg)
      throws LibRmError;

   private static native String  jprm_rep_get_name(long hndl) 
      throws LibRmError;
   private static native Collection jprm_rep_open(long hndl) 
      throws LibRmError;
   private static native Collection jprm_rep_close(long hndl) 
      throws LibRmError;
   private static native Collection jprm_rep_destroy(long hndl) 
      throws LibRmError;
   private static native long jprm_rep_dup(long hndl, String name) 
      throws LibRmError;
   /**
    * The first argument is the target and the second the source, as both save methods use them.
    */
   private static native void jprm_rep_save(long hndl, long from) 
      throws LibRmError;
   private static native void jprm_rep_rename(long hndl, String new_name) 
      throws LibRmError;

   private static native Collection jprm_rep_load(long hndl, 
      int stopOnWarning) throws LibRmError;

   private static native int jprm_rep_is_loaded(long hndl)
      throws LibRmError;

   private static native Collection jprm_rep_validate(long hndl)
      throws LibRmError;
   private static native int jprm_rep_validate_ignore_warnings(long hndl) 
      throws LibRmError;
   private static native Collection jprm_rep_validate(long repHndl, long cfg)
      throws LibRmError;

   private static native long jprm_rep_new_cfg(int type) throws LibRmError;
   private static native void jprm_rep_add_cfg(long hndl, long cfg) 
         throws LibRmError;
   private static native void jprm_rep_mod_cfg(long hndl, long cfg) 
         throws LibRmError;
   private static native void jprm_rep_del_cfg(long hndl, long cfg) 
         throws LibRmError;

   private static native String jprm_rep_get_datetime(long hndl)
      throws LibRmError;

   private static native long jprm_cfg_first_hier(long hndl, int type)
      throws LibRmError;
   /**
    * Used after jprm_cfg_first_hier for top-level lists and after jprm_cfg_child for children,
    * stepping to the next record in each case until it returns 0.
    */
   private static native long jprm_cfg_next_hier(long hndl, long cfg)
      throws LibRmError;
   private static native long jprm_cfg_child(long hndl, long cfg)
      throws LibRmError;
   private static native long jprm_cfg_parent(long hndl, long cfg)
      throws LibRmError;
   private static native long jprm_cfg_lookup(long hndl, int type, String key)
      throws LibRmError;
}
