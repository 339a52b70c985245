package PRM;

import RM.LibRmError;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Collection;

/**
 * Client-side proxy for IPrmRsrc. Each method packs its arguments and sends them through the
 * RemoteRef with a method hash, then unpacks the result. The hash and the Method found in the
 * static block must match the server's interface, or the call fails.
 */
public final class PrmRsrc_Stub extends RemoteStub implements IPrmRsrc, Remote {

  /**
   * Stub instances are serialized when handed to clients. This value must be equal on both ends
   * for deserialization to succeed.
   */
  private static final long serialVersionUID = 2L;

  public void disable() throws LibRmError, RemoteException {
    
    try {
      // The long is the method hash the server uses to pick the method to run. It must stay paired
      // with this method's signature. The argument array is null because the method takes no
      // parameters.
      ref.invoke(this, disableMethod, null, -1356663048572393057L);
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (LibRmError e) {
      throw e;
    }
    catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public void enable() throws LibRmError, RemoteException {
    
    try {
      ref.invoke(this, enableMethod, null, -8596057377050164266L);
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (LibRmError e) {
      throw e;
    }
    catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public long getAvailMem() throws LibRmError, RemoteException {
    
    try {
      Object obj1 = ref.invoke(this, getAvailMemMethod, null, 1668649722021615042L);
      // The long result arrives boxed. The cast assumes a Long, and any other type raises
      // ClassCastException, which the RuntimeException clause passes through unchanged.
      return ((Long) obj1).longValue();
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (LibRmError e) {
      throw e;
    }
    catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public int getCapping() throws LibRmError, RemoteException {
    
    try {
      Object obj1 = ref.invoke(this, getCappingMethod, null, 8465400052947163230L);
      // Int results arrive as Integer and are unboxed here. The same cast rule applies as for
      // getAvailMem.
      return ((Integer) obj1).intValue();
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (LibRmError e) {
      throw e;
    }
    catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public Collection getCompleteStatus() throws RemoteException, LibRmError {
    
    try {
      // This method is declared on RM.IRmStatus, and the static block looks it up there. The
      // result is passed on without checking its elements.
      Object obj1 = ref.invoke(this, getCompleteStatusMethod, null, -6031136970297269736L);
      return (Collection) obj1;
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (LibRmError e) {
      throw e;
    }
    catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public Collection getDiskVgs() throws LibRmError, RemoteException {
    
    try {
      Object obj1 = ref.invoke(this, getDiskVgsMethod, null, -4439263265603711739L);
      return (Collection) obj1;
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (LibRmError e) {
      throw e;
    }
    catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public int getInterval() throws LibRmError, RemoteException {
    
    try {
      Object obj1 = ref.invoke(this, getIntervalMethod, null, 1361971643028587890L);
      return ((Integer) obj1).intValue();
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (LibRmError e) {
      throw e;
    }
    catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public int getLogging() throws LibRmError, RemoteException {
    
    try {
      Object obj1 = ref.invoke(this, getLoggingMethod, null, 6621785805734444537L);
      return ((Integer) obj1).intValue();
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (LibRmError e) {
      throw e;
    }
    catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public String getName() throws LibRmError, RemoteException {
    
    try {
      Object obj1 = ref.invoke(this, getNameMethod, null, 6317137956467216454L);
      return (String) obj1;
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (LibRmError e) {
      throw e;
    }
    catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public int getState() throws LibRmError, RemoteException {
    
    try {
      Object obj1 = ref.invoke(this, getStateMethod, null, 905183520575560769L);
      return ((Integer) obj1).intValue();
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (LibRmError e) {
      throw e;
    }
    catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public int getType() throws LibRmError, RemoteException {
    
    try {
      Object obj1 = ref.invoke(this, getTypeMethod, null, -7030183335631564859L);
      return ((Integer) obj1).intValue();
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (LibRmError e) {
      throw e;
    }
    catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public void movePgrp(long pgrp, String target, boolean force) throws LibRmError, RemoteException {
    
    try {
      // Primitive arguments are boxed because invoke takes an Object[]. The array order must match
      // the parameter order of the Method sent with it.
      Object obj1 = new Long(pgrp);
      Object obj2 = target;
      Object obj3 = new Boolean(force);
      ref.invoke(this, movePgrpMethod, new Object[] {obj1, obj2, obj3}, 7311174934679926700L);
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (LibRmError e) {
      throw e;
    }
    catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public void moveProc(long pid, String target, boolean force) throws LibRmError, RemoteException {
    
    try {
      Object obj1 = new Long(pid);
      Object obj2 = target;
      Object obj3 = new Boolean(force);
      ref.invoke(this, moveProcMethod, new Object[] {obj1, obj2, obj3}, -1175989164065819188L);
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (LibRmError e) {
      throw e;
    }
    catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public void moveUser(String user, String target, boolean force) throws LibRmError, RemoteException {
    
    try {
      Object obj1 = user;
      Object obj2 = target;
      Object obj3 = new Boolean(force);
      ref.invoke(this, moveUserMethod, new Object[] {obj1, obj2, obj3}, 1774489639086096755L);
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (LibRmError e) {
      throw e;
    }
    catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public void reset() throws LibRmError, RemoteException {
    
    try {
      ref.invoke(this, resetMethod, null, 7419395615006395270L);
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (LibRmError e) {
      throw e;
    }
    catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public void setCapping(int capping) throws LibRmError, RemoteException {
    
    try {
      // The single int parameter is boxed into a one-element array.
      Object obj1 = new Integer(capping);
      ref.invoke(this, setCappingMethod, new Object[] {obj1}, -8606176743061896371L);
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (LibRmError e) {
      throw e;
    }
    catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public void setInterval(int interval) throws LibRmError, RemoteException {
    
    try {
      Object obj1 = new Integer(interval);
      ref.invoke(this, setIntervalMethod, new Object[] {obj1}, -5570456720775913632L);
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (LibRmError e) {
      throw e;
    }
    catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public void setLogging(int logging) throws LibRmError, RemoteException {
    
    try {
      Object obj1 = new Integer(logging);
      ref.invoke(this, setLoggingMethod, new Object[] {obj1}, 8373614686261468267L);
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (LibRmError e) {
      throw e;
    }
    catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * The RemoteRef carries every call to the exported server object. RemoteStub keeps it as ref,
   * which all methods above use.
   */
  public PrmRsrc_Stub(RemoteRef ref) {
    
    super(ref);
  }
  
  /**
   * Turns a missing class into NoClassDefFoundError, which is an Error. The static initializer
   * therefore does not catch ClassNotFoundException, and a missing interface fails class
   * initialization outright.
   */
  static Class loadClass(String s) {
    
    try {
      return Class.forName(s);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  private static Method disableMethod;

  private static Method enableMethod;

  private static Method getAvailMemMethod;

  private static Method getCappingMethod;

  private static Method getCompleteStatusMethod;

  private static Method getDiskVgsMethod;

  private static Method getIntervalMethod;

  private static Method getLoggingMethod;

  private static Method getNameMethod;

  private static Method getStateMethod;

  private static Method getTypeMethod;

  private static Method movePgrpMethod;

  private static Method moveProcMethod;

  private static Method moveUserMethod;

  private static Method resetMethod;

  private static Method setCappingMethod;

  private static Method setIntervalMethod;

  private static Method setLoggingMethod;

  /**
   * Class objects are cached after the first lookup. The null checks in the static block load each
   * class at most once.
   */
  static Class iPrmRsrcClass;

  static Class iRmStatusClass;

  static Class stringClass;

  static {
    
    // Resolves each Method once, when the class is initialized. Parameter types must match the
    // interface exactly, for example Long.TYPE for long and not Long, or getMethod throws.
    try {
      disableMethod = (iPrmRsrcClass != null ? iPrmRsrcClass : (iPrmRsrcClass = loadClass("PRM.IPrmRsrc"))).getMethod("disable", new Class[] { });
      enableMethod = (iPrmRsrcClass != null ? iPrmRsrcClass : (iPrmRsrcClass = loadClass("PRM.IPrmRsrc"))).getMethod("enable", new Class[] { });
      getAvailMemMethod = (iPrmRsrcClass != null ? iPrmRsrcClass : (iPrmRsrcClass = loadClass("PRM.IPrmRsrc"))).getMethod("getAvailMem", new Class[] { });
      getCappingMethod = (iPrmRsrcClass != null ? iPrmRsrcClass : (iPrmRsrcClass = loadClass("PRM.IPrmRsrc"))).getMethod("getCapping", new Class[] { });
      // Looked up on RM.IRmStatus, not PRM.IPrmRsrc, so this Method refers to the declaration
      // there.
      getCompleteStatusMethod = (iRmStatusClass != null ? iRmStatusClass : (iRmStatusClass = loadClass("RM.IRmStatus"))).getMethod("getCompleteStatus", new Class[] { });
      getDiskVgsMethod = (iPrmRsrcClass != null ? iPrmRsrcClass : (iPrmRsrcClass = loadClass("PRM.IPrmRsrc"))).getMethod("getDiskVgs", new Class[] { });
      getIntervalMethod = (iPrmRsrcClass != null ? iPrmRsrcClass : (iPrmRsrcClass = loadClass("PRM.IPrmRsrc"))).getMethod("getInterval", new Class[] { });
      getLoggingMethod = (iPrmRsrcClass != null ? iPrmRsrcClass : (iPrmRsrcClass = loadClass("PRM.IPrmRsrc"))).getMethod("getLogging", new Class[] { });
      getNameMethod = (iPrmRsrcClass != null ? iPrmRsrcClass : (iPrmRsrcClass = loadClass("PRM.IPrmRsrc"))).getMethod("getName", new Class[] { });
      getStateMethod = (iPrmRsrcClass != null ? iPrmRsrcClass : (iPrmRsrcClass = loadClass("PRM.IPrmRsrc"))).getMethod("getState", new Class[] { });
      getTypeMethod = (iPrmRsrcClass != null ? iPrmRsrcClass : (iPrmRsrcClass = loadClass("PRM.IPrmRsrc"))).getMethod("getType", new Class[] { });
      movePgrpMethod = (iPrmRsrcClass != null ? iPrmRsrcClass : (iPrmRsrcClass = loadClass("PRM.IPrmRsrc"))).getMethod("movePgrp", new Class[] { Long.TYPE, stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), Boolean.TYPE });
      moveProcMethod = (iPrmRsrcClass != null ? iPrmRsrcClass : (iPrmRsrcClass = loadClass("PRM.IPrmRsrc"))).getMethod("moveProc", new Class[] { Long.TYPE, stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), Boolean.TYPE });
      moveUserMethod = (iPrmRsrcClass != null ? iPrmRsrcClass : (iPrmRsrcClass = loadClass("PRM.IPrmRsrc"))).getMethod("moveUser", new Class[] { stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), Boolean.TYPE });
      resetMethod = (iPrmRsrcClass != null ? iPrmRsrcClass : (iPrmRsrcClass = loadClass("PRM.IPrmRsrc"))).getMethod("reset", new Class[] { });
      setCappingMethod = (iPrmRsrcClass != null ? iPrmRsrcClass : (iPrmRsrcClass = loadClass("PRM.IPrmRsrc"))).getMethod("setCapping", new Class[] { Integer.TYPE });
      setIntervalMethod = (iPrmRsrcClass != null ? iPrmRsrcClass : (iPrmRsrcClass = loadClass("PRM.IPrmRsrc"))).getMethod("setInterval", new Class[] { Integer.TYPE });
      setLoggingMethod = (iPrmRsrcClass != null ? iPrmRsrcClass : (iPrmRsrcClass = loadClass("PRM.IPrmRsrc"))).getMethod("setLogging", new Class[] { Integer.TYPE });
    }
    catch (NoSuchMethodException e) {
      // Any lookup failure becomes NoSuchMethodError. Class initialization then fails, and no stub
      // of this class can be created.
      throw new NoSuchMethodError("stub class initialization failed");
    }
  }
}
