package com.dalleria.ksbiz.crypto;

/**
 * Checked exception. The int constructor only turns the code into the message; no separate code is
 * kept.
 */
@SuppressWarnings("serial")
public class KSBizNetException extends Exception{
	/**
	 * Constructs a <code>KSBizNetException</code> with no detail message.
	 */
	public KSBizNetException() {
		super();
	}
	
	/**
	 * Constructs a <code>KSBizNetException</code> with the specified
	 * detail message.
	 * @param s	the detail message pertaining to this exception.
	 */
	public KSBizNetException(String s) {
		super(s);
	}
	
	/**
	 * Constructs a <code>KSBizNetException</code> whose detail message
	 * is the given code.
	 * @param code	the code used as the detail message.
	 */
	public KSBizNetException(int code) {
		super(Integer.toString(code));
	}
}
