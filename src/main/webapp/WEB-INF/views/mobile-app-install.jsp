<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<meta name="viewport" content="width=device-width, initial-scale=1">
<title><c:out value="${title}"/></title>
<link rel="icon" href="<c:out value='${faviconPath}'/>">
</head>
<body>
<h1><c:out value="${title}"/></h1>
<h2><c:out value="${subject}"/></h2>
<p><c:out value="${desc}"/></p>
<ul>
	<li><a href="<c:out value='${iphone}'/>">iPhone: <c:out value="${download}"/></a></li>
	<li><a href="<c:out value='${android}'/>">Android: <c:out value="${download}"/></a></li>
</ul>
<p><a href="#" id="pcVersion"><c:out value="${gopc}"/></a></p>
<script>
document.getElementById('pcVersion').onclick = function (event) {
	event.preventDefault();
	document.cookie = 'pcVersion=true; path=${baseUrl}';
	location.href = '${baseUrl}';
};
</script>
</body>
</html>
