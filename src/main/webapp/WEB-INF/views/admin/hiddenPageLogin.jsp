<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><c:out value="${lang.head_title}"/></title>
<link rel="icon" href="<c:out value='${faviconPath}'/>">
</head>
<body>
<h1><c:out value="${lang.title}"/></h1>
<form id="hiddenForm" data-action="<c:out value='${actionUrl}'/>" data-invalid="<c:out value='${lang.password_not_matching}'/>">
	<p><label><c:out value="${lang.password}"/> <input type="password" name="password" autocomplete="off" required></label></p>
	<p><button type="submit"><c:out value="${lang.confirm_password}"/></button>
		<button type="button" onclick="history.back()"><c:out value="${lang.cancel_password}"/></button></p>
	<p id="hiddenMessage" role="alert"></p>
</form>
<script>
(function () {
	var base = '${baseUrl}';
	var form = document.getElementById('hiddenForm');
	form.onsubmit = function (event) {
		event.preventDefault();
		var xhr = new XMLHttpRequest();
		xhr.open('POST', base + form.dataset.action);
		xhr.setRequestHeader('Content-Type', 'application/json');
		xhr.onload = function () {
			var reply = {};
			try { reply = JSON.parse(xhr.responseText); } catch (e) {}
			if (xhr.status === 200) {
				location.href = (reply.data && reply.data.redirectUrl) || base;
			} else {
				document.getElementById('hiddenMessage').textContent = form.dataset.invalid;
			}
		};
		xhr.send(JSON.stringify({password: form.password.value, returnUrl: new URLSearchParams(location.search).get('returnUrl')}));
	};
})();
</script>
</body>
</html>
