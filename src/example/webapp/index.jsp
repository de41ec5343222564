<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.dalleria.ksbiz.KSBiz_v2" %><%
	// KSBiz 초기화, 세션 SID (KSBIZ_SID), 클라이언트에 줄 서버 인증서
	KSBiz_v2 ksobj = new KSBiz_v2();
	String status = "libInit() OK";
	try {
		ksobj.libInit();
	} catch (Exception e) {
		status = "libInit() failed: " + ksobj.getErrorCode() + " " + e.getMessage();
	}
	String sid = ksobj.genSid(session.getId());
	session.setAttribute("KSBIZ_SID", sid);
	String sidStatus = ksobj.getErrorCode() + " " + ksobj.getErrorMsg();
	String certScript = ksobj.getPemServerCertScript();
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>KSBiz example</title>
<script type="text/javascript">var KSBizConfig = {};</script>
<%= certScript %>
<script type="text/javascript">
// Stands in for the maker's client (KeySharpBiz): with the native stand-in the envelope is
// the Base64 of the url-encoded form text. Only ksbizEnc is posted.
function ksbizSubmit(f) {
	var t = 'name1=' + encodeURIComponent(document.getElementById('name1').value)
		+ '&name2=' + encodeURIComponent(document.getElementById('name2').value);
	f.ksbizEnc.value = btoa(t);
}
</script>
</head><body>
<h1>KSBiz example</h1>
<p id="status"><%= status %></p>
<p id="sid">KSBIZ_SID: <%= sid %> (genSid: <%= sidStatus %>)</p>
<p id="cert">Server certificate for the client: <%= certScript.length() > 0 ? "KSBizConfig.serverCert set" : "none (" + ksobj.getErrorCode() + " " + ksobj.getErrorMsg() + ")" %></p>
<form method="post" action="result.jsp" onsubmit="ksbizSubmit(this)">
	name1 <input id="name1" value="홍길동"> name2 <input id="name2" value="hello">
	<input type="hidden" name="ksbizEnc">
	<button type="submit">Send encrypted</button>
</form>
<p><a href="logout.jsp">End the session</a></p>
</body></html>
