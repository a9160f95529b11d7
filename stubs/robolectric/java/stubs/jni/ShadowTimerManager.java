// Stand-in for the native engine side of TimerManager: timer expiries are recorded.
package stubs.jni;

import com.obbenex.timer.TimerManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = TimerManager.class)
public class ShadowTimerManager {

  @Implementation
  protected static void nativeOnCallback(String key) {
    NativeCallbacks.record("nativeOnCallback", key);
  }
}
