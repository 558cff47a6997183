<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="bpm" value="${true}" scope="request"/>
<jsp:include page="formdesign_main_desgin_listhtml.jsp"/>
