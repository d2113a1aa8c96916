<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html lang="<c:out value='${locale}'/>">
<head><meta charset="UTF-8"><title><c:out value="${brandName}"/></title></head>
<body><p><spring:message code="mail.ndr.guide" text="A mail that came back undelivered names the address that refused it and why."/></p></body>
</html>
