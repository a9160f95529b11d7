/*
 * Drives CommunicationManager against the Glasses BLE stub with the app running, checking the
 * codes its static methods return and the native callbacks they raise. Outgoing requests are read
 * from the bytes the stub received: takeFrame rebuilds whole frames from split writes kept in the
 * shared received buffer, and awaitFrame polls it for up to five seconds. Replies and messages
 * from the glasses are injected with glasses.send, and most exchanges run request, reply, callback
 * in that order, with multi-frame transfers stepping one request per reply. Each test starts with
 * Bluetooth enabled and callbacks cleared.
 */
package com.obbenex.smartledglasses;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.Frames.b;
import static unnamed.Frames.concat;
import static unnamed.Frames.frame;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.obbenex.chemion.ChemionActivity;
import com.obbenex.smartledglasses.data.DeviceInfo;
import com.obbenex.smartledglasses.message.module.data.FrameData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import stubs.ble.Glasses;
import stubs.jni.NativeCallbacks;
import stubs.jni.ShadowCommunicationManagerJNI;
import unnamed.BleUuids;

@RunWith(RobolectricTestRunner.class)
public class CommunicationManagerTest {

    private static final String MAC = "AA:BB:CC:DD:EE:01";
    private static final String OTHER_MAC = "AA:BB:CC:DD:EE:02";
    private static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    /**
     * Frame type values, written as the second byte of each frame; type 3 is used as a literal for
     * real-time display.
     */
    private static final int REQUEST = 1, REPLY = 2, NOTIFY = 4, ERROR = 5;

    private ActivityController<ChemionActivity> controller;
    private ShadowBluetoothAdapter adapter;
    private Glasses glasses;
    /**
     * Bytes the glasses received that are not yet split into frames; it carries a partial frame
     * over between calls.
     */
    private byte[] received = new byte[0];

    @Before
    public void startApp() {
        NativeCallbacks.clear();
        // The DFU-entering flag lives in the JNI shadow and outlasts a test, so it is reset for
        // each one.
        ShadowCommunicationManagerJNI.setDFUModeEntering(false);
        adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
        adapter.setEnabled(true);
        controller = Robolectric.buildActivity(ChemionActivity.class).create().start().resume();
        // These glasses advertise the rx service, which the search and connect tests need for them
        // to be accepted.
        glasses = new Glasses(MAC, "Chemion", BleUuids.rxServiceUuid);
    }

    @After
    public void finishApp() {
        controller.pause().stop().destroy();
    }

    private static Object[] await(String name) {
        return NativeCallbacks.await(name, 5000).args;
    }

    private void connect() {
        assertEquals(0, CommunicationManager.connectToDevice(MAC));
        await("notifyDeviceIsConnected");
        // Dropping the connect callback lets later call-list checks, such as
        // assertOnlyStartErrorCallbacks, see only the test's own callbacks.
        NativeCallbacks.clear();
    }

    /** The next whole frame the glasses received, or null while none is whole. */
    private byte[] takeFrame() {
        received = concat(received, glasses.takeReceived());
        // A frame has four header bytes, a body whose length is the big-endian value in bytes 2
        // and 3, and three trailing bytes. The battery request 0xFA, 0x01, 0x00, 0x03, ... has
        // body length 3 and total 7 + 3 = 10. With fewer than four bytes the length is unknown, so
        // MAX_VALUE forces null.
        int length = received.length < 4 ? Integer.MAX_VALUE : 7 + ((received[2] & 0xFF) << 8 | received[3] & 0xFF);
        if (received.length < length) {
            return null;
        }
        byte[] frame = Arrays.copyOf(received, length);
        // Bytes past this frame stay buffered as the start of the next one.
        received = Arrays.copyOfRange(received, length, received.length);
        return frame;
    }

