/*
 * Wraps a servlet request so that its parameters come from one encrypted form field instead of the
 * raw request. The constructor takes the KSBiz_v2 object from the session and picks the field name
 * and charset. It then URL-decodes the field, decrypts it with symDeCrypt, Base64-decodes the
 * result and splits it into per-name value lists kept in formParms. getParameter,
 * getParameterValues, getParameterNames and getParameterMap answer only from formParms, so plain
 * parameters of the wrapped request are not returned by them.
 */
package com.dalleria.ksbiz.servlet;

import com.dalleria.ksbiz.KSBiz_v2;
import com.dalleria.ksbiz.crypto.KSBizBase64;
import com.dalleria.ksbiz.data.KSBizLinkedList;
import com.dalleria.ksbiz.log.KSBizLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class KSBizHttpServletRequestNew extends HttpServletRequestWrapper {

	public HttpServletRequest req;
	protected KSBiz_v2 ksobj;
	protected Hashtable formParms;
	protected String query_string;
	protected String posting_data;
	protected String sid;
	protected String decCharset = "UTF-8";	//default Charset
	protected String encParamName = "ksbizEnc";

	public KSBizHttpServletRequestNew(HttpServletRequest req){
		// The sid comes from the session attribute KSBIZ_SID, and a null charset keeps the UTF-8
		// default.
		this(req, (String)req.getSession().getAttribute("KSBIZ_SID"), null );
	}
	
	public KSBizHttpServletRequestNew(HttpServletRequest req, String sid){
		this(req, sid, null);
	}
	
	public KSBizHttpServletRequestNew(HttpServletRequest req, String sid, String charset) {
		super(req);
		KSBizLogger.setLog(false);

		try{
			this.req = req;
			this.sid = sid;
			formParms = new Hashtable();
			ksobj = (KSBiz_v2)req.getSession().getAttribute("KSBIZ_OBJ");
			if(ksobj==null) KSBizLogger.log("[KSBizHttpServletRequestNew] httpservletrequest.getSession().getAttribute(KSBIZ_OBJ) FAILED.");
			KSBizLogger.log("[ksbizhttpservletrequestnew] getAttribute(KSBIZ_OBJ) OK");
			if (charset != null) this.decCharset = charset.toUpperCase();
			// If the session held no KSBiz_v2, this line throws and the catch below swallows it,
			// leaving encParamName at its default and the charset unset on ksobj.
			String temp = ksobj.getParamName().trim();
			KSBizLogger.log("[KSBizHttpServletRequestNew] temp :" + temp);
			if("".equals(temp) != true){
				this.encParamName = temp;
			}
			ksobj.setCharset(this.decCharset);
			
		}catch(Exception ignored){
			KSBizLogger.log(ignored);
		}
		
		// super.getParameter is used because this class's own getParameter reads formParms, which
		// is still empty at this point.
		String enc_data = (String)super.getParameter(this.encParamName);
		
		KSBizLogger.log("[KSBizHttpServletRequestNew] ksbiz_enc :" + enc_data);
		if(ksobj!=null) this.ksobj.setURLEncoding(true);
		try{
			// A missing field (null enc_data) or a null ksobj throws here and is caught, so
			// formParms stays empty and every parameter lookup returns null.
			String dec_data = ksobj.symDeCrypt(URLDecoder.decode(enc_data, this.decCharset));
			byte[] buf = KSBizBase64.decode(dec_data);
			// This String constructor decodes the bytes with the platform default charset, not
			// decCharset.
			String b64_data = new String(buf, 0, buf.length);
			KSBizLogger.log("[KSBizHttpServletRequestNew] ksobj.symDeCrypt(b64decode) length :" + b64_data.length());

			if(b64_data.length()>0) {
				parseParams(b64_data);
			}
		}catch(UnsupportedEncodingException ignored){
			KSBizLogger.log(ignored);
		} catch (Exception e) {
			KSBizLogger.log(e);
		}

	}

	//symDeCript로 복호화된 data를 key=value형태로 저장한다.
	private void parseParams(String data) throws UnsupportedEncodingException {

		// For example, "a=1&a=2&b" gives a → ["1","2"] and b → [""]. A pair such as "x=1=2" splits
		// into three parts and also stores "", and pairs with an empty name, as in "=v" or "&&",
		// are skipped.
		String keyNames[] = data.split("&");
		KSBizLogger.log("[KSBizHttpServletRequestNew] keyNames.length :" + keyNames.length);

		String keyValues[];

		for(int i = 0; i < keyNames.length; i++) {
			keyValues = keyNames[i].split("=");

			KSBizLogger.log("[KSBizHttpServletRequestNew] keyValues[0] :" + keyValues[0]);
			
			if (keyValues[0] == null || "".equals(keyValues[0]))
				continue;

			// The list is created on a name's first occurrence, so repeated names keep their
			// values in arrival order.
			if (formParms.containsKey(keyValues[0]) == false) {
				KSBizLinkedList newValues = new KSBizLinkedList();
				formParms.put(keyValues[0], newValues);
			}

			KSBizLinkedList values = (KSBizLinkedList)formParms.get(keyValues[0]);

			String tempValue = "";
			if   (keyValues.length == 2) {
				tempValue = keyValues[1];
			}
			
			// decCharset is null only after setDecCharset(null), in which case the platform
			// default is used.
			if(decCharset != null){
				values.append(URLDecoder.decode(tempValue, decCharset));
			}else{
				values.append(URLDecoder.decode(tempValue));
			}
		}

	}
	
	@Override
	public int getContentLength() {
		// Reports posting_data's length when it is set, otherwise the wrapped request's length.
		return posting_data != null ? posting_data.length() : super.getContentLength();
    }
     
    @Override
    public String getParameter(String name)
    {
    	return getParameterValue(name);
    }
     
    public String getParameterValue(String name)
    {
        String result = null;
 
        // With no decrypted parameters at all, the result is null without falling back to the
        // wrapped request.
        if (formParms.size() > 0) {
            KSBizLinkedList values = (KSBizLinkedList)formParms.get(name);
            if (values == null) {
            	return null;
            }

            if (values.size() > 0) {
            	// reset rewinds the list's cursor, so the first value is returned even after
            	// earlier iteration.
            	values.reset();
            	Object temp = values.nextElement();
            	result = (String)temp;
            } else {
            	result = null;
            }
        }
 
        return result;
    }
         
    @SuppressWarnings("unchecked")
	@Override
    public Enumeration getParameterNames()
    {
        return formParms.keys();
    }
     
    @Override
    public String[] getParameterValues(String name)
    {
    	String result[] = null;
    	
    	if (formParms.size() > 0) {
    		KSBizLinkedList values = (KSBizLinkedList)formParms.get(name);
    		if (values == null)
    			return null;
    		
    		if (values.size() > 0) {
    			// The array is sized from the list, and the list is rewound before it is walked so
    			// that slot i holds the i-th value.
    			result = new String[values.size()];
    			values.reset();
    			for (int i=0;i<values.size();i++) {
    				Object temp = values.nextElement();
    				String value = (String)temp;
    				
					result[i] = value;
    			}
    		} else {
    			result = null;
    		}
    	}
    	
    	return result;
    }
     
    @SuppressWarnings("unchecked")
	@Override
    public Map getParameterMap()
    {
        // A new Hashtable of name to String[] is built on each call, so changes to it do not
        // affect formParms.
        Hashtable result    = new Hashtable();
        Enumeration paramList   = getParameterNames();
 
        while (paramList.hasMoreElements()) {
            String param    = (String)paramList.nextElement();
            String[] values = getParameterValues(param);
 
            if (values != null) {
                if (result.containsKey(param) == false) {
                    result.put(param, values);
                }
            }
        }
        return result;
    }

	/**
	 * Replacing the object after construction does not re-parse parameters that are already
	 * decrypted.
	 */
	public void setKSBiz_v2(KSBiz_v2 ksobj_v2) {
		this.ksobj = ksobj_v2;
	}
	
	public KSBiz_v2 getKSBiz_v2(){
		return this.ksobj;
	}
	
	/**
	 * Parameters were decoded in the constructor, so a new charset set here does not change them.
	 */
	public void setDecCharset(String decCharset) {
		this.decCharset = decCharset;
	}
	
	
	public String getDecCharset() {
		return this.decCharset;
	}
}
