/*
 * Signals a failure with a message or cause and an integer error code that stays 0 unless an int
 * constructor sets it.
 */
package com.dalleria.ksbiz;

public class KSBizException extends com.dalleria.kscvr.KSException {
	private int errorCode = 0;

	public KSBizException() {
	}
	
	public KSBizException(String message) {
		super(message);
	}
	
	public KSBizException(String message, int ErrorCode) {
		super(message);
		this.errorCode = ErrorCode;
	}
	
	public KSBizException(Exception ex,String err){
		super(err,ex);
	}
	
	
	
	public int getErrorCode(){
		return errorCode;
	}
	
		
	/**
	 * The message is the code in decimal, so 1001 gives "1001".
	 */
	public KSBizException(int _errorcode){
		super(Integer.toString(_errorcode));
		this.errorCode = _errorcode;
	}
}
