/*
 * Starts the prm3d daemon in a child process with no arguments, so it takes its port and SSL
 * keystore from /var/opt/prm/prmrmi.properties. It then reaches the daemon over SSL RMI and checks
 * that it answers with this host's name. The settings file is saved first and afterwards restored,
 * or deleted if there was none.
 */
package PRM;

import static org.junit.Assert.assertEquals;

import RM.IRmSystem;
import RM.RmSSLRMISocketFactory;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.rmi.Naming;
import java.rmi.server.RMISocketFactory;

import org.junit.Test;

/** Sets the JVM's RMI socket factory: surefire runs each test class in a JVM of its own. */
public class DaemonSslTest
{
   @Test
   public void takesPortAndSslFromTheSettingsFile() throws Exception
   {
      PrmTestBase.newSystem();
      File jks = new File(PrmTestBase.DIR, "prm3d.jks");
      // keytool refuses to generate a key pair under an alias the keystore already holds, so a
      // keystore left by an earlier run is removed first.
      jks.delete();
      PrmTestBase.run("keytool", "-genkeypair", "-keystore", jks.getPath(), "-storepass", "changeit",
         "-keypass", "changeit", "-alias", "prm3d", "-dname", "CN=localhost", "-keyalg", "RSA");
      File props = new File("/var/opt/prm/prmrmi.properties");
      byte[] saved = props.exists() ? Files.readAllBytes(props.toPath()) : null;
      int port = PrmTestBase.freePort();
      PrmTestBase.write(props, "prmrmi_port=" + port + "\nprmrmi_ssl=true\n"
         + "javax.net.ssl.keyStore=" + jks + "\njavax.net.ssl.keyStorePassword=changeit\n"
         + "javax.net.ssl.trustStore=" + jks + "\njavax.net.ssl.trustStorePassword=changeit\n");
      Process p = null;
      try
      {
         p = PrmTestBase.startDaemon("prm3d");
         System.setProperty("javax.net.ssl.trustStore", jks.getPath());
         System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
         // RMISocketFactory.setSocketFactory can succeed only once per JVM. It makes the lookup
         // below speak SSL, trusting the same keystore the daemon serves from.
         RMISocketFactory.setSocketFactory(new RmSSLRMISocketFactory());
         IRmSystem sys = (IRmSystem)Naming.lookup("//localhost:" + port + "/" + IRmSystem.ServerName);
         assertEquals(InetAddress.getLocalHost().getHostName(), sys.getName());
      }
      finally
      {
         if (p != null) p.destroy();
         if (saved != null) Files.write(props.toPath(), saved);
         else props.delete();
      }
   }
}
