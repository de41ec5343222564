/*
 * Holds one person's identity result as public fields that can be assigned directly, plus paired
 * status values. For statusCode, statusMsg and internalErr, each one-argument get method stores
 * its argument and the matching no-argument get method returns it; every other accessor only
 * returns its field.
 */
package com.dalleria.ksbiz;

public class KSBiz_PersonInfo {
	public int UCPIDVersion;
	public int gender;
	public int nationalInfo;
	public int ciupdate;

	public String UCPIDNonce;
	public String Name;
	public String Ci;
	public String Ci2;
	public String di;
	public String certDn;

	public String requestNumber;
	
	public String pBirthDate;
	public String RealName;
	public String CpCode;
	
	public String statusMsg;
	public String internalErr;
	public String statusErrMsg;

	
	/**
	 * Stays 0 until getStatusCode(int) or a direct assignment sets it.
	 */
	public int statusCode;
	
	public KSBiz_PersonInfo(){
	}
	
	public void getStatusCode(int code){
		this.statusCode = code;
	}
	
	public void getStatus(String sts){
		this.statusMsg = sts;
	}
	
	public void getInternalErr(String err){
		this.internalErr = err;
	}
	
	public String getStatus(){
	    return statusMsg;
	}
	
	public int getStatusCode(){
	    return statusCode;
	}
	
	public String getInternalErr(){
	    return internalErr;
	}
	
    public int getUCPIDVersion(){
        return UCPIDVersion;
    }

    public int getGender(){
        return gender;
    }
    
    /**
     * Returns nationalInfo; no method here assigns it, so it changes only through the public
     * field.
     */
    public int setNationalInfo(){
        return nationalInfo;
    }
    
    public int getCiupdate(){
        return ciupdate;
    }
    
    public String getUCPIDNonce(){
        return UCPIDNonce;
    }
    
    public String getcertDn(){
        return certDn;
    }
    
    public String getName(){
        return Name;
    }
    
    public String getCi(){
        return Ci;
    }
    
    public String getCi2(){
        return Ci2;
    }
    
    public String getdi(){
        return di;
    }
    
    public String getRequestNumber(){
        return requestNumber;
    }
    
    public String getRealName(){
    	return RealName;
    }
    
    public String getpBirthDate(){
    	return pBirthDate;
    }
    
    public String getCpCode(){
    	return CpCode;
    }
    
    
}
