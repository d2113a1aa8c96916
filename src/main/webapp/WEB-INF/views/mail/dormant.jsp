<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html lang="<c:out value='${locale}'/>">
<head><meta charset="UTF-8"><title><c:out value="${brandName}"/> mail</title></head>
<body data-dormant="<c:out value='${dormant}'/>" data-current-menu="<c:out value='${currentMenu}'/>" data-redirect-url="<c:out value='${redirectURL}'/>">
<p><spring:message code="mail.dormant" text="Your mailbox is dormant."/></p>
</body>
</html>
