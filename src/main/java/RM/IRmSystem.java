/*
 * Remote contract for clients: get an RmCred from a user and password, present it to getSystem,
 * and return it through releaseAccess.
 */
package RM;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface IRmSystem extends Remote
{
  public final static String ServerName = "IRmSystem";

  public String getName() throws RemoteException;

  public RmCred getAccess(String user,String password) throws RemoteException,LibRmError;
  public void releaseAccess(RmCred cred) throws RemoteException,LibRmError;

  public Object getSystem(RmCred cred) throws RemoteException;
}
