/*
 * Body tag that replaces its rendered body with the result of KSBiz_v2.encodeResScriptAsync and
 * prints it to the enclosing writer. The optional complete attribute selects which overload is
 * called.
 */
package com.dalleria.ksbiz.servlet;

import com.dalleria.ksbiz.KSBiz_v2;
import com.dalleria.ksbiz.log.KSBizLogger;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class KSBizJspTagNX extends BodyTagSupport {
	private KSBiz_v2 ksobj;
	/**
	 * Optional tag attribute, passed as the second argument to encodeResScriptAsync when set.
	 */
	private String complete;

	public int doAfterBody() throws JspException{
		String preStr = null;
		BodyContent bc = null;

		try {
			bc = getBodyContent();
			preStr = bc.getString();

			// If setKsobj supplied no object, a new KSBiz_v2 is created, libInit is called on it,
			// and it is kept in the field for later bodies on this handler.
			if(this.ksobj == null) {
				KSBizLogger.log("[KSBizJspTagNX.doAfterBody()] ksobj is null!!!");
				this.ksobj = new KSBiz_v2();
				this.ksobj.libInit();
				KSBizLogger.log("[KSBizJspTagNX.doAfterBody()] ksobj libInit!!!");
			}
			
			String postStr = "";
			// A null or empty complete value both choose the one-argument overload.
			if(complete != null && !"".equals(complete)) {
				postStr = this.ksobj.encodeResScriptAsync(preStr, complete);
			} else {
				postStr = this.ksobj.encodeResScriptAsync(preStr);
			}
			getPreviousOut().print(postStr);			
		} catch(Exception ignored) {
			KSBizLogger.log(ignored);
		} finally {
			bc.clearBody();
		}
		return BodyTagSupport.SKIP_BODY;
	}

	public KSBiz_v2 getKsobj() {
		return ksobj;
	}

	public void setKsobj(KSBiz_v2 ksobj) {
		this.ksobj = ksobj;
	}

	public String getComplete() {
		return complete;
	}

	public void setComplete(String complete) {
		this.complete = complete;
	}

}
