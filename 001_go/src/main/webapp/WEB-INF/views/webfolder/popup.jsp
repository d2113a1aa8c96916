<%@ include file="index.jsp" %>
