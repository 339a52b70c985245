package PRM;

import RM.RmCred;

import java.io.File;
import java.io.FileOutputStream;
import java.rmi.server.RemoteObject;

import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Makes a PrmSystem in the test JVM and hands out its RMI stub, as a client
 * sees it, with a shadow file whose root password is PASSWORD.
 */
public class PrmTestBase
{
   public static final String PASSWORD = "prm-test-secret";
   /**
    * test.dir has to be set. Without it this class fails to initialise.
    */
   public static final File DIR = new File(System.getProperty("test.dir"));
   public static final File CONF = new File(DIR, "conf");
   public static final File DEV = new File(DIR, "dev");

   /**
    * The counter is static because CONF is emptied only once per class, so names must stay unique
    * across the tests of one class.
    */
   private static int seq_ = 0;

   protected IPrmSystem sys_;
   protected RmCred cred_;

   /** The stand-in lists every file of CONF: each test class starts with none. */
   @BeforeClass
   public static void emptyConf() throws Exception
   {
      // listFiles gives null while CONF does not exist yet.
      File[] files = CONF.listFiles();
      for (int i = 0; files != null && i < files.length; i++)
         files[i].delete();
   }

   /** A new, empty configuration in CONF with a name of its own. */
   protected IPrmRepos newConf(String base) throws Exception
   {
      // For example, "CONF/deps.3".
      return sys_.newRep(cred_, IPrmSystem.PRM_REP_FILE, CONF + "/" + base + "." + (++seq_));
   }

   /** A record of the type added to the configuration, with the group and entitlement. */
   protected IPrmCfg add(IPrmRepos rep, int type, String group, float ent) throws Exception
   {
      IPrmCfg cfg = rep.newCfg(type);
      cfg.setGroup(group);
      cfg.setEntitlement(ent);
      cfg.add();
      return cfg;
   }

   @Before
   public void signIn() throws Exception
   {
      sys_ = newSystem();
      // The password is checked against the shadow file that newSystem writes.
      cred_ = sys_.getAccess("root", PASSWORD);
   }

   /** A fresh system, as its stub. */
   public static IPrmSystem newSystem() throws Exception
   {
      CONF.mkdirs();
      DEV.mkdirs();
      new File("/var/opt/prm").mkdirs();
      // trim drops the newline that openssl prints after the hash.
      String hash = run("openssl", "passwd", "-6", PASSWORD).trim();
      write(new File(DIR, "shadow"), "root:" + hash + ":19000:0:99999:7:::\n");
      // toStub works only on an exported object, so calls go through RMI just as a client's would.
      return (IPrmSystem)RemoteObject.toStub(new PrmSystem("test-host"));
   }

   /** prm3d started by PrmSystem.main in a child process, once it says it is bound. */
   public static Process startDaemon(String... args) throws Exception
   {
      File log = new File("/var/opt/prm/prm3d.log");
      // An old log would still hold the bound message and be taken as a start.
      log.delete();
      String[] cmd = new String[5 + args.length];
      cmd[0] = System.getProperty("java.home") + "/bin/java";
      cmd[1] = "-Djava.library.path=" + System.getProperty("java.library.path");
      cmd[2] = "-cp";
      cmd[3] = System.getProperty("java.class.path");
      cmd[4] = "PRM.PrmSystem";
      System.arraycopy(args, 0, cmd, 5, args.length);
      // Output goes to a file so the child never blocks on a full pipe.
      Process p = new ProcessBuilder(cmd).redirectErrorStream(true)
         .redirectOutput(new File(DIR, "prm3d.out")).start();
      // The wait is at most 300 × 100 ms = 30 s, and it ends early if the child exits.
      for (int i = 0; i < 300 && p.isAlive(); i++)
      {
         if (log.exists() && new String(java.nio.file.Files.readAllBytes(log.toPath()))
               .contains("remote server bound in registry"))
            return p;
         Thread.sleep(100);
      }
      p.destroy();
      throw new Exception("prm3d did not start: " + (log.exists() ?
         new String(java.nio.file.Files.readAllBytes(log.toPath())) : "no log"));
   }

   /**
    * The port is free only when checked; another process may take it before the daemon binds.
    */
   public static int freePort() throws Exception
   {
      java.net.ServerSocket s = new java.net.ServerSocket(0);
      int port = s.getLocalPort();
      s.close();
      return port;
   }

   public static String run(String... cmd) throws Exception
   {
      Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
      // All output is read before waitFor, so a full pipe cannot block the child.
      String out = new String(p.getInputStream().readAllBytes());
      if (p.waitFor() != 0)
         throw new Exception(String.join(" ", cmd) + ": " + out);
      return out;
   }

   public static void write(File f, String text) throws Exception
   {
      FileOutputStream out = new FileOutputStream(f);
      out.write(text.getBytes());
      out.close();
   }
}
