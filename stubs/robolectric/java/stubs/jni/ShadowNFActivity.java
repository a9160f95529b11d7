// Stand-in for the native engine side of NFActivity: volume key events are recorded and
// reported as handled. Extends ShadowActivity because NFActivity is an Activity and Robolectric
// shadows must follow the shadowed class's hierarchy.
package stubs.jni;

import com.obbenex.library.activity.NFActivity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(value = NFActivity.class)
public class ShadowNFActivity extends ShadowActivity {

  @Implementation
  protected static boolean nativeOnVolumeKeyEvent(boolean isUp, boolean isKeyDown) {
    NativeCallbacks.record("nativeOnVolumeKeyEvent", isUp, isKeyDown);
    return true;
  }
}
