<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html lang="<c:out value='${locale}'/>">
<head>
<meta charset="UTF-8">
<title><c:out value="${empty company ? brandName : company.name}"/></title>
<link rel="icon" href="<c:out value='${faviconPath}'/>">
</head>
<body data-base-url="<c:out value='${baseUrl}'/>" data-revision="<c:out value='${revision}'/>" data-profile="<c:out value='${profile}'/>"
		data-device="<c:out value='${device}'/>" data-service-type="<c:out value='${serviceType}'/>" data-user-id="<c:out value='${userId}'/>"
		data-company-uuid="<c:out value='${uuid}'/>" data-color-style="<c:out value='${empty colorstyle ? systemcolorstyle : colorstyle}'/>"
		data-ga-tracker-id="<c:out value='${gaTrackerId}'/>" data-mini-gnb-url="<c:out value='${useMiniGnb ? miniGnbUrl : ""}'/>"
		data-lab-feedback="<c:out value='${useLabFeedback and hasLabFeedbackConfig}'/>">
<header>
	<h1><c:out value="${brandName}"/><c:if test="${not empty company}"> &middot; <c:out value="${company.name}"/></c:if></h1>
	<c:if test="${not empty userId}"><a href="${baseUrl}logout"><spring:message code="webapp.logout" text="Sign out"/></a></c:if>
</header>
<main id="app"></main>
</body>
</html>
