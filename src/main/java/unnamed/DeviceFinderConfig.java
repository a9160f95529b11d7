/*
 * Carries what DeviceFinder.create needs: the transport chooses the finder class, and the listener
 * and context go to its constructor.
 */
package unnamed;

import android.content.Context;

public final class DeviceFinderConfig {

    final TransportType transportType;
    final DeviceFinderListener listener;
    final Context context;

    public DeviceFinderConfig(TransportType transportType, DeviceFinderListener listener, Context context) {
        this.transportType = transportType;
        this.listener = listener;
        this.context = context;
    }
}
