package unnamed;

/**
 * Settings for ChemionSdk.initialize; none are read yet.
 */
public final class ChemionSdkConfig {
}
