/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.torvodex.movie.audiofilters;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.torvodex.movie.audiofilters.permission.C2D_MESSAGE";
  }
}
