<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html lang="<c:out value='${locale}'/>">
<head><meta charset="UTF-8"><title><c:out value="${brandName}"/> web folder</title></head>
<body data-profile="<c:out value='${profile}'/>" data-device="<c:out value='${device}'/>" data-data="<c:out value='${data}'/>">
<main id="webfolder" data-type="<c:out value='${type}'/>" data-path="<c:out value='${path}'/>" data-full-path="<c:out value='${fullPath}'/>"
		data-user-seq="<c:out value='${userSeq}'/>" data-sroot="<c:out value='${sroot}'/>" data-search-folder="<c:out value='${searchFolder}'/>"
		data-activex="<c:out value='${activeXMake}'/>" data-side-top="<c:out value='${sideTop}'/>" data-dormant="<c:out value='${dormant}'/>"></main>
</body>
</html>
