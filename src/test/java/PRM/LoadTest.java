/*
 * Checks how a configuration is validated and loaded. validate returns messages prefixed ERROR: or
 * WARNING:, or null when there are none. load always refuses errors, and refuses warnings only
 * when asked. A loaded configuration becomes the runtime one. sound builds a minimal valid
 * configuration for these checks.
 */
package PRM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class LoadTest extends PrmTestBase
{
   private IPrmCfg add(IPrmRepos rep, int type, String group, String user, String path, String comp)
      throws Exception
   {
      IPrmCfg c = rep.newCfg(type);
      c.setGroup(group);
      c.setEntitlement(1);
      c.setUser(user);
      c.setPath(path);
      c.setSAFERComp(comp);
      c.add();
      return c;
   }

   /**
    * Counts the messages that start with the prefix; for example, two ERROR: and one WARNING:
    * message give 2 for "ERROR: ".
    */
   private static int count(Collection msgs, String prefix)
   {
      int n = 0;
      for (Iterator i = msgs.iterator(); i.hasNext();)
         n += ((String)i.next()).startsWith(prefix) ? 1 : 0;
      return n;
   }

   /** OTHERS, and a compartment for each name given. */
   private IPrmRepos sound(String... comps) throws Exception
   {
      IPrmRepos rep = newConf("sound");
      rep.open();
      add(rep, IPrmCfg.PRM_CFG_GRPCPU, "OTHERS", 1);
      for (int i = 0; i < comps.length; i++)
         add(rep, IPrmCfg.PRM_CFG_SAFER, i == 0 ? "OTHERS" : IPrmCfg.PRM_NONE, "", "", comps[i]);
      return rep;
   }

   @Test
   public void validateNamesEachFaultOnce() throws Exception
   {
      IPrmRepos rep = newConf("faults");
      rep.open();
      add(rep, IPrmCfg.PRM_CFG_GRPCPU, "g", 1);
      add(rep, IPrmCfg.PRM_CFG_GRPCPU, "h", 0);
      add(rep, IPrmCfg.PRM_CFG_USER, "g", "root", "", "");
      add(rep, IPrmCfg.PRM_CFG_USER, "g", "root", "", "");
      add(rep, IPrmCfg.PRM_CFG_USER, "g", "no-such-user", "", "");
      IPrmCfg appl = add(rep, IPrmCfg.PRM_CFG_APPL, "g", "", "/no/such/file", "");
      add(rep, IPrmCfg.PRM_CFG_MEM, "nogroup", "", "", "");
      add(rep, IPrmCfg.PRM_CFG_SAFER, "nogroup", "", "", "comp");
      Collection msgs = rep.validate();
      // The five errors are the missing OTHERS group, the duplicate root user, h's zero
      // entitlement, and the MEM and SAFER records naming a missing group. The unknown user and
      // the missing application file are the two warnings, as the checks on own and on ok below
      // show.
      assertEquals(msgs.toString(), 5, count(msgs, "ERROR: "));
      assertEquals(msgs.toString(), 2, count(msgs, "WARNING: "));
      String all = msgs.toString();
      String[] named = { "OTHERS", "USER root", "GRPCPU h", "MEM nogroup", "SAFER comp",
         "USER no-such-user", "APPL /no/such/fileg" };
      for (int i = 0; i < named.length; i++)
         assertTrue(named[i] + " in " + all, all.contains(named[i]));
      Collection own = appl.validate();
      assertEquals(1, own.size());
      assertTrue(own.toString(), own.iterator().next().toString().startsWith("WARNING: APPL"));
      assertFalse(rep.isValid());
      IPrmRepos ok = sound("c");
      // A sound configuration gives null, not an empty collection, and a warning alone leaves
      // isValid true.
      assertNull(ok.validate());
      add(ok, IPrmCfg.PRM_CFG_USER, "OTHERS", "no-such-user", "", "");
      assertTrue(ok.isValid());
   }

   @Test
   public void loadStopsOnErrorsAndOnWarningsWhenAsked() throws Exception
   {
      IPrmRepos first = sound();
      assertNull(first.load(0));
      IPrmRepos warned = sound();
      add(warned, IPrmCfg.PRM_CFG_USER, "OTHERS", "no-such-user", "", "");
      // load(1) stops on the one warning and leaves the configuration unloaded; load(0) then loads
      // it and unloads first.
      assertEquals(1, warned.load(1).size());
      assertFalse(warned.isLoaded());
      assertNull(warned.load(0));
      assertTrue(warned.isLoaded());
      assertFalse(first.isLoaded());
      IPrmRepos broken = newConf("broken");
      broken.open();
      add(broken, IPrmCfg.PRM_CFG_GRPCPU, "g", 1);
      // Without OTHERS the load fails with one error, and the configuration loaded before stays
      // loaded.
      assertEquals(1, broken.load(0).size());
      assertFalse(broken.isLoaded());
      assertTrue(warned.isLoaded());
   }

   @Test
   public void theLoadedConfigurationIsTheRuntimeOne() throws Exception
   {
      assertFalse(sys_.isConfigured(cred_));
      IPrmRepos rep = sound("c1", "c2");
      add(rep, IPrmCfg.PRM_CFG_GRPCPU, "g", 1);
      assertNull(rep.load(0));
      assertTrue(sys_.isConfigured(cred_));
      String info = sys_.getConfigInfo(cred_);
      // OTHERS and g make the 2 groups, and the runtime configuration then holds the same 2 GRPCPU
      // records.
      assertTrue(info, info.contains(rep.getName()) && info.contains("2 groups"));
      IPrmRepos run = sys_.lookup(cred_, IPrmSystem.PRM_REP_FILE, IPrmSystem.PRM_RUNTIME_CFG);
      assertEquals(2, run.getCfgObjs(IPrmCfg.PRM_CFG_GRPCPU).size());
      assertEquals("c1", sys_.getSAFERActive());
      assertEquals("c2", sys_.getSAFERActiveNext());
      // Each getSAFERActiveNext call steps to the next compartment in order, giving null after the
      // last.
      assertNull(sys_.getSAFERActiveNext());
   }
}
