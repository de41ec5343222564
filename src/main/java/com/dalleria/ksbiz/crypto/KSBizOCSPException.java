package com.dalleria.ksbiz.crypto;

@SuppressWarnings("serial")
public class KSBizOCSPException extends Exception{

	/**
	 * Stays 0 for the constructors that take no code.
	 */
	private int errorCode = 0;
	
	/**
	 * Constructs a <code>KSBizOCSPException</code> with no detail message.
	 */
	public KSBizOCSPException() {
		super();
	}
	
	/**
	 * Constructs a <code>KSBizOCSPException</code> with the specified
	 * detail message.
	 * @param s	the detail message pertaining to this exception.
	 */
	public KSBizOCSPException(String s) {
		super(s);
	}
	
	/**
	 * Constructs a <code>KSBizOCSPException</code> with the specified
	 * detail message and error code.
	 * @param s	the detail message pertaining to this exception.
	 * @param errorCode	the error code.
	 */
	public KSBizOCSPException(String s, int errorCode) {
		super(s);
		this.errorCode = errorCode;
	}
	
	/**
	 * Returns an error code.
	 * @return	an error code
	 */
	public int getErrorCode() {
		return errorCode;
	}
	
	/**
	 * Constructs a <code>KSBizOCSPException</code> whose detail message
	 * is the given code.
	 * @param code	the code used as the detail message.
	 */
	public KSBizOCSPException(int code) {
		// The code is kept both as the message text and as errorCode, e.g. -10109 gives the
		// message "-10109".
		super(Integer.toString(code));
		this.errorCode = code;
	}	
}
