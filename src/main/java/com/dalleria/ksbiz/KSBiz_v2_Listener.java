/*
 * Clears KSBiz state tied to HTTP sessions: when a session is destroyed it logs the session id and
 * each attribute, then removes each attribute. Those removals raise attributeRemoved events,
 * which, when this listener is registered, call resetBiz on the KSBiz_v2 held under KSBIZ_OBJ.
 */
package com.dalleria.ksbiz;

import com.dalleria.ksbiz.log.KSBizLogger;

import java.util.Enumeration;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * @description
 * 	session invalidate 시 KSBiz 초기화
 */
public class KSBiz_v2_Listener implements HttpSessionAttributeListener, HttpSessionListener {

	private static String BIZ_ATTRIBUTE_NAME = "KSBIZ_OBJ";
	public KSBiz_v2_Listener() {

	}

	public void sessionCreated(HttpSessionEvent arg0) {

	}

	public void sessionDestroyed(HttpSessionEvent arg0) {
		// Logging is on only while the destroyed session is dumped.
		KSBizLogger.setLog(true); //TO PRINT EPS LOG
		HttpSession session = arg0.getSession();
		String sid = session.getId();
		KSBizLogger.logWithTime("SessionID(" + sid + ") is destroyed.");

		Enumeration enu = session.getAttributeNames();
		while(enu.hasMoreElements()){
			String key = enu.nextElement().toString();
			String value = session.getAttribute(key).toString();
			KSBizLogger.logWithTime(key +":"+ value);

			session.removeAttribute(key);
		}
		KSBizLogger.setLog(false); //TO CLOSE EPS LOG
	}

	public void attributeAdded(HttpSessionBindingEvent arg0) {

	}

	public void attributeRemoved(HttpSessionBindingEvent arg0) {
		String name = arg0.getName();

		if(name.equals(BIZ_ATTRIBUTE_NAME)){
			// getValue gives the value just removed; anything stored under this name must be a
			// KSBiz_v2 or the cast fails.
			KSBiz_v2 biz = (KSBiz_v2) arg0.getValue();

			biz . resetBiz();
		}
	}

	public void attributeReplaced(HttpSessionBindingEvent arg0) {

	}

}
