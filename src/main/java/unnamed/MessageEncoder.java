/*
 * Base for encoders that turn a DataChannel message into bytes.
 */
package unnamed;

public abstract class MessageEncoder {

	private MessageTypeResolver typeResolver = null;
	
	public abstract byte[] encode(DataChannel message);

}
