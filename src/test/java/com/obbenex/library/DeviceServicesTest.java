/*
 * Exercises the helpers the engine calls through static methods: device information and
 * identifier, gyro and motion sensors, microphone streaming to the native side, installed-app
 * lookup, preferences, timers, app-op helpers and the ByteQueue ring buffer. Each test runs with
 * ChemionActivity created in setUp and destroyed in tearDown, and native callbacks are observed
 * through NativeCallbacks, cleared first. Sensor readings are pushed with send after sensors are
 * added to the shared ShadowSensorManager. Timers are driven by advancing the main looper's clock
 * with idle.
 */
package com.obbenex.library;

import static org.junit.Assert.*;
import static com.obbenex.library.utils.NFPreferences.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.pm.*;
import android.hardware.*;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import com.obbenex.chemion.ChemionActivity;
import com.obbenex.library.deviceinformation.NFDeviceInformation;
import com.obbenex.library.gyro.NFGyroSensor;
import com.obbenex.library.microphone.MicrophoneManager;
import com.obbenex.library.motionsensor.NFMotionSensor;
import com.obbenex.library.utils.NFInstalledApplicationChecker;
import com.obbenex.library.utils.NFPreferences;
import com.obbenex.timer.TimerManager;
import java.time.Duration;
import java.util.UUID;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import stubs.jni.NativeCallbacks;
import unnamed.ByteQueue;
import unnamed.PermissionOps;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceServicesTest.RealSensorManager.class)
public class DeviceServicesTest {

  /** As on a phone, registering for a missing (null) sensor fails; Robolectric's returns true. */
  @Implements(SensorManager.class)
  public static class RealSensorManager extends ShadowSensorManager {
    @Implementation
    protected boolean registerListener(SensorEventListener l, Sensor s, int rate) {
      // The null check short-circuits, so no listener is ever recorded for a missing sensor; the
      // gyro and motion tests rely on this to see an empty listener list when a sensor type was
      // never added.
      return s != null && super.registerListener(l, s, rate);
    }
  }

  private ActivityController<ChemionActivity> controller;
  private Application app;
  private ShadowSensorManager sensors;

  @Before
  public void setUp() {
    NativeCallbacks.clear();
    controller = Robolectric.buildActivity(ChemionActivity.class).create().start().resume();
    app = RuntimeEnvironment.getApplication();
    sensors = shadowOf(app.getSystemService(SensorManager.class));
  }

  @After
  public void tearDown() {
    ShadowAudioRecord.clearSource();
    controller.pause().stop().destroy();
  }

  /**
   * Sensors exist only when a test adds them; addSensor makes the new sensor visible to
   * default-sensor lookups on the shared manager.
   */
  private Sensor addSensor(int type) {
    Sensor s = ShadowSensor.newInstance(type);
    sensors.addSensor(s);
    return s;
  }

