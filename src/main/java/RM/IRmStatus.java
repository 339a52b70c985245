package RM;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Collection;

/**
 * Remote status query; besides network errors, callers can get a LibRmError from the resource.
 */
public interface IRmStatus extends Remote
{
  /*
   * Get the detailed status of the resource.
   * @return detailed status of the resource.
   * @throws RemoteException Network error.
   */
  public Collection getCompleteStatus() throws RemoteException,LibRmError;
}
