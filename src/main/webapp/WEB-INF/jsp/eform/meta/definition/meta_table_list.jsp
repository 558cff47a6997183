<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>元数据表</title>
<script>
function go(n){var f=document.getElementById('q');f.pageNo.value=n;f.submit();}
function ids(){var a=[];document.querySelectorAll('input[name=id]:checked').forEach(function(c){a.push(c.value);});return a.join(',');}
function del(url,id){if(!id||!confirm('删除？'))return;fetch(url+'?id='+encodeURIComponent(id),{method:'POST'}).then(function(r){return r.text();}).then(function(t){if(t=='success')location.reload();else alert(t);});}
</script></head>
<body>
<form id="q" method="get">
<input type="hidden" name="categoryId" value="${form.CATEGORY_ID}"><input type="hidden" name="pageNo" value="1">
编码/名称 <input name="form[KEYWORD]" value="<c:out value='${form.KEYWORD}'/>"> <button>查询</button>
<a href="meta_table_add.vm?form[CATEGORY_ID]=${form.CATEGORY_ID}">新建</a>
<a href="meta_table_showimport.vm?form[CATEGORY_ID]=${form.CATEGORY_ID}">导入</a>
<a href="javascript:del('deleteTable.vm',ids())">删除所选</a>
</form>
<table border="1">
<tr><th></th><th>编码</th><th>名称</th><th>分类</th><th>数据源</th><th>Schema</th><th>修改时间</th><th></th></tr>
<c:forEach items="${pageInfo.list}" var="t">
<tr><td><input type="checkbox" name="id" value="${t.TABLE_ID}"></td><td>${t.TABLE_CODE}</td><td><c:out value="${t.TABLE_NAME}"/></td>
<td><c:out value="${t.CATEGORY_NAME}"/></td><td>${t.TABLE_DATASOURCE}</td><td>${t.TABLE_SCHEMA}</td><td>${t.MODIFY_DATE}</td>
<td><a href="meta_table_edit.vm?tableId=${t.TABLE_ID}">编辑</a> <a href="meta_field_list.vm?form[TABLE_ID]=${t.TABLE_ID}&form[PAGED]=1">字段</a>
<a href="meta_relation_list.vm?form[TABLE_ID]=${t.TABLE_ID}&tableCode=${t.TABLE_CODE}">关系</a>
<a href="meta_table_showimport.vm?form[TABLE_ID]=${t.TABLE_ID}&form[CATEGORY_ID]=${t.CATEGORY_ID}">重新导入</a>
<a href="javascript:del('deleteTableOne.vm','${t.TABLE_ID}')">删除</a></td></tr>
</c:forEach>
</table>
<p>共 ${pageInfo.total} 条，第 ${pageInfo.pageNo}/${pageInfo.totalPage} 页
<c:if test="${pageInfo.pageNo > 1}"><a href="javascript:go(${pageInfo.pageNo - 1})">上一页</a></c:if>
<c:if test="${pageInfo.pageNo < pageInfo.totalPage}"><a href="javascript:go(${pageInfo.pageNo + 1})">下一页</a></c:if></p>
</body>
</html>
