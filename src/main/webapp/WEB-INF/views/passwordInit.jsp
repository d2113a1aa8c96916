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
<p><img src="<c:out value='${middleImage}'/>" alt=""></p>
<h1><c:out value="${lang.title}"/></h1>
<p><c:out value="${lang.desc}"/></p>
<ul>
	<li><c:out value="${lang.passwordRule1}"/></li>
	<li><c:out value="${lang.passwordRule2}"/></li>
</ul>

<form id="passwordForm" data-action="<c:out value='${actionUrl}'/>" data-no-password="<c:out value='${lang.no_password}'/>"
		data-not-matching="<c:out value='${lang.password_not_matching}'/>" data-invalid="<c:out value='${lang.invalid_password}'/>">
	<p><label><c:out value="${lang.new_password}"/> <input type="password" name="newPassword" autocomplete="new-password"></label></p>
	<p><label><c:out value="${lang.confirm_password}"/> <input type="password" name="newPasswordConfirm" autocomplete="new-password"></label></p>
	<c:if test="${syncPwUsable}">
	<p><label><input type="checkbox" name="useSyncPw"> <c:out value="${lang.checkUseSyncPw}"/></label></p>
	<p><c:out value="${lang.checkUseSyncPwDesc}"/><br><c:out value="${lang.adminContactDesc}"/></p>
	</c:if>
	<p><button type="submit"><c:out value="${lang.submit}"/></button></p>
	<p id="passwordMessage" role="alert"></p>
</form>

<script>
(function () {
	var base = '${baseUrl}';
	var form = document.getElementById('passwordForm');
	var message = document.getElementById('passwordMessage');
	form.onsubmit = function (event) {
		event.preventDefault();
		if (!form.newPassword.value) {
			message.textContent = form.dataset.noPassword;
			return;
		}
		if (form.newPassword.value !== form.newPasswordConfirm.value) {
			message.textContent = form.dataset.notMatching;
			return;
		}
		var xhr = new XMLHttpRequest();
		xhr.open('POST', base + form.dataset.action);
		xhr.setRequestHeader('Content-Type', 'application/json');
		xhr.onload = function () {
			var body = {};
			try { body = JSON.parse(xhr.responseText); } catch (e) {}
			if (xhr.status === 200) {
				location.href = (body.data && body.data.redirectUrl) || base;
			} else {
				message.textContent = body.message || form.dataset.invalid;
			}
		};
		xhr.send(JSON.stringify({newPassword: form.newPassword.value, newPasswordConfirm: form.newPasswordConfirm.value,
			useSyncPw: !!(form.useSyncPw && form.useSyncPw.checked)}));
	};
})();
</script>
</body>
</html>
