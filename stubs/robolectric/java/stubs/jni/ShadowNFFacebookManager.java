// Stand-in for the native engine side of NFFacebookManager: login results are recorded.
package stubs.jni;

import com.obbenex.facebook.NFFacebookManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = NFFacebookManager.class)
public class ShadowNFFacebookManager {

  @Implementation
  protected static void onFacebookResult(int resultCode, String oAuthCode) {
    NativeCallbacks.record("onFacebookResult", resultCode, oAuthCode);
  }
}
