package unnamed;

/**
 * The address of a device being connected, with a description of the attempt.
 */
public final class DeviceAddress {

    private final String macAddress;
    private final String description;

    public DeviceAddress(String macAddress, String description) {
        this.macAddress = macAddress;
        this.description = description;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getDescription() {
        return description;
    }
}
