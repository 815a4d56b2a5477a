/*
 * Exposes this package's C2D_MESSAGE permission name as a string constant.
 */
package com.pridemex.statusbar;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.pridemex.statusbar.permission.C2D_MESSAGE";
  }
}
