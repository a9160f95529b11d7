/*
 * Static facade over Bluetooth Low Energy search and connections, reporting results to native code
 * through CommunicationManagerJNI. initialize must run first: it stores the context, builds the
 * DeviceFinder with a search listener and registers a GlassesCommunicationListener with
 * ConnectionRegistry. Per-device commands find a DeviceProtocolHandler in the shared
 * connectedDevices list by MAC address and forward to it, while frame streaming goes to every
 * entry. Methods return int codes: a fixed negative value when the finder or device is missing,
 * otherwise the callee's result.
 */
package com.obbenex.smartledglasses;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obbenex.communicator.CommunicationListener;
import com.obbenex.library.utils.NFContextHolder;
import com.obbenex.smartledglasses.data.DeviceInfo;
import com.obbenex.smartledglasses.data.DeviceInfo.DeviceType;
import com.obbenex.smartledglasses.message.module.data.FrameData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.AppContextHolder;
import unnamed.ConnectionRegistry;
import unnamed.DeviceConnectionHandler;
import unnamed.DeviceConnector;
import unnamed.DeviceFinder;
import unnamed.DeviceFinderConfig;
import unnamed.DeviceFinderListener;
import unnamed.DeviceProtocolHandler;
import unnamed.GlassesCommunicationListener;
import unnamed.HexUtils;
import unnamed.MessageDecoder;
import unnamed.MessageSerializer;
import unnamed.MessageType;
import unnamed.PacketClassResolver;
import unnamed.SetDeviceIdentifierModule;
import unnamed.TransportType;

public class CommunicationManager {
	
	private static final String TAG = CommunicationManager.class.getSimpleName();
	
	/**
	 * The same transport is used by the finder in deviceFinderInitialize and the connector in
	 * connectToDevice.
	 */
	private static final TransportType connectionType = TransportType.BLUETOOTH_LOW_ENERGY;
	
	/**
	 * Null until deviceFinderInitialize runs and after deviceFinderUninitialize; the Bluetooth
	 * state, search and bonded-device methods fall back to their default code or null while it is
	 * null.
	 */
	private static DeviceFinder deviceFinder = null;

	/**
	 * This class reads it and removes from it in disconnectToDevice but never adds to it, so
	 * connectToDevice alone does not make isDeviceConnected true.
	 */
	public static List<DeviceProtocolHandler> connectedDevices = new ArrayList<DeviceProtocolHandler>();
	
	
	/**
	 * Used whenever a null listener is given to initialize or deviceFinderInitialize.
	 */
	private static DeviceFinderListener defaultFinderListener = new DeviceFinderListener() {
		
		// Lives in the single static listener, so an address stays suppressed across searches
		// until onSearchFinished clears it.
		private Set<String> seenAddresses = new HashSet<String>();

		@Override
		public int onDeviceFound(BluetoothDevice device) {	
			// Returns -1 only for a null device; a duplicate address still returns 0 though
			// nothing is delivered.
			int result = -1;

			if(null != device){
				DeviceInfo di = new DeviceInfo(device.getName(), device.getAddress(), DeviceType.BLUETOOTH);
				
				// Report each address only once per search
				if(!seenAddresses.contains(di.macAddress)) {
					seenAddresses.add(di.macAddress);
					deliverSearchedDeviceInfo(di);
				}
				
				result = 0;
			}
			
			return  result;
		}

		@Override
		public int onSearchFinished() {
			seenAddresses.clear();
			notifyDeviceSearchingFinished();
			return 0;
		}
		
	};
	
	/**
	 * Null before the first initialize and after uninitialize.
	 */
	private static CommunicationListener<DeviceProtocolHandler> listener = null;
	
	
	
	
	/**
	 * The match is a case-sensitive String.equals, so the same address in another letter case, or
	 * a null address, is not found.
	 */
	public static boolean isDeviceConnected(String macAddress)
	{
		boolean bFoundDevice = false;

		if(findConnectedDevice(macAddress) != null)
			bFoundDevice = true;

		return bFoundDevice;
	}
	
	
	
	
	
