<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html lang="<c:out value='${currentLocale}'/>">
<head>
<meta charset="UTF-8">
<title><c:out value="${lang.title}"/></title>
<link rel="icon" href="<c:out value='${faviconPath}'/>">
</head>
<body>
<h1><img src="<c:out value='${middleImage}'/>" alt=""> <c:out value="${lang.logoTitle}"/></h1>
<c:if test="${not empty company}"><h2><c:out value="${company.name}"/></h2></c:if>
<p><c:out value="${lang.simpleLoginDesc}"/></p>

<form id="loginForm">
	<input type="hidden" name="companyId" value="<c:out value='${company.id}'/>">
	<p><label><c:out value="${lang.loginId}"/> <input name="username" autocomplete="username" required></label></p>
	<p><label><c:out value="${lang.password}"/> <input type="password" name="password" autocomplete="current-password" required></label></p>
	<p><button type="submit"><c:out value="${lang.loginBoxMsg}"/></button></p>
	<p id="loginMessage" role="alert"></p>
</form>
<c:if test="${passwordSearch}"><p><a href="${baseUrl}findPassword"><c:out value="${lang.passwordFind}"/></a></p></c:if>

<script>
(function () {
	var base = '${baseUrl}';
	var form = document.getElementById('loginForm');
	form.onsubmit = function (event) {
		event.preventDefault();
		var xhr = new XMLHttpRequest();
		xhr.open('POST', base + 'api/login');
		xhr.setRequestHeader('Content-Type', 'application/json');
		xhr.onload = function () {
			var body = {};
			try { body = JSON.parse(xhr.responseText); } catch (e) {}
			if (xhr.status === 200) {
				var data = body.data || {};
				location.href = data.redirectUrl || base;
			} else {
				document.getElementById('loginMessage').textContent = body.message || ('' + xhr.status);
			}
		};
		xhr.send(JSON.stringify({username: form.username.value, password: form.password.value,
			companyId: form.companyId.value ? Number(form.companyId.value) : null}));
	};
})();
</script>
</body>
</html>
