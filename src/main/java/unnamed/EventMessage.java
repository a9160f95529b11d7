/*
 * Turns a message type and module ID pair into an application event and holds that event's
 * payload. The constructor looks up the event with EventType.find, which throws when no pair
 * matches. setPayload checks the payload against the class the event declares, which
 * GlassesCommunicationListener relies on when it casts it.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;

/**
 *  애플리케이션의 비즈니스 로직 안에서의 한 단위 기능이 종결된 데이터
 */
public class EventMessage {

    private static final String TAG= EventMessage.class.getSimpleName();

    /**
     * Each constant pairs one message type with one module ID, so one module ID can give separate
     * events: FRAMES_DATA_TRANSMISSION_END gives SAVE_SLOT_FINISHED for a REPLY and
     * LOAD_SLOT_FINISHED for a REQUEST.
     */
    public enum EventType {
        DEVICE_POWER_OFF_STARTED(MessageType.REPLY, ModuleId.POWER_OFF, null),
        DEVICE_POWER_OFF_NOTIFIED(MessageType.NOTIFY, ModuleId.POWER_OFF, null),

        BATTERY_LEVEL_RECEIVED(MessageType.REPLY, ModuleId.BATTERY_LEVEL, Byte.class),

        REALTIME_DISPLAY_FINISHED(MessageType.REPLY, ModuleId.FRAME_DATA_TRANSMISSION_END, null),

        DEVICE_IDENTIFIER_FINISHED(MessageType.REPLY, ModuleId.SET_DEVICE_IDENTIFIER, null),
        DEVICE_IDENTIFIER_RECEIVED(MessageType.REPLY, ModuleId.GET_DEVICE_IDENTIFIER, byte[].class),

        FIRMWARE_VERSION_RECEIVED(MessageType.REPLY, ModuleId.FIRMWARE_VERSION, ThreeByteData.class),

        SAVE_SLOT_STARTED(MessageType.REPLY, ModuleId.FRAMES_DATA_TRANSMISSION_START, null),
        SAVE_SLOT_FINISHED(MessageType.REPLY, ModuleId.FRAMES_DATA_TRANSMISSION_END, null),
        SAVE_SLOT_DATA_TRANSMISSION(MessageType.REPLY, ModuleId.FRAMES_DATA_TRANSMISSION, null),
        LOAD_SLOT_REQUESTED(MessageType.REPLY, ModuleId.FRAMES_DATA_RECEIVING_FROM_SLOT_START,  Short.class),
        LOAD_SLOT_DATA_STARTED(MessageType.REQUEST, ModuleId.FRAMES_DATA_TRANSMISSION_START, null),
        LOAD_SLOT_DATA_TRANSMISSION(MessageType.REQUEST, ModuleId.FRAMES_DATA_TRANSMISSION, null),
        LOAD_SLOT_FINISHED(MessageType.REQUEST, ModuleId.FRAMES_DATA_TRANSMISSION_END, ArrayList.class),
        PLAY_SLOT_STARTED(MessageType.REPLY, ModuleId.PLAY_FRAMESDATA_ON_SLOT, null),
        DELETE_SLOT_FINISHED(MessageType.REPLY, ModuleId.DELETE_SLOT_DATA, null),
        FREE_SLOT_SPACE_RECEIVED(MessageType.REPLY, ModuleId.FREE_SLOT_SPACE, Short.class);

        private MessageType messageType;
        private ModuleId moduleId;
        /**
         * Null means the event has no payload, and setPayload then stores nothing.
         */
        Class<?> payloadType;

        private EventType(MessageType messageType, ModuleId moduleId, Class<?> payloadType){
            this.messageType = messageType;
            this.moduleId = moduleId;
            this.payloadType=payloadType;
        }

        /**
         * Scans every constant; any unlisted pair, such as a NOTIFY for BATTERY_LEVEL, throws a
         * checked Exception.
         */
        public static EventType find (MessageType messageType, ModuleId moduleId) throws Exception {
            for (EventType et : EventType.values()) {
                if (et.messageType == messageType && et.moduleId == moduleId) {
                    return et;
                }
            }
            throw new Exception("Invalid event Type !! msgTypeId= "+messageType+" , moduleId= "+moduleId);
        }
    }

    public EventType type;
    public Object payload;

    public EventMessage(){

    }

    public EventMessage(MessageType messageType, ModuleId id) throws Exception {
        this.type = EventType.find(messageType, id);
    }

    /**
     * Needs type to be set, as the two-argument constructor does.
     */
    public final void setPayload(Object payload) {
        if(type.payloadType != null){
            try{
                // Class.cast accepts null, so a null payload passes and is stored; a payload of
                // the wrong class is logged, clears the payload and is rethrown.
                type.payloadType.cast(payload);
            } catch (ClassCastException e){
                Log.e(TAG, e.getMessage());
                this.payload = null;
                throw e;
            }
            this.payload = payload;
        }
    }
}
