/*
 * Connection handler for DeviceProtocolHandler devices that marks each one ready on connect and,
 * when registerOnConnect is set, registers it with ConnectionRegistry.
 */
package unnamed;

import android.util.Log;

public class DeviceConnectionHandler extends BaseConnectionHandler {
	
	private static final String logTag = DeviceConnectionHandler.class.getSimpleName();

	@Override
	protected final void onConnected(BaseDevice dev) {
		DeviceProtocolHandler device = (DeviceProtocolHandler) dev;

		Logger.debug(logTag, "onConnected()");
		
		// A repeat call while ready is still set only logs, so registration is not repeated.
		if ( device.ready ) {
			Log.e(BaseConnectionHandler.logTag, "Device is already ready!");
			return;
		}
		device.ready = true;
		
		if ( registerOnConnect ) {
			ConnectionRegistry.getInstance().register( device );
			registered = true;
		}
		
		
	}

    public DeviceConnectionHandler(MessageSerializer encoder, MessageDecoder decoder) {
		super(DeviceProtocolHandler.class, encoder, decoder);
	}
	
}
