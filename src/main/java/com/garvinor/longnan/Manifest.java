/*
 * Holds the app's custom permission name strings as constants inside a nested permission class for
 * lookup.
 */
package com.garvinor.longnan;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE = "com.garvinor.longnan.permission.MIPUSH_RECEIVE";
    public static final String longnan = "getui.permission.GetuiService.com.garvinor.longnan";
  }
}
