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
<p><c:out value="${lang.pre_regist_desc01}"/></p>
<p><c:out value="${lang.pre_regist_desc02}"/></p>
<c:if test="${not empty downloadLink}"><p><a href="<c:out value='${downloadLink}'/>"><c:out value="${lang.app_down}"/></a></p></c:if>
<p><a href="${baseUrl}otpRegist"><c:out value="${lang.pre_regist_next}"/></a></p>
</body>
</html>
