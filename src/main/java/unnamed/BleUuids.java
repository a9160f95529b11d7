package unnamed;

import java.util.UUID;

/**
 * The glasses' UART-style service and the legacy DFU service.
 */
public final class BleUuids {

    public static final UUID rxServiceUuid = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    /** The phone writes here. */
    public static final UUID rxCharacteristicUuid = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    /** The glasses notify here. */
    public static final UUID txCharacteristicUuid = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID clientConfigurationDescriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final UUID dfuServiceUuid = UUID.fromString("00001530-1212-efde-1523-785feabcd123");
}
