<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html lang="<c:out value='${locale}'/>">
<head><meta charset="UTF-8"><meta name="viewport" content="width=device-width, initial-scale=1"><title><c:out value="${brandName}"/></title></head>
<body data-base-url="<c:out value='${baseUrl}'/>" data-device="<c:out value='${device}'/>"><main id="mail-content"></main></body>
</html>
