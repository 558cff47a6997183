<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="ths.jdp.core.context.SpringContextHelper,ths.jdp.eform.service.formdesign.FormMainService,java.util.*"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions"%>
<%
	request.setAttribute("metaTables", SpringContextHelper.getBean(FormMainService.class)
			.getListFromTable("JDP_EFORM_METATABLE", null, Arrays.asList("TABLE_NAME")));
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>表单编辑</title></head>
<body>
<c:set var="f" value="${table.JDP_EFORM_FORM.column}"/>
<h3>表单（${loginName}）</h3>
<form id="f" onsubmit="fetch('formdesign_main_save.vm',{method:'POST',body:new URLSearchParams(new FormData(this))}).then(function(r){return r.text()}).then(function(t){alert(t);if(t=='success')location.href='formdesign_main_list.vm?categoryId='+this.elements[1].value}.bind(this));return false">
	<input type="hidden" name="table[JDP_EFORM_FORM].key[FORM_ID]" value="${f.FORM_ID}">
	<input type="hidden" name="table[JDP_EFORM_FORM].column[CATEGORY_ID]" value="${fn:escapeXml(categoryMap.CATEGORY_ID)}">
	分类：${fn:escapeXml(categoryMap.CATEGORY_NAME)}<br>
	名称：<input name="table[JDP_EFORM_FORM].column[FORM_NAME]" value="${fn:escapeXml(f.FORM_NAME)}" required><br>
	数据表：<select name="table[JDP_EFORM_FORM].column[TABLE_ID]"><option value=""></option>
	<c:forEach items="${metaTables}" var="t"><option value="${t.TABLE_ID}" ${t.TABLE_ID == f.TABLE_ID ? 'selected' : ''}>${fn:escapeXml(t.TABLE_NAME)}（${t.TABLE_CODE}）</option></c:forEach>
	</select><br>
	布局：<select name="table[JDP_EFORM_FORM].column[DESIGN_MODEL]">
		<option value="BOOTSRAP">分组布局</option><option value="TABLE" ${f.DESIGN_MODEL == 'TABLE' ? 'selected' : ''}>表格布局</option></select><br>
	表格列数：<input name="table[JDP_EFORM_FORM].column[TABLE_COL_NUM]" value="${f.TABLE_COL_NUM}"><br>
	流程KEY：<input name="table[JDP_EFORM_FORM].column[BPM_PROC_KEY]" value="${fn:escapeXml(f.BPM_PROC_KEY)}"><br>
	<button>保存</button>
</form>
</body>
</html>
