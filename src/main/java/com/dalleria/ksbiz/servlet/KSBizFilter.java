/*
 * Servlet filter that passes a request through a KSBizHttpServletRequest wrapper only when the
 * request carries a non-empty value for the parameter named by the wrapper's KSBiz_v2 object. On
 * that path the KSBiz_v2 object is stored in the session under "KSBIZ_V2", a line is logged when
 * KSBizLogger logging is on, and the wrapper goes down the chain. Otherwise the original request
 * goes down the chain.
 */
package com.dalleria.ksbiz.servlet;

import com.dalleria.ksbiz.KSBiz_v2;
import com.dalleria.ksbiz.log.KSBizLogger;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class KSBizFilter implements Filter {

	public void init(FilterConfig config) throws ServletException {

	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {

		String sParam = null;
		HttpServletRequest httpServletRequest = (HttpServletRequest) request;
				
		// The wrapper is built for every request, before the check, because its KSBiz_v2 object
		// supplies the parameter name to look for.
		KSBizHttpServletRequest ksbizReq = new KSBizHttpServletRequest(httpServletRequest);
		KSBiz_v2 ksObj = ksbizReq.getKSBiz_v2();
		
		// The name is looked up on the original request, and both a missing parameter and an empty
		// string take the else branch.
		if((sParam = request.getParameter(ksObj.getParamName().trim())) != null && "".equals(sParam) != true){
			((HttpServletRequest)request).getSession().setAttribute("KSBIZ_V2", ksObj);
			if(KSBizLogger.isLog()) {
				KSBizLogger.log("[KSBizFilter]" + "[RemoteAddr]: " + request.getRemoteAddr() + " [SID]: " + ((HttpServletRequest)request).getSession().getAttribute("KSBIZ_SID")
						+ " [Decrypt Ret]: " + ksbizReq.getKSBiz_v2().getErrorMsg() + "(" + ksbizReq.getKSBiz_v2().getErrorCode()
						+ " [DecryptParamNames]: " + getDecryptedParams(ksbizReq));
			}

			chain.doFilter((ServletRequest) ksbizReq, response);		//KSBizHttpServletRequest로 변환 
		}else{

			chain.doFilter(request, response);
		}
	}
	
	/**
	 * Joins the wrapper's parameter names with ", ". For example, names a and b give "a, b", and
	 * no names give "".
	 */
	private static String getDecryptedParams(KSBizHttpServletRequest request) {
		String result = "";
        
        int i = 0;
        for ( Enumeration e = request.getParameterNames(); e.hasMoreElements(); i++ ) {
        	if ( i > 0 )
        		result += ", ";
        	String name = (String)e.nextElement();
        	result += name;
        }
        
        return result;
	}

	public void destroy() {

	}

}
