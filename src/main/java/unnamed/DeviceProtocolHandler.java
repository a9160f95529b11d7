/*
 * Each received packet goes through processMessage, which hands every module of a request, reply
 * or notify packet to handleEvent. It turns device error packets into UI error notifications
 * through CommunicationManagerJNI. An incoming slot load needs an order: the
 * FRAMES_DATA_RECEIVING_FROM_SLOT_START reply sets expectedFrameCount, then the device's START,
 * TRANSMISSION and END requests build and check pendingFrames. An outgoing upload begins in
 * sendFrames, which creates transferThread; the START reply starts it, each TRANSMISSION reply
 * sets nextRequested, and the END reply or a START error clears it. Replies also complete a
 * pending identifier change and fill lastEvent payloads.
 */
package unnamed;

import com.obbenex.smartledglasses.CommunicationManagerJNI;
import com.obbenex.smartledglasses.message.module.data.FrameData;
import com.obbenex.timer.TimerManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Dispatches incoming packets for one device. Tracks frame transfers in both directions: incoming
 * frames in pendingFrames and outgoing frames in transferThread.
 */
public class DeviceProtocolHandler extends BaseDevice {

	private static final String logTag = DeviceProtocolHandler.class.getSimpleName();
	
	/**
	 * Created by the device's START request, with the announced length as capacity; TRANSMISSION
	 * and END requests need it to exist.
	 */
	private ArrayList<FrameData> pendingFrames = null;
	/**
	 * Set only from a FRAMES_DATA_RECEIVING_FROM_SLOT_START reply in the range 1 to 200; a
	 * rejected count keeps the previous value.
	 */
	private short expectedFrameCount = 0;
	
	/**
	 * Holds the identifier sent with SET_DEVICE_IDENTIFIER until the device replies.
	 */
	private String pendingDeviceId = null;

	EventMessage lastEvent = new EventMessage();

	/**
	 * Non-null from sendFrames until the END reply or a START error; while it is set, sendFrames
	 * refuses with -13.
	 */
	private FramesDataTransferThread transferThread = null;

	public DeviceProtocolHandler(DeviceDescriptor descriptor) {
		super(descriptor);
		if ( descriptor instanceof BleDeviceDescriptor ) {
			deviceId = ((BleDeviceDescriptor)descriptor).getBleDeviceIdentifier();
		} else {
			deviceId = descriptor.getDeviceIdentifier();
		}
	}
	
	/**
	 * Dispatches a received packet to the matching handler.
	 * @param sourceData received packet
	 * @return always true
	 */
	@Override
	protected final boolean processMessage(DataChannel sourceData) {
        // sourceData must be a Packet, and an ERROR packet must also be an ErrorMessage, or these
        // casts throw ClassCastException.
        final Packet msg = ((Packet)sourceData);
		final MessageType messageType = msg.messageType;
		switch(messageType) {
			case REQUEST:
			case REPLY:
			case NOTIFY:
					for (ModuleData module : msg.modules) {
						handleEvent (messageType, module);
					}
			break;

			case ERROR:
					final ErrorMessage emsg = ((ErrorMessage)msg);
					Logger.warn(logTag, "Error message received from Chemion - errorOccurredModuleId= "+
                            emsg.moduleId + ", errorCode= "+emsg.errorCode);
					final int sourceCode = ErrorCodes.translate(ErrorCodes.Source.DEVICE);
					final int errorCode = ErrorCodes.translate (ErrorCodes.Category.PROTOCOL,
							sourceCode, emsg.errorCode);
					Logger.error(logTag, "Handle Error, ModuleId= "+emsg.moduleId+", ErrorCode= "+errorCode);

					// The cases fall through: a START error reports transfer finished, slot
					// deleted and frames delivered; DELETE_SLOT_DATA reports the last two;
					// FRAMES_DATA_RECEIVING_FROM_SLOT_START reports only the delivery, with null
					// frames.
					switch(emsg.moduleId) {

						case FRAMES_DATA_TRANSMISSION_START:
							// Assumes an outgoing transfer started by sendFrames is pending.
							// Clearing transferThread allows a new sendFrames call.
							transferThread.stopped = true;
							transferThread = null;
							CommunicationManagerJNI.notifyFramesDataTransmissionFinishedToUI(errorCode);
							// go down..
						case DELETE_SLOT_DATA:
							CommunicationManagerJNI.notifySlotDataDeleted(errorCode);
							// go down..
						case FRAMES_DATA_RECEIVING_FROM_SLOT_START:
							CommunicationManagerJNI.deliverFramesDataToUI(errorCode, null);
							// nothing to do else
						break;
	
						default:
							Logger.error(logTag, "Unhandled error code!");
					}

					break;
	
			default:
			Logger.error(logTag, "processMessage unkown msg type received= "+messageType);
			break;
		}
        
        return true;
	}

