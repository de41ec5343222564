<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.dalleria.ksbiz.KSBiz_v2, com.dalleria.ksbiz.servlet.KSBizHttpServletRequest" %><%@ taglib prefix="ksbiz" uri="http://dalleria.com/ksbiz" %><%!
	static String h(String s) {
		return s == null ? "(none)" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
%><%
	// KSBizFilter가 ksbizEnc를 복호화했으면 request는 KSBizHttpServletRequest (복호화된 필드만 준다), 세션에 KSBIZ_V2
	String status = "ksbizEnc decrypted by KSBizFilter";
	if (!(request instanceof KSBizHttpServletRequest)) {
		KSBiz_v2 k = new KSBiz_v2();
		try {
			k.libInit();
		} catch (Exception e) {
		}
		status = "not decrypted: getParamName()=\"" + k.getParamName() + "\" " + k.getErrorCode() + " " + k.getErrorMsg();
	}
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>KSBiz example: result</title></head><body>
<h1>Fields</h1>
<p id="status"><%= h(status) %></p>
<p>name1: <span id="name1"><%= h(request.getParameter("name1")) %></span></p>
<p>name2: <span id="name2"><%= h(request.getParameter("name2")) %></span></p>
<h1>Encrypted response (the three tags)</h1>
<div id="tag"><ksbiz:encrypt ksobj="${sessionScope.KSBIZ_V2}">Hello, <%= h(request.getParameter("name1")) %></ksbiz:encrypt></div>
<div id="ajax"><ksbiz:encryptAjax ksobj="${sessionScope.KSBIZ_V2}">name2=<%= h(request.getParameter("name2")) %></ksbiz:encryptAjax></div>
<div id="nx"><ksbiz:encryptNX ksobj="${sessionScope.KSBIZ_V2}" complete="complete_decrypt">Bye, <%= h(request.getParameter("name1")) %></ksbiz:encryptNX></div>
<p><a href="index.jsp">Again</a> <a href="logout.jsp">End the session</a></p>
</body></html>
