/*
 * Checks file configurations as the system lists, looks up, creates, opens, saves, renames, copies
 * and deletes them, and how their edit sessions are shared. Each test gets a signed-in stub from
 * PrmTestBase and creates new configurations with unique names in CONF. open returns a collection
 * of messages, or null when there are none.
 */
package PRM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import RM.LibRmError;

import java.io.File;
import java.net.InetAddress;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class ReposTest extends PrmTestBase
{
   /**
    * Returns the names of the file configurations, in the order the system returns them.
    */
   private List names() throws Exception
   {
      List names = new ArrayList();
      Iterator i = sys_.getRepObjs(cred_, IPrmSystem.PRM_REP_FILE).iterator();
      while (i.hasNext())
         names.add(((IPrmRepos)i.next()).getName());
      return names;
   }

   /**
    * Joins every readable field with |, so a whole record can be compared as one string.
    */
   private static String fields(IPrmCfg c) throws Exception
   {
      return c.getType() + "|" + c.getGroup() + "|" + c.getHierType() + "|" + c.getEntitlement()
         + "|" + c.getCap() + "|" + c.getImport() + "|" + c.getExport() + "|" + c.getLockable()
         + "|" + c.getSuppress() + "|" + c.getUser() + "|" + c.getUserAuthGroups() + "|"
         + c.getPath() + "|" + c.getAltAppl() + "|" + c.getSAFERComp() + "|"
         + Arrays.toString(c.getCPUs());
   }

   private static IPrmCfg first(IPrmRepos rep, int type) throws Exception
   {
      return (IPrmCfg)rep.getCfgObjs(type).iterator().next();
   }

   @Test
   public void listsTheConfigurationFilesSorted() throws Exception
   {
      PrmTestBase.write(new File(CONF, "b"), "");
      PrmTestBase.write(new File(CONF, "a"), "");
      String[] files = CONF.list();
      Arrays.sort(files);
      List expected = new ArrayList();
      for (int i = 0; i < files.length; i++)
         expected.add(CONF + "/" + files[i]);
      List names = names();
      // Only the head of the list is compared, since the sorted files of CONF must come first. The
      // runtime configuration is not listed.
      assertEquals(expected, names.subList(0, files.length));
      assertFalse(names.contains(IPrmSystem.PRM_RUNTIME_CFG));
   }

   @Test
   public void looksUpFilesAndCreatesNewOnes() throws Exception
   {
      File f = new File(CONF, "existing");
      PrmTestBase.write(f, "");
      // An existing file is found under its path, even when it is empty.
      assertEquals(f.getPath(), sys_.lookup(cred_, IPrmSystem.PRM_REP_FILE, f.getPath()).getName());
      try
      {
         sys_.lookup(cred_, IPrmSystem.PRM_REP_FILE, CONF + "/missing");
         fail("missing configuration found");
      }
      catch (LibRmError e)
      {
         assertEquals(LibRmError.PRM_NOTFOUND, e.rc_);
      }
      IPrmRepos rep = newConf("new");
      // A new configuration whose file does not exist yet opens with no messages and no records,
      // and is listed at once.
      assertNull(rep.open());
      assertEquals(0, rep.getCfgObjs(IPrmCfg.PRM_CFG_GRPCPU).size());
      assertTrue(names().contains(rep.getName()));
      // newRep on a name already in use gives null instead of a second object.
      assertNull(sys_.newRep(cred_, IPrmSystem.PRM_REP_FILE, f.getPath()));
   }

   @Test
   public void badFileGivesMessagesAndStaysClosed() throws Exception
   {
      File f = new File(CONF, "bad");
      PrmTestBase.write(f, "1\tnot a record\n");
      IPrmRepos rep = sys_.lookup(cred_, IPrmSystem.PRM_REP_FILE, f.getPath());
      Collection msgs = rep.open();
      assertEquals(1, msgs.size());
      assertTrue(msgs.toString(), msgs.toString().contains("line 1"));
      // A failed open leaves the configuration closed, so a second open parses the file again and
      // complains again.
      assertNotNull(rep.open());
   }

   @Test
   public void savedRecordsReadBackAndUnsavedOnesAreDropped() throws Exception
   {
      IPrmRepos rep = newConf("save");
      rep.open();
      IPrmCfg c = rep.newCfg(IPrmCfg.PRM_CFG_GRPCPU);
      // The values hold tabs, newlines, backslashes and odd floats, to show that they come back
      // exactly after a save and a reopen.
      c.setGroup("g\t1");
      c.setHierType(IPrmCfg.PRM_GRP_HIER);
      c.setEntitlement(1.1f);
      c.setCap(0.3f);
      c.setImport(7);
      c.setExport(-2.5f);
      c.setLockable(1e-7f);
      c.setSuppress("ALL");
      c.setUser("u\\n");
      c.setUserAuthGroups("a,b,");
      c.setPath("/p q\nr");
      c.setSAFERComp("comp");
      c.setCPUs(2, new int[] { 3, 1, 9 });
      c.add();
      assertTrue(rep.isModified());
      // The status is the name, the load state and whether there are unsaved changes: Yes before
      // the save, No after the reopen.
      assertEquals(Arrays.asList(rep.getName(), "Not Loaded", "Yes"), rep.getCompleteStatus());
      String saved = fields(c);
      rep.save();
      assertFalse(rep.isModified());
      IPrmRepos other = newConf("other");
      // save(other) writes these records into another configuration, which is checked after the
      // reopen below.
      rep.save(other);
      // This record is added after the last save and dropped by close, so the reopen finds no USER
      // records.
      add(rep, IPrmCfg.PRM_CFG_USER, "OTHERS", 0);
      rep.close();
      assertNull(rep.open());
      assertEquals(saved, fields(first(rep, IPrmCfg.PRM_CFG_GRPCPU)));
      assertEquals(0, rep.getCfgObjs(IPrmCfg.PRM_CFG_USER).size());
      assertEquals(Arrays.asList(rep.getName(), "Not Loaded", "No"), rep.getCompleteStatus());
      assertEquals(saved, fields(first(other, IPrmCfg.PRM_CFG_GRPCPU)));
      rep.close();
      // After close, the file is overwritten with bad text, so a non-null result shows that open
      // read the file again.
      PrmTestBase.write(new File(rep.getName()), "1\tnot a record\n");
      assertNotNull("close left it open", rep.open());
   }

   @Test
   public void fileChangedFollowsTheModificationTime() throws Exception
   {
      IPrmRepos rep = newConf("changed");
      rep.open();
      add(rep, IPrmCfg.PRM_CFG_GRPCPU, "OTHERS", 1);
      rep.save();
      assertFalse(rep.fileChanged());
      File f = new File(rep.getName());
      // Moving the file's time 5000 ms ahead makes fileChanged true until the next save records
      // the new time.
      f.setLastModified(f.lastModified() + 5000);
      assertTrue(rep.fileChanged());
      rep.save();
      assertFalse(rep.fileChanged());
   }

   @Test
   public void renameMovesNameAndFileUnlessTheNameIsTaken() throws Exception
   {
      IPrmRepos a = newConf("a");
      a.open();
      a.save();
      IPrmRepos b = newConf("b");
      File plain = new File(CONF, "plain");
      PrmTestBase.write(plain, "");
      // Both the name of another configuration object and a plain existing file count as taken,
      // giving PRM_REPEXISTS.
      String[] taken = { b.getName(), plain.getPath() };
      for (int i = 0; i < taken.length; i++)
      {
         try
         {
            a.rename(taken[i]);
            fail("renamed onto " + taken[i]);
         }
         catch (LibRmError e)
         {
            assertEquals(LibRmError.PRM_REPEXISTS, e.rc_);
         }
      }
      String old = a.getName();
      // A free name moves the file on disk as well as the object's name.
      a.rename(CONF + "/renamed");
      assertEquals(CONF + "/renamed", a.getName());
      assertTrue(new File(CONF, "renamed").exists());
      assertFalse(new File(old).exists());
   }

   @Test
   public void dupKeepsTheNameAndBacksUpTheOriginal() throws Exception
   {
      IPrmRepos rep = newConf("dup");
      String name = rep.getName();
      rep.open();
      add(rep, IPrmCfg.PRM_CFG_GRPCPU, "OTHERS", 1);
      rep.save();
      // dup gives the name to the copy and renames the original to name.bak_0. Duplicating the
      // copy then picks .bak_1, because .bak_0 is taken.
      IPrmRepos copy = rep.dup("bak");
      assertEquals(name, copy.getName());
      assertEquals(1, copy.getCfgObjs(IPrmCfg.PRM_CFG_GRPCPU).size());
      assertEquals(name + ".bak_0", rep.getName());
      assertTrue(new File(name + ".bak_0").exists());
      IPrmRepos again = copy.dup("bak");
      assertEquals(name, again.getName());
      assertEquals(name + ".bak_1", copy.getName());
   }

   @Test
   public void destroyRefusesAnEmptyConfigurationAndDeletesOthers() throws Exception
   {
      IPrmRepos empty = newConf("empty");
      try
      {
         // A configuration that was never opened or saved is refused with this message.
         empty.destroy(cred_);
         fail("empty configuration destroyed");
      }
      catch (LibRmError e)
      {
         assertEquals("Invalid configuration must be deleted at command line.", e.getMessage());
      }
      IPrmRepos rep = newConf("full");
      rep.open();
      add(rep, IPrmCfg.PRM_CFG_GRPCPU, "OTHERS", 1);
      rep.save();
      String name = rep.getName();
      rep.destroy(cred_);
      assertFalse(new File(name).exists());
      assertFalse(names().contains(name));
   }

   /**
    * Records the host string the server passes when it shuts down this owner's edit session.
    */
   static class Owner implements EditSessionOwner
   {
      String told_;
      public void shutdownEditSession(String im) throws RemoteException
      {
         told_ = im;
      }
   }

   @Test
   public void editSessionsAreSharedOverriddenAndDestroyed() throws Exception
   {
      IPrmRepos rep = newConf("edit");
      IReposEditSession s = rep.getEditSession();
      String host = InetAddress.getLocalHost().getHostAddress();
      assertTrue(s.isNew());
      assertEquals(host, s.getHostname());
      IReposEditSession same = rep.getEditSession();
      assertFalse(same.isNew());
      assertEquals(s, same);
      Owner owner = new Owner();
      // The owner is exported so that the server can call it back over RMI.
      rep.registerEditSessionOwner((EditSessionOwner)UnicastRemoteObject.exportObject(owner, 0));
      rep.overrideEditSession();
      // Overriding notifies the registered owner with the session's host, and the next
      // getEditSession starts a new session, as it also does after destroyEditSession.
      assertEquals(host, owner.told_);
      assertTrue(rep.getEditSession().isNew());
      rep.destroyEditSession();
      assertTrue(rep.getEditSession().isNew());
   }
}
