<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>字段</title>
<script>
function go(n){var f=document.getElementById('q');f.pageNo.value=n;f.submit();}
function ids(){var a=[];document.querySelectorAll('input[name=id]:checked').forEach(function(c){a.push(c.value);});return a.join(',');}
function del(url,id){if(!id||!confirm('删除？'))return;fetch(url+'?id='+encodeURIComponent(id),{method:'POST'}).then(function(r){return r.text();}).then(function(t){if(t=='success')location.reload();else alert(t);});}
</script></head>
<body>
<form id="q" method="get">
<input type="hidden" name="form[TABLE_ID]" value="${form.TABLE_ID}"><input type="hidden" name="form[PAGED]" value="1">
<input type="hidden" name="pageNo" value="1"><input type="hidden" name="orderBy" value="${pageInfo.orderBy}">
<a href="meta_field_edit.vm?tableId=${form.TABLE_ID}">新建字段</a> <a href="javascript:del('deleteField.vm',ids())">删除所选</a>
<a href="meta_table_list.vm">返回</a>
</form>
<table border="1">
<tr><th></th><th>顺序</th><th>编码</th><th>名称</th><th>类型</th><th>长度</th><th>精度</th><th>主键</th><th>可空</th><th>字典</th><th></th></tr>
<c:forEach items="${pageInfo.list}" var="f">
<tr><td><input type="checkbox" name="id" value="${f.FIELD_ID}"></td><td>${f.FIELD_ORDER}</td><td>${f.FIELD_CODE}</td><td><c:out value="${f.FIELD_NAME}"/></td>
<td>${f.FIELD_DATATYPE}</td><td>${f.FIELD_LENGTH}</td><td>${f.FIELD_PRECISION}</td><td>${f.FIELD_ISPRIMARY}</td><td>${f.FIELD_ISNULL}</td><td>${f.FIELD_DICTIONARY}</td>
<td><a href="meta_field_edit.vm?fieldId=${f.FIELD_ID}&tableId=${form.TABLE_ID}">编辑</a> <a href="javascript:del('deleteFieldOne.vm','${f.FIELD_ID}')">删除</a></td></tr>
</c:forEach>
</table>
<p>共 ${pageInfo.total} 条，第 ${pageInfo.pageNo}/${pageInfo.totalPage} 页
<c:if test="${pageInfo.pageNo > 1}"><a href="javascript:go(${pageInfo.pageNo - 1})">上一页</a></c:if>
<c:if test="${pageInfo.pageNo < pageInfo.totalPage}"><a href="javascript:go(${pageInfo.pageNo + 1})">下一页</a></c:if></p>
</body>
</html>
