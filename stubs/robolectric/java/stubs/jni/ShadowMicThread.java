// Stand-in for the native engine side of MicThread: each batch of samples is recorded, with
// the array itself kept in the Call.
package stubs.jni;

import com.obbenex.library.microphone.MicThread;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = MicThread.class)
public class ShadowMicThread {

  @Implementation
  protected void sendSoundData(float[] soundData) {
    NativeCallbacks.record("sendSoundData", (Object) soundData);
  }
}
