/*
 * Runs an RMI server whose methods expose repository objects, resource objects and GUI settings,
 * all backed by native calls. main checks for superuser rights, opens the log, picks the port from
 * the command line or a loaded properties file, may install an SSL socket factory, creates a
 * registry, binds one PrmSystem and preloads its caches. Most client calls pass a credential to
 * verifyCred before reaching lookupPriv, loadRepObjs or loadRsrcObjs. Those methods wrap native
 * handles in PrmRepos and PrmRsrc objects kept in vReps_ and vRsrc_, and every change to those
 * vectors holds this instance's monitor. Static helpers write date-stamped lines to logFO.
 */
package PRM;

import RM.LibRmError;
import RM.RmCred;
import RM.RmSSLRMISocketFactory;
import RM.RmSystem;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.RMISocketFactory;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

public class PrmSystem extends RmSystem implements IPrmSystem {
	/**
	 * Host name shared by every instance and by the static logging helpers; set by the
	 * constructor, or filled lazily by getDateStr when logging runs first.
	 */
	private static String psys_;

	/**
	 * Insertions through addRepObj keep name order, but loadRepObjs appends in the order the
	 * native iterator yields; the PRM_RUNTIME_CFG entry is never added by either.
	 */
	private Vector vReps_ = new Vector();

	/**
	 * Filled once by loadRsrcObjs and returned to callers as the same vector.
	 */
	private Vector vRsrc_ = new Vector();

	/**
	 * Stays null until loadGUIOptions or setGuiProperty creates it, so getGuiProperty returns null
	 * for every key before then.
	 */
	private Properties options = null;

	static {
            // Runs at class initialization, so the library is loaded before main calls is_root or
            // any jprm_ method.
            System.loadLibrary("jprmext");
        }

	static String HPUX_ID = "@(#)C.02.02 HP PRM xprm";

	PrmSystem(String psys) throws RemoteException {
		super(psys);
		psys_ = psys;
	}

	/**
	 * Removes the registry binding rebuilt from the host name, portStr_ and ServerName; any
	 * failure is only logged.
	 */
	protected void finalize() {
		try {
			// unregister on server disconnect
			InetAddress ia = InetAddress.getLocalHost();
			Naming.unbind("//" + ia.getHostName() + ":" + portStr_ + "/" + ServerName);
			log("remote server UNbound from registry");
		}
		catch(Exception e) {
			logException( e );
		}
	}
	public String getName() throws RemoteException {
		return psys_;
	}

	/**
	 * Every caller receives this same instance, and the credential is not checked here.
	 */
	public Object getSystem(RmCred cred) throws RemoteException {
		return this;
	}

	void verifySysCred( RmCred cred ) throws LibRmError {
		verifyCred(cred);
	}

	public IPrmRepos lookup(RmCred cred, int repType, String repName) throws RemoteException,
		LibRmError {
		verifyCred(cred);
		return lookupPriv(repType, repName);
	}

	public IPrmRepos newRep(RmCred cred, int repType, String repName) 
		throws RemoteException, LibRmError {
		verifyCred(cred);
		long rep;
		try {
			// An existing repository, cached or found natively, makes newRep return null; a lookup
			// that throws is taken to mean the name is free, and creation goes on.
			if(lookupPriv(repType, repName) != null) {
				return null;
			}
		}
		catch(Exception e) {
			//expect this, we're trying to see what exists already
		}

		// not there yet, create it
		rep = jprm_rep_new(repType, repName);
		// The new handle is wrapped and inserted in name order, so later lookups by name find this
		// wrapper.
		PrmRepos repos = new PrmRepos(this, rep);
		addRepObj(repos);
		return repos;
	}

	public Collection getRepObjs(RmCred cred, int repType) throws RemoteException,
		LibRmError {
		verifyCred(cred);
		// loadRepObjs ignores repType, so every type gets the same shared vector.
		loadRepObjs(repType);
		return vReps_;
	}

	public Collection getRsrcObjs(RmCred cred) throws RemoteException, LibRmError
	{
		verifyCred(cred);
		loadRsrcObjs();
		return vRsrc_;
	}
	
	public boolean isConfigured(RmCred cred) throws RemoteException, LibRmError
	{
		verifyCred(cred);
		return jprm_is_configured();
	}

