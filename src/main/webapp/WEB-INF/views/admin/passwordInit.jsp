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
<p><c:out value="${lang.desc}"/></p>

<form id="passwordForm" data-action="<c:out value='${actionUrl}'/>" data-keep-action="<c:out value='${notChangeActionUrl}'/>"
		data-no-password="<c:out value='${lang.no_password}'/>" data-not-matching="<c:out value='${lang.password_not_matching}'/>"
		data-invalid="<c:out value='${lang.invalid_password}'/>">
	<p><label><c:out value="${lang.new_password}"/> <input type="password" name="newPassword" autocomplete="new-password"></label></p>
	<p><label><c:out value="${lang.confirm_password}"/> <input type="password" name="newPasswordConfirm" autocomplete="new-password"></label></p>
	<p><button type="submit"><c:out value="${lang.submit}"/></button></p>
	<p><label><c:out value="${lang.not_change_password}"/> <input type="password" name="currentPassword" autocomplete="current-password"></label>
		<button type="button" id="keepPassword"><c:out value="${lang.submit}"/></button></p>
	<p id="passwordMessage" role="alert"></p>
</form>

<script>
(function () {
	var base = '${baseUrl}';
	var form = document.getElementById('passwordForm');
	var message = document.getElementById('passwordMessage');
	function send(action, body) {
		var xhr = new XMLHttpRequest();
		xhr.open('POST', base + action);
		xhr.setRequestHeader('Content-Type', 'application/json');
		xhr.onload = function () {
			var reply = {};
			try { reply = JSON.parse(xhr.responseText); } catch (e) {}
			if (xhr.status === 200) {
				location.href = (reply.data && reply.data.redirectUrl) || base;
			} else {
				message.textContent = reply.message || form.dataset.invalid;
			}
		};
		xhr.send(JSON.stringify(body));
	}
	form.onsubmit = function (event) {
		event.preventDefault();
		if (!form.newPassword.value) {
			message.textContent = form.dataset.noPassword;
		} else if (form.newPassword.value !== form.newPasswordConfirm.value) {
			message.textContent = form.dataset.notMatching;
		} else {
			send(form.dataset.action, {newPassword: form.newPassword.value, newPasswordConfirm: form.newPasswordConfirm.value});
		}
	};
	document.getElementById('keepPassword').onclick = function () {
		send(form.dataset.keepAction, {currentPassword: form.currentPassword.value});
	};
})();
</script>
</body>
</html>
