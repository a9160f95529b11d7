// Stand-in for the native engine side of NFPreferences: values are stored for real in the
// application's SharedPreferences ("Cocos2dxPrefsFile", the file the engine uses on Android).
package stubs.jni;

import android.content.Context;
import android.content.SharedPreferences;
import com.obbenex.library.utils.NFPreferences;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = NFPreferences.class)
public class ShadowNFPreferences {

  private static SharedPreferences prefs() {
    return RuntimeEnvironment.getApplication()
        .getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
  }

  @Implementation
  protected static void setStringForKeyJni(String key, String value) {
    prefs().edit().putString(key, value).apply();
  }

  @Implementation
  protected static String getStringForKeyJni(String key) {
    return prefs().getString(key, "");
  }

  @Implementation
  protected static void setBooleanForKeyJni(String key, boolean value) {
    prefs().edit().putBoolean(key, value).apply();
  }

  @Implementation
  protected static boolean getBooleanForKeyJni(String key, boolean defaultValue) {
    return prefs().getBoolean(key, defaultValue);
  }

  @Implementation
  protected static void setIntegerForKeyJni(String key, int value) {
    prefs().edit().putInt(key, value).apply();
  }

  @Implementation
  protected static int getIntegerForKeyJni(String key, int defaultValue) {
    return prefs().getInt(key, defaultValue);
  }

  @Implementation
  protected static void setFloatForKeyJni(String key, float value) {
    prefs().edit().putFloat(key, value).apply();
  }

  @Implementation
  protected static float getFloatForKeyJni(String key, float defaultValue) {
    return prefs().getFloat(key, defaultValue);
  }

  // SharedPreferences has no double, so the raw bits are stored as a long.
  @Implementation
  protected static void setDoubleForKeyJni(String key, double value) {
    prefs().edit().putLong(key, Double.doubleToRawLongBits(value)).apply();
  }

  @Implementation
  protected static double getDoubleForKeyJni(String key, double defaultValue) {
    SharedPreferences prefs = prefs();
    return prefs.contains(key) ? Double.longBitsToDouble(prefs.getLong(key, 0L)) : defaultValue;
  }

  @Implementation
  protected static void flushJni() {
    prefs().edit().commit();
  }

  @Implementation
  protected static void purgeSharedUserDefaultJni() {
    prefs().edit().clear().commit();
  }
}
