package com.ralnoro.query;

/**
 * An exception which occurred during processing of a query
 * 
 * @see java.lang.Exception
 */

public class QueryException extends Exception {
	private int code = 0;

	/**
	 * The only code defined here; codes passed in are stored as given.
	 */
	public static int USER_CANCELLED_CONNECTION = 1;

	/**
	 * Creates a Query exception given an original exception and a reason
	 * string
	 * 
	 * @param reason
	 *            a string which describes the cause of the error
	 * @param genericException
	 *            exception whose message is appended to the reason
	 */
	public QueryException(String reason, Exception genericException) {
		// genericException must not be null; its message, possibly "null", follows the reason on a
		// new tabbed line.
		super(reason + "\n\t" + genericException.getMessage());
		// -1 marks an exception created without a code.
		code = -1;
	}

	/**
	 * Creates a Query exception with an error code
	 * 
	 * @param code
	 *            a code identifying this exception
	 * @param reason
	 *            a string which describes the cause of the error
	 */
	public QueryException(int code, String reason) {
		super(reason);
		this.code = code;
	}

	/**
	 * Creates a Query exception from a reason string
	 * 
	 * @param reason
	 *            a string which describes the cause of the error
	 */
	public QueryException(String reason) {
		super(reason);
		code = -1;
	}

	/**
	 * Accessor to get the error code.
	 * 
	 * @return the error code, or -1 if none was given
	 */
	public int getErrorCode() {
		return code;
	}
}
