package unnamed;

/**
 * The count stored bytes start at readIndex, and positions wrap modulo buffer.length, which is
 * 128 until put grows it.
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
		if (size > dest.length) {
			throw new ArrayIndexOutOfBoundsException();
		}
		if (size > count) {
			throw new ArrayIndexOutOfBoundsException();
		}
		int readIndex = this.readIndex;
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
	 * Appends size bytes after the stored ones. When the array is too small it grows, up to
	 * capacity, keeping the stored bytes in order. Throws if count would exceed capacity.
	 */
	public final void put(final byte[] src, final int srcOffset, final int size) {
		if (count + size > capacity) {
			throw new IllegalArgumentException("Not enough room to put! remaining=" + (capacity - count)
					+ ", requested=" + size);
		}
		if (count + size > buffer.length) {
			byte[] grown = new byte[Math.min(capacity, Math.max(count + size, buffer.length * 2))];
			peek(grown, 0, count);
			buffer = grown;
			readIndex = 0;
		}
		int writeIndex = (readIndex + count) % buffer.length;
		int srcOff = srcOffset;
		int remaining = size;
		int chunk;
		while (remaining > 0) {
			chunk = Math.min(remaining, buffer.length - writeIndex);
			System.arraycopy(src, srcOff, buffer, writeIndex, chunk);
			writeIndex = (writeIndex + chunk) % buffer.length;
			remaining -= chunk;
			srcOff += chunk;
		}
		count += size;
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