	public static void initialize(Context c) {
		initialize(c, null);	// null selects the default DeviceFinderListener
	}
	
	/**
	 * Calling it again replaces both the finder and the registered listener instead of adding
	 * second ones.
	 */
	public static void initialize(Context c, DeviceFinderListener deviceFinderListener) {
		Log.i(TAG, "initialize()");

		AppContextHolder.context = c;
		
		deviceFinderInitialize(c, deviceFinderListener);

		// The same instance is kept in listener so uninitialize, or the next initialize, can
		// unregister it.
		ConnectionRegistry.unregister(listener);
		ConnectionRegistry.register(listener = new GlassesCommunicationListener());

		
	}
	
	
	public static void uninitialize() {
		Log.i(TAG, "uninitialize()");
		
		// From here until the next initialize, the finder-based calls return their no-finder
		// defaults.
		deviceFinderUninitialize();

		// Disconnect all devices; iterate over a copy because disconnecting removes from the list
		for(DeviceProtocolHandler device : new ArrayList<DeviceProtocolHandler>(connectedDevices)) {
			String deviceAddress = device.connection.getMacAddress();
			
			// The address is looked up again because disconnectToDevice closes and removes the
			// first handler matching it, which may already be gone.
			if(isDeviceConnected(deviceAddress))
				disconnectToDevice(deviceAddress);
		}
		
		
		ConnectionRegistry.unregister(listener);
		listener = null;
	}
	
	
	public static void deviceFinderInitialize(DeviceFinderListener deviceFinderListener) {
		deviceFinderInitialize(AppContextHolder.application.getApplicationContext(), deviceFinderListener);
	}
	
	public static void deviceFinderInitialize(Context context, DeviceFinderListener deviceFinderListener) {
		if(null == deviceFinderListener)
			deviceFinderListener = defaultFinderListener;
		
		deviceFinderUninitialize();	// releases a finder left from an earlier initialize
		deviceFinder = DeviceFinder.create(new DeviceFinderConfig(connectionType, deviceFinderListener, context));
	}
	
	public static void deviceFinderUninitialize() {
		if(deviceFinder != null) {
			deviceFinder.release();
			deviceFinder = null;
		}
	}

	public static void deliverSearchedDeviceInfo(DeviceInfo deviceInfo)
	{
		CommunicationManagerJNI.deliverSearchedDeviceInfoToUI(deviceInfo);
	}

	public static void notifyDeviceSearchingFinished(){
		CommunicationManagerJNI.devicesDisoveryFinished();		
	}


	/**
	 * Returns -3 without a finder, otherwise the finder's state code unchanged; other methods
	 * compare it with -7 and -8.
	 */
	public static int isBluetoothEnabled()
	{
		int retStatus = -3;
		
		if(deviceFinder != null)
		{
			retStatus = deviceFinder.getBluetoothState();
		}

		return retStatus;
	}

	
	public static void enableBluetooth(){
		Intent btEnableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		// The answer reaches the current activity's onActivityResult under request code 12; this
		// method returns at once.
		NFContextHolder.getCurrentActivity().startActivityForResult(btEnableIntent, 12);	// Asks the user to enable Bluetooth
	}


	/**
	 * Returns the state read before the request, so a caller still sees -7 after the dialog opens
	 * and must query again.
	 */
	public static int checkAndEnableBluetooth()
	{
		int retStatus = CommunicationManager.isBluetoothEnabled();
		
		// -7: Bluetooth is disabled
		if(-7 == retStatus)
			CommunicationManager.enableBluetooth();
		
		return retStatus;
	}

