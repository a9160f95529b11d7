/*
 * Exposes typed key-value storage whose reads, writes, flush and purge all pass straight to native
 * methods in the app library. Each getter also has a one-argument form that supplies a fixed
 * default: an empty string, false, 0, 0.0f or 0.0.
 */
package com.obbenex.library.utils;

/**
 * Simple key-value storage
 * 
 */
public class NFPreferences {

  static {
    // Runs when the class is first used, so the native methods are bound before any call reaches
    // them; if the library is missing, that first use fails.
    System.loadLibrary("app");
  }

  /**
   * The defaultValue argument is the value written under key, and the same holds for every setter
   * here.
   */
  public static void setStringForKey(String key, String defaultValue) {
    setStringForKeyJni(key, defaultValue);
  }

  public static String getStringForKey(String key) {
    return getStringForKey(key, "");
  }

  public static String getStringForKey(String key, String defaultValue) {
    String returnValue = getStringForKeyJni(key);
    // The native string getter takes no default, so an empty result is treated as a missing key
    // and replaced with defaultValue. A stored empty string therefore also reads back as the
    // default, for example getStringForKey("k", "x") returns "x".
    return returnValue.equals("") ? defaultValue : returnValue;
  }

  public static void setBooleanForKey(String key, boolean defaultValue) {
    setBooleanForKeyJni(key, defaultValue);
  }

  public static boolean getBooleanForKey(String key) {
    return getBooleanForKey(key, false);
  }

  public static boolean getBooleanForKey(String key, boolean defaultValue) {
    // Here the default is handed to the native getter rather than being checked in Java.
    return getBooleanForKeyJni(key, defaultValue);
  }

  public static void setIntegerForKey(String key, int defaultValue) {
    setIntegerForKeyJni(key, defaultValue);
  }

  public static int getIntegerForKey(String key) {
    return getIntegerForKey(key, 0);
  }

  public static int getIntegerForKey(String key, int defaultValue) {
    return getIntegerForKeyJni(key, defaultValue);
  }

  public static void setFloatForKey(String key, float defaultValue) {
    setFloatForKeyJni(key, defaultValue);
  }

  public static float getFloatForKey(String key) {
    return getFloatForKey(key, 0.0f);
  }

  public static float getFloatForKey(String key, float defaultValue) {
    return getFloatForKeyJni(key, defaultValue);
  }

  public static void setDoubleForKey(String key, double defaultValue) {
    setDoubleForKeyJni(key, defaultValue);
  }

  public static double getDoubleForKey(String key) {
    return getDoubleForKey(key, 0.0);
  }

  public static double getDoubleForKey(String key, double defaultValue) {
    return getDoubleForKeyJni(key, defaultValue);
  }

  public static void flush() {
    flushJni();
  }

  public static void purgeSharedUserDefault() {
    purgeSharedUserDefaultJni();
  }

  private static native void setStringForKeyJni(String key, String value);

  private static native String getStringForKeyJni(String key);

  private static native void setBooleanForKeyJni(String key, boolean value);

  private static native boolean getBooleanForKeyJni(String key, boolean defaultValue);

  private static native void setIntegerForKeyJni(String key, int value);

  private static native int getIntegerForKeyJni(String key, int defaultValue);

  private static native void setFloatForKeyJni(String key, float value);

  private static native float getFloatForKeyJni(String key, float defaultValue);

  private static native void setDoubleForKeyJni(String key, double value);

  private static native double getDoubleForKeyJni(String key, double defaultValue);

  private static native void flushJni();

  private static native void purgeSharedUserDefaultJni();

}