	/**
	 * Synchronized so that transfer state and lastEvent are updated by one event at a time.
	 */
	private synchronized void handleEvent (MessageType messageType, ModuleData moduleData) {
		EventMessage msg = null;

		switch(messageType) {
			case REQUEST:

				Logger.info(logTag, "Handle Request event, ModuleId= " + moduleData.moduleId);
				try {
					// If the event cannot be built, the module is skipped and lastEvent stays
					// unchanged.
					msg = new EventMessage(MessageType.REQUEST, moduleData.moduleId);
				} catch (Exception ex) {
					Logger.error(logTag, ex.getMessage());
					return;
				}

				switch (moduleData.moduleId) {
					case FRAMES_DATA_TRANSMISSION_START:
						final FramesDataTransmissionStartMessage framesDataTransmissionModule =
								(FramesDataTransmissionStartMessage)moduleData;
						ByteShortPair startInfo = framesDataTransmissionModule.getStartInfo();
						// Replaces any earlier list, so frames from an unfinished transfer are
						// dropped.
						pendingFrames = new ArrayList<> (startInfo.length);
						// Every incoming step is acknowledged with a reply packet for the same
						// module.
						send(new ReplyPacket(new FramesDataTransmissionStartMessage()));
						break;

					case FRAMES_DATA_TRANSMISSION:
						final FramesDataTransmissionMessage framesDataModule =
								(FramesDataTransmissionMessage)moduleData;
						final List<FrameData> frames = framesDataModule.getFrames();
						pendingFrames.addAll(frames);
						send(new ReplyPacket(new FramesDataTransmissionMessage()));
						break;

					case FRAMES_DATA_TRANSMISSION_END:
						final int frameCount = pendingFrames.size();
						// Example: expecting 5 frames, receiving 3 sends error 302 and receiving 7
						// sends 301; a match attaches the frames to the event that becomes
						// lastEvent and replies END.
						if (expectedFrameCount == frameCount) {
							msg.setPayload(pendingFrames);
							send(new ReplyPacket(new FramesDataTransmissionEndMessage()));

						} else {
							Logger.error(logTag, "expected receiving framesData size= "+ expectedFrameCount +
                                    " vs actually received framesData size= "+frameCount);
							int errorCode = expectedFrameCount > frameCount ? 302 : 301;
							ErrorMessage errMsg = new ErrorMessage(
									ModuleId.FRAMES_DATA_TRANSMISSION_END, (byte) ErrorCodes.encode(errorCode));
							send(errMsg);

							// The UI gets the same error code and no frames.
							CommunicationManagerJNI.deliverFramesDataToUI(errorCode, null);
						}
						break;

					default:
						Logger.warn (logTag, "code is not designed to reach here ! - " + MessageType.REQUEST + " : " + moduleData.moduleId);
						break;
				}

				// lastEvent is replaced even for modules that are not handled.
				lastEvent = msg;

				break;
			case REPLY:

				Logger.info(logTag, "Handle Reply event, ModuleId= " + moduleData.moduleId);
				try {
					msg = new EventMessage(MessageType.REPLY, moduleData.moduleId);
				} catch (Exception ex) {
					Logger.error(logTag, ex.getMessage());
					return;
				}

				// Modules without a case here still replace lastEvent with an event that has no
				// payload.
				switch (moduleData.moduleId) {
					case POWER_OFF:
						CommunicationManagerJNI.notifyPowerOffRequestOperated();
						break;

					case GET_DEVICE_IDENTIFIER:
						final byte[] bytes = (byte[]) moduleData.getPayload();
						msg.setPayload(bytes);
						break;
					case SET_DEVICE_IDENTIFIER:
						if (pendingDeviceId != null) {
							// The new identifier takes effect only after the device confirms it; a
							// reply with nothing pending leaves deviceId as is.
							this.deviceId = pendingDeviceId;
							pendingDeviceId = null;
						}
						break;
					case BATTERY_LEVEL:
                        // The payload must be a non-null Byte; it is unboxed into the event.
                        Byte byteData = (Byte) moduleData.getPayload();
						msg.setPayload(byteData.byteValue());
						break;
					case FIRMWARE_VERSION:
                        ThreeByteData threeByteData = (ThreeByteData) moduleData.getPayload();
						msg.setPayload(threeByteData);
						break;
					case FREE_SLOT_SPACE:
						Short shortData = (Short) moduleData.getPayload();
						if (shortData != null) {
							msg.setPayload(shortData.shortValue());
						}
						break;

					case FRAMES_DATA_TRANSMISSION_START:
						TimerManager.resetTimer(TimerManager.TIMEOUT_KEY_SAVE_LED_ANIMATION);
						// The thread gets its device before start; this reply is expected only
						// after sendFrames has created the thread.
						transferThread.device = this;
						transferThread.start();
						break;
					case FRAMES_DATA_TRANSMISSION:
						TimerManager.resetTimer(TimerManager.TIMEOUT_KEY_SAVE_LED_ANIMATION);
						// Each acknowledged chunk sets nextRequested on the running transfer
						// thread.
						transferThread.nextRequested = true;
						break;
					case FRAMES_DATA_TRANSMISSION_END:
						transferThread.stopped = true;
						// Clearing it lets sendFrames accept a new upload; the UI is notified with
						// code 0.
						transferThread = null;
						CommunicationManagerJNI.notifyFramesDataTransmissionFinishedToUI(0);
						break;

					case FRAMES_DATA_RECEIVING_FROM_SLOT_START:
						Short frameCount = (Short) moduleData.getPayload();
						// Accepts 1 to 200: 150 is stored, while 0, -1 or 250 send error 304 and a
						// missing count sends 303.
						if (frameCount == null) {
							Logger.error(logTag, "loadSlot - frames count not found");
							ErrorMessage errMsg = new ErrorMessage(ModuleId.FRAMES_DATA_RECEIVING_FROM_SLOT_START,
									(byte) ErrorCodes.encode(303));
							send(errMsg);
						} else if (frameCount.shortValue() != 0 && frameCount.shortValue() <= 200) {
							this.expectedFrameCount = frameCount.shortValue();
						} else {
							Logger.error(logTag, "loadSlot - no frames count returned");
							ErrorMessage errMsg = new ErrorMessage(ModuleId.FRAMES_DATA_RECEIVING_FROM_SLOT_START,
									(byte) ErrorCodes.encode(304));
							send(errMsg);
						}
						break;

					case FRAME_DATA_TRANSMISSION_END:
						CommunicationManagerJNI.notifyFrameDataTransmissionFinishedToUI(0);
						break;

					case PLAY_FRAMESDATA_ON_SLOT:

						CommunicationManagerJNI.notifyBeganToPlaySlot();
					break;

					case DELETE_SLOT_DATA:
						CommunicationManagerJNI.notifySlotDataDeleted(0);
					break;
				}


				lastEvent = msg;

				break;

			case NOTIFY:
				try {
					msg = new EventMessage(MessageType.NOTIFY, moduleData.moduleId);
				} catch (Exception ex) {
					Logger.error(logTag, ex.getMessage());
					return;
				}

				// POWER_OFF is the only notification acted on; others are only logged.
				switch (moduleData.moduleId) {
					case POWER_OFF:
						Logger.info(logTag, "device is going to turn off !");
						CommunicationManagerJNI.notifyPowerOff();
						break;

					default:
						Logger.warn (logTag, "code is not designed to reach here ! - " + MessageType.NOTIFY + " : " + moduleData.moduleId);
						break;
				}

				lastEvent = msg;

				break;

			// Other message types leave lastEvent unchanged.
			default:
				break;
		}

	}
	
