package unnamed;

public interface MessageTypeResolver {

	/**
	 * Maps a two-byte type field to the DataChannel class for that type.
	 */
	Class<? extends DataChannel> resolveType(byte[] type2Byte);
	
}