	public String getConfigInfo(RmCred cred) throws RemoteException, LibRmError
	{
		verifyCred(cred);
		return jprm_get_config_info();
	}

	public long getAvailMem() throws RemoteException, LibRmError
	{
		// Unlike the credential-taking methods, this needs no verifyCred call.
		return jprm_get_avail_mem();
	}

	public int[] getAvailCPUs() throws RemoteException, LibRmError
	{
		return jprm_get_avail_cpus();
	}

	public void loadGUIOptions() throws RemoteException, LibRmError
	{
		options = new Properties();
		// options is already an empty table here, so a missing or unreadable file makes each
		// lookup return null without resetting it to null.
		try (FileInputStream propInFile = new FileInputStream("/var/opt/prm/prmgui.properties")) {
			options.load(propInFile);
		}
		catch(Exception e) {
			// ignore
		}

	}

	public String getGuiProperty(String propName) throws RemoteException, LibRmError
	{
		if(options == null) {
			return null;
		}
		return options.getProperty(propName);
	}

	public void setGuiProperty(String key, String value)
	throws RemoteException, LibRmError
	{
		if(options == null)
			options = new Properties();
		// The whole table is rewritten to the file on each call; if the write fails, the value
		// still stays set in memory.
		options.put(key, value);
		try (FileOutputStream propOutFile = new FileOutputStream("/var/opt/prm/prmgui.properties")) {
			options.store(propOutFile, "PRM GUI Properties");
		}
		catch(Exception e) {
			logException( e );
		}
	}

	public boolean getPrmSupportMEM()
	throws RemoteException, LibRmError
	{
		return jprm_get_prm_supp_MEM();
	}

	public boolean getPrmSupportDISK()
	throws RemoteException, LibRmError
	{
		return jprm_get_prm_supp_DISK();
	}

	public boolean getPrmSupportMRG()
	throws RemoteException, LibRmError
	{
		return jprm_get_prm_supp_MRG();
	}

	public boolean getPrmSupportPSET()
	throws RemoteException, LibRmError
	{
		return jprm_get_prm_supp_PSET();
	}

	public String getSAFERActive()
	throws RemoteException, LibRmError
	{
		return jprm_safer_get_first_active();
	}

	public String getSAFERActiveNext()
	throws RemoteException, LibRmError
	{
		return jprm_safer_get_next_active();
	}
	
	/**
	 * Linear scan returning the first exact name match or null; repName must not be null.
	 */
	final synchronized PrmRepos findByName(String repName) throws RemoteException, LibRmError {
		Iterator iter = vReps_.iterator();
		while (iter.hasNext()) {
			PrmRepos repos = (PrmRepos) iter.next();
			if(repName.equals(repos.getName())) {
				return repos;
			}
		}
		return null;
	}
	
	private final synchronized PrmRepos lookupPriv(int repType, String repName) throws RemoteException,
		LibRmError {
		PrmRepos repos;
		// The cache is checked first so one name maps to one wrapper; only a miss reaches the
		// native lookup.
		if((repos = findByName(repName)) != null) {
			return repos;
		}
		long rep = jprm_rep_lookup(repType, repName);
		repos = new PrmRepos(this, rep);
		addRepObj(repos);
		return repos;
	}

	final void flushRepObj( PrmRepos p ) {
		/* remove it from internal array, log if it was not there */
		synchronized(this) {		
			// removeElement uses equals and drops only the first match; false means p was not
			// cached.
			if( !vReps_.removeElement( p ) ) {
			   logMsg("PrmSystem.flushRepObj() removeElement() error" + "\n" + p + "\n\n"); 
			}
		}
	}

	final void addRepObj(PrmRepos p) throws RemoteException, LibRmError {
		synchronized(this) {
			Iterator iter = vReps_.iterator();
			int i = 0;
			String pname = p.getName();
			while (iter.hasNext()) {
				// Stops at the first entry whose name sorts after pname: inserting "b" into [a, c]
				// breaks at c with i = 1, giving [a, b, c]. Equal names do not break, so they land
				// after existing ones.
				if(pname.compareTo((( PrmRepos)iter.next()).getName()) < 0) {
					break;
				}
				i++;
			}
			// The runtime config is kept out of the cache, as in loadRepObjs, though callers still
			// receive the wrapper.
			if( ! p.getName().equals(PRM_RUNTIME_CFG) ) {
				vReps_.insertElementAt(p, i);  // sort to maintain order for new dialog
			}
		}
	}