	/**
	 * Returns null, not an empty array, when there is no finder, adapter or bonded device; entries
	 * follow the set's iteration order.
	 */
	public static DeviceInfo[] getBondedDevices()
	{
		DeviceInfo[] pairedDevices = null;

		if(deviceFinder != null)
		{
			BluetoothAdapter adapter = deviceFinder.getAdapter();
			Set<BluetoothDevice> bondedDevicesSet = null;

			if (adapter != null){
				bondedDevicesSet = adapter.getBondedDevices();
			}


			// If there are paired devices
			if (bondedDevicesSet != null && bondedDevicesSet.size() > 0)
			{
				pairedDevices = new DeviceInfo[bondedDevicesSet.size()];
				int nNumber = 0;

				// Add previously paired devices to the array
				for(BluetoothDevice iter : bondedDevicesSet)
				{
					String bondedDeviceName = iter.getName();
					String bondedDeviceMacAddress = iter.getAddress();
					pairedDevices[nNumber] = new DeviceInfo(bondedDeviceName, bondedDeviceMacAddress, DeviceType.BLUETOOTH);
					
					nNumber += 1;
				}
			}
		}
		
		return pairedDevices;
	}
	
	/**
	 * Returns null when nothing is connected; each entry takes the handler's deviceName and
	 * connection address, typed BLUETOOTH.
	 */
	public static DeviceInfo[] getConnectedDeviceInfoList()
	{
		DeviceInfo[] connectedDeviceInfoArray = null;

		List<DeviceProtocolHandler> connectedDeviceList = connectedDevices;
		
		if(connectedDeviceList.size() == 0)
		{
			// No device is connected
		}
		else
		{
			connectedDeviceInfoArray = new DeviceInfo[connectedDeviceList.size()];
			
			int nNumber = 0;
			
			for(DeviceProtocolHandler iter : connectedDeviceList)
			{
				String connectedDeviceName = iter.deviceName;
				String connectedDeviceMacAddress = iter.connection.getMacAddress();
				connectedDeviceInfoArray[nNumber] = new DeviceInfo(connectedDeviceName, connectedDeviceMacAddress, DeviceType.BLUETOOTH);
				nNumber += 1;
			}
		}

		return connectedDeviceInfoArray;
	}

	/**
	 * Returns -21 without a finder, otherwise startSearch's result; found devices go to the
	 * finder's listener.
	 */
	public static int searchDevices()
	{
		int retStatus = -21;
		
		if(deviceFinder != null)
			retStatus = deviceFinder.startSearch();
		return retStatus;
	}


	public static int cancelSearchingDevices()
	{
		int retStatus = -4;
		
		if(deviceFinder != null)
			retStatus = deviceFinder.stopSearch();
		return retStatus;
	}


	/**
	 * Connects only at state -8; any other state is returned as it is, -30 when the address is
	 * already connected and -1 when starting throws. A result of 0 means the connector was
	 * started, not that the device is in connectedDevices.
	 */
	public static int connectToDevice(String macAddress)
	{
		int retStatus = isBluetoothEnabled();

		// -8: Bluetooth is enabled
		if(-8 == retStatus)
		{
			if(isDeviceConnected(macAddress))
			{
				retStatus = -30;
			}
			else
			{
				retStatus = 0;

				MessageSerializer serializer = new MessageSerializer();
				MessageDecoder decoder = new MessageDecoder(new PacketClassResolver());
				DeviceConnectionHandler connectionHandler = new DeviceConnectionHandler(serializer, decoder);

				try {
					DeviceConnector.connect(macAddress, connectionType, connectionHandler).start();
				} catch (Exception e) {
					Log.e(TAG, "", e);
					retStatus = -1;
				}

			}
		}


		return retStatus;
	}

	/**
	 * Returns -5 when no handler has this address, otherwise closes the first match, removes it
	 * and returns 0.
	 */
	public static int disconnectToDevice(String macAddress)
	{
		int retStatus = -5;

		if(!isDeviceConnected(macAddress))
		{
			retStatus = -5;
		}
		else
		{
			DeviceProtocolHandler device = findConnectedDevice(macAddress);

			ConnectionRegistry.close(device);
			connectedDevices.remove(device);
				
			retStatus = 0;
		}
		
		
		return retStatus;
	}



