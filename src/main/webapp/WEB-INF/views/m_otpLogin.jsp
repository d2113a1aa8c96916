<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<meta name="viewport" content="width=device-width, initial-scale=1">
<title><c:out value="${lang.certification_otp}"/></title>
<link rel="icon" href="<c:out value='${faviconPath}'/>">
</head>
<body>
<h1><img src="<c:out value='${mobileImg}'/>" alt=""> <c:out value="${lang.logoTitle}"/></h1>
<h2><c:out value="${lang.certification_otp}"/></h2>
<p><strong><c:out value="${lang.otp_enabled_guide}"/></strong> <c:out value="${lang.otp_step_guide}"/></p>
<p><c:out value="${lang.otp_enabled_message}"/></p>
<ol>
	<li><c:out value="${lang.otp_msg01}"/></li>
	<li><c:out value="${lang.otp_msg02}"/></li>
</ol>

<form id="otpForm" data-action="<c:out value='${actionUrl}'/>" data-invalid="<c:out value='${lang.invalid_otp}'/>">
	<p><label><c:out value="${lang.input_otp}"/> <input name="otp" inputmode="numeric" autocomplete="one-time-code" maxlength="6" required></label></p>
	<p><button type="submit"><c:out value="${lang.submit}"/></button></p>
	<p id="otpMessage" role="alert"></p>
</form>
<p><a href="#" id="pcVersion"><c:out value="${lang.pc_version}"/></a></p>

<script>
(function () {
	var base = '${baseUrl}';
	var form = document.getElementById('otpForm');
	document.getElementById('pcVersion').onclick = function (event) {
		event.preventDefault();
		document.cookie = 'pcVersion=true; path=' + base;
		location.reload();
	};
	form.onsubmit = function (event) {
		event.preventDefault();
		var xhr = new XMLHttpRequest();
		xhr.open('POST', base + form.dataset.action);
		xhr.setRequestHeader('Content-Type', 'application/json');
		xhr.onload = function () {
			var body = {};
			try { body = JSON.parse(xhr.responseText); } catch (e) {}
			if (xhr.status === 200 && body.data && body.data.success !== false) {
				location.href = body.data.redirectUrl || base;
			} else {
				document.getElementById('otpMessage').textContent = form.dataset.invalid;
			}
		};
		xhr.send(JSON.stringify({otp: form.otp.value}));
	};
})();
</script>
</body>
</html>
