/*
 * Marks the end of a multi-frame transmission with a message that carries no payload.
 */
package unnamed;

public class FramesDataTransmissionEndMessage extends EmptyModuleData {

    public FramesDataTransmissionEndMessage() {
        super(ModuleId.FRAMES_DATA_TRANSMISSION_END);
    }

}
