<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html lang="<c:out value='${locale}'/>">
<head>
<meta charset="UTF-8">
<meta name="viewport" content="width=device-width, initial-scale=1">
<title><c:out value="${title}"/></title>
<link rel="icon" href="<c:out value='${faviconPath}'/>">
</head>
<body class="font-<c:out value='${fontsize}'/>" data-base-url="<c:out value='${baseUrl}'/>" data-go-agent="<c:out value='${goAgent}'/>"
		data-user-id="<c:out value='${userId}'/>" data-ga-tracker-id="<c:out value='${gaTrackerId}'/>">
<header>
	<h1><c:out value="${title}"/></h1>
	<p>
		<img src="<c:out value='${thumbNail}'/>" alt="" width="40" height="40">
		<c:out value="${name}"/> (<c:out value="${status}"/>)
		<a href="${baseUrl}logout"><spring:message code="webapp.logout" text="Sign out"/></a>
	</p>
</header>

<p><spring:message code="webapp.badge.notice" text="New notices today"/>: <c:out value="${noticeCount}"/></p>

<h2><spring:message code="webapp.menus" text="Menus"/></h2>
<ul>
<c:forEach var="menu" items="${menus}">
	<li><a href="<c:out value='${menu.url}'/>" data-app="<c:out value='${menu.appName}'/>"><c:out value="${menu.name}"/></a></li>
</c:forEach>
</ul>

<c:if test="${hasMoreThan2Companies}">
<h2><spring:message code="webapp.companies" text="Sites"/></h2>
<ul>
<c:forEach var="site" items="${companies}">
	<li><a href="//<c:out value='${site.siteUrl}'/>${baseUrl}" data-id="<c:out value='${site.id}'/>"><c:out value="${site.name}"/></a></li>
</c:forEach>
</ul>
</c:if>

<c:if test="${useMobileAppService}">
<p><a href="<c:out value='${downloadLink}'/>" data-os="<c:out value='${os}'/>" data-market="<c:out value='${marketType}'/>"><spring:message code="webapp.download" text="Download the app"/></a></p>
</c:if>
<footer><c:out value="${logoTitle}"/></footer>
</body>
</html>
