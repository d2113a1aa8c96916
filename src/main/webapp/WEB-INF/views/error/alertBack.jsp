<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><c:out value="${errorMsg}"/></title></head>
<body>
<p id="errorMessage"><c:out value="${errorMsg}"/></p>
<p><a href="javascript:history.back()">Back</a></p>
</body>
</html>
