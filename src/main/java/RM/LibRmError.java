/*
 * Checked exception that carries a numeric reason code beside its message; the PRM_ constants give
 * the codes.
 */
package RM;

public class LibRmError extends Exception
{
  public final static int PRM_OK           = 0;
  public final static int PRM_NOTFOUND     = 1;
  public final static int PRM_SYSERR       = 2;
  public final static int PRM_BADCFGTYPE   = 3;
  public final static int PRM_TYPEOPINVAL  = 4;
  public final static int PRM_REPEXISTS    = 8;
  public final static int PRM_PERMISSION   = 9;

  public int rc_;

  /**
   * Leaves rc_ at 0, the same value as PRM_OK.
   */
  public LibRmError(String s)
  {
    super(s);
  }

  public LibRmError(int rc,String s)
  {
    super(s);
    rc_ = rc;
  }
}
