/*
 * Client-side proxy for IRmSystem. Each method packs its arguments into an Object array and hands
 * them to the RemoteRef, with a reflected Method and a fixed long that identifies it; the ref
 * performs the call and returns the result. The static block looks up all four Methods once, and
 * if one is missing, class initialization fails with NoSuchMethodError. Exceptions the interface
 * declares are rethrown unchanged; any other checked exception is wrapped in UnexpectedException.
 */
package RM;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class RmSystem_Stub
    extends RemoteStub
    implements IRmSystem, Remote
{
  /**
   * Fixed so a serialized stub reads back on the other side even if the class is rebuilt.
   */
  private static final long serialVersionUID = 2;

  private static Method $method_getAccess_0;
  private static Method $method_getName_1;
  private static Method $method_getSystem_2;
  private static Method $method_releaseAccess_3;

  static 
  {
      try 
      {
          $method_getAccess_0 = IRmSystem.class.getMethod("getAccess", String.class, String.class);
          $method_getName_1 = IRmSystem.class.getMethod("getName");
          $method_getSystem_2 = IRmSystem.class.getMethod("getSystem", RmCred.class);
          $method_releaseAccess_3 = IRmSystem.class.getMethod("releaseAccess", RmCred.class);
      } 
      catch(NoSuchMethodException e) 
      {
          throw new NoSuchMethodError("stub class initialization failed");
      }
  }

  public RmSystem_Stub(RemoteRef ref)
  {
    super(ref);
  }

  public RmCred getAccess(String user, String password)
      throws LibRmError, RemoteException
  {
      try
      {
          Object _args[] = new Object[2];
          _args[0] = user;
          _args[1] = password;
          // The long identifies getAccess(String,String) to the remote side and must not be
          // changed independently of the server.
          Object _result_ = ref.invoke(this, $method_getAccess_0, _args, 3774946131429216178L);
          return (RmCred)_result_;
      }
      catch (RuntimeException e) 
      {
          throw e;
      } 
      catch (RemoteException e) 
      {
          throw e;
      } 
      catch (LibRmError e) 
      {
          throw e;
      } 
      catch (Exception e) 
      {
          // Catches any other checked exception, such as one from the remote side, so that none
          // escapes undeclared.
          throw new UnexpectedException("undeclared checked exception", e);
      }
  }

  public String getName()
      throws RemoteException
  {
      try
      {
          // getName takes no parameters, so null is passed in place of an argument array.
          Object _result_ = ref.invoke(this, $method_getName_1, null, 6317137956467216454L);
          return (String)_result_;
      }
      catch (RuntimeException e) 
      {
          throw e;
      } 
      catch (RemoteException e) 
      {
          throw e;
      } 
      catch (Exception e) 
      {
          throw new UnexpectedException("undeclared checked exception", e);
      }
  }

  public Object getSystem(RmCred cred)
      throws RemoteException
  {
      try
      {
          Object _args[] = new Object[1];
          _args[0] = cred;
          Object _result_ = ref.invoke(this, $method_getSystem_2, _args, -4358764071352712782L);
          // The result is returned as an Object; callers cast it themselves.
          return _result_;
      }
      catch (RuntimeException e) 
      {
          throw e;
      } 
      catch (RemoteException e) 
      {
          throw e;
      } 
      catch (Exception e) 
      {
          throw new UnexpectedException("undeclared checked exception", e);
      }
  }

  public void releaseAccess(RmCred cred)
      throws LibRmError, RemoteException
  {
      try
      {
          Object _args[] = new Object[1];
          _args[0] = cred;
          // releaseAccess returns nothing, so the result of invoke is discarded.
          ref.invoke(this, $method_releaseAccess_3, _args, -5893614652034781470L);
          return;
      }
      catch (RuntimeException e) 
      {
          throw e;
      } 
      catch (RemoteException e) 
      {
          throw e;
      } 
      catch (LibRmError e) 
      {
          throw e;
      } 
      catch (Exception e) 
      {
          throw new UnexpectedException("undeclared checked exception", e);
      }
  }
}
