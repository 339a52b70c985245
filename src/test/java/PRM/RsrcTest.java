/*
 * Checks the system's resource objects: their order, states and settings, the memory and volume
 * groups they report, and moving processes, process groups and users into a group. The @Before
 * method takes the first three resources as CPU, MEM and DISKBW. load makes a configuration with
 * OTHERS and g the loaded one, which the state and move checks need.
 */
package PRM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import RM.LibRmError;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class RsrcTest extends PrmTestBase
{
   private IPrmRsrc cpu_, mem_, dbw_;

   /**
    * A body that may throw checked exceptions, which Runnable cannot, so that lambdas can be
    * passed to assertRc.
    */
   interface Call
   {
      void run() throws Exception;
   }

   /**
    * Passes only if the call throws LibRmError with this rc, and shows the error's message on a
    * mismatch.
    */
   private static void assertRc(int rc, Call call) throws Exception
   {
      try
      {
         call.run();
         fail("no LibRmError");
      }
      catch (LibRmError e)
      {
         assertEquals(e.getMessage(), rc, e.rc_);
      }
   }

   @Before
   public void resources() throws Exception
   {
      List r = new ArrayList(sys_.getRsrcObjs(cred_));
      // The indices follow the order the next test checks: CPU, MEM, DISKBW, APPL.
      cpu_ = (IPrmRsrc)r.get(0);
      mem_ = (IPrmRsrc)r.get(1);
      dbw_ = (IPrmRsrc)r.get(2);
   }

   /** Loads OTHERS and g. */
   private IPrmRepos load() throws Exception
   {
      IPrmRepos rep = newConf("load");
      rep.open();
      add(rep, IPrmCfg.PRM_CFG_GRPCPU, "OTHERS", 1);
      add(rep, IPrmCfg.PRM_CFG_GRPCPU, "g", 1);
      assertNull(rep.load(0));
      return rep;
   }

   @Test
   public void listsTheFourResourcesInOrder() throws Exception
   {
      List r = new ArrayList(sys_.getRsrcObjs(cred_));
      String[] names = { "CPU", "MEM", "DISKBW", "APPL" };
      int[] types = { IPrmRsrc.PRM_CPU, IPrmRsrc.PRM_MEM, IPrmRsrc.PRM_DISKBW, IPrmRsrc.PRM_APPL };
      assertEquals(4, r.size());
      for (int i = 0; i < 4; i++)
      {
         assertEquals(names[i], ((IPrmRsrc)r.get(i)).getName());
         assertEquals(types[i], ((IPrmRsrc)r.get(i)).getType());
      }
   }

   @Test
   public void stateFollowsEnableDisableAndReset() throws Exception
   {
      cpu_.reset();
      cpu_.enable();
      // Enabled without a loaded configuration, CPU reports ENABLED_UNCONF; after load it reports
      // ENABLED_CONF.
      assertEquals(IPrmRsrc.PRM_RSRC_ENABLED_UNCONF, cpu_.getState());
      IPrmRepos rep = load();
      cpu_.enable();
      assertEquals(IPrmRsrc.PRM_RSRC_ENABLED_CONF, cpu_.getState());
      cpu_.disable();
      assertEquals(IPrmRsrc.PRM_RSRC_DISABLED, cpu_.getState());
      cpu_.reset();
      // Reset also leaves the system unconfigured and the configuration unloaded.
      assertEquals(IPrmRsrc.PRM_RSRC_RESET, cpu_.getState());
      assertFalse(sys_.isConfigured(cred_));
      assertFalse(rep.isLoaded());
   }

   @Test
   public void settingsReadBackOrAreRefused() throws Exception
   {
      cpu_.setCapping(IPrmRsrc.PRM_CAP_ENABLED);
      cpu_.setLogging(IPrmRsrc.PRM_LOG_ENABLED);
      cpu_.setInterval(30);
      cpu_.disable();
      // The capping, logging and interval settings survive a disable.
      assertEquals(IPrmRsrc.PRM_CAP_ENABLED, cpu_.getCapping());
      assertEquals(IPrmRsrc.PRM_LOG_ENABLED, cpu_.getLogging());
      assertEquals(30, cpu_.getInterval());
      assertEquals(List.of("CPU", "DISABLED", "ENABLED", "30", "ENABLED"), cpu_.getCompleteStatus());
      // DISKBW reports N/A for capping and logging, and an interval of 10.
      assertEquals(List.of("DISKBW", "DISABLED", "N/A", "10", "N/A"), dbw_.getCompleteStatus());
      // Capping is refused on MEM, as are an unknown logging value and an interval of zero.
      assertRc(LibRmError.PRM_TYPEOPINVAL, () -> mem_.setCapping(IPrmRsrc.PRM_CAP_ENABLED));
      assertRc(LibRmError.PRM_TYPEOPINVAL, () -> cpu_.setLogging(99));
      assertRc(LibRmError.PRM_TYPEOPINVAL, () -> cpu_.setInterval(0));
   }

   @Test
   public void reportsMemoryAndVolumeGroups() throws Exception
   {
      assertTrue(mem_.getAvailMem() > 0);
      String[] entries = { "vg02", "vg01", "sda" };
      for (int i = 0; i < entries.length; i++)
         new File(DEV, entries[i]).createNewFile();
      try
      {
         // sda is left out, and vg02 and vg01 come back sorted.
         assertEquals(List.of("vg01", "vg02"), cpu_.getDiskVgs());
      }
      finally
      {
         for (int i = 0; i < entries.length; i++)
            new File(DEV, entries[i]).delete();
      }
   }

   @Test
   public void movesNeedALoadedGroupAndAnExistingTarget() throws Exception
   {
      Process child = new ProcessBuilder("sleep", "60").start();
      try
      {
         long pid = child.pid();
         String stat = new String(Files.readAllBytes(Paths.get("/proc/self/stat")));
         // The fifth field of /proc/self/stat is the process group. Parsing after the last ')'
         // skips a command name that may hold spaces or parentheses: for "42 (java) S 1 40 ..."
         // the rest reads "S 1 40", and index 2 gives 40.
         long pgrp = Long.parseLong(stat.substring(stat.lastIndexOf(')') + 2).split(" ")[2]);
         load();
         cpu_.moveProc(pid, "g", false);
         cpu_.movePgrp(pgrp, "g", true);
         cpu_.moveUser("root", "g", false);
         // Integer.MAX_VALUE serves as a pid with no process, and "nogroup" as a group that is not
         // loaded.
         assertRc(LibRmError.PRM_NOTFOUND, () -> cpu_.moveProc(Integer.MAX_VALUE, "g", false));
         assertRc(LibRmError.PRM_NOTFOUND, () -> cpu_.moveProc(pid, "nogroup", false));
         assertRc(LibRmError.PRM_NOTFOUND, () -> cpu_.movePgrp(Integer.MAX_VALUE, "g", false));
         assertRc(LibRmError.PRM_NOTFOUND, () -> cpu_.movePgrp(pgrp, "nogroup", false));
         assertRc(LibRmError.PRM_NOTFOUND, () -> cpu_.moveUser("no-such-user", "g", false));
         cpu_.reset();
         // After reset no group is loaded, so even a move that worked before fails.
         assertRc(LibRmError.PRM_NOTFOUND, () -> cpu_.moveProc(pid, "g", false));
      }
      finally
      {
         child.destroy();
      }
   }
}
