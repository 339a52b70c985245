/*
 * Client-side proxy for IPrmRsrc that forwards each call through the RemoteRef given to its
 * constructor. Each wrapper boxes its arguments into an Object array, or passes null when there
 * are none. It then calls RemoteRef.invoke with a Method looked up once during class
 * initialization and a fixed long, and unboxes or casts the reply. Every wrapper follows the same
 * exception policy: declared and unchecked exceptions pass through as they are, and anything else
 * is wrapped. The static Method fields are shared by all instances and must be filled before any
 * call, which the static block guarantees.
 */
package PRM;

import RM.IRmStatus;
import RM.LibRmError;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Collection;

/**
 * Holds no state of its own beyond the inherited remote reference, so an instance can be
 * serialized and given to clients, who use it as an IPrmRsrc.
 */
public final class PrmRsrc_Stub extends RemoteStub implements IPrmRsrc, Remote {

  /**
   * Serialization version of the stub class. A stub serialized with a different value will not
   * deserialize against this class.
   */
  private static final long serialVersionUID = 2L;

  public void disable() throws LibRmError, RemoteException {
    
    try {
      // No-argument calls pass null instead of an empty array. Each wrapper passes its own Method
      // and its own long constant to invoke, and the two must stay paired as written.
      ref.invoke(this, disableMethod, null, -1356663048572393057L);
    }
    catch (RuntimeException e) {
      // Unchecked exceptions, RemoteException and LibRmError leave exactly as thrown, so an error
      // raised on the server reaches the caller with its own type.
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (LibRmError e) {
      throw e;
    }
    catch (Exception e) {
      // Any other checked exception is not in the throws clause, so it is wrapped in
      // UnexpectedException, which is itself a RemoteException. This clause must stay last,
      // because Java rejects a catch clause that an earlier, broader one already covers.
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
      // The reply is a boxed Long. A null reply or one of another type fails with
      // NullPointerException or ClassCastException, and either one leaves unwrapped through the
      // RuntimeException clause.
      return ((Long) ref.invoke(this, getAvailMemMethod, null, 1668649722021615042L)).longValue();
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
      // Same unboxing rule, here from an Integer. getInterval, getLogging, getState and getType
      // below follow it too.
      return ((Integer) ref.invoke(this, getCappingMethod, null, 8465400052947163230L)).intValue();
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
      // The reply is deserialized, so the caller gets its own copy of the Collection, and changing
      // it has no effect on the server.
      return (Collection) ref.invoke(this, getCompleteStatusMethod, null, -6031136970297269736L);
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
      return (Collection) ref.invoke(this, getDiskVgsMethod, null, -4439263265603711739L);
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
      return ((Integer) ref.invoke(this, getIntervalMethod, null, 1361971643028587890L)).intValue();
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
      return ((Integer) ref.invoke(this, getLoggingMethod, null, 6621785805734444537L)).intValue();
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
      return (String) ref.invoke(this, getNameMethod, null, 6317137956467216454L);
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
      return ((Integer) ref.invoke(this, getStateMethod, null, 905183520575560769L)).intValue();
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
      return ((Integer) ref.invoke(this, getTypeMethod, null, -7030183335631564859L)).intValue();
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
      // Primitive arguments are boxed in parameter order: long, String, boolean. This matches the
      // Class array used to look up movePgrpMethod.
      ref.invoke(this, movePgrpMethod, new Object[] {new Long(pgrp), target, new Boolean(force)}, 7311174934679926700L);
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
      ref.invoke(this, moveProcMethod, new Object[] {new Long(pid), target, new Boolean(force)}, -1175989164065819188L);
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
      // The user and target strings are sent as they are, including null. Nothing is checked on
      // this side.
      ref.invoke(this, moveUserMethod, new Object[] {user, target, new Boolean(force)}, 1774489639086096755L);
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
      // setCapping, setInterval and setLogging each send one boxed Integer and discard the null
      // that invoke returns.
      ref.invoke(this, setCappingMethod, new Object[] {new Integer(capping)}, -8606176743061896371L);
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
      ref.invoke(this, setIntervalMethod, new Object[] {new Integer(interval)}, -5570456720775913632L);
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
      ref.invoke(this, setLoggingMethod, new Object[] {new Integer(logging)}, 8373614686261468267L);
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
   * The RemoteRef is kept as the inherited ref field, and every wrapper sends its call through it.
   */
  public PrmRsrc_Stub(RemoteRef ref) {
    
    super(ref);
  }
  
  /**
   * These fields are written once by the static block below and read by every call. Each must
   * match the signature of the wrapper that uses it.
   */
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

  static {
    
    // Runs once during class initialization, before any wrapper can run. The parameter arrays use
    // Long.TYPE, Integer.TYPE and Boolean.TYPE because the interface methods take primitives, and
    // getMethod matches parameter types exactly.
    try {
      disableMethod = IPrmRsrc.class.getMethod("disable", new Class[] { });
      enableMethod = IPrmRsrc.class.getMethod("enable", new Class[] { });
      getAvailMemMethod = IPrmRsrc.class.getMethod("getAvailMem", new Class[] { });
      getCappingMethod = IPrmRsrc.class.getMethod("getCapping", new Class[] { });
      // Unlike every other Method here, this one is looked up on IRmStatus rather than IPrmRsrc.
      getCompleteStatusMethod = IRmStatus.class.getMethod("getCompleteStatus", new Class[] { });
      getDiskVgsMethod = IPrmRsrc.class.getMethod("getDiskVgs", new Class[] { });
      getIntervalMethod = IPrmRsrc.class.getMethod("getInterval", new Class[] { });
      getLoggingMethod = IPrmRsrc.class.getMethod("getLogging", new Class[] { });
      getNameMethod = IPrmRsrc.class.getMethod("getName", new Class[] { });
      getStateMethod = IPrmRsrc.class.getMethod("getState", new Class[] { });
      getTypeMethod = IPrmRsrc.class.getMethod("getType", new Class[] { });
      movePgrpMethod = IPrmRsrc.class.getMethod("movePgrp", new Class[] { Long.TYPE, String.class, Boolean.TYPE });
      moveProcMethod = IPrmRsrc.class.getMethod("moveProc", new Class[] { Long.TYPE, String.class, Boolean.TYPE });
      moveUserMethod = IPrmRsrc.class.getMethod("moveUser", new Class[] { String.class, String.class, Boolean.TYPE });
      resetMethod = IPrmRsrc.class.getMethod("reset", new Class[] { });
      setCappingMethod = IPrmRsrc.class.getMethod("setCapping", new Class[] { Integer.TYPE });
      setIntervalMethod = IPrmRsrc.class.getMethod("setInterval", new Class[] { Integer.TYPE });
      setLoggingMethod = IPrmRsrc.class.getMethod("setLogging", new Class[] { Integer.TYPE });
    }
    catch (NoSuchMethodException e) {
      // A failed lookup becomes an Error, not an exception. The first use of the class throws this
      // NoSuchMethodError, and later uses get NoClassDefFoundError, so renaming or retyping any
      // one interface method disables the whole stub.
      throw new NoSuchMethodError("stub class initialization failed");
    }
  }
}
