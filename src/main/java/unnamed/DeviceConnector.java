/*
 * Drives one GATT connection through its callbacks, from connection to service discovery to the
 * descriptor write, and that last step creates the device through the handler. Every failure on
 * the way ends in release, which runs at most once because of the closed flag. release reports
 * either a ready device's disconnection or a failed attempt. Outgoing frames share one chunk queue
 * and a writing flag, both guarded by the object's lock, so at most one characteristic write is
 * waiting for its callback at a time.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Queue;

/**
 * One GATT link to a device. start() connects, finds the RX service and turns on TX
 * notifications, then hands the link to the connection handler. Frames go out in chunks of at
 * most 20 bytes, each after the previous one's write callback.
 */
public final class DeviceConnector {

    private static final String logTag = DeviceConnector.class.getSimpleName();
    /**
     * 20 bytes is the payload of one write at the default ATT MTU of 23, less its 3 header bytes.
     */
    private static final int CHUNK_SIZE = 20;

    public final TransportType type;
    final BaseConnectionHandler handler;
    private final String macAddress;

    /**
     * Set by start, then replaced by the GATT object that each connection callback passes in.
     */
    private BluetoothGatt gatt = null;
    private BluetoothGattCharacteristic rxCharacteristic = null;
    private final Queue<byte[]> chunks = new ArrayDeque<byte[]>();
    /**
     * True while a chunk write waits for its callback; write starts the queue only when this is
     * false.
     */
    private boolean writing = false;
    private boolean closed = false;

    private DeviceConnector(String macAddress, TransportType type, BaseConnectionHandler handler) {
        this.macAddress = macAddress;
        this.type = type;
        this.handler = handler;
    }

    public static DeviceConnector connect(String macAddress, TransportType type, BaseConnectionHandler handler) {
        return new DeviceConnector(macAddress, type, handler);
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void start() {
        // The listeners hear of the attempt before the link is opened, so any failure notice for
        // this address comes after it.
        ConnectionRegistry.getInstance().startConnecting(new DeviceAddress(macAddress, "connecting"));
        Context context = AppContextHolder.getContext();
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothDevice device = manager.getAdapter().getRemoteDevice(macAddress);
        // autoConnect false asks for a direct attempt now; the outcome arrives in
        // onConnectionStateChange.
        gatt = device.connectGatt(context, false, gattCallback);
    }

    /**
     * Disconnects and releases the link. The listeners hear of a ready device's disconnection,
     * or else of the failed attempt, once.
     */
    synchronized void close() {
        release("closed");
    }

    private synchronized void release(String description) {
        // The flag is set before gatt.disconnect, so a disconnect callback that this triggers, or
        // a second close, returns here.
        if (closed) {
            return;
        }
        closed = true;
        gatt.disconnect();
        gatt.close();
        // Only a device that reached ready counts as a disconnection; a link that never got that
        // far, even one whose device object exists, is reported as a failed attempt with the
        // description.
        if (handler.device != null && handler.device.ready) {
            ConnectionRegistry.getInstance().remove(handler.device);
        } else {
            Logger.error(logTag, macAddress + ": " + description);
            ConnectionRegistry.getInstance().failedToConnect(new DeviceAddress(macAddress, description), null);
        }
    }

    synchronized void write(byte[] frame) {
        // A 45-byte frame becomes chunks of bytes 0 to 19, 20 to 39 and 40 to 44; an empty frame
        // adds none.
        for (int offset = 0; offset < frame.length; offset += CHUNK_SIZE) {
            chunks.add(Arrays.copyOfRange(frame, offset, Math.min(frame.length, offset + CHUNK_SIZE)));
        }
        // If a write is already waiting, its callback drains the new chunks in turn.
        if (!writing) {
            writeNext();
        }
    }

    private synchronized void writeNext() {
        byte[] chunk = chunks.poll();
        // An empty queue clears writing, so the next write restarts the chain.
        writing = chunk != null;
        if (writing) {
            rxCharacteristic.setValue(chunk);
            gatt.writeCharacteristic(rxCharacteristic);
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
            gatt = bluetoothGatt;
            // A status other than success counts as a drop even when the new state is connected.
            if (status != BluetoothGatt.GATT_SUCCESS || newState == BluetoothProfile.STATE_DISCONNECTED) {
                release("disconnected, status " + status);
            } else if (newState == BluetoothProfile.STATE_CONNECTED && !bluetoothGatt.discoverServices()) {
                release("service discovery did not start");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
            BluetoothGattService service = bluetoothGatt.getService(BleUuids.rxServiceUuid);
            if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
                release("no RX service");
                return;
            }
            // Set before the descriptor write, so it is in place when the handler gets the link
            // and the device first sends.
            rxCharacteristic = service.getCharacteristic(BleUuids.rxCharacteristicUuid);
            BluetoothGattCharacteristic tx = service.getCharacteristic(BleUuids.txCharacteristicUuid);
            bluetoothGatt.setCharacteristicNotification(tx, true);
            BluetoothGattDescriptor descriptor = tx.getDescriptor(BleUuids.clientConfigurationDescriptorUuid);
            // Writing the client configuration descriptor is what makes the remote side send
            // notifications; setCharacteristicNotification only routes them locally.
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            bluetoothGatt.writeDescriptor(descriptor);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor descriptor, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                release("notifications not enabled, status " + status);
                return;
            }
            try {
                // The link is handed on only once notifications are on, so the device can receive
                // replies to its first message.
                handler.onLinkUp(DeviceConnector.this, new BleDeviceDescriptor(bluetoothGatt.getDevice()));
            } catch (ReflectiveOperationException e) {
                Logger.error(logTag, "cannot create the device", e);
                release("cannot create the device");
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, int status) {
            // Whatever its status, each write callback sends the next queued chunk or clears
            // writing.
            writeNext();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic) {
            handler.onReceived(characteristic.getValue());
        }

        // Newer platform releases call this form with the value passed in, older ones the
        // two-argument form; both feed the same decoder.
        @Override
        public void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            handler.onReceived(value);
        }
    };
}
