<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><c:out value="${lang.mainTitle}"/></title>
<link rel="icon" href="<c:out value='${faviconPath}'/>">
</head>
<body>
<h1><c:out value="${lang.mainTitle}"/></h1>
<p><c:out value="${lang.content}"/></p>
<p><a href="${baseUrl}certRegist"><c:out value="${lang.buttonText}"/></a></p>
</body>
</html>
