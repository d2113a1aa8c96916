<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<meta name="viewport" content="width=device-width, initial-scale=1">
<title><c:out value="${title}"/></title>
</head>
<body>
<h1><c:out value="${title}"/></h1>
<p id="otpResetResult" data-success="<c:out value='${otpResetSuccess}'/>"><c:out value="${message}"/></p>
<p><a href="${pageContext.request.contextPath}/">${pageContext.request.contextPath}/</a></p>
</body>
</html>
