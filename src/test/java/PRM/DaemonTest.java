/*
 * Starts prm3d with an explicit port and -do_not_load_properties, so the settings file plays no
 * part, then checks over plain RMI that it reports the local host name.
 */
package PRM;

import static org.junit.Assert.assertEquals;

import RM.IRmSystem;

import java.net.InetAddress;
import java.rmi.Naming;

import org.junit.Test;

public class DaemonTest
{
   @Test
   public void startsOnThePortGivenAndAnswers() throws Exception
   {
      PrmTestBase.newSystem();
      int port = PrmTestBase.freePort();
      Process p = PrmTestBase.startDaemon("prm3d", "" + port, "-do_not_load_properties");
      try
      {
         IRmSystem sys = (IRmSystem)Naming.lookup("//localhost:" + port + "/" + IRmSystem.ServerName);
         assertEquals(InetAddress.getLocalHost().getHostName(), sys.getName());
      }
      finally
      {
         p.destroy();
      }
   }
}
