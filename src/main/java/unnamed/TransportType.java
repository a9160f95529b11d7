/*
 * The transports a finder can use; DeviceFinder.create handles the single value.
 */
package unnamed;

public enum TransportType {
    BLUETOOTH_LOW_ENERGY
}
