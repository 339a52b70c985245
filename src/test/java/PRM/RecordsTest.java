/*
 * Checks the records of a file configuration: how groups form a hierarchy, and how adding,
 * renaming, retyping and deleting a group carries over to the MEM, DISKBW, USER, APPL, SAFER and
 * SHMEM records that name it. It also checks that closing a configuration releases its records.
 * Most tests start from withDependents and call reopen after changes, so the checks see what a
 * save and a fresh open read back.
 */
package PRM;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import RM.LibRmError;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class RecordsTest extends PrmTestBase
{
   private static final int GRP = IPrmCfg.PRM_CFG_GRPCPU, MEM = IPrmCfg.PRM_CFG_MEM,
      DBW = IPrmCfg.PRM_CFG_DISKBW, USER = IPrmCfg.PRM_CFG_USER, APPL = IPrmCfg.PRM_CFG_APPL,
      SAFER = IPrmCfg.PRM_CFG_SAFER, SHMEM = IPrmCfg.PRM_CFG_SHMEM;

   /**
    * Returns the keys in the collection's iteration order, for comparison with expected lists.
    */
   private static List keys(Collection cfgs) throws Exception
   {
      List keys = new ArrayList();
      for (Iterator i = cfgs.iterator(); i.hasNext();)
         keys.add(((IPrmCfg)i.next()).getKey());
      return keys;
   }

   /** Saved, closed and opened again, with every type fetched as a client does. */
   private static IPrmRepos reopen(IPrmRepos rep) throws Exception
   {
      rep.save();
      rep.close();
      rep.open();
      // Walks every int from GRP to SHMEM, so the record-type constants must be consecutive.
      for (int type = GRP; type <= SHMEM; type++)
         rep.getCfgObjs(type);
      return rep;
   }

   private IPrmCfg addDependent(IPrmRepos rep, int type, String group) throws Exception
   {
      IPrmCfg c = rep.newCfg(type);
      c.setGroup(group);
      c.setEntitlement(1);
      c.setUser("root");
      c.setSAFERComp("comp-" + group);
      // DISKBW records get volume group vg01 and the others /bin/sh. Lookups join path and group,
      // so vg01 with group g gives key vg01g and /bin/sh with z gives /bin/shz.
      c.setPath(type == DBW ? "vg01" : "/bin/sh");
      c.add();
      return c;
   }

   /** OTHERS and group g with every kind of record that names a group. */
   private IPrmRepos withDependents(String g) throws Exception
   {
      IPrmRepos rep = newConf("deps");
      rep.open();
      add(rep, GRP, "OTHERS", 1);
      addDependent(rep, MEM, "OTHERS");
      addDependent(rep, DBW, "OTHERS");
      add(rep, GRP, g, 1);
      addDependent(rep, USER, g);
      addDependent(rep, APPL, g);
      addDependent(rep, SAFER, g);
      // Adding g made its MEM record, so it can be found here. These 16 MB for g are what
      // computeReservedMem later adds to OTHERS' 100.
      rep.lookup(MEM, g).setMB(16);
      return reopen(rep);
   }

   @Test
   public void browsesTheHierarchyAfterAFreshOpen() throws Exception
   {
      IPrmRepos rep = newConf("browse");
      rep.open();
      add(rep, GRP, "OTHERS", 1);
      IPrmCfg a = add(rep, GRP, "a", 3);
      a.setHierType(IPrmCfg.PRM_GRP_HIER);
      a.mod();
      add(rep, GRP, "a/b", 1);
      addDependent(rep, USER, "OTHERS").setUser("nobody");
      addDependent(rep, USER, "OTHERS");
      reopen(rep);
      // The flat list holds only leaf groups, so the hierarchical a is left out while a/b stays.
      assertEquals(List.of("OTHERS", "a/b"), keys(rep.getCfgObjs(GRP)));
      assertEquals(2, rep.getCfgObjs(USER).size());
      List top = new ArrayList(rep.getHierTopCfgObjs(GRP));
      assertEquals(List.of("OTHERS", "a"), keys(top));
      IPrmCfg b = (IPrmCfg)((IPrmCfg)top.get(1)).getChildren().iterator().next();
      assertEquals("a", b.getParent().getKey());
      assertEquals("b", b.getGroupBasename());
      assertEquals("a/b", rep.lookup(GRP, "a/b").getKey());
      // A fraction divides a top-level entitlement by their sum: OTHERS 1 and a 3 give 1/4 = 0.25
      // and 3/4 = 0.75. The string ends with the key, the entitlement and the fraction.
      assertEquals(0.25f, ((IPrmCfg)top.get(0)).getFraction(), 1e-6);
      assertEquals(0.75f, ((IPrmCfg)top.get(1)).getFraction(), 1e-6);
      String s = ((IPrmCfg)top.get(1)).getString();
      assertTrue(s, s.startsWith("PRM_CFG_GRPCPU:(") && s.endsWith(") a 3.0 0.75"));
   }

   @Test
   public void addingAGroupAddsItsMemoryAndDiskRecords() throws Exception
   {
      IPrmRepos rep = withDependents("g");
      IPrmCfg x = rep.newCfg(GRP);
      x.setGroup("x");
      x.setEntitlement(1);
      assertTrue(x.add());
      assertEquals("x", rep.lookup(MEM, "x").getGroup());
      // The new group's DISKBW record gets path vg01, the volume group already in use, so its key
      // is vg01x.
      assertEquals("vg01", rep.lookup(DBW, "vg01x").getPath());
      x.setHierType(IPrmCfg.PRM_GRP_HIER);
      x.mod();
      add(rep, GRP, "x/y", 1);
      assertEquals(List.of("x/y"), keys(x.getChildren()));
      reopen(rep);
      assertEquals("x/y", rep.lookup(MEM, "x/y").getGroup());
      // A subgroup of a hierarchical group gets its own MEM and DISKBW records too, keyed by its
      // full name.
      assertEquals("x/y", rep.lookup(DBW, "vg01x/y").getGroup());
   }

   @Test
   public void renamingAGroupCarriesTheNameToItsRecordsAndSubgroups() throws Exception
   {
      IPrmRepos rep = withDependents("a");
      IPrmCfg a = rep.lookup(GRP, "a");
      a.setHierType(IPrmCfg.PRM_GRP_HIER);
      a.mod();
      add(rep, GRP, "a/b", 1);
      a.setGroupBasename("z");
      // Changing the basename renames the group key, so a becomes z and its child a/b becomes z/b.
      assertTrue(a.mod());
      reopen(rep);
      assertEquals(List.of("z/b"), keys(rep.lookup(GRP, "z").getChildren()));
      assertEquals("z", rep.lookup(USER, "root").getGroup());
      assertEquals("z", rep.lookup(APPL, "/bin/shz").getGroup());
      assertEquals("z", rep.lookup(SAFER, "comp-a").getGroup());
      // The MEM record keeps its 16 MB through the rename, while DISKBW keys follow the new name,
      // vg01a becoming vg01z.
      assertEquals(16, rep.lookup(MEM, "z").getMB());
      assertEquals("z/b", rep.lookup(MEM, "z/b").getGroup());
      assertEquals("z/b", rep.lookup(DBW, "vg01z/b").getGroup());
      assertEquals("z", rep.lookup(DBW, "vg01z").getGroup());
   }

   @Test
   public void psetGroupsHaveNoDiskRecordsAndKeepTheirCpus() throws Exception
   {
      IPrmRepos rep = withDependents("p");
      IPrmCfg p = rep.lookup(GRP, "p");
      p.setHierType(IPrmCfg.PRM_GRP_PSET);
      p.mod();
      // A PSET group loses its DISKBW record, and the MEM record copies its hierarchy type;
      // returning to STATIC brings the DISKBW record back.
      assertNull(rep.lookup(DBW, "vg01p"));
      assertEquals(IPrmCfg.PRM_GRP_PSET, rep.lookup(MEM, "p").getHierType());
      p.setHierType(IPrmCfg.PRM_GRP_STATIC);
      p.mod();
      assertEquals("p", rep.lookup(DBW, "vg01p").getGroup());
      assertEquals(IPrmCfg.PRM_GRP_STATIC, rep.lookup(MEM, "p").getHierType());
      p.setCPUs(2, new int[] { 4, 5, 6 });
      // Only the first count CPUs of the array are kept: 2 of 4, 5, 6 gives 4 and 5. Asking for
      // more CPUs than the array holds is refused.
      assertArrayEquals(new int[] { 4, 5 }, p.getCPUs());
      try
      {
         p.setCPUs(2, new int[] { 1 });
         fail("more CPUs than given taken");
      }
      catch (LibRmError e)
      {
         assertEquals(LibRmError.PRM_TYPEOPINVAL, e.rc_);
      }
   }

   @Test
   public void deletingAGroupMovesOrRemovesItsRecords() throws Exception
   {
      IPrmRepos rep = withDependents("d");
      IPrmCfg e = add(rep, GRP, "e", 1);
      e.setHierType(IPrmCfg.PRM_GRP_HIER);
      e.mod();
      IPrmCfg f = add(rep, GRP, "e/f", 1);
      assertTrue(rep.lookup(GRP, "d").del());
      f.del();
      reopen(rep);
      // Deleting d moves its USER and APPL records to OTHERS, so the APPL key becomes
      // /bin/shOTHERS. Its SAFER compartment goes to PRM_NONE, and its MEM, SHMEM and DISKBW
      // records are removed.
      assertEquals("OTHERS", rep.lookup(USER, "root").getGroup());
      assertEquals("OTHERS", rep.lookup(APPL, "/bin/shOTHERS").getGroup());
      assertEquals(IPrmCfg.PRM_NONE, rep.lookup(SAFER, "comp-d").getGroup());
      assertNull(rep.lookup(GRP, "d"));
      assertNull(rep.lookup(MEM, "d"));
      assertNull(rep.lookup(SHMEM, "d"));
      assertNull(rep.lookup(DBW, "vg01d"));
      // Deleting its only subgroup f turns e from HIER back into STATIC.
      assertEquals(IPrmCfg.PRM_GRP_STATIC, rep.lookup(GRP, "e").getHierType());
   }

   @Test
   public void sharedMemoryFollowsSetMB() throws Exception
   {
      IPrmRepos rep = withDependents("s");
      IPrmCfg mem = rep.lookup(MEM, "OTHERS");
      mem.setMB(64);
      // A nonzero MB makes a SHMEM record for the group with that size as its entitlement, and
      // zero removes it.
      assertEquals(64, rep.lookup(SHMEM, "OTHERS").getEntitlement(), 0);
      mem.setMB(100);
      assertEquals(100, mem.getMB());
      // OTHERS' 100 MB plus s's 16 MB gives 116.
      assertEquals(116, rep.computeReservedMem());
      mem.setMB(0);
      assertEquals(0, mem.getMB());
      assertNull(rep.lookup(SHMEM, "OTHERS"));
   }

   @Test
   public void recordsReleasedByCloseAreRefused() throws Exception
   {
      IPrmRepos rep = newConf("released");
      rep.open();
      IPrmCfg c = add(rep, GRP, "OTHERS", 1);
      rep.close();
      try
      {
         // Any call on a record released by close answers PRM_NOTFOUND.
         c.getGroup();
         fail("released record answered");
      }
      catch (LibRmError e)
      {
         assertEquals(LibRmError.PRM_NOTFOUND, e.rc_);
      }
   }
}
