<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html lang="<c:out value='${currentLocale}'/>">
<head>
<meta charset="UTF-8">
<title><c:out value="${lang.title}"/></title>
<link rel="icon" href="<c:out value='${faviconPath}'/>">
</head>
<body>
<h1><img src="<c:out value='${middleImage}'/>" alt=""> <c:out value="${lang.welcome}"/></h1>
<p id="installState"><c:out value="${lang.welcomeMessage}"/></p>
<ol>
	<li><c:out value="${lang.license}"/></li>
	<li><c:out value="${lang.domain}"/></li>
	<li><c:out value="${lang.site}"/></li>
	<li><c:out value="${lang.done}"/></li>
</ol>
<p><a href="${baseUrl}install/readLicense.do"><c:out value="${lang.start}"/></a></p>
<p><c:out value="${lang.loginLanguage}"/>:
<c:forEach var="language" items="${availableLanguages}">
	<a href="?lang=<c:out value='${language.key}'/>"<c:if test="${language.key == currentLocale}"> aria-current="true"</c:if>><c:out value="${language.value}"/></a>
</c:forEach>
</p>
<footer><c:out value="${brandName}"/> <c:out value="${ver}"/></footer>
</body>
</html>
