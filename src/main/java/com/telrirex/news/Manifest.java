package com.telrirex.news;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Permission name is built from the application id, so it must change together with
   * APPLICATION_ID.
   */
  public static final class permission {
    public static final String C2D_MESSAGE = "com.weltavia.hindinews.permission.C2D_MESSAGE";
  }
}
