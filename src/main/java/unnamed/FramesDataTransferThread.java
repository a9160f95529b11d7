/*
 * Sends a list of frames to the device, one frame per message. The first frame goes out at once,
 * each later one only after another thread sets nextRequested, and the end message follows the
 * last frame. frames and device must be set before the thread starts.
 */
package unnamed;

import com.obbenex.smartledglasses.message.module.data.FrameData;

import java.util.ArrayList;
import java.util.List;

public class FramesDataTransferThread extends Thread {

    private static final String TAG = FramesDataTransferThread.class.getSimpleName();
    private boolean firstLoop= true;

    private boolean sendPending= false;

    private int frameIndex=0;

    List<FrameData> frames= null;
    volatile boolean stopped= false;
    volatile boolean nextRequested= false;


    DeviceProtocolHandler device= null;


    @Override
    public void run() {

        // Between frames the loop spins without sleeping until nextRequested turns true or stopped
        // is set.
        while( !stopped ) {
            if( firstLoop ) {                 // 첫 루프에서는 요청 없이 바로 전송한다.
                firstLoop= false;
                sendPending= true;
            }
            // 그 다음부터는 다음 프레임이 요청되었을 때만 전송한다.
            else if (nextRequested) {
                sendPending= true;
            }
            
            if( sendPending ) {
                if( frameIndex < frames.size() ) {
                    FrameData frame;
                    try {
                        frame= frames.get(frameIndex);
                    } catch (IndexOutOfBoundsException e) {
                        Logger.verbose(TAG, "", e);
                        stopped = true;
                        continue;
                    }

                    List<FrameData> subFrameList = new ArrayList<FrameData>();
                    subFrameList.add(frame);
                    // Cleared before the send, so a request that arrives during this send is kept
                    // for the next frame.
                    nextRequested= false;
                    device.sendModuleMessage(MessageType.REQUEST, new FramesDataTransmissionMessage(subFrameList));

                    ++frameIndex;
                } else {
                    // With an empty list, the first loop comes straight here and sends only the
                    // end message.
                    stopped= true;
                    device.sendModuleMessage(MessageType.REQUEST, new FramesDataTransmissionEndMessage());
                }

                sendPending= false;
            }
        }

        Logger.debug(TAG, "FramesDataTransferThread is going down");
    }
}