    /** Waits for the next whole frame the glasses receive. */
    private byte[] awaitFrame() throws InterruptedException {
        // 500 polls of 10 ms give a five-second limit.
        for (int i = 0; i < 500; i++) {
            byte[] frame = takeFrame();
            if (frame != null) {
                return frame;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no whole frame: " + Arrays.toString(received));
    }

    private void assertSent(int type, byte... body) throws InterruptedException {
        assertArrayEquals(frame(type, body), awaitFrame());
    }

    private static FrameData ledFrame(int interval, int seed) {
        byte[] led = new byte[54];
        // Byte i is seed + i, wrapping as a byte, so frames with different seeds differ in every
        // LED byte.
        for (int i = 0; i < led.length; i++) led[i] = (byte) (seed + i);
        return new FrameData((byte) interval, led);
    }

    private static byte[] frameBytes(FrameData frame) {
        // The wire form of a frame: its interval byte followed by its 54 LED bytes.
        return concat(b(frame.getInterval()), frame.getLedData());
    }

    @Test
    public void bluetoothStateAndEnablePrompt() {
        assertEquals(-8, CommunicationManager.isBluetoothEnabled());

        adapter.setEnabled(false);
        assertEquals(-7, CommunicationManager.isBluetoothEnabled());
        // checkAndEnableBluetooth gives the same -7 but also launches the enable prompt, under
        // request code 12.
        assertEquals(-7, CommunicationManager.checkAndEnableBluetooth());
        ShadowActivity.IntentForResult prompt = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.intent.getAction());
        assertEquals(12, prompt.requestCode);

        CommunicationManager.uninitialize();
        // After uninitialize the query answers -3, as it does after the activity is destroyed.
        assertEquals(-3, CommunicationManager.isBluetoothEnabled());
    }

    @Test
    public void bondedDevices() {
        // With nothing bonded the result is null, not an empty array.
        assertNull(CommunicationManager.getBondedDevices());
        adapter.setBondedDevices(Collections.singleton(glasses.device));
        DeviceInfo[] bonded = CommunicationManager.getBondedDevices();
        assertEquals(1, bonded.length);
        assertEquals("Chemion", bonded[0].name);
        assertEquals(MAC, bonded[0].macAddress);
        assertEquals(1, bonded[0].getDeviceTypeIntValue());
    }

    @Test
    public void searchReportsGlassesOncePerSearchThenFinishes() {
        Glasses other = new Glasses(OTHER_MAC, "Band", BATTERY_SERVICE);
        Glasses updating = new Glasses("AA:BB:CC:DD:EE:03", "Updating", BleUuids.dfuServiceUuid);
        assertEquals(0, CommunicationManager.searchDevices());
        glasses.advertise();
        glasses.advertise();
        other.advertise();
        updating.advertise();
        // Advertising twice still yields one report per search; the battery-service device and the
        // DFU-service device are not reported.
        assertEquals(1, NativeCallbacks.named("deliverSearchedDeviceInfoToUI").size());
        assertEquals(MAC, ((DeviceInfo) await("deliverSearchedDeviceInfoToUI")[0]).macAddress);

        // Once DFU mode is entering, the device advertising the DFU service is reported as well.
        ShadowCommunicationManagerJNI.setDFUModeEntering(true);
        updating.advertise();
        assertEquals(2, NativeCallbacks.named("deliverSearchedDeviceInfoToUI").size());

        // 800 ms of main-looper time ends the scan: discovery finishes and the scan callback is
        // removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        await("devicesDisoveryFinished");
        assertTrue(adapter.getLeScanCallbacks().isEmpty());

        // A new search registers a scan callback again; cancelling it returns -8 and removes it.
        assertEquals(0, CommunicationManager.searchDevices());
        assertFalse(adapter.getLeScanCallbacks().isEmpty());
        assertEquals(-8, CommunicationManager.cancelSearchingDevices());
        assertTrue(adapter.getLeScanCallbacks().isEmpty());
    }

    @Test
    public void searchReadsAnAdvertisementThatEndsShort() {
        // 18 bytes hold one AD structure: length 17, type 0x07, then the rx service UUID's 16
        // bytes, low half first. 3 more hold the short trailing structure, 21 in all.
        ByteBuffer record = ByteBuffer.allocate(21).order(ByteOrder.LITTLE_ENDIAN);
        record.put(b(17, 0x07)).putLong(BleUuids.rxServiceUuid.getLeastSignificantBits())
                .putLong(BleUuids.rxServiceUuid.getMostSignificantBits());
        record.put(b(3, 0x03, 0x0F)); // claims a 16-bit UUID, holds one byte of it
        assertEquals(0, CommunicationManager.searchDevices());
        glasses.advertise(record.array());
        // The complete first structure still identifies the glasses despite the truncated one
        // after it.
        assertEquals(MAC, ((DeviceInfo) await("deliverSearchedDeviceInfoToUI")[0]).macAddress);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        await("devicesDisoveryFinished");
    }

    @Test
    public void connectAndRefuseTwiceOrWithoutService() {
        assertEquals(0, CommunicationManager.connectToDevice(MAC));
        assertArrayEquals(new Object[] {"Chemion", MAC}, await("notifyDeviceIsConnected"));
        assertTrue(CommunicationManager.isDeviceConnected(MAC));
        assertEquals(1, CommunicationManager.getConnectedDeviceCount());
        DeviceInfo info = CommunicationManager.getConnectedDeviceInfoList()[0];
        assertEquals("Chemion", info.name);
        assertEquals(MAC, info.macAddress);
        // A second connect to a connected address returns -30 and changes nothing.
        assertEquals(-30, CommunicationManager.connectToDevice(MAC));

        // This device advertises only the battery service. connectToDevice still returns 0 but
        // then reports failure, and the connected count stays 1.
        new Glasses(OTHER_MAC, "Band", BATTERY_SERVICE);
        assertEquals(0, CommunicationManager.connectToDevice(OTHER_MAC));
        assertArrayEquals(new Object[] {OTHER_MAC}, await("notifyDeviceIsFailedToConnect"));
        assertFalse(CommunicationManager.isDeviceConnected(OTHER_MAC));
        assertEquals(1, CommunicationManager.getConnectedDeviceCount());
    }

    @Test
    public void disconnect() {
        connect();
        // Three ways to lose the link follow, each raising notifyDeviceIsDisconnected and emptying
        // the list: an explicit disconnect, the glasses dropping the link, and uninitialize.
        assertEquals(0, CommunicationManager.disconnectToDevice(MAC));
        assertArrayEquals(new Object[] {"Chemion", MAC}, await("notifyDeviceIsDisconnected"));
        assertEquals(0, CommunicationManager.getConnectedDeviceCount());
        // Disconnecting an address that is no longer connected returns -5.
        assertEquals(-5, CommunicationManager.disconnectToDevice(MAC));

        connect();
        glasses.dropLink();
        assertArrayEquals(new Object[] {"Chemion", MAC}, await("notifyDeviceIsDisconnected"));
        assertEquals(0, CommunicationManager.getConnectedDeviceCount());

        connect();
        CommunicationManager.uninitialize();
        await("notifyDeviceIsDisconnected");
        assertEquals(0, CommunicationManager.getConnectedDeviceCount());
    }

    @Test
    public void batteryLevel() throws Exception {
        // Without a connection the request is refused with -6 and nothing is sent.
        assertEquals(-6, CommunicationManager.retrieveDeviceBatteryLevel(MAC));
        connect();
        assertEquals(0, CommunicationManager.retrieveDeviceBatteryLevel(MAC));
        // The whole request frame, header and trailing bytes included, is compared byte for byte.
        assertArrayEquals(b(0xFA, 0x01, 0x00, 0x03, 0x01, 0x00, 0x03, 0x02, 0x55, 0xA9), awaitFrame());
        // The reply repeats the request's three body bytes and appends the level, 75.
        glasses.send(frame(REPLY, b(1, 0, 0x03, 75)));
        assertArrayEquals(new Object[] {75}, await("deliverBatteryLevelToUI"));
    }

    @Test
    public void firmwareVersion() throws Exception {
        connect();
        assertEquals(0, CommunicationManager.retrieveDeviceFirmwareVersion(MAC));
        assertSent(REQUEST, b(1, 0, 0x08));
        glasses.send(frame(REPLY, b(1, 0, 0x08, 1, 2, 3)));
        // The three version bytes are delivered as ints and as the dotted string "1.2.3".
        assertArrayEquals(new Object[] {1, 2, 3, "1.2.3"}, await("deliverFirmwareInfoToUI"));
    }

    @Test
    public void realTimeDisplay() throws Exception {
        FrameData frame = ledFrame(0, 7);
        assertEquals(-6, CommunicationManager.transmitFrameDataToDevice(frame));
        connect();
        assertEquals(0, CommunicationManager.transmitFrameDataToDevice(frame));
        // Real-time frames use type 3 and carry the 54 LED bytes without the interval. The body of
        // 3 + 54 = 57 bytes makes a 64-byte frame, which at 20 bytes or less per write takes at
        // least four writes.
        assertSent(3, concat(b(1, 0, 0x06), frame.getLedData()));
        for (byte[] chunk : glasses.written) assertTrue(chunk.length <= 20);

        // Stopping is a normal request; its reply raises the finished callback with 0.
        assertEquals(0, CommunicationManager.stopFrameDataTransmission());
        assertSent(REQUEST, b(1, 0, 0x05));
        glasses.send(frame(REPLY, b(1, 0, 0x05)));
        assertArrayEquals(new Object[] {0}, await("notifyFrameDataTransmissionFinishedToUI"));
    }

    @Test
    public void saveToSlot() throws Exception {
        FrameData[] frames = {ledFrame(5, 0), ledFrame(9, 100)};
        connect();
        assertEquals(0, CommunicationManager.saveDataToDeviceSlot(MAC, 3, frames));
        // Start request for slot 3, ending in 0, 2 for the two frames.
        assertSent(REQUEST, b(1, 0, 0x0B, 3, 0, 2));
        // A second save while the first is under way returns -13 and sends nothing, since the next
        // frame seen is the first per-frame request.
        assertEquals(-13, CommunicationManager.saveDataToDeviceSlot(MAC, 4, frames));

        glasses.send(frame(REPLY, b(1, 0, 0x0B)));
        // Each frame goes out only after the previous reply, as its own 0x0D request with count
        // byte 1; the 0x0C end request follows the last.
        for (FrameData sent : frames) {
            assertSent(REQUEST, concat(b(1, 0, 0x0D, 1), frameBytes(sent)));
            glasses.send(frame(REPLY, b(1, 0, 0x0D)));
        }
        assertSent(REQUEST, b(1, 0, 0x0C));
        glasses.send(frame(REPLY, b(1, 0, 0x0C)));
        assertArrayEquals(new Object[] {0}, await("notifyFramesDataTransmissionFinishedToUI"));

        NativeCallbacks.clear();
        assertEquals(0, CommunicationManager.saveDataToDeviceSlot(MAC, 3, frames));
        awaitFrame();
        // An ERROR answering start with byte 1 ends the save with code 300 + 1 = 301.
        glasses.send(frame(ERROR, b(1, 0, 0x0B, 1)));
        assertOnlyStartErrorCallbacks(301);
    }

    @Test
    public void errorForStartAsTheFirstFrameOnALink() throws Exception {
        connect();
        assertEquals(0, CommunicationManager.saveDataToDeviceSlot(MAC, 3, new FrameData[] {ledFrame(5, 0)}));
        awaitFrame();
        // Here the error is the first frame the glasses send on this link; byte 4 gives 300 + 4 =
        // 304.
        glasses.send(frame(ERROR, b(1, 0, 0x0B, 4)));
        assertOnlyStartErrorCallbacks(304);
    }

    private static void assertOnlyStartErrorCallbacks(int code) {
        // The whole recorded list is compared, so these three callbacks must be the only ones, in
        // this order.
        assertEquals("[notifyFramesDataTransmissionFinishedToUI(" + code + "), notifySlotDataDeleted(" + code
                + "), deliverFramesDataToUI(" + code + ", null)]", NativeCallbacks.calls().toString());
    }

    @Test
    public void saveToGlassesThatAnswerInsideTheWrite() {
        connect();
        // Each request is answered, for its module, as soon as its last byte is written.
        glasses.onWrite = () -> {
            byte[] request = takeFrame();
            if (request != null) {
                // Byte 6 is the third body byte, such as 0x0B for start, 0x0D per frame or 0x0C
                // for end, so each reply names the request it answers while CommunicationManager
                // is still inside its write.
                glasses.send(frame(REPLY, b(1, 0, request[6])));
            }
        };
        // Four frames make the send, reply, next-frame cycle repeat inside writes several times
        // before the end request.
        FrameData[] frames = {ledFrame(1, 0), ledFrame(2, 60), ledFrame(3, 120), ledFrame(4, 180)};
        assertEquals(0, CommunicationManager.saveDataToDeviceSlot(MAC, 1, frames));
        assertArrayEquals(new Object[] {0}, await("notifyFramesDataTransmissionFinishedToUI"));
    }

    @Test
    public void deleteSlot() throws Exception {
        connect();
        assertEquals(0, CommunicationManager.deleteDeviceSlotData(MAC, (byte) 2));
        assertSent(REQUEST, b(1, 0, 0x14, 2));
        glasses.send(frame(REPLY, b(1, 0, 0x14)));
        assertArrayEquals(new Object[] {0}, await("notifySlotDataDeleted"));
    }

    @Test
    public void deviceIdentifier() throws Exception {
        connect();
        assertEquals(0, CommunicationManager.setDeviceIdentifier(MAC, "ID-7".getBytes()));
        assertSent(REQUEST, concat(b(1, 0, 0x0A), "ID-7".getBytes()));
        glasses.send(frame(REPLY, b(1, 0, 0x0A)));
        // The identifier is read from connectedDevices directly, after the reply has arrived.
        assertEquals("ID-7", CommunicationManager.connectedDevices.get(0).deviceId);
    }

    @Test
    public void messagesTheGlassesStart() {
        connect();
        // NOTIFY with 0x02 raises notifyPowerOff, while REPLY with 0x02 below raises
        // notifyPowerOffRequestOperated, so the frame type selects the callback.
        glasses.send(frame(NOTIFY, b(1, 0, 0x02)));
        await("notifyPowerOff");
        glasses.send(frame(REPLY, b(1, 0, 0x15, 0x01, 0x2C)));
        // 0x01, 0x2C are read high byte first: 1 * 256 + 44 = 300.
        assertArrayEquals(new Object[] {(short) 300}, await("deliverFreeSlotSpace"));
        glasses.send(frame(REPLY, b(1, 0, 0x07, 'A', 'B')));
        assertArrayEquals(b('A', 'B'), (byte[]) await("deliverDeviceIdentifierToUI")[0]);
        glasses.send(frame(REPLY, b(1, 0, 0x10)));
        await("notifyBeganToPlaySlot");
        glasses.send(frame(REPLY, b(1, 0, 0x02)));
        await("notifyPowerOffRequestOperated");
    }

    @Test
    public void slotDataSentToThePhone() throws Exception {
        FrameData[] frames = {ledFrame(5, 0), ledFrame(9, 100)};
        connect();
        sendSlot(2, frames);
        Object[] delivered = await("deliverFramesDataToUI");
        assertEquals(0, delivered[0]);
        // Delivered frames must equal the sent ones in order, and the status argument is 0.
        assertArrayEquals(frames, (FrameData[]) delivered[1]);
        // After delivery the phone answers the end request with a REPLY.
        assertSent(REPLY, b(1, 0, 0x0C));

        NativeCallbacks.clear();
        sendSlot(3, frames);
        // Announcing 3 but sending 2 makes the phone answer the end request with ERROR byte 2 and
        // report 302 with no frames.
        assertSent(ERROR, b(1, 0, 0x0C, 2));
        assertArrayEquals(new Object[] {302, null}, await("deliverFramesDataToUI"));
    }

    /** The glasses announce count frames, then send the frames; each request gets its reply. */
    private void sendSlot(int count, FrameData[] frames) throws InterruptedException {
        // The announced count is the only value that can disagree with the frames sent, because
        // the start request always uses frames.length.
        glasses.send(frame(REPLY, b(1, 0, 0x0E, 0, count)));
        glasses.send(frame(REQUEST, b(1, 0, 0x0B, 1, 0, frames.length)));
        assertSent(REPLY, b(1, 0, 0x0B));
        // Both frames travel in one request: count byte frames.length, then each frame's wire
        // form. Only frames[0] and frames[1] are sent, so frames needs at least two entries.
        glasses.send(frame(REQUEST, concat(b(1, 0, 0x0D, frames.length), frameBytes(frames[0]), frameBytes(frames[1]))));
        assertSent(REPLY, b(1, 0, 0x0D));
        glasses.send(frame(REQUEST, b(1, 0, 0x0C)));
    }
}
