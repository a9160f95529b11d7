/*
 * Scans for Bluetooth LE devices with the adapter's legacy LE scan and reports those advertising a
 * wanted service. The constructor starts a handler thread; startScan begins scanning and queues on
 * that thread a stop 800 ms later, followed by onSearchFinished. scanCallback collects each
 * advertisement's 16-bit and 128-bit service UUIDs. It calls onDeviceFound for the RX service, or
 * for the DFU service while CommunicationManagerJNI reports DFU mode entering. release clears the
 * adapter and the handler, so no scan call may follow it.
 */
package unnamed;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.obbenex.smartledglasses.CommunicationManagerJNI;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleDeviceFinder extends DeviceFinder {
    
    private static final String logTag = BleDeviceFinder.class.getSimpleName();
    
    private BluetoothAdapter bluetoothAdapter;

    final HandlerThread bleThread = new HandlerThread("bleHandlerThread");
    private Handler bleHandler = null;

    
    public BleDeviceFinder(Context context, DeviceFinderListener listener) {
        super(context, listener);

        Log.i(logTag, "initializeDeviceFinder");
        
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        bleThread.start();
        bleHandler = new Handler(bleThread.getLooper());
    }

    @Override
    public final void release() {
        Log.i(logTag, "uninitializeDeviceFinder");
        
        bluetoothAdapter = null;
        
        // quitSafely still runs messages already due, but drops a stop queued by startScan whose
        // time has not yet come.
        bleThread.quitSafely();
        bleHandler = null;
    }
    
    @Override
    public final BluetoothAdapter getAdapter() {
        return bluetoothAdapter;
    }

    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public final void onLeScan(BluetoothDevice device, int rssi, byte[] data) {
            // Advertising data is a run of structures, each a length byte, a type byte and length
            // minus one data bytes, read little-endian.
            ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);

            List<UUID> uuids = new ArrayList<UUID>();

            while (buf.remaining() > 2) {
                int length = buf.get() & 0xff;
                // A zero length marks the end of the data and a length beyond the remaining bytes
                // marks a truncated record; both stop parsing.
                if (length == 0) break;
                if (length > buf.remaining()) break;

                byte type = buf.get();
                int dataLength = length - 1;
                switch (type) {
                    case 0x02: // Partial list of 16-bit UUIDs
                    case 0x03: // Complete list of 16-bit UUIDs
                    while (dataLength >= 2) {
						// A 16-bit UUID is placed in the Bluetooth base UUID; Formatter prints a
						// negative Short as unsigned, so bytes e0 ff give
						// 0000ffe0-0000-1000-8000-00805f9b34fb.
						UUID uuid = UUID.fromString(String.format(
								"%08x-0000-1000-8000-00805f9b34fb", buf.getShort()));
                        uuids.add(uuid);
                        dataLength -= 2;
                    }
                    buf.position(buf.position() + dataLength);
                    break;

                    case 0x06: // Partial list of 128-bit UUIDs
                    case 0x07: // Complete list of 128-bit UUIDs
                    while (dataLength >= 16) {
                        long lsb = buf.getLong();
                        long msb = buf.getLong();
                        UUID uuid = new UUID(msb, lsb);
                        uuids.add(uuid);
                        dataLength -= 16;
                    }
                    buf.position(buf.position() + dataLength);
                    break;

                    default:
                    buf.position(buf.position() + dataLength);
                    break;
                }
            }

            if (uuids.contains(BleUuids.rxServiceUuid) || (uuids.contains(BleUuids.dfuServiceUuid) && CommunicationManagerJNI.isDFUModeEntering())) {
                listener.onDeviceFound(device);
            }
            
        }
    };
    
    @Override
    public final synchronized int startScan() {
        
        // The stop is queued even if startLeScan fails; 0 means the scan started and -1 means the
        // adapter refused it.
        bleHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopScan();
                listener.onSearchFinished();
            }
        }, 800);
        
        return bluetoothAdapter.startLeScan(scanCallback) ? 0 : -1;
    }
    
    @Override
    public final int stopScan() {
		int state = getBluetoothState();
		// Only state -8 from getBluetoothState stops the scan, and it is returned as is; every
		// other state returns 0 without calling stopLeScan.
		if (state != -8) {
			state = 0;
		} else {
			bluetoothAdapter.stopLeScan(scanCallback);
		}
		return state;
    }
}
