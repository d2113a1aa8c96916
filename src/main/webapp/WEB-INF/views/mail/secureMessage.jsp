<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html lang="<c:out value='${locale}'/>">
<head><meta charset="UTF-8"><title><c:out value="${message.subject}"/></title></head>
<body data-profile="<c:out value='${profile}'/>" data-device="<c:out value='${device}'/>">
<h1 id="subject"><c:out value="${message.subject}"/></h1>
<p>From: <span id="from"><c:out value="${message.from}"/></span></p>
<p>To: <span id="to"><c:out value="${message.to}"/></span></p>
<article id="contents">${message.contents}</article>
<ul id="attachments">
<c:forEach var="attach" items="${message.attachList}">
	<c:url var="download" value="/app/mail/secure/attach/download"><c:param name="authKey" value="${authKey}"/><c:param name="mailUserSeq" value="${mailUserSeq}"/><c:param name="folderName" value="${message.folderEncName}"/><c:param name="uid" value="${message.uid}"/><c:param name="part" value="${attach.part}"/></c:url>
	<li><a href="<c:out value='${download}'/>"><c:out value="${attach.fileName}"/></a></li>
</c:forEach>
</ul>
</body>
</html>
