/*
 * A module for the HEARTBEAT ID, built through EmptyModuleData with no arguments.
 */
package unnamed;

public class HeartbeatModule extends EmptyModuleData {

    public HeartbeatModule() {
        super(ModuleId.HEARTBEAT);
    }

}
