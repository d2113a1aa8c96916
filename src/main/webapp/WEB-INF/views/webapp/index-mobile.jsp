<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html lang="<c:out value='${locale}'/>">
<head>
<meta charset="UTF-8">
<meta name="viewport" content="width=device-width, initial-scale=1">
<title><c:out value="${brandName}"/></title>
<link rel="icon" href="<c:out value='${faviconPath}'/>">
</head>
<body class="font-<c:out value='${fontsize}'/>" data-base-url="<c:out value='${baseUrl}'/>" data-revision="<c:out value='${revision}'/>"
		data-go-agent="<c:out value='${goAgent}'/>" data-device="<c:out value='${device}'/>" data-user-id="<c:out value='${userId}'/>"
		data-company-uuid="<c:out value='${uuid}'/>" data-color-style="<c:out value='${empty colorstyle ? systemcolorstyle : colorstyle}'/>"
		data-ga-tracker-id="<c:out value='${gaTrackerId}'/>">
<header>
	<h1><a href="${baseUrl}app/home"><c:out value="${brandName}"/></a></h1>
	<c:if test="${not empty userId}"><a href="${baseUrl}logout"><spring:message code="webapp.logout" text="Sign out"/></a></c:if>
</header>
<main id="app"></main>
</body>
</html>
