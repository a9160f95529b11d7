/*
 * Stand-in for the LED glasses (a device), played through Robolectric's Bluetooth shadows: it
 * answers a scan with an advertisement of one service (or a record its caller gives), accepts the
 * app's GATT connection and exposes the UART-style service when it advertises it, records each
 * chunk the app writes (and then runs its caller's hook, if any), and sends the bytes its caller
 * gives back to the app as notifications. It invents no replies.
 */
package stubs.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import unnamed.BleUuids;

public final class Glasses {

    private static final int CHUNK_SIZE = 20;

    public final String address;
    public final String name;
    public final BluetoothDevice device;
    /** Each chunk the app wrote to the RX characteristic, in order. */
    public final List<byte[]> written = new ArrayList<byte[]>();
    /** When set, runs after each chunk the app writes, inside that write, so it can answer at once. */
    public volatile Runnable onWrite = null;

    private final UUID advertisedService;
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic tx;
    private BluetoothGatt gatt = null;

    /**
     * Glasses that advertise the service; they expose the UART-style service only when that is
     * the one they advertise.
     */
    public Glasses(String address, String name, UUID advertisedService) {
        this.address = address;
        this.name = name;
        this.advertisedService = advertisedService;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        service = new BluetoothGattService(advertisedService, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(BleUuids.rxCharacteristicUuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE) {
            @Override
            public boolean setValue(byte[] value) {
                synchronized (written) {
                    written.add(value.clone());
                }
                boolean set = super.setValue(value);
                if (onWrite != null) {
                    onWrite.run();
                }
                return set;
            }
        });
        tx = new BluetoothGattCharacteristic(BleUuids.txCharacteristicUuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        tx.addDescriptor(new BluetoothGattDescriptor(BleUuids.clientConfigurationDescriptorUuid,
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(tx);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        if (BleUuids.rxServiceUuid.equals(advertisedService)) {
            shadowOf(gatt).addDiscoverableService(service);
            shadowOf(gatt).allowCharacteristicNotification(tx);
        } else {
            // Some other service, so discovery completes without the RX service.
            shadowOf(gatt).addDiscoverableService(new BluetoothGattService(advertisedService,
                    BluetoothGattService.SERVICE_TYPE_PRIMARY));
        }
        shadowOf(gatt).notifyConnection(address);
    }

    /**
     * Answers the scans that are running with an advertisement: flags, then the complete list of
     * 128-bit service UUIDs, least significant byte first.
     */
    public void advertise() {
        ByteBuffer record = ByteBuffer.allocate(31).order(ByteOrder.LITTLE_ENDIAN);
        record.put(new byte[] {2, 0x01, 0x06, 17, 0x07});
        record.putLong(advertisedService.getLeastSignificantBits());
        record.putLong(advertisedService.getMostSignificantBits());
        advertise(record.array());
    }

    /**
     * Answers the scans that are running with the given advertisement record.
     */
    public void advertise(byte[] record) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(device, -50, record);
        }
    }

    /**
     * All the bytes the app wrote since the last call, and forgets them.
     */
    public byte[] takeReceived() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        synchronized (written) {
            for (byte[] chunk : written) {
                bytes.write(chunk, 0, chunk.length);
            }
            written.clear();
        }
        return bytes.toByteArray();
    }

    /**
     * Notifies the bytes on the TX characteristic, in chunks of at most 20 bytes.
     */
    public void send(byte[] bytes) {
        for (int offset = 0; offset < bytes.length; offset += CHUNK_SIZE) {
            byte[] chunk = Arrays.copyOfRange(bytes, offset, Math.min(bytes.length, offset + CHUNK_SIZE));
            tx.setValue(chunk);
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, tx, chunk);
        }
    }

    /**
     * The glasses drop the link.
     */
    public void dropLink() {
        shadowOf(gatt).notifyDisconnection(address);
    }
}
