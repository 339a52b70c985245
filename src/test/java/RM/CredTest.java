/*
 * Checks that a system from the test base refuses a credential with a wrong password and reports
 * it as a permission error.
 */
package RM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import PRM.IPrmSystem;
import PRM.PrmTestBase;

import org.junit.Test;

public class CredTest
{
   @Test
   public void credentialWithAWrongPasswordIsRefused() throws Exception
   {
      IPrmSystem sys = PrmTestBase.newSystem();
      try
      {
         sys.isConfigured(new RmCred("root", "wrong", 1));
         // Reached only if the call returned without throwing.
         fail("forged credential accepted");
      }
      catch (LibRmError e)
      {
         // Any other error code fails the test.
         assertEquals(LibRmError.PRM_PERMISSION, e.rc_);
      }
   }
}
