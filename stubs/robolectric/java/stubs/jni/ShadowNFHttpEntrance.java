// Stand-in for the native engine side of NFHttpEntrance: async HTTP results are recorded.
package stubs.jni;

import com.obbenex.httpentrance.NFHttpEntrance;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = NFHttpEntrance.class)
public class ShadowNFHttpEntrance {

  @Implementation
  protected static void onNotify(
      int callbackId, int requestId, int errorCode, String response, String errorMessage) {
    NativeCallbacks.record("onNotify", callbackId, requestId, errorCode, response, errorMessage);
  }
}
