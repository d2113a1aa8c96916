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
<form id="certForm">
	<p><textarea name="certificate" rows="10" cols="70" placeholder="-----BEGIN CERTIFICATE-----" required></textarea></p>
	<p><button type="submit"><c:out value="${lang.buttonText}"/></button></p>
	<p id="certMessage" role="alert"></p>
</form>
<script>
(function () {
	var base = '${baseUrl}';
	var form = document.getElementById('certForm');
	form.onsubmit = function (event) {
		event.preventDefault();
		var xhr = new XMLHttpRequest();
		xhr.open('POST', base + 'api/certLogin');
		xhr.setRequestHeader('Content-Type', 'application/json');
		xhr.onload = function () {
			var body = {};
			try { body = JSON.parse(xhr.responseText); } catch (e) {}
			if (xhr.status === 200) {
				location.href = (body.data && body.data.redirectUrl) || base;
			} else {
				document.getElementById('certMessage').textContent = body.message || ('' + xhr.status);
			}
		};
		xhr.send(JSON.stringify({certificate: form.certificate.value}));
	};
})();
</script>
</body>
</html>