  private void send(Sensor s, float... v) {
    sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(s).setValues(v).build());
  }

  private static float[] orientation(float[] gravity, float[] magnet) {
    float[] r = new float[9], o = new float[3];
    // getRotationMatrix returns false for degenerate vectors, such as gravity parallel to the
    // field, so the assert rejects a bad test vector; the result holds azimuth, pitch and roll in
    // radians.
    assertTrue(SensorManager.getRotationMatrix(r, null, gravity, magnet));
    return SensorManager.getOrientation(r, o);
  }

  @Test
  public void deviceInformationDescribesModelAndOs() {
    ShadowBuild.setModel("Test Phone");
    assertEquals("Test Phone", NFDeviceInformation.getDeviceModel());
    assertEquals("Android", NFDeviceInformation.getOsType());
    assertEquals(String.join(",", Build.VERSION.RELEASE, "35", Build.VERSION.CODENAME,
        Build.VERSION.INCREMENTAL), NFDeviceInformation.getOsVersion());
  }

  @Test
  public void uniqueIdentifierHashesIds() {
    shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    TelephonyManager tm = app.getSystemService(TelephonyManager.class);
    String dev = "356938035643809", sim = "8991101200003204510", aid = "9774d56d682e549c";
    shadowOf(tm).setDeviceId(dev);
    shadowOf(tm).setSimSerialNumber(sim);
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, aid);
    // The most significant half is the Android ID hash, sign-extended. The least significant half
    // puts the device ID hash in the high 32 bits and the SIM serial hash in the low 32. The
    // 0xffffffffL mask keeps a negative SIM hash from sign-extending over the device ID bits.
    UUID expected = new UUID(aid.hashCode(), ((long) dev.hashCode() << 32) | (sim.hashCode() & 0xffffffffL));
    assertEquals(expected.toString(), NFDeviceInformation.getDeviceUniqueIdentifier());
  }

  @Test
  public void uniqueIdentifierIsEmptyWhenPhoneStateCannotBeRead() {
    // Without phone-state access the identifier is the empty string rather than a thrown error.
    shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
    assertEquals("", NFDeviceInformation.getDeviceUniqueIdentifier());
  }

  @Test
  public void gyroscopeReadingsComeBackAsIs() {
    Sensor gyro = addSensor(Sensor.TYPE_GYROSCOPE);
    NFGyroSensor.enableGyroSensor();
    // Exactly one listener must exist, and it must be registered for the gyroscope itself.
    assertEquals(1, sensors.getListeners().size());
    assertTrue(sensors.hasListener(sensors.getListeners().get(0), gyro));
    float[] out = new float[3];
    NFGyroSensor.getGyroSensorData(out); // uses up fallback readings other tests left
    send(gyro, 0.25f, -1.5f, 3f);
    NFGyroSensor.getGyroSensorData(out);
    assertArrayEquals(new float[] {0.25f, -1.5f, 3f}, out, 0f);
    NFGyroSensor.disableGyroSensor();
    assertTrue(sensors.getListeners().isEmpty());
  }

  @Test
  public void gyroFallsBackToAccelerometerAndCompass() {
    Sensor acc = addSensor(Sensor.TYPE_ACCELEROMETER);
    Sensor mag = addSensor(Sensor.TYPE_MAGNETIC_FIELD);
    NFGyroSensor.enableGyroSensor();
    SensorEventListener l = sensors.getListeners().get(0);
    // With no gyroscope, the single listener is registered for both the accelerometer and the
    // magnetometer instead.
    assertTrue(sensors.hasListener(l, acc) && sensors.hasListener(l, mag));
    float[] g = {1f, 2f, 9f}, m = {20f, -5f, -40f}, out = new float[3];
    send(acc, g);
    send(mag, m);
    NFGyroSensor.getGyroSensorData(out);
    // The fallback output is the three orientation angles in radians, in getOrientation's order,
    // within 1e-6.
    assertArrayEquals(orientation(g, m), out, 1e-6f);
  }

  @Test
  public void gyroWithNoUsableSensorRegistersNothing() {
    // A magnetometer alone is not enough; without an accelerometer nothing is registered.
    addSensor(Sensor.TYPE_MAGNETIC_FIELD);
    NFGyroSensor.enableGyroSensor();
    assertTrue(sensors.getListeners().isEmpty());
  }

  @Test
  public void motionSensorGivesRollPitchYawInDegreesAndTime() {
    Sensor acc = addSensor(Sensor.TYPE_ACCELEROMETER);
    Sensor mag = addSensor(Sensor.TYPE_MAGNETIC_FIELD);
    assertTrue(NFMotionSensor.enable());
    float[] g = {-2f, 3f, 9f}, m = {15f, 10f, -30f};
    send(acc, g);
    send(mag, m);
    float[] data = NFMotionSensor.getCurrentSensorData(), o = orientation(g, m);
    // Roll is the orientation roll converted to degrees.
    assertEquals(Math.toDegrees(o[2]), data[0], 1e-3);
    // Pitch is the negated orientation pitch in degrees.
    assertEquals(-Math.toDegrees(o[1]), data[1], 1e-3);
    // Yaw is the negated azimuth in degrees shifted into -180..180: an azimuth of 0 gives (450 %
    // 360) - 180 = -90, and one of -90° gives (540 % 360) - 180 = 0.
    assertEquals(((-Math.toDegrees(o[0]) + 450) % 360) - 180, data[2], 1e-3);
    // data[3] is whole seconds since boot, from the integer division of elapsedRealtime by 1000.
    assertEquals(SystemClock.elapsedRealtime() / 1000, data[3], 0f);
    // Idling the main looper 2000 ms also advances SystemClock, so the next reading's time is
    // exactly 2 s later.
    idle(2000);
    send(acc, g);
    assertEquals(data[3] + 2, NFMotionSensor.getCurrentSensorData()[3], 0f);
    NFMotionSensor.disable();
    assertTrue(sensors.getListeners().isEmpty());
  }

  @Test
  public void motionSensorWithoutAccelerometerIsNotEnabled() {
    addSensor(Sensor.TYPE_MAGNETIC_FIELD);
    // enable reports false without an accelerometer and leaves no listener behind.
    assertFalse(NFMotionSensor.enable());
    assertTrue(sensors.getListeners().isEmpty());
  }

  @Test
  public void equalizerStreamsMicrophoneSamplesUntilStopped() throws Exception {
    // Each read fills the requested span with i - 100 and sleeps 5 ms, so the recording thread
    // produces data at a bounded pace.
    ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
      @Override
      public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
        for (int i = 0; i < size; i++) data[offset + i] = (short) (i - 100);
        try { Thread.sleep(5); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        return size;
      }
    });
    // Two cycles check that streaming starts again after a stop.
    for (int cycle = 0; cycle < 2; cycle++) {
      NativeCallbacks.clear();
      MicrophoneManager.startToEqualizer();
      // Waits up to 5 s for the first batch. Each sample is the raw short as a float, unscaled.
      float[] samples = (float[]) NativeCallbacks.await("sendSoundData", 5000).args[0];
      MicrophoneManager.stopToEqualizer();
      int sent = NativeCallbacks.named("sendSoundData").size();
      assertTrue(samples.length > 0);
      for (int i = 0; i < samples.length; i++) assertEquals((short) (i - 100), samples[i], 0f);
      // 50 ms is about ten reads at the 5 ms pace; an unchanged call count shows that stop halted
      // sending.
      Thread.sleep(50);
      assertEquals(sent, NativeCallbacks.named("sendSoundData").size());
    }
  }

  @Test
  public void installedAppsMatchByExactPackageName() {
    // foobar and org.other.app are installed so prefix or substring matching would be caught.
    for (String name : new String[] {"com.example.foo", "com.example.foobar", "org.other.app"}) {
      PackageInfo p = new PackageInfo();
      p.packageName = name;
      p.applicationInfo = new ApplicationInfo();
      p.applicationInfo.packageName = name;
      shadowOf(app.getPackageManager()).installPackage(p);
    }
    // Only exact names come back: "other" is a substring of org.other.app and is still not
    // returned, and absent packages are dropped.
    assertArrayEquals(new String[] {"com.example.foo"},
        NFInstalledApplicationChecker.getInstalledApplications(
            new String[] {"com.example.foo", "other", "net.absent"}));
    assertTrue(NFInstalledApplicationChecker.isThisApplicationsInstalled("org.other.app"));
    assertFalse(NFInstalledApplicationChecker.isThisApplicationsInstalled("org.other"));
    assertFalse(NFInstalledApplicationChecker.isTheseApplicationsInstalled(new String[] {"net.absent"}));
  }

  /**
   * Writes one key per type, read back by the same keys in the tests below.
   */
  private static void storeAll() {
    setStringForKey("s", "text");
    setBooleanForKey("b", true);
    setIntegerForKey("i", -42);
    setFloatForKey("f", 1.5f);
    setDoubleForKey("d", Math.PI);
  }

  @Test
  public void preferencesStoreEachTypeByKey() {
    storeAll();
    NFPreferences.flush();
    // Every default differs from the stored value, so a getter that returned its default would
    // fail.
    assertEquals("text", getStringForKey("s", "dflt"));
    assertTrue(getBooleanForKey("b", false));
    assertEquals(-42, getIntegerForKey("i", 7));
    assertEquals(1.5f, getFloatForKey("f", 2f), 0f);
    assertEquals(Math.PI, getDoubleForKey("d", 2.0), 0.0);
  }

  /**
   * Single-argument getters fall back to the type's zero value or the empty string; two-argument
   * getters return the given default.
   */
  private static void assertFallbacks() {
    assertEquals("", getStringForKey("s"));
    assertFalse(getBooleanForKey("b"));
    assertEquals(0, getIntegerForKey("i"));
    assertEquals(0f, getFloatForKey("f"), 0f);
    assertEquals(0.0, getDoubleForKey("d"), 0.0);
    assertEquals("dflt", getStringForKey("s", "dflt"));
    assertTrue(getBooleanForKey("b", true));
    assertEquals(7, getIntegerForKey("i", 7));
    assertEquals(2f, getFloatForKey("f", 2f), 0f);
    assertEquals(2.0, getDoubleForKey("d", 2.0), 0.0);
  }

  @Test
  public void missingOrEmptyPreferencesGiveFallbacks() {
    // Robolectric gives each test a fresh application, so no key is set yet here.
    assertFallbacks();
    // A stored empty string counts as missing, and the given default is returned.
    setStringForKey("s", "");
    assertEquals("dflt", getStringForKey("s", "dflt"));
  }

  @Test
  public void purgeClearsAllPreferences() {
    storeAll();
    // After purge every key behaves as if never set, for all five types.
    NFPreferences.purgeSharedUserDefault();
    assertFallbacks();
  }

  private static java.util.List<NativeCallbacks.Call> timerCalls() {
    return NativeCallbacks.named("nativeOnCallback");
  }

  private void idle(long ms) {
    // Runs main-looper tasks that fall due while moving the clock forward by ms; the timers in the
    // tests below fire only through this.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  @Test
  public void timerFiresOnceAfterTenSeconds() {
    TimerManager.setTimerForKey("t1");
    // At 9999 ms nothing has fired. The next 1 ms reaches 10000 ms, and the callback fires once
    // with the key as its argument.
    idle(9999);
    assertTrue(timerCalls().isEmpty());
    idle(1);
    assertEquals("[nativeOnCallback(t1)]", timerCalls().toString());
  }

  @Test
  public void cancelledTimerNeverFires() {
    TimerManager.setTimerForKey("t2");
    TimerManager.cancelTimer("t2");
    idle(20000);
    assertTrue(timerCalls().isEmpty());
  }

  @Test
  public void resetTimerLeavesOnePendingCallback() {
    TimerManager.resetTimer("t3");
    // A second reset replaces the pending callback instead of adding one, so only one fires 10 s
    // later.
    TimerManager.resetTimer("t3");
    idle(10000);
    assertEquals(1, timerCalls().size());
  }

  @Test
  public void timersSetAndCancelledFromManyThreadsNeverFire() throws Exception {
    // Four threads each set then cancel 5000 distinct keys, using the timer table concurrently.
    // join makes sure every cancel has finished before the clock moves.
    Thread[] workers = new Thread[4];
    for (int t = 0; t < workers.length; t++) {
      String prefix = "w" + t + "-";
      workers[t] = new Thread(() -> {
        for (int i = 0; i < 5000; i++) TimerManager.setTimerForKey(prefix + i);
        for (int i = 0; i < 5000; i++) TimerManager.cancelTimer(prefix + i);
      });
    }
    for (Thread w : workers) w.start();
    for (Thread w : workers) w.join();
    idle(10000);
    assertTrue(timerCalls().isEmpty());
  }

  @Test
  public void permissionOpsFollowAppOpsManager() {
    String op = PermissionOps.permissionToOp(Manifest.permission.READ_PHONE_STATE);
    assertEquals(AppOpsManager.OPSTR_READ_PHONE_STATE, op);
    // The helper's mapping must agree with the platform's own AppOpsManager.permissionToOp.
    assertEquals(AppOpsManager.permissionToOp(Manifest.permission.READ_PHONE_STATE), op);
    // Noting the op on behalf of the app's own package is expected to be allowed.
    assertEquals(AppOpsManager.MODE_ALLOWED, PermissionOps.noteProxyOp(app, op, app.getPackageName()));
  }

  private static void assertRoundTrip(ByteQueue q, int n) {
    byte[] data = new byte[n], buf = new byte[n];
    // Bytes go straight into the backing buffer from writePos, wrapping at 65536, and advance(0,
    // n) then makes n bytes readable. Byte i is i * 7 + 1, so any reordering shows.
    for (int i = 0; i < n; i++) q.buffer.put((q.writePos + i) % 65536, data[i] = (byte) (i * 7 + 1));
    q.advance(0, n);
    assertEquals(n, q.available());
    // read reports how many bytes it copied and leaves nothing available.
    assertEquals(n, q.read(buf));
    assertArrayEquals(data, buf);
    assertEquals(0, q.available());
  }

  @Test
  public void byteQueueReadsBytesInOrder() {
    assertRoundTrip(new ByteQueue(), 5);
  }

  @Test
  public void byteQueueReadsAcrossTheEndOfItsBuffer() {
    ByteQueue q = new ByteQueue();
    q.advance(65530, 65530); // the 10 bytes go to 65530..65535 and 0..3
    assertRoundTrip(q, 10);
    // 65530 + 10 = 65540, and 65540 % 65536 = 4, so the write position wrapped past the end.
    assertEquals(4, q.writePos);
  }
}
