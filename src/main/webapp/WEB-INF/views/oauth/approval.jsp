<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<meta name="viewport" content="width=device-width, initial-scale=1">
<title><spring:message code="oauth.approval.title" text="App connected"/></title>
</head>
<body>
<h1><spring:message code="oauth.approval.title" text="App connected"/></h1>
<p><spring:message code="oauth.approval.desc" text="The app may now use your account. You can close this window."/></p>
</body>
</html>
