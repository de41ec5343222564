<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><%
	// KSBiz_v2_Listener가 세션의 속성을 로그로 남기고 KSBIZ_OBJ를 resetBiz() 한다
	session.invalidate();
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>KSBiz example: session ended</title></head><body>
<p id="status">Session ended.</p>
<p><a href="index.jsp">Start again</a></p>
</body></html>