	private int sendMessage(MessageType type, List<ModuleData> modules) {
		final Packet pkt  = new Packet(type, modules);
		// Returns 0 whatever send does.
		super.send(pkt);
		return 0;
	}
	
	public final int sendModuleMessage(MessageType type, ModuleData module) {
		final List<ModuleData> modules = new ArrayList<ModuleData>();
		modules.add(module);
		if (module.moduleId == ModuleId.SET_DEVICE_IDENTIFIER) {
			byte[] stringBytes = (byte[]) module.getPayload();
			// Decoded as UTF-8 now and applied to deviceId when the SET_DEVICE_IDENTIFIER reply
			// arrives.
			pendingDeviceId = new String(stringBytes, StandardCharsets.UTF_8);
		}
		return sendMessage(type, modules);
	}

	public final int sendFrames(byte dstSlot, List<FrameData> frames) {

		if (transferThread != null) {
			return -13;
		}
		// The thread is created but not started; the START reply starts it. The frame count is
		// cast to short, so lists must stay within that range.
		transferThread = new FramesDataTransferThread();
		transferThread.frames = frames;
		final FramesDataTransmissionStartMessage msg = new FramesDataTransmissionStartMessage(dstSlot, (short) frames.size());
		return sendModuleMessage(MessageType.REQUEST, msg);
	}

	public final int requestBatteryLevel() {
		return sendModuleMessage(MessageType.REQUEST, new BatteryLevelModule());
	}

	public final int requestFirmwareVersion() {
		return sendModuleMessage(MessageType.REQUEST, new FirmwareVersionMessage());
	}

	public final int streamFrame(FrameData frameData) {
		// Uses the STREAM message type rather than REQUEST.
		return sendModuleMessage(MessageType.STREAM, new FrameDataTransmissionMessage(frameData));
	}

	public final int endFrameDataTransmission() {
		return sendModuleMessage(MessageType.REQUEST, new FrameDataTransmissionEndMessage());
	}

	public final int deleteSlotData(byte slot) {
		// Sends a RequestPacket directly instead of going through sendModuleMessage, and always
		// returns 0.
		this.send(new RequestPacket(new DeleteSlotDataModule(slot)));
		return 0;
	}
}
