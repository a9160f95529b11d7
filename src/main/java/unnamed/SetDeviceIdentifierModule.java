package unnamed;

/**
 * The new identifier bytes for the device, carried by a REQUEST for SET_DEVICE_IDENTIFIER.
 */
public class SetDeviceIdentifierModule extends DeviceIdentifierRequestModule {

    public SetDeviceIdentifierModule() {
        this(null);
    }

    public SetDeviceIdentifierModule(byte[] identifier) {
        super(ModuleId.SET_DEVICE_IDENTIFIER, identifier, MessageType.REQUEST);
    }
}
