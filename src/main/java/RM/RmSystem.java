/*
 * Base RMI server that grants sessions and records the client host for each one. getAccess asks
 * the subclass's getSequence (mode 1) for a nonzero number, wraps it in an RmCred and stores it
 * with the caller's host. verifyCred accepts a stored pair, a local-root credential, or a nonzero
 * mode-0 sequence. releaseAccess removes the pair.
 */
package RM;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.rmi.server.ServerNotActiveException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;

abstract public class RmSystem
            extends UnicastRemoteObject
            implements IRmSystem
{
  private class StoredCred
  {
    private String scHost_;
    private RmCred scCred_;

    public StoredCred(RmCred cred,String host)
    {
      scCred_  = cred;
      scHost_  = host;
    }

    public boolean equals(Object o)
    {
      if (o instanceof StoredCred)
      {
        StoredCred c = (StoredCred)o;

        if (c.scHost_.equals(this.scHost_) &&
            c.scCred_.equals(this.scCred_)) return true;
      }

      return( false );
    }

    public String toString()
    {
      return(super.toString()+scCred_.toString()+" for host:"+scHost_);
    }
  }

  /**
   * Local-root credentials come from getLocalRootAccess, so the local machine name is used;
   * otherwise the RMI caller's host is used. If either lookup fails, the result is a single space.
   */
  private final String  getClient(RmCred cred)
  {
    String retval;

    if (cred != null && cred.isLocalRoot())
    {
      try
      {
        retval = InetAddress.getLocalHost().getHostName();
      }
      catch (UnknownHostException e)
      {
        retval = " ";
      }
    }
    else
    {
      try
      {
        retval = getClientHost();
      }
      catch (ServerNotActiveException e)
      {
        retval = " ";
      }
    }

    return( retval );
  }

  /**
   * The lookup must match host, user, password and sequence through StoredCred.equals. Only on a
   * miss for a non-local credential does mode 0 of getSequence decide, and zero means
   * PRM_PERMISSION.
   */
  protected final void verifyCred(RmCred cred) throws LibRmError
  {
    // notice for a localroot access the client host here can be wrong!
    if (! vCred_.contains(new StoredCred(cred,getClient(cred))) && ! cred.isLocalRoot())
    {
      if (getSequence(cred.getUser(),cred.getPasswd(),0) == 0)
        throw new LibRmError(LibRmError.PRM_PERMISSION,"Connection denied, allowed only for super-user\n");
    }
  }
  
  

  private String psys_;
  /**
   * Issued credentials paired with their client hosts.
   */
  private Vector vCred_;

  public RmSystem( String psys ) throws RemoteException
  {
    vCred_ = new Vector();
    psys_  = psys;
  }

  /*
   * Return the name of the system to the client
   */
  public String getName() throws RemoteException
  {
    return( psys_ );
  }

  abstract public long getSequence(String user,String password,int mode) throws LibRmError;

  abstract public void log(String msg);

  public RmCred getAccess(String user,String passwd) throws RemoteException,LibRmError
  {
    RmCred   retval = null;
    long     seq = 0;

    synchronized(this)
    {
      // A zero sequence means refusal; retval stays null and is returned.
      if ((seq = getSequence(user,passwd,1)) != 0)
      {
        StoredCred sc;

        retval = new RmCred(user,passwd,seq);
        sc     = new StoredCred(retval,getClient(retval));

        log("Adding access for '" + user + "' from host: " + getClient(retval));

        vCred_.addElement(sc);
      }
      else
      if (seq == 0)
        log("Failed access attempt for '" + user + "' from host: " + getClient(retval));
    }

    return( retval );
  }

  /**
   * Shared by every RmSystem: local-root credentials get 101095, then 101094, and so on.
   */
  static int seq = 101095;
  
  /**
   * Static synchronized, so two concurrent callers never get the same sequence.
   */
  public static synchronized RmCred getLocalRootAccess() 
  {
	return new RmCred(seq--);
  }
  

  /**
   * Local-root credentials are never stored, so nothing happens for them. Otherwise the pair is
   * rebuilt with the current caller's host, so a release from another host finds no match and is
   * only logged.
   */
  public void releaseAccess(RmCred cred) throws RemoteException,LibRmError
  {
    StoredCred sc;

    if (! cred.isLocalRoot())
    {
      sc = new StoredCred(cred,getClient(cred));

      if (vCred_.removeElement(sc) == false)
        log("Attempt to remove access for: " + cred.getUser() + " failed, from host: " + getClient(cred));
      else
        log("Removing access for '" + cred.getUser() + "' from host: " + getClient(cred));
    }
  }

  public Object getSystem(RmCred cred) throws RemoteException
  {
    return this;
  }
}