	private static String getDateStr()
	{
		// The prefix is month, day and time, then the host name and a fixed tag.
		SimpleDateFormat dateFmt = new SimpleDateFormat("MMM dd HH:mm:ss ");
		String dateStr = dateFmt.format( new Date() );

		// Logging can run before any instance exists, so the host name is resolved here, with a
		// fixed fallback if resolution fails.
		if( psys_ == null ) {
			try {
				InetAddress ia = InetAddress.getLocalHost();
				psys_ = ia.getHostName();
			}
			catch( Exception uhe ) {
				psys_ = "localhost.localdomain";
			}
		}
		dateStr += psys_;
		dateStr += " HP-PRM: prm3d: ";
		return dateStr;
	}

	/**
	 * Static synchronized like logMsg, so lines from both never interleave; if logFO is unset or
	 * the write fails, the trace goes to standard output.
	 */
	public static final synchronized void logException(Exception e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw, true);
                e.printStackTrace(pw);
                String str = sw.toString();

		try {
			logFO.write( getDateStr().getBytes() );
			logFO.write( str.getBytes() );
		}
		catch( Exception ioe ) {
			System.out.println("Unable to log exception" + ioe.getMessage());
			System.out.println(str);
		}
	}
	
	// log a message to the log file
	public void log(String msg) {
		logMsg(msg);
	}
	
	/**
	 * A null logFO raises an exception that is caught here, so the message still reaches standard
	 * output.
	 */
	public static final synchronized void logMsg(String msg) {
		try {
			logFO.write( getDateStr().getBytes() );
			logFO.write( msg.getBytes() );		
			logFO.write( "\n".getBytes() );
		}
		catch( Exception ioe ) {
			System.out.println("Unable to log msg" + ioe.getMessage());
			System.out.println(msg);
		}
	}

	/**
	 * Holding this monitor serializes the native access check with cache updates.
	 */
	public final long getSequence(String user, String password, int mode)
		throws LibRmError {
		synchronized(this) {
			return jprm_get_access(user, password, mode);
		}
	}

	private final Collection loadRepObjs(int repType) throws RemoteException, LibRmError {
		synchronized(this) {
			// Fills only while empty, so the vector is not refreshed from native state after the
			// first fill; a zero handle ends the native iteration.
			if( vReps_.size() == 0 ) {
				long rep = jprm_rep_first();
				while(rep != 0) {
					PrmRepos repos = new PrmRepos(this, rep);
					if( ! repos.getName().equals(PRM_RUNTIME_CFG) ) {
						vReps_.addElement(repos);
					}
					rep = jprm_rep_next(rep);
				}
			}
		}
		return vReps_;
	}
	
	private final Collection loadRsrcObjs() throws RemoteException, LibRmError {
		synchronized(this) {
			// Same fill-once rule as loadRepObjs; a zero handle ends the iteration.
			if( vRsrc_.size() == 0 ) {
				long rsrc = jprm_rsrc_first();
				while(rsrc != 0) {
					PrmRsrc prsrc = new PrmRsrc(this, rsrc);
					vRsrc_.addElement(prsrc);
					rsrc = jprm_rsrc_next(rsrc);
				}
			}
		}
		return vRsrc_;
	}

	private static FileOutputStream logFO;
	/**
	 * Null until main binds the server; finalize reads it to rebuild the binding name.
	 */
	private static String portStr_;    // Port of the registry this is bound in

	public static void main(String [] args ) {
		try {
			// The superuser check is done natively before any file is opened.
			if( ! is_root() ) {
				System.out.println("Permission denied, allowed only for superuser");
				System.exit(1);
			}
			// Opened before later steps can fail so their errors reach the file; opening without
			// append empties any earlier log.
			logFO = new FileOutputStream("/var/opt/prm/prm3d.log");

			int port = DEFAULT_RM_PORT;
			String portStr = null;

			// if port given on the command line it overrides the property
			boolean portGiven = false;
			// The port is the second argument, and args[0] is not read; a non-numeric value throws
			// and ends startup through the catch below.
			if( args.length > 1 ) {
				portGiven = true;
				port = Integer.parseInt(args[1]);
				portStr = args[1];
			}
			else {
				// set it here as default, make sure it doesnt change
				portStr = Integer.toString( port );
			}

			// if -do_not_load_properties is not specified, properties will be loaded
			// from PROPS_FILE properties, otherwise the default values will be used
			boolean load_props = true;
			// The flag is recognized only as the third argument.
			if(args.length > 2) {
				if(args[2].equals("-do_not_load_properties")){
					load_props = false;
				}
			}
			if(load_props) {
				// load customized properties file
				Properties jpr =
					new Properties(System.getProperties());
				String PROPS_FILE = "/var/opt/prm/prmrmi.properties";
				logMsg("Loading PRM RMI properties: "+PROPS_FILE);
				// A missing file throws and ends startup; keys in the file override system
				// properties, which sit underneath as defaults.
				try (FileInputStream propsIn = new FileInputStream(PROPS_FILE)) {
					jpr.load(propsIn);
				}
				System.setProperties(jpr);

				// determine SSL usage
				String use_ssl = System.getProperty("prmrmi_ssl");
				// SSL is on unless the property is exactly "false"; when properties are skipped,
				// no socket factory is installed at all.
				if((use_ssl == null) || !use_ssl.equals("false")) {
					RMISocketFactory rmiSF = new RmSSLRMISocketFactory();
					RMISocketFactory.setSocketFactory(rmiSF);
				}

				// use port specified in properties file unless overridden
				// on the command line
				if( ! portGiven ) {
					String tmpPort = System.getProperty("prmrmi_port");
					if( tmpPort != null ) {
						port = Integer.parseInt(tmpPort);
						portStr = tmpPort;
					}
				}
			}

			System.setSecurityManager(null);

			// Creates an in-process registry on the chosen port; if the port is already in use
			// this throws and startup ends.
			LocateRegistry.createRegistry(port);

			InetAddress ia = InetAddress.getLocalHost();
			PrmSystem sys = new PrmSystem( ia.getHostName() );
			// register to registry on server
			Naming.rebind("//" + ia.getHostName() + ":"
				+ portStr + "/" + ServerName, sys);
			// Set only after a successful bind, so finalize uses the port actually bound.
			portStr_ = portStr;

			// load data before any client connects
			sys.loadRepObjs(PRM_REP_FILE);
			sys.loadRsrcObjs();

			logMsg("remote server bound in registry");
		}
		catch(Exception e) {
			logException( e );
			// Any startup failure is logged, then the process exits with status 1.
			System.exit(1);
		}
	}

	/**
	 * Writes each cached repository with its hash code in hex, one log line per entry.
	 */
	private final void printReps(String desc ) {
		Iterator iter = vReps_.iterator();
		while (iter.hasNext()) {
			PrmRepos repos = (PrmRepos)iter.next();
			logMsg(desc + Integer.toHexString(repos.hashCode()) + "@ " + repos + "\n");
		}
	}

	/* Native methods to link the C++ functions and exceptions to Java methods. */
	private static native void initialize();
	/**
	 * Native check used by main to refuse startup unless run as superuser.
	 */
	public static native boolean is_root();
	private static native long jprm_rep_lookup(int repType, String repName) throws LibRmError;
	private static native long jprm_rep_first() throws LibRmError;
	private static native long jprm_rep_next(long rep) throws LibRmError;
	private static native long jprm_rep_new(int repType, String repName) throws LibRmError;
	private static native long jprm_rsrc_first() throws LibRmError;
	private static native long jprm_rsrc_next(long rsrc) throws LibRmError;
	private static native long jprm_get_avail_mem() throws LibRmError;
	private static native int[] jprm_get_avail_cpus() throws LibRmError;
	private static native boolean jprm_is_configured() throws LibRmError;
	private static native String jprm_get_config_info() throws LibRmError;
	private static native long jprm_get_access(String user, String password, int mode)
		throws LibRmError;
	private static native boolean jprm_get_prm_supp_MEM() throws LibRmError;
	private static native boolean jprm_get_prm_supp_DISK() throws LibRmError;
	private static native boolean jprm_get_prm_supp_MRG() throws LibRmError;
	private static native boolean jprm_get_prm_supp_PSET() throws LibRmError;
	private static native String jprm_safer_get_first_active() throws LibRmError;
	private static native String jprm_safer_get_next_active() throws LibRmError;
}
