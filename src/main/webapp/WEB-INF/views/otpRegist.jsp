<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><c:out value="${lang.title}"/></title>
<link rel="icon" href="<c:out value='${faviconPath}'/>">
</head>
<body>
<h1><c:out value="${lang.title}"/></h1>
<p><c:out value="${lang.subtitle}"/></p>
<ol>
	<li><c:out value="${lang.step01_name}"/>: <c:out value="${lang.step01_title}"/></li>
	<li><c:out value="${lang.step02_name}"/>: <c:out value="${lang.step02_title}"/></li>
	<li><c:out value="${lang.step03_name}"/>: <c:out value="${lang.step03_title}"/></li>
</ol>
<p><c:out value="${lang.regist_desc01}"/></p>
<p><code id="registCode"></code></p>
<form id="registForm" data-alert="<c:out value='${lang.regist_alert}'/>">
	<p><label>Code <input name="otpCode" inputmode="numeric" maxlength="6" required></label></p>
	<p><label>Device <input name="deviceName"></label></p>
	<p><button type="submit"><c:out value="${lang.regist_confirm}"/></button></p>
	<p id="registMessage" role="alert"></p>
</form>
<script>
(function () {
	var base = '${baseUrl}';
	var form = document.getElementById('registForm');
	var code = new XMLHttpRequest();
	code.open('GET', base + 'api/otp/regist/code');
	code.onload = function () { document.getElementById('registCode').textContent = JSON.parse(code.responseText).data; };
	code.send();
	form.onsubmit = function (event) {
		event.preventDefault();
		var xhr = new XMLHttpRequest();
		xhr.open('POST', base + 'api/otp/device');
		xhr.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');
		xhr.onload = function () {
			if (xhr.status === 200) { location.href = base + 'otpPostRegist'; }
			else { document.getElementById('registMessage').textContent = form.dataset.alert; }
		};
		xhr.send('otpCode=' + encodeURIComponent(form.otpCode.value) + '&deviceName=' + encodeURIComponent(form.deviceName.value));
	};
})();
</script>
</body>
</html>
