/*
 * Remote callback through which an edit session's owner is told to shut that session down.
 */
package PRM;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface EditSessionOwner extends Remote {
	public void shutdownEditSession( String im ) throws RemoteException;
}
