/*
 * Circular byte queue over a fixed 65536-byte buffer with separate read and write cursors. It has
 * no write method: advance(0, n) only moves the write cursor over bytes placed in the public
 * buffer. read copies out unread bytes, up to the length of the caller's array, and then moves the
 * read cursor.
 */
package unnamed;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ByteQueue {
	
	public static final String logTag = ByteQueue.class.getSimpleName();
	
	private final static int BYTE_Q_SIZE = 65536;

	public enum Cursor {
		READ,
		WRITE
	}

	private int readPos;

	public int writePos;

	public ByteBuffer buffer;

	public ByteQueue() {
		buffer = ByteBuffer.allocate(BYTE_Q_SIZE);
		writePos = 0;
		readPos = 0;
		buffer.rewind();
	}

	private int clampToCursor(int value, Cursor cursor) {
		int lastReadWritePos;
		switch (cursor) {
			case READ:
				lastReadWritePos = readPos;
				break;
			case WRITE:
			default:
				lastReadWritePos = writePos;
				break;
		}

		// Crossing the end restarts at 0 with the excess: readPos 65530 advanced by 10 has 6 left,
		// so it becomes 0 and then 4. A step of exactly the remaining bytes leaves the cursor at
		// 65536.
		int remainingBytes = BYTE_Q_SIZE - lastReadWritePos;

		if (value > remainingBytes) {
			switch (cursor) {
				case READ:
					readPos = 0;
					break;
				case WRITE:
				default:
					writePos = 0;
					break;
			}
			value -= remainingBytes;
		}

		return value;
	}

	public final void advance(int amountOfRead, int amountOfWrite) {
		amountOfRead = clampToCursor(amountOfRead, Cursor.READ);
		amountOfWrite = clampToCursor(amountOfWrite, Cursor.WRITE);
		readPos += amountOfRead;
		writePos += amountOfWrite;
	}

	public final int available() {
		// Equal cursors mean empty, so a full 65536 unread bytes would report 0.
		if (readPos < writePos) {
			return (writePos - readPos);
		} else if (readPos > writePos) {
			return (BYTE_Q_SIZE - readPos) + writePos;
		} else {
			return 0;
		}
	}

	public final int read(byte[] buf) {
		int dataSize = available();
		if (dataSize > 0) {
			if (dataSize >= buf.length) {
				dataSize = buf.length;
			}

			try {
				buffer.position(readPos);
				// This underflows when the unread bytes wrap past the end; the handler then copies
				// the head from readPos and the tail from 0.
				buffer.get(buf, 0, dataSize);
			} catch (IndexOutOfBoundsException e) {
				Logger.debug(logTag, "IndexOutOfBoundsException handling");
				final int sizeOfHead = BYTE_Q_SIZE - readPos;
				final int sizeOfTail = dataSize - sizeOfHead;
				buffer.position(readPos);
				buffer.get(buf, 0, sizeOfHead);
				buffer.position(0);
				buffer.get(buf, sizeOfHead, sizeOfTail);
				dataSize = sizeOfHead + sizeOfTail;
			} catch (BufferUnderflowException e) {
				Logger.debug(logTag, "BufferUnderflowException handling");
				final int sizeOfHead = BYTE_Q_SIZE - readPos;
				final int sizeOfTail = dataSize - sizeOfHead;
				buffer.position(readPos);
				buffer.get(buf, 0, sizeOfHead);
				buffer.position(0);
				buffer.get(buf, sizeOfHead, sizeOfTail);
				dataSize = sizeOfHead + sizeOfTail;
			} finally {
				advance(dataSize, 0);
			}
		}
		return dataSize;
	}

}
