/*
 * Declares two static boolean checks; each body throws NullPointerException.
 */
package compat;

public abstract class ObjectHelper {

  public static boolean check(ObjectHelper helper){ throw null; }
  public static boolean checkWith(ObjectHelper helper,boolean flag){ throw null; }
}
