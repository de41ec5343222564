/*
 * Checked exception for DER encoding and decoding errors; the int constructor turns a numeric code
 * into the message text.
 */
package com.dalleria.kscvr;

public class KSException extends Exception {

	public KSException() {
		super();
	}

	public KSException(String detailMessage) {
		super(detailMessage);
	}

	public KSException(Throwable throwable) {
		super(throwable);
	}

	public KSException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
	
	public KSException(int ret) {
		super(Integer.toString(ret));
	}
}
