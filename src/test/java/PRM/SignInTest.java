/*
 * Checks signing in to the system stub and the facts it reports. A valid credential is served,
 * while a wrong password and a local root credential passed through RMI are refused. Memory, CPU
 * and controller support match the host and the DEV directory, and GUI options persist in their
 * file.
 */
package PRM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import RM.LibRmError;
import RM.RmCred;
import RM.RmSystem;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class SignInTest extends PrmTestBase
{
   @Test
   public void signedInClientIsServedUntilItReleases() throws Exception
   {
      assertNotNull(cred_);
      assertFalse(sys_.isConfigured(cred_));
      assertNotNull(sys_.getRepObjs(cred_, IPrmSystem.PRM_REP_FILE));
      assertEquals(4, sys_.getRsrcObjs(cred_).size());
      // The name comes from the constructor call in PrmTestBase, not from the host.
      assertEquals("test-host", sys_.getName());
      assertTrue(sys_.getSystem(cred_) instanceof IPrmSystem);
      sys_.releaseAccess(cred_);
   }

   @Test
   public void wrongPasswordAndForwardedLocalRootAreRefused() throws Exception
   {
      assertNull(sys_.getAccess("root", "wrong"));
      RmCred local = RmSystem.getLocalRootAccess();
      // The same local credential works on an in-process object, so the refusal below comes from
      // passing it through the stub.
      new PrmSystem("in-process").isConfigured(local);
      try
      {
         sys_.isConfigured(local);
         fail("local root accepted through a stub");
      }
      catch (LibRmError e)
      {
         assertEquals(LibRmError.PRM_PERMISSION, e.rc_);
      }
   }

   @Test
   public void systemReportsMemoryCpusAndControllers() throws Exception
   {
      assertTrue(sys_.getAvailMem() > 0);
      int cpus = Integer.parseInt(run("getconf", "_NPROCESSORS_ONLN").trim());
      assertEquals(cpus, sys_.getAvailCPUs().length);
      assertTrue(sys_.getPrmSupportMEM());
      assertTrue(sys_.getPrmSupportMRG());
      // PSET support needs more than one online CPU, and disk support follows whether DEV holds
      // vg01.
      assertEquals(cpus > 1, sys_.getPrmSupportPSET());
      File vg = new File(DEV, "vg01");
      assertFalse(sys_.getPrmSupportDISK());
      vg.createNewFile();
      try
      {
         assertTrue(sys_.getPrmSupportDISK());
      }
      finally
      {
         vg.delete();
      }
   }

   @Test
   public void guiOptionsAreKeptInTheirFile() throws Exception
   {
      File f = new File("/var/opt/prm/prmgui.properties");
      byte[] saved = f.exists() ? Files.readAllBytes(f.toPath()) : null;
      try
      {
         assertNull(sys_.getGuiProperty("prm.test.key"));
         sys_.setGuiProperty("prm.test.key", "value 1");
         // A fresh system sees the value once loadGUIOptions reads it from the properties file.
         IPrmSystem fresh = newSystem();
         fresh.loadGUIOptions();
         assertEquals("value 1", fresh.getGuiProperty("prm.test.key"));
      }
      finally
      {
         // Restores the file as it was, or removes it if the test created it.
         if (saved != null) Files.write(f.toPath(), saved);
         else f.delete();
      }
   }
}
