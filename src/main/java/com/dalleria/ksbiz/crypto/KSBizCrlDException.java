/*
 * A checked exception that can carry a numeric error code. The code defaults to 0 unless a
 * constructor that takes a code sets it. The int-only constructor also uses that code's decimal
 * text as the message.
 */
package com.dalleria.ksbiz.crypto;

public class KSBizCrlDException extends Exception 
{
    private int errorCode = 0;

    public KSBizCrlDException()
    {
        
    }

    public KSBizCrlDException ( Exception e, String message )
    {
        super ( message, e );
    }

    public KSBizCrlDException ( String message )
    {
        super ( message );
    }
    
    public KSBizCrlDException( String message, int errorCode )
    {
        super ( message );
        this.errorCode = errorCode;
    }

    public int getErrorCode()
    {
        return errorCode;
    }
    
    /**
     * For example, -10275 produces the message "-10275" and the error code -10275.
     */
    public KSBizCrlDException(int nErrCode)
    {
        super(Integer.toString(nErrCode)); 
        this.errorCode = nErrCode;
    }
}
