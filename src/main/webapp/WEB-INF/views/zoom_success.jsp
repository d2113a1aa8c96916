<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><c:out value="${lang.title}"/></title>
</head>
<body>
<h1><c:out value="${lang.message}"/></h1>
<p><c:out value="${lang.sub_message1}"/></p>
<p><c:out value="${lang.sub_message2}"/></p>
</body>
</html>
