/*
 * Holds one LED frame as an interval byte and a raw LED byte array, with hex logging and value
 * equality; equals and hashCode both use the interval and array contents, so equal frames hash
 * alike.
 */
package com.obbenex.smartledglasses.message.module.data;

import java.util.Arrays;

import unnamed.Logger;

public class FrameData {

	private final static String TAG = FrameData.class.getSimpleName();


	private byte interval = 0x00;
	private byte[] ledData = null;

	public FrameData(byte interval, byte[] ledData) {
		this.interval = interval;
		this.ledData = ledData;
	}

	/**
	 * Returns getLedDataLength's fixed value whenever ledData is set and 0 when it is null,
	 * without reading the array's length.
	 */
	public byte getLength(){
		return (byte)(null != ledData ? getLedDataLength():0x00);
	}
	
	public byte getLedDataLength(){
		return 54;
	}
	
	public byte getLedArrayLength(){
		return -40;
	}

	public byte getInterval(){
		return interval;
	}

	public byte[] getLedData(){
		return ledData;
	}
	
	public void showContents(){
		Logger.verbose(TAG, "showContents()");
		Logger.verbose(TAG, "interval= " + interval);
		showLedDataContents();
	}

	
	
	
	public void showLedDataContents(){
		Logger.debug(TAG, "showLedDataContents()");
		
		if(getLedData() != null){
			final int nLength = getLedData().length;
			Logger.debug(TAG, "length= " + nLength);
			
			StringBuilder builder = new StringBuilder();
			builder.append("\n");
			
			// Six bytes per line
			for (int i = 0; i < nLength; i++) 
			{
			    // %#-2x prints hex with a 0x prefix and negative bytes as unsigned, so -1 shows as
			    // 0xff; a line break follows every sixth byte.
			    builder.append(String.format("%#-2x ", getLedData()[i]));
			    if((i+1) % 6 == 0 && (i+1) / 6 > 0) {
			    	builder.append("\n");
			    }
			}
			
			Logger.debug(TAG, builder.toString());
		}else{
			Logger.error(TAG, "data= null");
		}	
	}
	
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		
		if(o instanceof FrameData) {
			final FrameData t = (FrameData) o;
			
			if(getLength() == t.getLength() && getInterval() == t.getInterval() 
					&& Arrays.equals(getLedData(), t.getLedData())) {
				result = true;
			}			
		}
		
		return result;
	}

	@Override
	public int hashCode() {
		// Arrays.hashCode gives 0 for a null array, so interval 2 with no data hashes to 62.
		return 31 * interval + Arrays.hashCode(ledData);
	}
}
