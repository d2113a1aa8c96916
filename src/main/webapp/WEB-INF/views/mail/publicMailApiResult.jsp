<%@ page contentType="text/xml; charset=UTF-8" pageEncoding="UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %><?xml version="1.0" encoding="UTF-8"?>
<result type="<c:out value='${apiType}'/>">
<c:forEach var="message" items="${messagelist}">	<message folder="<c:out value='${message.folderName}'/>" uid="${message.uid}" seen="${message.seen}"><from><c:out value="${message.from}"/></from><subject><c:out value="${message.subject}"/></subject><date>${message.date}</date></message>
</c:forEach><c:if test="${not empty messageRead}">	<message folder="<c:out value='${messageRead.folderName}'/>" uid="${messageRead.uid}"><from><c:out value="${messageRead.from}"/></from><to><c:out value="${messageRead.to}"/></to><subject><c:out value="${messageRead.subject}"/></subject><contents><c:out value="${messageRead.contents}"/></contents></message>
</c:if></result>
