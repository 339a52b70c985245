/*
 * Client-side proxy that forwards every IPrmSystem and IRmSystem operation over Java RMI through
 * the RemoteRef handed to its constructor. A static initializer resolves one reflective Method per
 * remote operation once, when the class loads. Each remote method packs its arguments into an
 * Object array (boxing int parameters, or passing null when there are none), calls ref.invoke with
 * that Method and a fixed long hash, then casts or unboxes the reply. Every method sorts
 * exceptions the same way: runtime exceptions, RemoteException and, where declared, LibRmError
 * pass through unchanged, while any other checked exception is wrapped in UnexpectedException.
 */
package PRM;

import RM.IRmSystem;
import RM.LibRmError;
import RM.RmCred;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

// Stub class for remote object 'PrmSystem'
public final class PrmSystem_Stub
    extends RemoteStub 
    implements IPrmSystem, IRmSystem, Remote
{
    /**
     * Fixed serialization version for the stub class; a serialized stub only deserializes against
     * a class carrying the same value, so changing it makes stubs written with the old value fail
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * Reflective handles for the remote operations, one per method, assigned once in the static
     * initializer and shared by all stub instances; each method below passes its own handle to
     * ref.invoke.
     */
    private static java.lang.reflect.Method $method_getAccess_0;
    private static java.lang.reflect.Method $method_getAvailCPUs_1;
    private static java.lang.reflect.Method $method_getAvailMem_2;
    private static java.lang.reflect.Method $method_getConfigInfo_3;
    private static java.lang.reflect.Method $method_getGuiProperty_4;
    private static java.lang.reflect.Method $method_getName_5;
    private static java.lang.reflect.Method $method_getPrmSupportDISK_6;
    private static java.lang.reflect.Method $method_getPrmSupportMEM_7;
    private static java.lang.reflect.Method $method_getPrmSupportMRG_8;
    private static java.lang.reflect.Method $method_getPrmSupportPSET_9;
    private static java.lang.reflect.Method $method_getRepObjs_10;
    private static java.lang.reflect.Method $method_getRsrcObjs_11;
    private static java.lang.reflect.Method $method_getSAFERActive_12;
    private static java.lang.reflect.Method $method_getSAFERActiveNext_13;
    private static java.lang.reflect.Method $method_getSystem_14;
    private static java.lang.reflect.Method $method_isConfigured_15;
    private static java.lang.reflect.Method $method_loadGUIOptions_16;
    private static java.lang.reflect.Method $method_lookup_17;
    private static java.lang.reflect.Method $method_newRep_18;
    private static java.lang.reflect.Method $method_releaseAccess_19;
    private static java.lang.reflect.Method $method_setGuiProperty_20;

    static {
        // Every lookup must run before any stub method is called, which the static initializer
        // guarantees because it completes before the class can be used.
        try {
            // Each lookup names the interface that declares the method (IRmSystem for getAccess,
            // getName, getSystem and releaseAccess, IPrmSystem for the rest) and the exact
            // parameter types, since getMethod matches on both.
            $method_getAccess_0 = IRmSystem.class.getMethod("getAccess", new java.lang.Class[] {String.class, String.class});
            $method_getAvailCPUs_1 = IPrmSystem.class.getMethod("getAvailCPUs", new java.lang.Class[] {});
            $method_getAvailMem_2 = IPrmSystem.class.getMethod("getAvailMem", new java.lang.Class[] {});
            $method_getConfigInfo_3 = IPrmSystem.class.getMethod("getConfigInfo", new java.lang.Class[] {RmCred.class});
            $method_getGuiProperty_4 = IPrmSystem.class.getMethod("getGuiProperty", new java.lang.Class[] {String.class});
            $method_getName_5 = IRmSystem.class.getMethod("getName", new java.lang.Class[] {});
            $method_getPrmSupportDISK_6 = IPrmSystem.class.getMethod("getPrmSupportDISK", new java.lang.Class[] {});
            $method_getPrmSupportMEM_7 = IPrmSystem.class.getMethod("getPrmSupportMEM", new java.lang.Class[] {});
            $method_getPrmSupportMRG_8 = IPrmSystem.class.getMethod("getPrmSupportMRG", new java.lang.Class[] {});
            $method_getPrmSupportPSET_9 = IPrmSystem.class.getMethod("getPrmSupportPSET", new java.lang.Class[] {});
            // int parameters are looked up with Integer.TYPE, the primitive int class, because
            // Integer.class would not match a method declared with an int parameter.
            $method_getRepObjs_10 = IPrmSystem.class.getMethod("getRepObjs", new java.lang.Class[] {RmCred.class, java.lang.Integer.TYPE});
            $method_getRsrcObjs_11 = IPrmSystem.class.getMethod("getRsrcObjs", new java.lang.Class[] {RmCred.class});
            $method_getSAFERActive_12 = IPrmSystem.class.getMethod("getSAFERActive", new java.lang.Class[] {});
            $method_getSAFERActiveNext_13 = IPrmSystem.class.getMethod("getSAFERActiveNext", new java.lang.Class[] {});
            $method_getSystem_14 = IRmSystem.class.getMethod("getSystem", new java.lang.Class[] {RmCred.class});
            $method_isConfigured_15 = IPrmSystem.class.getMethod("isConfigured", new java.lang.Class[] {RmCred.class});
            $method_loadGUIOptions_16 = IPrmSystem.class.getMethod("loadGUIOptions", new java.lang.Class[] {});
            $method_lookup_17 = IPrmSystem.class.getMethod("lookup", new java.lang.Class[] {RmCred.class, java.lang.Integer.TYPE, String.class});
            $method_newRep_18 = IPrmSystem.class.getMethod("newRep", new java.lang.Class[] {RmCred.class, java.lang.Integer.TYPE, String.class});
            $method_releaseAccess_19 = IRmSystem.class.getMethod("releaseAccess", new java.lang.Class[] {RmCred.class});
            $method_setGuiProperty_20 = IPrmSystem.class.getMethod("setGuiProperty", new java.lang.Class[] {String.class, String.class});
        } catch (java.lang.NoSuchMethodException e) {
            // A single missing or changed signature makes the whole class fail to initialize with
            // NoSuchMethodError, so the stub cannot be loaded at all rather than failing on just
            // one call; the lookups must stay in step with both interfaces.
            throw new java.lang.NoSuchMethodError(
                "stub class initialization failed");
        }
    }

    // constructors
    public PrmSystem_Stub(RemoteRef ref) {
	// RemoteStub keeps this reference in its protected ref field, and every method below
	// dispatches through it.
	super(ref);
    }

    // methods from remote interfaces

    // implementation of getAccess(String, String)
    public RmCred getAccess(String $param_String_1, String $param_String_2)
	throws LibRmError, RemoteException
    {
	try {
	    // The two Strings travel in declared order, and the reply is cast to RmCred, the
	    // credential type that getConfigInfo, getRsrcObjs, lookup, newRep, releaseAccess and
	    // others take as their first argument. The long literal is the method hash that
	    // RemoteRef.invoke sends so the server can pick the matching method, so it must correspond
	    // to this exact signature.
	    return (RmCred) ref.invoke(this, $method_getAccess_0, new java.lang.Object[] {$param_String_1, $param_String_2}, 3774946131429216178L);
	} catch (RuntimeException e) {
	    // Catch order matters: runtime exceptions are rethrown before the general handler can see
	    // them, and the declared RemoteException and LibRmError follow.
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (LibRmError e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    // Only checked exceptions that this method does not declare reach this handler; wrapping
	    // them in UnexpectedException keeps the method from throwing anything outside its throws
	    // clause.
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of getAvailCPUs()
    public int[] getAvailCPUs()
	throws LibRmError, RemoteException
    {
	try {
	    // Methods without parameters pass null instead of an empty array; the reply is cast
	    // straight to int[], and a null reply passes the cast as null.
	    return (int[]) ref.invoke(this, $method_getAvailCPUs_1, null, -6183717116091656465L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (LibRmError e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of getAvailMem()
    public long getAvailMem()
	throws LibRmError, RemoteException
    {
	try {
	    // A primitive result comes back boxed as a Long and is unboxed here, so a null reply would
	    // surface as a NullPointerException, which the RuntimeException branch rethrows unchanged.
	    return ((java.lang.Long) ref.invoke(this, $method_getAvailMem_2, null, 1668649722021615042L)).longValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (LibRmError e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of getConfigInfo(RmCred)
    public String getConfigInfo(RmCred $param_RmCred_1)
	throws LibRmError, RemoteException
    {
	try {
	    // The credential is sent as a one-element argument array and the reply is cast to String.
	    return (String) ref.invoke(this, $method_getConfigInfo_3, new java.lang.Object[] {$param_RmCred_1}, -9213407570841742524L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (LibRmError e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of getGuiProperty(String)
    public String getGuiProperty(String $param_String_1)
	throws LibRmError, RemoteException
    {
	try {
	    // The property key is the only argument, and the reply is cast to String.
	    return (String) ref.invoke(this, $method_getGuiProperty_4, new java.lang.Object[] {$param_String_1}, 2181990174540871600L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (LibRmError e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of getName()
    public String getName()
	throws RemoteException
    {
	try {
	    // getName declares only RemoteException, so there is no LibRmError branch; any other
	    // checked exception falls through to the UnexpectedException wrapper.
	    return (String) ref.invoke(this, $method_getName_5, null, 6317137956467216454L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of getPrmSupportDISK()
    public boolean getPrmSupportDISK()
	throws LibRmError, RemoteException
    {
	try {
	    // Boolean replies are unboxed the same way as the Long in getAvailMem, so a null reply
	    // throws NullPointerException.
	    return ((java.lang.Boolean) ref.invoke(this, $method_getPrmSupportDISK_6, null, -1748778946291756872L)).booleanValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (LibRmError e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of getPrmSupportMEM()
    public boolean getPrmSupportMEM()
	throws LibRmError, RemoteException
    {
	try {
	    // Same boxed-Boolean path as getPrmSupportDISK, with its own Method handle and hash.
	    return ((java.lang.Boolean) ref.invoke(this, $method_getPrmSupportMEM_7, null, 6974443278709516864L)).booleanValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (LibRmError e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of getPrmSupportMRG()
    public boolean getPrmSupportMRG()
	throws LibRmError, RemoteException
    {
	try {
	    // Same boxed-Boolean path as getPrmSupportDISK, with its own Method handle and hash.
	    return ((java.lang.Boolean) ref.invoke(this, $method_getPrmSupportMRG_8, null, -7086271285678206219L)).booleanValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (LibRmError e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of getPrmSupportPSET()
    public boolean getPrmSupportPSET()
	throws LibRmError, RemoteException
    {
	try {
	    // Same boxed-Boolean path as getPrmSupportDISK, with its own Method handle and hash.
	    return ((java.lang.Boolean) ref.invoke(this, $method_getPrmSupportPSET_9, null, -955053979298600988L)).booleanValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (LibRmError e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of getRepObjs(RmCred, int)
    public java.util.Collection getRepObjs(RmCred $param_RmCred_1, int $param_int_2)
	throws LibRmError, RemoteException
    {
	try {
	    // The int is boxed before it goes into the argument array; for example, getRepObjs(cred,
	    // 3) sends {cred, Integer 3}. The reply is cast to a raw Collection, so element types are
	    // not checked here.
	    return (java.util.Collection) ref.invoke(this, $method_getRepObjs_10, new java.lang.Object[] {$param_RmCred_1, new java.lang.Integer($param_int_2)}, 5164248813167339978L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (LibRmError e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of getRsrcObjs(RmCred)
    public java.util.Collection getRsrcObjs(RmCred $param_RmCred_1)
	throws LibRmError, RemoteException
    {
	try {
	    // The reply is cast to a raw Collection, so element types are not checked here.
	    return (java.util.Collection) ref.invoke(this, $method_getRsrcObjs_11, new java.lang.Object[] {$param_RmCred_1}, 3596519737925021013L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (LibRmError e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of getSAFERActive()
    public String getSAFERActive()
	throws LibRmError, RemoteException
    {
	try {
	    // No arguments are sent, and the reply is cast to String.
	    return (String) ref.invoke(this, $method_getSAFERActive_12, null, 5247099611656627978L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (LibRmError e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of getSAFERActiveNext()
    public String getSAFERActiveNext()
	throws LibRmError, RemoteException
    {
	try {
	    // Uses a separate Method handle and hash from getSAFERActive, so the two calls stay
	    // distinct on the wire even though both take no arguments.
	    return (String) ref.invoke(this, $method_getSAFERActiveNext_13, null, 387021376601727743L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (LibRmError e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of getSystem(RmCred)
    public java.lang.Object getSystem(RmCred $param_RmCred_1)
	throws RemoteException
    {
	try {
	    // getSystem returns a plain Object that callers must cast themselves, and like getName it
	    // declares no LibRmError.
	    return (java.lang.Object) ref.invoke(this, $method_getSystem_14, new java.lang.Object[] {$param_RmCred_1}, -4358764071352712782L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of isConfigured(RmCred)
    public boolean isConfigured(RmCred $param_RmCred_1)
	throws LibRmError, RemoteException
    {
	try {
	    // The credential is the only argument, and the boxed Boolean reply is unboxed.
	    return ((java.lang.Boolean) ref.invoke(this, $method_isConfigured_15, new java.lang.Object[] {$param_RmCred_1}, -8798275015804364969L)).booleanValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (LibRmError e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of loadGUIOptions()
    public void loadGUIOptions()
	throws LibRmError, RemoteException
    {
	try {
	    // For this void method, whatever invoke returns is discarded.
	    ref.invoke(this, $method_loadGUIOptions_16, null, 4714192228288167955L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (LibRmError e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of lookup(RmCred, int, String)
    public IPrmRepos lookup(RmCred $param_RmCred_1, int $param_int_2, String $param_String_3)
	throws LibRmError, RemoteException
    {
	try {
	    // Three arguments are sent in declared order, with the int boxed, and the reply is cast to
	    // IPrmRepos.
	    return (IPrmRepos) ref.invoke(this, $method_lookup_17, new java.lang.Object[] {$param_RmCred_1, new java.lang.Integer($param_int_2), $param_String_3}, -3559372932901678820L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (LibRmError e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of newRep(RmCred, int, String)
    public IPrmRepos newRep(RmCred $param_RmCred_1, int $param_int_2, String $param_String_3)
	throws LibRmError, RemoteException
    {
	try {
	    // newRep has the same parameter types as lookup; only the Method handle and hash decide
	    // which of the two the server runs.
	    return (IPrmRepos) ref.invoke(this, $method_newRep_18, new java.lang.Object[] {$param_RmCred_1, new java.lang.Integer($param_int_2), $param_String_3}, -5728957149120939701L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (LibRmError e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of releaseAccess(RmCred)
    public void releaseAccess(RmCred $param_RmCred_1)
	throws LibRmError, RemoteException
    {
	try {
	    // releaseAccess takes the credential that getAccess returned and expects no result.
	    ref.invoke(this, $method_releaseAccess_19, new java.lang.Object[] {$param_RmCred_1}, -5893614652034781470L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (LibRmError e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of setGuiProperty(String, String)
    public void setGuiProperty(String $param_String_1, String $param_String_2)
	throws LibRmError, RemoteException
    {
	try {
	    // Both Strings are sent in argument order and nothing is returned.
	    ref.invoke(this, $method_setGuiProperty_20, new java.lang.Object[] {$param_String_1, $param_String_2}, -3593165330080779552L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (LibRmError e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
}
