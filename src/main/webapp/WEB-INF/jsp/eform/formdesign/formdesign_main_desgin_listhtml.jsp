<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%-- 表单数据列表；流程列表（formdesign_main_desgin_bpmlisthtml 设 bpm）加办理状态与任务 --%>
<c:set var="u" value="${pageContext.request.contextPath}/eform/formdesign/"/>
<c:set var="ds" value="&dataSource=${dataSource}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>数据列表</title>
<script>
function go(p, o) { var f = document.getElementById('q'); f.pageNo.value = p; if (o) f.orderBy.value = o; f.submit(); return false; }
function add(a) {
	fetch('${u}checkContainPrimaryField.vm?formId=${formId}').then(function (r) { return r.text(); })
		.then(function (t) { if (t == 'success') location.href = a.href; else alert(t); });
	return false;
}
function del(id) {
	if (confirm('确认删除？')) fetch('${u}formdesign_main_desgin_listhtml_delete.vm?table_name=${mainTableCode}&pk_name=${mainPkColumn}${ds}&id=' + encodeURIComponent(id)).then(function (r) { return r.text(); })
		.then(function (t) { if (t != 'success') alert('删除失败'); go(1); });
	return false;
}
</script></head>
<body>
<form id="q" method="post" action="${u}${bpm ? 'openFormBpmList' : 'openFormList'}.vm"${hideQuery == 'true' ? ' style="display:none"' : ''}>
	<input type="hidden" name="formId" value="${formId}"><input type="hidden" name="showDesign" value="${showDesign}">
	<input type="hidden" name="pageNo" value="1"><input type="hidden" name="orderBy" value="${pageInfo.orderBy}">
	<c:if test="${bpm}"><select name="form[HANDLE_STATE]" onchange="go(1)"><c:forEach items="${handleStates}" var="h">
		<option value="${h.dictionary_code}"${h.dictionary_code == form.HANDLE_STATE ? ' selected' : ''}>${h.dictionary_name}</option></c:forEach></select></c:if>
	<c:forEach items="${titleList}" var="t"><c:if test="${t.FIELD_QUERY == 1}">
		${t.FIELD_NAME}
		<c:choose><c:when test="${not empty dictionarys[t.FIELD_DICTIONARY]}"><select name="form[${t.FIELD_CODE}]"><option value=""></option>
			<c:forEach items="${dictionarys[t.FIELD_DICTIONARY]}" var="d"><option value="${d.dictionary_code}"${d.dictionary_code == form[t.FIELD_CODE] ? ' selected' : ''}>${d.dictionary_name}</option></c:forEach></select></c:when>
		<c:otherwise><input name="form[${t.FIELD_CODE}]" value="${form[t.FIELD_CODE]}" size="10"><c:if test="${t.FIELD_INPUTTYPE == 'DATE'}"><input type="hidden" name="form[${t.FIELD_CODE}:_DATE_]" value="${t.FIELD_DATETYPE}"></c:if></c:otherwise></c:choose>
	</c:if></c:forEach>
	<button onclick="return go(1)">查询</button>
</form>
<p><c:if test="${!bpm && onlyView != 'true'}"><a href="${u}formdesign_main_desgin_listhtml_edit.vm?formId=${formId}${ds}" onclick="return add(this)">新增</a></c:if>
<c:if test="${showDesign == 'true'}"> <a href="${u}formListCustom.vm?formId=${formId}">列表设置</a></c:if></p>
<table border="1" cellspacing="0">
<tr><c:forEach items="${titleList}" var="t"><th${empty t.FIELD_WIDTH ? '' : ' width="'.concat(t.FIELD_WIDTH).concat('"')}><c:choose>
	<c:when test="${t.FIELD_USERORDERBY == 1}"><a href="#" onclick="return go(1, '${t.FIELD_CODE}${pageInfo.orderBy == t.FIELD_CODE ? ' DESC' : ''}')">${t.FIELD_NAME}</a></c:when>
	<c:otherwise>${t.FIELD_NAME}</c:otherwise></c:choose></th></c:forEach><th>操作</th></tr>
<c:forEach items="${pageInfo.list}" var="r"><c:set var="k" value="${r[mainPkColumn]}"/>
<tr><c:forEach items="${titleList}" var="t"><c:set var="n" value="${t.FIELD_CODE}_THSNAME"/><td>${empty r[n] ? r[t.FIELD_CODE] : r[n]}</td></c:forEach>
	<td><c:choose><c:when test="${bpm}"><c:if test="${form.HANDLE_STATE != 'V_JDP_BPM_DONE_TASKS'}"><a href="${u}formdesign_main_desgin_listhtml_edit.vm?formId=${formId}&businessKey=${k}&taskId=${r.TASK_ID_}&processDefKey=${processDefKey}${ds}">办理</a></c:if></c:when>
	<c:when test="${onlyView != 'true'}"><a href="${u}formdesign_main_desgin_listhtml_edit.vm?formId=${formId}&businessKey=${k}${ds}">编辑</a>
		<a href="#" onclick="return del('${k}')">删除</a></c:when></c:choose>
	<a href="${u}formdesign_main_desgin_listhtml_detail.vm?formId=${formId}&businessKey=${k}${ds}">查看</a></td></tr>
</c:forEach>
</table>
<p>共 ${pageInfo.total} 条，第 ${pageInfo.pageNo}/${pageInfo.totalPage} 页
<c:if test="${pageInfo.pageNo > 1}"><a href="#" onclick="return go(${pageInfo.pageNo - 1})">上一页</a></c:if>
<c:if test="${pageInfo.pageNo < pageInfo.totalPage}"><a href="#" onclick="return go(${pageInfo.pageNo + 1})">下一页</a></c:if></p>
</body>
</html>
