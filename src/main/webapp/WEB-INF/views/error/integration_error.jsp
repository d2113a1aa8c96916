<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><c:out value="${message}"/></title>
</head>
<body>
<p id="errorMessage"><c:out value="${message}"/></p>
<p><a href="<c:out value='${baseUrl}'/>"><c:out value="${baseUrl}"/></a></p>
</body>
</html>
