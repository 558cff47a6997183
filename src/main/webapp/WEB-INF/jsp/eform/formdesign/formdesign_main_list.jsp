<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions"%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>表单列表</title>
<script>
function post(url, data) {
	fetch(url, {method: 'POST', body: new URLSearchParams(data)}).then(function(r) { return r.text(); })
		.then(function(t) { alert(t); location.reload(); });
}
</script>
</head>
<body>
<c:url var="q" value="formdesign_main_list.vm"><c:param name="categoryId" value="${categoryId}"/><c:param name="form[FORM_NAME]" value="${param['form[FORM_NAME]']}"/><c:param name="orderBy" value="${param.orderBy}"/></c:url>
<form action="formdesign_main_list.vm">
	<input type="hidden" name="categoryId" value="${fn:escapeXml(categoryId)}">
	表单名称：<input name="form[FORM_NAME]" value="${fn:escapeXml(param['form[FORM_NAME]'])}">
	<button>查询</button>
	<a href="formdesign_main_edit.vm?table%5BJDP_EFORM_FORM%5D.column%5BCATEGORY_ID%5D=${fn:escapeXml(categoryId)}">新建表单</a>
</form>
<table border="1" cellspacing="0">
<tr><th><a href="?categoryId=${fn:escapeXml(categoryId)}&orderBy=F.FORM_NAME">表单名称</a></th><th>分类</th><th>数据表</th><th>布局</th><th>修改时间</th><th>操作</th></tr>
<c:forEach items="${pageInfo.list}" var="f">
<tr>
	<td>${fn:escapeXml(f.FORM_NAME)}</td><td>${fn:escapeXml(f.CATEGORY_NAME)}</td><td>${fn:escapeXml(f.TABLE_NAME)}</td>
	<td>${f.DESIGN_MODEL}</td><td>${f.MODIFY_TIME}</td>
	<td><a href="formdesign_main_edit.vm?table%5BJDP_EFORM_FORM%5D.key%5BFORM_ID%5D=${f.FORM_ID}">编辑</a>
		<a href="formdesign_main_desgin.vm?form_id=${f.FORM_ID}" target="_blank">设计</a>
		<a href="javascript:post('formdesign_main_initform.vm',{formId:'${f.FORM_ID}'})">初始化</a>
		<a href="javascript:post('formdesign_main_desgin_validate.vm',{formId:'${f.FORM_ID}'})">校验</a>
		<a href="javascript:if(confirm('删除？'))post('formdesign_main_delete.vm',{id:'${f.FORM_ID}'})">删除</a>
		<a href="formdesign_main_export.vm?formId=${f.FORM_ID}" target="_blank">导出代码</a>
		<a href="initFormList.vm?form%5BFORM_ID%5D=${f.FORM_ID}" target="_blank">数据列表</a>
		<c:if test="${not empty f.BPM_PROC_KEY}"><a href="initFormList.vm?form%5BFORM_ID%5D=${f.FORM_ID}&amp;form%5BTYPE%5D=1" target="_blank">流程列表</a></c:if>
		<c:if test="${f.DESIGN_MODEL == 'TABLE'}"><a href="formdesign_main_importexceltoform.vm?formId=${f.FORM_ID}" target="_blank">Excel导入</a></c:if></td>
</tr>
</c:forEach>
</table>
<p>共 ${pageInfo.total} 条，第 ${pageInfo.pageNo}/${pageInfo.totalPage} 页
<c:if test="${pageInfo.pageNo > 1}"><a href="${fn:escapeXml(q)}&amp;pageNo=${pageInfo.pageNo - 1}">上一页</a></c:if>
<c:if test="${pageInfo.pageNo < pageInfo.totalPage}"><a href="${fn:escapeXml(q)}&amp;pageNo=${pageInfo.pageNo + 1}">下一页</a></c:if></p>
</body>
</html>
