/*
 * Passes device connection callbacks on to the native UI layer through CommunicationManagerJNI.
 * The ready and disconnect callbacks cast the device to DeviceProtocolHandler and keep
 * CommunicationManager.connectedDevices in step. They also pass on the handler's name and MAC
 * address. onDeviceMessageProcessed reads the handler's lastEvent and hands its payload, cast to
 * the class that event declares, to the matching UI call.
 */
package unnamed;

import com.obbenex.communicator.CommunicationListener;
import com.obbenex.smartledglasses.CommunicationManager;
import com.obbenex.smartledglasses.CommunicationManagerJNI;
import com.obbenex.smartledglasses.message.module.data.FrameData;

import java.util.List;

public class GlassesCommunicationListener extends CommunicationListener{
    private static final String TAG= GlassesCommunicationListener.class.getSimpleName();
    @Override
    public void onStartConnecting(DeviceAddress connectionAttempt) {
        Logger.debug(TAG, "onStartConnecting() called");
    }

    @Override
    public void onFailedToConnect(DeviceAddress connectionAttempt, Exception e) {

        Logger.debug(TAG, "onFailedToConnect() called");
        Logger.error(TAG,"description: " + connectionAttempt.getDescription());

        // The exception may be null, so it is logged only when present; the failure itself is
        // reported by MAC address either way.
        if( e != null ) {
            Logger.debug( TAG, "", e );
        }
        CommunicationManagerJNI.notifyDeviceIsFailedToConnect(connectionAttempt.getMacAddress());

    }

    @Override
    public void onDeviceReady( BaseDevice device, boolean cached) {


        // Assumes every device given to this listener is a DeviceProtocolHandler; any other type
        // throws ClassCastException before it is recorded or reported.
        DeviceProtocolHandler protocolHandler= (DeviceProtocolHandler)device;
        Logger.debug(TAG,"onDeviceReady() called - " + protocolHandler.connection.type);
        CommunicationManager.connectedDevices.add(protocolHandler);
        Logger.debug(TAG,"name= "+protocolHandler.deviceName+", macAddress= "+protocolHandler.connection.getMacAddress());
        CommunicationManagerJNI.notifyDeviceIsConnected(protocolHandler.deviceName,protocolHandler.connection.getMacAddress());

    }

    @Override
    public void onDeviceUpdated( BaseDevice device) {
        Logger.debug(TAG,"onDeviceUpdated() called");

    }

    @Override
    public void onDeviceDisconnected( BaseDevice device) {

        DeviceProtocolHandler protocolHandler= (DeviceProtocolHandler)device;
        Logger.debug(TAG,"onDeviceDisconnected() called - " + protocolHandler.connection.type);
        // Removal goes by equals on the handler, matching the object that onDeviceReady added.
        CommunicationManager.connectedDevices.remove(protocolHandler);
        CommunicationManagerJNI.notifyDeviceIsDisconnected(protocolHandler.deviceName,protocolHandler.connection.getMacAddress());

    }



    //If you want to get the response from the event which a user sent to device, you can get the response from the following callback method.
    @Override
    public void onDeviceMessageProcessed( BaseDevice device, DataChannel channel) {

        // Dispatches on the type of the last request recorded on the handler, so lastEvent must
        // be set before this callback. Each case's payload cast must match the payloadType that
        // EventType declares for that constant. Types not listed are ignored.
        EventMessage.EventType eventType = ( (DeviceProtocolHandler)device ).lastEvent.type;

        switch( eventType ) {
            case SAVE_SLOT_FINISHED:
                Logger.info(TAG,"Save slot finished");
                // A fixed 0 goes to the UI here, as it does for the load and delete cases.
                CommunicationManagerJNI.notifyFramesDataTransmissionFinishedToUI(0);
                break;

            case BATTERY_LEVEL_RECEIVED:
                // BATTERY_LEVEL_RECEIVED declares a Byte, which the (byte) cast unboxes.
                Logger.info(TAG,"Received battery level: " + (byte)( (DeviceProtocolHandler)device ).lastEvent.payload);
                CommunicationManagerJNI.deliverBatteryLevelToUI((byte)( (DeviceProtocolHandler)device ).lastEvent.payload);
                break;

            case LOAD_SLOT_FINISHED:
                // A count mismatch leaves no frames; DeviceProtocolHandler has reported its error.
                if (( (DeviceProtocolHandler)device ).lastEvent.payload == null) break;
                Logger.info(TAG,"Load slot finished, Deliver received frames data to UI");
                // The List payload is copied into a FrameData array; toArray throws
                // ArrayStoreException if any element is not a FrameData.
                CommunicationManagerJNI.deliverFramesDataToUI(0, ((List<?>) ( (DeviceProtocolHandler)device ).lastEvent.payload).toArray(new FrameData[0]));
                break;

            case PLAY_SLOT_STARTED:
                Logger.info(TAG,"Play slot requset replied");
                CommunicationManagerJNI.notifyBeganToPlaySlot();
                break;

            case DEVICE_POWER_OFF_STARTED:
                Logger.info(TAG,"Power off request finished");
                CommunicationManagerJNI.notifyPowerOffRequestOperated();
                break;

            case DEVICE_POWER_OFF_NOTIFIED:
                Logger.info(TAG,"Power off msg notified");
                // Unlike DEVICE_POWER_OFF_STARTED, which comes from a REPLY, this case comes from
                // a NOTIFY message.
                CommunicationManagerJNI.notifyPowerOff();
                break;

            case FREE_SLOT_SPACE_RECEIVED:
                Logger.info(TAG,"Free Slot SpaceReceived, value= "+  ((DeviceProtocolHandler)device).lastEvent.payload);
                // Cast to Short, the class that FREE_SLOT_SPACE_RECEIVED declares.
                CommunicationManagerJNI.deliverFreeSlotSpace((Short) ((DeviceProtocolHandler)device).lastEvent.payload);
                break;

            case DELETE_SLOT_FINISHED:
                Logger.info(TAG,"Delete slot finished");
                CommunicationManagerJNI.notifySlotDataDeleted(0);
                break;

            case DEVICE_IDENTIFIER_RECEIVED:
                // The identifier arrives as byte[] and is turned to hex only for the log.
                Logger.info(TAG, "Received device id: " + HexUtils.toDebugString((byte[])((DeviceProtocolHandler)device).lastEvent.payload));
                CommunicationManagerJNI.deliverDeviceIdentifierToUI((byte[])((DeviceProtocolHandler)device).lastEvent.payload);
                break;

            case FIRMWARE_VERSION_RECEIVED:
                // The three ThreeByteData fields are taken as major, minor and patch; for 1, 2 and
                // 3 the UI also gets the string "1.2.3".
                byte major= ((ThreeByteData) ((DeviceProtocolHandler)device).lastEvent.payload).first;
                byte minor= ((ThreeByteData) ((DeviceProtocolHandler)device).lastEvent.payload).second;
                byte patch= ((ThreeByteData) ((DeviceProtocolHandler)device).lastEvent.payload).third;
                Logger.info(TAG, "Received firmware version: "+major+" "+minor+" "+patch);
                CommunicationManagerJNI.deliverFirmwareInfoToUI(major, minor, patch, String.format("%d.%d.%d", major, minor, patch));
                break;

            // Every other event type, such as SAVE_SLOT_STARTED or DEVICE_IDENTIFIER_FINISHED,
            // gets no UI call.
            default:
                break;
        }
    }
}
