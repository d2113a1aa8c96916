<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html lang="<c:out value='${locale}'/>">
<head><meta charset="UTF-8"><title><c:out value="${brandName}"/> mail</title></head>
<body data-profile="<c:out value='${profile}'/>" data-device="<c:out value='${device}'/>" data-data="<c:out value='${data}'/>">
<%@ include file="../mailInfo.jspf" %>
</body>
</html>
