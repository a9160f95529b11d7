/*
 * A module for the PLAY_FRAMESDATA_ON_SLOT ID, built through EmptyModuleData with no arguments.
 */
package unnamed;

public class PlayFramesDataOnSlotModule extends EmptyModuleData {

    public PlayFramesDataOnSlotModule() {
        super(ModuleId.PLAY_FRAMESDATA_ON_SLOT);
    }

}
