/*
 * Body tag that replaces its rendered body with the result of KSBiz_v2.encodeRes and prints it to
 * the enclosing writer.
 */
package com.dalleria.ksbiz.servlet;

import com.dalleria.ksbiz.KSBiz_v2;
import com.dalleria.ksbiz.log.KSBizLogger;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class KSBizJspTagAjax extends BodyTagSupport {
	private KSBiz_v2 ksobj;

	public int doAfterBody() throws JspException{
		String preStr = null;
		BodyContent bc = null;

		try {
			bc = getBodyContent();
			preStr = bc.getString();

			// If setKsobj supplied no object, a new KSBiz_v2 is created, libInit is called on it,
			// and it is kept in the field so later bodies on this handler reuse it.
			if(this.ksobj == null) {
				KSBizLogger.log("[KSBizJspTagAjax.doAfterBody()] ksobj is null!!!");
				this.ksobj = new KSBiz_v2();
				this.ksobj.libInit();
				KSBizLogger.log("[KSBizJspTagAjax.doAfterBody()] ksobj libInit!!!");
			}
			
			String postStr = this.ksobj.encodeRes(preStr);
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

}
