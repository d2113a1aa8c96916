<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<meta name="viewport" content="width=device-width, initial-scale=1">
<title><c:out value="${lang.passwordFind}"/></title>
<link rel="icon" href="<c:out value='${faviconPath}'/>">
</head>
<body>
<h1><c:out value="${lang.passwordFind}"/></h1>
<p><c:out value="${lang.passwordFindDesc1}"/></p>
<form id="findForm" data-input-account="<c:out value='${lang.inputAccount}'/>" data-input-email="<c:out value='${lang.inputExternalEamil}'/>"
		data-empty="<c:out value='${lang.externalEmailEmpty}'/>" data-done="<c:out value='${lang.tmpPasswordDesc}'/>">
	<p><label><c:out value="${lang.account}"/><br><input name="userAccount" autocomplete="username"></label></p>
	<p><c:out value="${lang.passwordFindDesc2}"/></p>
	<p><label><c:out value="${lang.externalEmail}"/><br><input type="email" name="externalEmail" autocomplete="email"></label></p>
	<p>
		<button type="submit"><c:out value="${lang.next}"/></button>
		<a href="${baseUrl}login"><c:out value="${lang.close}"/></a>
	</p>
	<p id="findMessage" role="alert"></p>
</form>
<script>
(function () {
	var base = '${baseUrl}';
	var form = document.getElementById('findForm');
	var message = document.getElementById('findMessage');
	form.onsubmit = function (event) {
		event.preventDefault();
		if (!form.userAccount.value) {
			message.textContent = form.dataset.inputAccount;
			return;
		}
		if (!form.externalEmail.value) {
			message.textContent = form.dataset.inputEmail;
			return;
		}
		var xhr = new XMLHttpRequest();
		xhr.open('GET', base + 'api/email/password?userAccount=' + encodeURIComponent(form.userAccount.value)
			+ '&externalEmail=' + encodeURIComponent(form.externalEmail.value));
		xhr.onload = function () {
			var body = {};
			try { body = JSON.parse(xhr.responseText); } catch (e) {}
			message.textContent = xhr.status === 200 ? form.dataset.done : (body.message || form.dataset.empty);
		};
		xhr.send();
	};
})();
</script>
</body>
</html>
