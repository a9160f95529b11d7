/*
 * Marks the end of a frame-data transmission with a message that carries no payload.
 */
package unnamed;

public class FrameDataTransmissionEndMessage extends EmptyModuleData {

    public FrameDataTransmissionEndMessage() {
        super(ModuleId.FRAME_DATA_TRANSMISSION_END);
    }

}
