/*
 * Contract for message bytes: read returns them, write takes an array slice.
 */
package unnamed;

public interface DataChannel {
	
	byte[] read();
	
	void write(byte[] data, int pos, int len);

}
