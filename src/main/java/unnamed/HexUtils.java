/*
 * Turns bytes into lowercase hex text for logs, either plain or as space-separated ranges, and
 * also gives fixed four-byte int encodings and a ten-per-line dump.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class HexUtils {

	private static final String logTag = HexUtils.class.getSimpleName();
	
	public static String byteToHex(byte input) {
		// Masking makes the byte unsigned, and a one-digit result gets a leading zero: -1 gives ff
		// and 10 gives 0a.
		String tmpStr = Integer.toHexString(input & 0xff);

		if (tmpStr.length() == 1) {
			tmpStr = "0" + tmpStr;
		}

		return tmpStr;
	}
	
	
	public static String bytesToHex(byte[] input) {
		return bytesToHexInternal(input, 0, input.length, false);
	}
	
	public static String bytesToHex(byte[] input, int offset, int limit) {
		return bytesToHexInternal(input, offset, limit, true);
	}
	
	private static String bytesToHexInternal(byte[] input, int offset, int limit, boolean hasSeparator) {
		String tmpStr = "";
		
		// Null, empty or equal bounds give an empty string; an offset above limit logs an error
		// and also gives an empty string.
		if ( input == null || input.length == 0 || offset == limit) {
			// nothing to convert
			
		} else if ( offset > limit ) {
			Logger.error(logTag, "byteArrayToHex() The input byte array is not valid!");
			
		} else {
			// A limit past the array end is cut to its length, so bytesToHex(new byte[]{1, -2}, 0,
			// 5) gives 01 fe.
			if ( input.length < limit ) {
				limit = input.length;
			}
			StringBuffer sb = new StringBuffer(limit*2);
			for ( int i = offset; i < limit; ++i) {
				if ( hasSeparator ) {
					if ( i != offset ) {
						sb.append(" ");
					}
				}
				sb.append(byteToHex(input[i]));
			}
			tmpStr = sb.toString();
		}
		
		return tmpStr;
	}
	
	public static byte[] intToBytes( int i, ByteOrder order) {
		// 4 bytes fixed
	    ByteBuffer buff = ByteBuffer.allocate(4).order( order ); 
	    buff.putInt(i);
	    return buff.array();
	}
	
	public static String toDebugString(byte[] array) {
		if (array == null) {
			return null;
		}
		int count =  array.length;
		StringBuilder sb = new StringBuilder();
		sb.append("\n");
		for (int i = 0; i < count; i++) {
			// Each byte prints as 0x plus its unsigned hex, a newline follows every tenth byte,
			// and the text starts with one.
			sb.append(String.format("%#-2x ", array[i]));
			if (((i + 1) % 10) == 0) {
				
				if (((i + 1) / 10) > 0) {
					sb.append("\n");
				}
			}
		}
		return sb.toString();
	}
}
