/*
 * Unchecked exception with no message or data of its own.
 */
package unnamed;

public final class ProtocolException extends RuntimeException {
	private static final long serialVersionUID = -3210074935029589278L;
}
