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
<p><c:out value="${lang.passwordChangeDesc1}"/> <c:out value="${lang.passwordChangeDesc2}"/></p>
<p><c:out value="${lang.desc}"/></p>
<ul>
	<li><c:out value="${lang.passwordRule1}"/></li>
	<li><c:out value="${lang.passwordRule2}"/></li>
</ul>

<c:set var="failMessage" value="${lang['server.fail.error.msg']}"/>
<form id="passwordForm" data-no-password="<c:out value='${lang.no_password}'/>"
		data-not-matching="<c:out value='${lang.password_not_matching}'/>" data-fail="<c:out value='${failMessage}'/>">
	<p><label><c:out value="${lang.current_password}"/> <input type="password" name="currentPassword" autocomplete="current-password"></label></p>
	<p><label><c:out value="${lang.new_password}"/> <input type="password" name="newPassword" autocomplete="new-password"></label></p>
	<p><label><c:out value="${lang.confirm_password}"/> <input type="password" name="newPasswordConfirm" autocomplete="new-password"></label></p>
	<c:if test="${syncPwUsable}">
	<p><label><input type="checkbox" name="useSyncPw"> <c:out value="${lang.checkUseSyncPw}"/></label></p>
	<p><c:out value="${lang.checkUseSyncPwDesc}"/><br><c:out value="${lang.adminContactDesc}"/></p>
	</c:if>
	<p>
		<button type="submit"><c:out value="${lang.submit}"/></button>
		<c:if test="${not passwordForcedChange}"><button type="button" id="later"><c:out value="${lang.later}"/></button></c:if>
	</p>
	<p id="passwordMessage" role="alert"></p>
</form>

<script>
(function () {
	var base = '${baseUrl}';
	var form = document.getElementById('passwordForm');
	var message = document.getElementById('passwordMessage');
	function send(url, body) {
		var xhr = new XMLHttpRequest();
		xhr.open('PUT', base + url);
		xhr.setRequestHeader('Content-Type', 'application/json');
		xhr.onload = function () {
			var response = {};
			try { response = JSON.parse(xhr.responseText); } catch (e) {}
			if (xhr.status === 200) {
				location.href = base;
			} else {
				message.textContent = response.message || form.dataset.fail;
			}
		};
		xhr.send(body ? JSON.stringify(body) : null);
	}
	form.onsubmit = function (event) {
		event.preventDefault();
		if (!form.currentPassword.value || !form.newPassword.value) {
			message.textContent = form.dataset.noPassword;
			return;
		}
		if (form.newPassword.value !== form.newPasswordConfirm.value) {
			message.textContent = form.dataset.notMatching;
			return;
		}
		send('api/user/password', {currentPassword: form.currentPassword.value, newPassword: form.newPassword.value,
			newPasswordConfirm: form.newPasswordConfirm.value, useSyncPw: !!(form.useSyncPw && form.useSyncPw.checked)});
	};
	var later = document.getElementById('later');
	if (later) {
		later.onclick = function () { send('api/user/password/change/delay'); };
	}
})();
</script>
</body>
</html>
