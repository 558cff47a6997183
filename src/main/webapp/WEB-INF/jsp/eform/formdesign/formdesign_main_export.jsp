<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>代码导出</title></head>
<body>
<h2>代码导出：<c:out value="${form.formName}"/></h2>
<c:choose>
<c:when test="${empty metaTable}"><p>表单不存在或没有主表。</p></c:when>
<c:otherwise>
<c:set var="s" value="${metaTable.tableSchema}"/>
<c:set var="p" value="ths.jdp.app.${s}"/>
<c:set var="j" value="/${s}/${s}/${s}"/>
<form action="${pageContext.request.contextPath}/eform/formexport/export_zip.vm?id=${formId}" method="post">
<input type="hidden" name="metaTableId" value="${metaTable.tableId}">
<input type="hidden" name="jspDirectory" value="${s}/${s}">
<table>
<tr><th colspan="2">主表 <c:out value="${metaTable.tableName}"/>（${metaTable.tableCode}）</th></tr>
<tr><td>项目</td><td><input name="project" value="ths.jdp.app" size="60"></td></tr>
<tr><td>模块（JSP目录）</td><td><input name="subPackage" value="${s}" size="60"></td></tr>
<tr><td>Model</td><td><input name="modelClassPackage" value="${p}.model.${metaTable.tableState}.java" size="60"></td></tr>
<tr><td>Controller</td><td><input name="controllerClassPackage" value="${p}.web.${metaTable.tableState}Controller.java" size="60"></td></tr>
<tr><td>Service</td><td><input name="serviceClassPackage" value="${p}.service.${metaTable.tableState}Service.java" size="60"></td></tr>
<tr><td>Mapper</td><td><input name="mapperClassPackage" value="${p}.mapper.${metaTable.tableState}Mapper.java" size="60"></td></tr>
<tr><td>列表页面</td><td><input name="listJsp" value="${j}_list.jsp" size="60"></td></tr>
<tr><td>编辑页面</td><td><input name="editJsp" value="${j}_edit.jsp" size="60"></td></tr>
<tr><td>查看页面</td><td><input name="detailJsp" value="${j}_detail.jsp" size="60"></td></tr>
<c:if test="${not empty form.bpmProcKey}">
<tr><td>流程列表页面</td><td><input name="bpmListJsp" value="${j}_bpm_list.jsp" size="60"></td></tr>
<tr><td>流程编辑页面</td><td><input name="bpmEditJsp" value="${j}_bpm_edit.jsp" size="60"></td></tr>
<tr><td>流程查看页面</td><td><input name="bpmDetailJsp" value="${j}_bpm_detail.jsp" size="60"></td></tr>
</c:if>
<c:forEach items="${subMetaTableList}" var="sub">
<c:set var="k" value="subInfo[${sub.tableId}]"/>
<tr><th colspan="2">子表 <c:out value="${sub.tableName}"/>（${sub.tableCode}）<input type="hidden" name="${k}.metaTableId" value="${sub.tableId}"></th></tr>
<tr><td>Model</td><td><input name="${k}.modelClassPackage" value="${p}.model.${sub.tableState}.java" size="60"></td></tr>
<tr><td>Service</td><td><input name="${k}.serviceClassPackage" value="${p}.service.${sub.tableState}Service.java" size="60"></td></tr>
<tr><td>Mapper</td><td><input name="${k}.mapperClassPackage" value="${p}.mapper.${sub.tableState}Mapper.java" size="60"></td></tr>
</c:forEach>
</table>
<input type="submit" value="导出">
</form>
</c:otherwise>
</c:choose>
</body>
</html>
