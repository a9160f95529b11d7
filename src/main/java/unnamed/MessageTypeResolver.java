package unnamed;

public interface MessageTypeResolver {

	/**
	 * Maps the type byte of a frame to the DataChannel class for that type.
	 */
	Class<? extends DataChannel> resolveType(byte[] typeBytes);
	
}
