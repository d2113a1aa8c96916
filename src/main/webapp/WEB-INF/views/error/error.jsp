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
<p id="errorMessage"><c:out value="${message}"/></p>
<c:if test="${hasBackButton}"><p><a href="javascript:history.back()"><c:out value="${back}"/></a></p></c:if>
<p><a href="<c:out value='${baseUrl}'/>"><c:out value="${home}"/></a></p>
</body>
</html>
