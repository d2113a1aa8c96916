<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<meta name="viewport" content="width=device-width, initial-scale=1">
<title><c:out value="${title}"/></title>
<link rel="apple-touch-icon" href="<c:out value='${baseUrl}'/>resources/images/app/<c:out value='${iconx2}'/>">
</head>
<body>
<h1><img src="<c:out value='${baseUrl}'/>resources/images/app/<c:out value='${icon}'/>" alt=""> <c:out value="${title}"/></h1>
<p><c:out value="${appDownDescription}"/></p>
<p><a id="installLink" href="itms-services://?action=download-manifest&amp;url=<c:out value='${plistUrl}'/>"><c:out value="${iphoneAppDown}"/></a></p>
<c:if test="${not empty updateContents}"><div id="updateContents">${updateContents}</div></c:if>
<p><small><c:out value="${companyInfo}"/> <c:out value="${copyright}"/></small></p>
</body>
</html>
