/*
 * Checked exception that carries an integer error code with its message; the code stays 0 unless a
 * constructor taking one is used, and the int-only constructor uses the code's decimal text as the
 * message.
 */
package com.dalleria.ksbiz.crypto;

/**
* Exception carrying an error code.
*/
public class KSBizRevokedException extends Exception { 
	private int errorCode = 0;

	public KSBizRevokedException() { 
		super(); 
	}
	
	public KSBizRevokedException(Exception e, String message) { 
		super(message, e); 
	}
	
	public KSBizRevokedException(String message) { 
		super(message); 
	}

	public KSBizRevokedException(String message, int errorCode) { 
		super(message); 
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return this.errorCode;
	}

	public KSBizRevokedException(int errorCode) {
		super(Integer.toString(errorCode));
		this.errorCode = errorCode;
	}
}
