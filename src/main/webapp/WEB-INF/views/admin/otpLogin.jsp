<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html lang="<c:out value='${currentLocale}'/>">
<head>
<meta charset="UTF-8">
<title><c:out value="${lang.daouoffice_otp_auth}"/></title>
<link rel="icon" href="<c:out value='${faviconPath}'/>">
</head>
<body>
<h1><img src="<c:out value='${middleImage}'/>" alt=""> <c:out value="${lang.logoTitle}"/></h1>
<h2><c:out value="${lang.daouoffice_otp_auth}"/></h2>
<p id="otpMessage" role="alert"></p>

<section id="codeSection" hidden>
	<form id="codeForm">
		<p><label><c:out value="${lang.enter_otp_authcode}"/> <input name="userCode" inputmode="numeric" autocomplete="one-time-code" maxlength="6"></label>
			<button type="submit"><c:out value="${lang.confirm}"/></button></p>
	</form>
	<p><button type="button" id="sendCodeMail"><c:out value="${lang.send_otp_via_mail}"/></button>
		<button type="button" id="sendResetMail"><c:out value="${lang.mail_reset}"/></button></p>
	<p><c:out value="${lang.reset_tip}"/></p>
</section>

<section id="registSection" hidden>
	<h3><c:out value="${lang.registration}"/></h3>
	<p><c:out value="${lang.registration_description}"/></p>
	<h4><c:out value="${lang.mail_otp}"/></h4>
	<p><c:out value="${lang.mail_otp_description}"/></p>
	<form id="mailForm">
		<p><label><c:out value="${lang.email_address}"/> <input type="email" name="email"></label>
			<button type="submit"><c:out value="${lang.send_mail}"/></button></p>
	</form>
	<form id="mailCodeForm" hidden>
		<p><c:out value="${lang.confirmation_mail_sent}"/></p>
		<p><label><c:out value="${lang.mail_verification_code}"/> <input name="code" inputmode="numeric" maxlength="6"></label>
			<button type="submit"><c:out value="${lang.do_auth}"/></button></p>
	</form>
	<h4><c:out value="${lang.mobile_otp}"/></h4>
	<p><c:out value="${lang.mobile_otp_description}"/></p>
	<p><c:out value="${lang.app_install_link}"/>: <img src="<c:out value='${androidQrCodeImage}'/>" alt="<c:out value='${lang.android_qr_code}'/>">
		<img src="<c:out value='${iosQrCodeImage}'/>" alt="<c:out value='${lang.ios_qr_code}'/>"></p>
	<p><button type="button" id="showKey"><c:out value="${lang.device_registration}"/></button> <code id="appKey"></code></p>
	<form id="appForm" hidden>
		<p><c:out value="${lang.device_registration_description}"/></p>
		<p><label><c:out value="${lang.enter_otp_in_app}"/> <input name="userCode" inputmode="numeric" maxlength="6"></label>
			<button type="submit"><c:out value="${lang.registration}"/></button></p>
	</form>
</section>

<p><c:out value="${lang.loginLanguage}"/>:
<c:forEach var="language" items="${availableLanguages}">
	<a href="?lang=<c:out value='${language.key}'/>"<c:if test="${language.key == currentLocale}"> aria-current="true"</c:if>><c:out value="${language.value}"/></a>
</c:forEach>
</p>

<script>
(function () {
	var api = '${baseUrl}ad/api/';
	var message = document.getElementById('otpMessage');
	function call(method, path, body, done) {
		var xhr = new XMLHttpRequest();
		xhr.open(method, api + path);
		xhr.setRequestHeader('Content-Type', 'application/json');
		xhr.onload = function () {
			var reply = {};
			try { reply = JSON.parse(xhr.responseText); } catch (e) {}
			var ok = xhr.status === 200 && reply.code === '200';
			if (!ok) {
				message.textContent = (reply.data && reply.data.message) || reply.message || ('' + xhr.status);
			}
			done(ok, reply.data || {});
		};
		xhr.send(body ? JSON.stringify(body) : null);
	}
	function showState() {
		call('GET', 'otp/admin/check', null, function (ok, state) {
			document.getElementById('codeSection').hidden = !state.registered;
			document.getElementById('registSection').hidden = !!state.registered;
		});
	}
	document.getElementById('codeForm').onsubmit = function (event) {
		event.preventDefault();
		call('POST', 'otp/admin/code', {userCode: this.userCode.value}, function (ok) {
			if (ok) { location.href = '${baseUrl}'; }
		});
	};
	document.getElementById('sendCodeMail').onclick = function () {
		call('GET', 'otp/admin/send/otp-mail', null, function (ok) {
			if (ok) { message.textContent = '<c:out value="${lang.resend_mail_complete}"/>'; }
		});
	};
	document.getElementById('sendResetMail').onclick = function () {
		call('GET', 'otp/admin/send/reset-mail', null, function (ok) {
			if (ok) { message.textContent = '<c:out value="${lang.link_sent}"/>'; }
		});
	};
	document.getElementById('mailForm').onsubmit = function (event) {
		event.preventDefault();
		call('POST', 'otp/admin/send/auth-mail', {email: this.email.value}, function (ok) {
			document.getElementById('mailCodeForm').hidden = !ok;
		});
	};
	document.getElementById('mailCodeForm').onsubmit = function (event) {
		event.preventDefault();
		var email = document.getElementById('mailForm').email.value;
		call('POST', 'otp/admin/verify/auth-mail', {email: email, code: this.code.value}, function (ok) {
			if (ok) { message.textContent = '<c:out value="${lang.verification_completed}"/>'; showState(); }
		});
	};
	document.getElementById('showKey').onclick = function () {
		call('GET', 'otp/regist/code', null, function (ok, key) {
			if (ok) { document.getElementById('appKey').textContent = key; document.getElementById('appForm').hidden = false; }
		});
	};
	document.getElementById('appForm').onsubmit = function (event) {
		event.preventDefault();
		call('POST', 'otp/admin/keygen', {userCode: this.userCode.value}, function (ok) {
			if (ok) { message.textContent = '<c:out value="${lang.registration_complete}"/>'; showState(); }
		});
	};
	showState();
})();
</script>
</body>
</html>
