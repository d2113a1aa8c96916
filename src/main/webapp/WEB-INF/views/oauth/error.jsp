<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<meta name="viewport" content="width=device-width, initial-scale=1">
<title><spring:message code="oauth.error.title" text="Sign-in for the app failed"/></title>
<link rel="icon" href="<c:out value='${faviconPath}'/>">
</head>
<body>
<h1><spring:message code="oauth.error.title" text="Sign-in for the app failed"/></h1>
<p><spring:message code="oauth.error.desc" text="The app's sign-in request is not valid."/></p>
<c:if test="${not empty error}"><pre id="oauthError"><c:out value="${error}"/></pre></c:if>
<p><a href="<c:out value='${baseUrl}'/>"><c:out value="${baseUrl}"/></a></p>
</body>
</html>
