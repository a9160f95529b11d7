/*
 * Maps module IDs to the ModuleData classes that Packet creates by reflection when it reads a
 * module from a received body.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * 각 모듈 ID와 모듈 클래스간 1:1 매핑을 관리한다.
 */
public final class ModuleRegistry {

    /**
     * Filled once by the static block and only read afterward; each class listed needs a public
     * no-argument constructor, because Packet.readModule calls newInstance.
     */
    private static Map<ModuleId, Class<? extends ModuleData>> registry= new HashMap<ModuleId, Class<? extends ModuleData>>();       // 뜻 그대로 클래스를 보관한다.

    static {        // 정적 멤버를 초기화한다.
        // RESERVED, STATUS, START_DFU and UNKNOWN_MODULE_ID have no entry, so looking any of them
        // up gives a null class.
        registry.put(ModuleId.BATTERY_LEVEL, BatteryLevelModule.class);
        registry.put(ModuleId.POWER_OFF, PowerOffModule.class);
        registry.put(ModuleId.FRAME_DATA_TRANSMISSION_END, FrameDataTransmissionEndMessage.class);
        registry.put(ModuleId.FRAME_DATA_TRANSMISSION, FrameDataTransmissionMessage.class);
        registry.put(ModuleId.GET_DEVICE_IDENTIFIER, DeviceIdentifierRequestModule.class);
        registry.put(ModuleId.FIRMWARE_VERSION, FirmwareVersionMessage.class);
        registry.put(ModuleId.HEARTBEAT, HeartbeatModule.class);
        registry.put(ModuleId.SET_DEVICE_IDENTIFIER, SetDeviceIdentifierModule.class);
        registry.put(ModuleId.FRAMES_DATA_TRANSMISSION_START, FramesDataTransmissionStartMessage.class);
        registry.put(ModuleId.FRAMES_DATA_TRANSMISSION_END, FramesDataTransmissionEndMessage.class);
        registry.put(ModuleId.FRAMES_DATA_TRANSMISSION, FramesDataTransmissionMessage.class);
        registry.put(ModuleId.FRAMES_DATA_RECEIVING_FROM_SLOT_START, FramesDataReceivingFromSlotStartMessage.class);
        registry.put(ModuleId.PLAY_FRAMESDATA_ON_SLOT, PlayFramesDataOnSlotModule.class);
        registry.put(ModuleId.DELETE_SLOT_DATA, DeleteSlotDataModule.class);
        registry.put(ModuleId.FREE_SLOT_SPACE, FreeSlotSpaceMessage.class);
    }

    /**
     * ModuleId에 해당하는 실제 모듈 클래스를 리턴한다.
     * @param id 모듈 ID
     * @return 찾지 못하면 null을 리턴한다.
     */
    public static Class<? extends ModuleData> getModuleClass(ModuleId id) {
        // Returns null for an ID with no entry; Packet.readModule then fails on newInstance, logs
        // the exception and leaves the module out.
        return registry.get(id);
    }

}
