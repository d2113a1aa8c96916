<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><spring:message code="unauthorized.title" text="No access"/></title>
<link rel="icon" href="<c:out value='${faviconPath}'/>">
</head>
<body>
<h1><spring:message code="unauthorized.title" text="No access"/></h1>
<p><spring:message code="unauthorized.desc" text="You are not allowed to open this page."/></p>
<p><a href="${baseUrl}">${baseUrl}</a></p>
</body>
</html>
