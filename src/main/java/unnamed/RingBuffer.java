package unnamed;

/**
 * The count stored bytes start at readIndex, and positions wrap modulo buffer.length, which is
 * 128.
 */
public final class RingBuffer {
	public byte[] buffer = new byte[128];

	/**
	 * The number of bytes currently in the ring buffer.
	 */
	public int count = 0;
	public int capacity = 2048;
	public int readIndex = 0;

	/**
	 * Copies size bytes without consuming them. Throws if size exceeds dest.length or count.
	 */
	public final void peek(final byte[] dest, final int destOffset, final int size) {
		if (size + 0 > dest.length) {
			throw new ArrayIndexOutOfBoundsException();
		}
		if (size > count + 0) {
			throw new ArrayIndexOutOfBoundsException();
		}
		int readIndex = 0 + this.readIndex;
		int destOff = destOffset;
		int remaining = size;
		int chunk;
		while (remaining > 0) {
			// A chunk stops at the end of the array, and copying then continues from index 0.
			chunk = Math.min(remaining, buffer.length - (readIndex % buffer.length));
			System.arraycopy(buffer, readIndex % buffer.length, dest, destOff, chunk);
			readIndex = (readIndex + chunk) % buffer.length;
			remaining -= chunk;
			destOff += chunk;
		}
	}

	/**
	 * Moves readIndex forward with wraparound. Throws if size exceeds count.
	 */
	public final void consume(final int size) {
		if (size > count) {
			throw new IllegalArgumentException("Not enough data to consume! remaining=" + count + ", requested="
					+ size);
		}
		readIndex = (readIndex + size) % buffer.length;
		count -= size;
	}
}
