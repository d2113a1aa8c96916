<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html lang="<c:out value='${currentLocale}'/>">
<head>
<meta charset="UTF-8">
<meta name="viewport" content="width=device-width, initial-scale=1">
<title><c:out value="${lang.title}"/></title>
<link rel="icon" href="<c:out value='${faviconPath}'/>">
</head>
<body>
<h1><img src="<c:out value='${mobileImg}'/>" alt=""> <c:out value="${lang.logoTitle}"/></h1>
<c:if test="${not empty company}"><h2><c:out value="${company.name}"/></h2></c:if>

<form id="loginForm">
	<input type="hidden" name="companyId" value="<c:out value='${company.id}'/>">
	<p><label><c:out value="${lang.loginId}"/><br><input name="username" autocomplete="username" required></label></p>
	<p><label><c:out value="${lang.password}"/><br><input type="password" name="password" autocomplete="current-password" required></label></p>
	<div id="captchaRow" hidden>
		<p><img id="captchaImage" alt=""> <button type="button" id="captchaRefresh"><c:out value="${lang.imageRefresh}"/></button></p>
		<p><label><c:out value="${lang.inputCaptcha}"/><br><input name="captcha" autocomplete="off"></label></p>
	</div>
	<p><button type="submit"><c:out value="${lang.loginBoxMsg}"/></button></p>
	<p id="loginMessage" role="alert"></p>
</form>

<p><a href="<c:out value='${downloadLink}'/>"><c:out value="${lang.appDownload}"/></a></p>
<c:if test="${passwordSearch}"><p><a href="${baseUrl}findPassword"><c:out value="${lang.passwordFind}"/></a></p></c:if>
<p><a href="#" id="pcVersion"><c:out value="${lang.pcVersion}"/></a></p>
<p>
<c:forEach var="language" items="${availableLanguages}">
	<a href="?lang=<c:out value='${language.key}'/>"><c:out value="${language.value}"/></a>
</c:forEach>
</p>
<footer><c:out value="${brandName}"/> <c:out value="${ver}"/></footer>

<script>
(function () {
	var base = '${baseUrl}';
	var form = document.getElementById('loginForm');
	var message = document.getElementById('loginMessage');
	function loadCaptcha() {
		var xhr = new XMLHttpRequest();
		xhr.open('GET', base + 'api/captcha');
		xhr.onload = function () {
			var body = {};
			try { body = JSON.parse(xhr.responseText); } catch (e) {}
			if (body.data) {
				document.getElementById('captchaImage').src = 'data:image/png;base64,' + body.data;
				document.getElementById('captchaRow').hidden = false;
			}
		};
		xhr.send();
	}
	document.getElementById('captchaRefresh').onclick = loadCaptcha;
	document.getElementById('pcVersion').onclick = function (event) {
		event.preventDefault();
		document.cookie = 'pcVersion=true; path=' + base;
		location.reload();
	};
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
				location.href = data.redirectUrl || (data.otpRequired ? base + 'otpLogin' : data.passwordInitRequired ? base + 'passwordInit'
					: data.passwordExpired ? base + 'passwordChange' : base);
			} else {
				message.textContent = body.message || ('' + xhr.status);
				loadCaptcha();
			}
		};
		xhr.send(JSON.stringify({username: form.username.value, password: form.password.value,
			companyId: form.companyId.value ? Number(form.companyId.value) : null, captcha: form.captcha.value || null}));
	};
})();
</script>
</body>
</html>
