/*
 * Makes one resource, addressed by a native handle, available to remote callers as an RMI object.
 * Each method passes that handle to a static native function and returns that function's result or
 * applies the given value. No resource value is kept in Java, so every getter reads the native
 * side again and every setter writes through at once. Failures on the native side arrive as
 * LibRmError, and transport failures arrive as RemoteException.
 */
package PRM;

import RM.LibRmError;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Collection;
import java.util.Vector;

/**
 * Extending UnicastRemoteObject means the implicit super() call in the constructor exports the
 * object for remote calls, which is why the constructor can throw RemoteException.
 */
public class PrmRsrc extends UnicastRemoteObject implements IPrmRsrc {
  /**
   * The handle is stored without any check, and every later call relies on it, so it must already
   * be valid when the object is built.
   */
  PrmRsrc(final PrmSystem rsrcPsys, final long rsrcHndl) throws RemoteException, LibRmError {
    rsrcPsys_  = rsrcPsys;
    rsrcHndl_  = rsrcHndl;
  }

  /**
   * Getters like this one return the native value directly, with nothing cached, so two calls in a
   * row can return different results.
   */
  public String getName() throws RemoteException, LibRmError {
    return jprm_rsrc_get_name_str(rsrcHndl_);
  }

  public int getType() throws RemoteException, LibRmError {
    return jprm_rsrc_get_type(rsrcHndl_);
  }

  public int getState() throws RemoteException, LibRmError {
    return jprm_rsrc_get_state(rsrcHndl_);
  }

  public int getCapping() throws RemoteException, LibRmError {
    return jprm_rsrc_get_capping(rsrcHndl_);
  }

  public int getLogging() throws RemoteException, LibRmError {
    return jprm_rsrc_get_logging(rsrcHndl_);
  }

  public int getInterval() throws RemoteException, LibRmError {
    return jprm_rsrc_get_interval(rsrcHndl_);
  }

  public void setCapping(final int capping) throws RemoteException, LibRmError {
    jprm_rsrc_set_capping(rsrcHndl_, capping);
  }

  public void setLogging(final int logging) throws RemoteException, LibRmError  {
    jprm_rsrc_set_logging(rsrcHndl_, logging);
  }

  public void setInterval(final int interval) throws RemoteException, LibRmError {
    jprm_rsrc_set_interval(rsrcHndl_, interval);
  }

  public void reset() throws RemoteException, LibRmError {
    // The message is logged before the native reset runs, so it is written even when the reset
    // then throws LibRmError.
    PrmSystem.logMsg("Reset PRM configuration");
    jprm_rsrc_reset(rsrcHndl_);
  }

  public void enable() throws RemoteException, LibRmError {
    jprm_rsrc_enable(rsrcHndl_);
  }

  public void disable() throws RemoteException, LibRmError {
    jprm_rsrc_disable(rsrcHndl_);
  }

  /**
   * The pid, target and force flag go to the native call unchanged. No value is checked here.
   */
  public void moveProc(final long pid, final String target, final boolean force) throws RemoteException, LibRmError {
    jprm_rsrc_move_proc(rsrcHndl_, pid, target, force);
  }

  public void movePgrp(final long pgrp, final String target, final boolean force) throws RemoteException, LibRmError {
    jprm_rsrc_move_pgrp(rsrcHndl_, pgrp, target, force);
  }

  public void moveUser(final String user, final String target, final boolean force) throws RemoteException, LibRmError {
    jprm_rsrc_move_user(rsrcHndl_, user, target, force);
  }

  public long getAvailMem() throws RemoteException, LibRmError {
    return jprm_rsrc_get_avail_mem(rsrcHndl_);
  }

  /**
   * The Collection returned is whatever the native side builds, returned raw and untyped.
   */
  public Collection getDiskVgs() throws RemoteException, LibRmError {
    return jprm_rsrc_avail_disks(rsrcHndl_);
  }

  /**
   * Collects five display strings into a Vector in a fixed order: name, state, logging, interval,
   * capping. Position is the only label, so reordering the calls changes what a reader finds at
   * each index. Each string comes from its own native call, so the five values are not read as one
   * snapshot.
   */
  public Collection getCompleteStatus() throws RemoteException, LibRmError {
    Vector resAttr = new Vector();
    resAttr.addElement(jprm_rsrc_get_name_str(rsrcHndl_));
    resAttr.addElement(jprm_rsrc_get_state_str(rsrcHndl_));
    resAttr.addElement(jprm_rsrc_get_logging_str(rsrcHndl_));
    resAttr.addElement(jprm_rsrc_get_interval_str(rsrcHndl_));
    resAttr.addElement(jprm_rsrc_get_capping_str(rsrcHndl_));
    return resAttr;
  }

  public IPrmRsrc free() throws RemoteException, LibRmError {
    return null;
  }

  public IPrmRsrc destroy() throws RemoteException, LibRmError {
    return null;
  }

  private PrmSystem rsrcPsys_;
  /**
   * Set only in the constructor and passed to every native call as the resource's identity.
   */
  private long rsrcHndl_;

  /**
   * The native functions are static and take the handle explicitly instead of reading it from an
   * instance.
   */
  private static native int jprm_rsrc_get_type(final long rsrcHndl) throws LibRmError;
  private static native int jprm_rsrc_get_state(final long rsrcHndl) throws LibRmError;
  private static native int jprm_rsrc_get_capping(final long rsrcHndl) throws LibRmError;
  private static native int jprm_rsrc_get_logging(final long rsrcHndl) throws LibRmError;
  static native int jprm_rsrc_get_interval(final long rsrcHndl) throws LibRmError;
  private static native void jprm_rsrc_set_capping(final long rsrcHndl, final int capping) throws LibRmError;
  private static native void jprm_rsrc_set_logging(final long rsrcHndl, final int logging) throws LibRmError;
  private static native void jprm_rsrc_set_interval(final long rsrcHndl, final int interval) throws LibRmError;
  private static native void jprm_rsrc_reset(final long rsrcHndl) throws LibRmError;
  private static native void jprm_rsrc_enable(final long rsrcHndl) throws LibRmError;
  private static native void jprm_rsrc_disable(final long rsrcHndl) throws LibRmError;
  private static native long jprm_rsrc_get_avail_mem(final long rsrcHndl) throws LibRmError;
  private static native Collection jprm_rsrc_avail_disks(final long rsrcHndl) throws LibRmError;
  private static native void jprm_rsrc_move_proc(final long rsrcHndl, final long pid, final String target, final boolean force) throws LibRmError;
  private static native void jprm_rsrc_move_pgrp(final long rsrcHndl, final long pgrp, final String target, final boolean force) throws LibRmError;
  private static native void jprm_rsrc_move_user(final long rsrcHndl, final String user, final String target, final boolean force) throws LibRmError;
  private static native String jprm_rsrc_get_name_str(final long rsrcHndl) throws LibRmError;
  private static native String jprm_rsrc_get_state_str(final long rsrcHndl) throws LibRmError;
  private static native String jprm_rsrc_get_logging_str(final long rsrcHndl) throws LibRmError;
  private static native String jprm_rsrc_get_interval_str(final long rsrcHndl) throws LibRmError;
  private static native String jprm_rsrc_get_capping_str(final long rsrcHndl) throws LibRmError;
}
