package unnamed;

/**
 * Names and identifies a device that is being connected.
 */
public class DeviceDescriptor {

    final String name;
    final String address;

    public DeviceDescriptor(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getDeviceIdentifier() {
        return address;
    }
}
