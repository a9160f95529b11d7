/*
 * A module for the POWER_OFF ID, built through EmptyModuleData with no arguments.
 */
package unnamed;

public class PowerOffModule extends EmptyModuleData {

    public PowerOffModule() {
        super(ModuleId.POWER_OFF);
    }

}
