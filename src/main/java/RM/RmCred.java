/*
 * Serializable credential holding a user name, password and sequence number, plus a flag marking
 * an in-process local-root credential. Constructors and accessors are package-private, so only
 * code in RM builds and reads them; remote clients just hold the object and pass it back.
 */
package RM;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public final class RmCred implements Serializable
{
  private boolean local_;

  private long   seq_;
  private String user_;
  private String passwd_;

  RmCred(String user,String passwd,long seq)
  {
    user_   = user;
    passwd_ = passwd;
    seq_    = seq;
    local_  = false;
  }

  RmCred(long seq)
  {
    user_   = "localroot";
    passwd_ = "localroot";
    seq_    = seq;
    local_  = true;
  }

  final String getUser()
  {
    return user_;
  }

  final String getPasswd()
  {
    return passwd_;
  }

  final boolean isLocalRoot()
  {
    return( local_ );
  }

  /**
   * Clears local_ after reading, so a deserialized credential never counts as local root, whatever
   * the sender's flag was.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
  {
    in.defaultReadObject();
    local_ = false;
  }

  /**
   * local_ takes no part in equality; user, password and sequence must all match.
   */
  public final boolean equals(Object o)
  {
    if (o instanceof RmCred)
    {
      RmCred c = (RmCred)o;

      if (c.user_.equals(this.user_) &&
          c.passwd_.equals(this.passwd_) &&
          c.seq_ == this.seq_) return true;
    }

    return( false );
  }

  public final String toString()
  {
    return(super.toString()+" "+user_ + " " + Long.toString(seq_));
  }
};
