/*
 * Remote description of an edit session, giving its host name and whether it is new.
 */
package PRM;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface IReposEditSession extends Remote {
	public String getHostname() throws RemoteException;
	public boolean isNew() throws RemoteException;
}
