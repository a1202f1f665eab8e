/*
 * Holds the app's custom permission name as one string constant.
 */
package com.cn95598.enterprise;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.cn95598.enterprise.permission.JPUSH_MESSAGE";
  }
}
