package PRM;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * Remote edit session object that records the host of the client that
 * created it and whether the session is new.
 */
public class ReposEditSession extends UnicastRemoteObject
		implements
		IReposEditSession {

	/** Host of the calling client, or "Unknown" if it could not be determined. */
	private String clientHost_ = "Unknown";

	/**
	 * Set to true by the constructor. It changes only through setNew.
	 */
	private boolean isNew_;

	/**
	 * Package-private constructor; records the calling client's host.
	 * 
	 * @throws RemoteException the remote exception
	 */
	ReposEditSession()
			throws RemoteException {
		try {
			// The host is known only while a remote call is being served. When the object is built
			// outside one, the lookup fails and the host stays "Unknown".
			clientHost_ = getClientHost();
		} catch (Exception ex) {
			// A failed host lookup is only logged. Construction still succeeds, using the default
			// host.
			PrmSystem.logMsg("ReposEditSesssion(): getClientHost() failed");
		}
		// Every session starts as new, whether or not the host lookup succeeded.
		isNew_ = true;
	}

	/**
	 * Gets the client hostname.
	 * 
	 * @return the client hostname
	 * @throws RemoteException the remote exception
	 */
	public String getHostname()
			throws RemoteException {
		return clientHost_;
	}

	/**
	 * Checks if the session is new.
	 * 
	 * @return true, if is new
	 * @throws RemoteException the remote exception
	 */
	public boolean isNew()
			throws RemoteException {
		return isNew_;
	}

	/**
	 * Sets whether the session is new.
	 * 
	 * @param isNew true if the session is new
	 * @throws RemoteException the remote exception
	 */
	public void setNew(boolean isNew)
			throws RemoteException {
		isNew_ = isNew;
	}
}