	/**
	 * Returns -6 when no handler has this address, otherwise requestBatteryLevel's result.
	 */
	public static int retrieveDeviceBatteryLevel(String macAddress)
	{
		int retStatus = -6;

		DeviceProtocolHandler device = findConnectedDevice(macAddress);
		
		if(device != null)
		{
			// Retrieves battery level
			retStatus = device.requestBatteryLevel();
		}

		return retStatus;

	}

	public static int retrieveDeviceFirmwareVersion(String macAddress)
	{
		int retStatus = -6;

		DeviceProtocolHandler device = findConnectedDevice(macAddress);
		if(device != null)
		{
			// Retrieves firmware version
			retStatus = device.requestFirmwareVersion();
		}

		return retStatus;
	}



	/**
	 * Returns -6 with no device, 0 if any streamFrame call returned 0, else -1; results -2 and 0
	 * give 0, -2 and -1 give -1.
	 */
	public static int transmitFrameDataToDevice(FrameData data)
	{
		int retStatus = -6;


		List<DeviceProtocolHandler> devicesList = connectedDevices;
		
		if(devicesList.size() == 0)
		{
			retStatus = -6;
		}
		else
		{
			retStatus = -1;
			
			// Succeeds if at least one device accepted the frame
			for(DeviceProtocolHandler device : devicesList)
			{
				// The loop never breaks, so later devices still get the frame after one succeeds.
				if(device.streamFrame(data) == 0) {
					retStatus = 0;
				}
			}
		}

		return retStatus;
	}

	public static int sendByteArrayToJava(byte[] bytes) {
		HexUtils.toDebugString(bytes);
		return 0;
	}

	/**
	 * Sends byIndex in a SetDeviceIdentifierModule as a REQUEST; -6 when no handler has this
	 * address.
	 */
	public static int setDeviceIdentifier(String macAddress, byte[] byIndex){
		int retStatus = -6;
		DeviceProtocolHandler device = findConnectedDevice(macAddress);
		
		if(device != null)
		{
			retStatus = device.sendModuleMessage(MessageType.REQUEST, new SetDeviceIdentifierModule(byIndex));
		}

		return retStatus;
	}


	/**
	 * Uses the same aggregation as transmitFrameDataToDevice, applied to endFrameDataTransmission.
	 */
	public static int stopFrameDataTransmission()
	{
		int retStatus = -6;

		List<DeviceProtocolHandler> devicesList = connectedDevices;
		
		if(devicesList.size() == 0)
		{
			retStatus = -6;
		}
		else
		{
			retStatus = -1;
			
			for(DeviceProtocolHandler device : devicesList)
			{
				if(device.endFrameDataTransmission() == 0) {
					retStatus = 0;
				}
			}
		}

		return retStatus;
	}

	public static int saveDataToDeviceSlot(String macAddress, int nSlot, FrameData[] frames)
	{
		// A null or empty array both become a null list.
		return saveDataToDeviceSlot(macAddress, nSlot, frames != null && frames.length > 0 ? Arrays.asList(frames) : null);
	}

	public static int saveDataToDeviceSlot(String macAddress, int nSlot, List<FrameData> frames)
	{
		int retStatus = -6;
		
		DeviceProtocolHandler device = findConnectedDevice(macAddress);
		
		if(device != null)
		{
			// The slot is narrowed to a byte, so 200 is sent as -56 and 256 as 0.
			retStatus = device.sendFrames((byte)nSlot, frames);
		}

		return retStatus;
	}

	public static int deleteDeviceSlotData(String macAddress, byte byNumOfSlot)
	{
		int retStatus = -6;

		// Delete data stored in the specific LED device slot
		DeviceProtocolHandler device = findConnectedDevice(macAddress);
		if(device != null)
		{
			retStatus = device.deleteSlotData(byNumOfSlot);
		}
		return retStatus;
		
	}
	
	public static int getConnectedDeviceCount() {
		
		return connectedDevices.size();
	}
	
	private static DeviceProtocolHandler findConnectedDevice(String macAddr) {
		for(DeviceProtocolHandler prot : connectedDevices) {
			if(prot.connection.getMacAddress().equals(macAddr)) {
				return prot;
			}
		}
		return null;
	}
}
