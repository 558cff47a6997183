<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>元数据表</title>
<script>
function save(f){fetch('saveTable.vm',{method:'POST',body:new URLSearchParams(new FormData(f))}).then(function(r){return r.json();})
.then(function(d){if(d.flag=='success')location.href='meta_table_list.vm?categoryId='+(d.CATEGORY_ID||'');});return false;}
</script></head>
<body>
<c:set var="t" value="${form.tableInfo}"/>
<form onsubmit="return save(this)">
<input type="hidden" name="form[TABLE_ID]" value="${t.TABLE_ID}">
<input type="hidden" name="form[CATEGORY_ID]" value="${empty t ? form.CATEGORY_ID : t.CATEGORY_ID}">
<table>
<tr><td>编码</td><td><input name="form[TABLE_CODE]" value="${t.TABLE_CODE}" required></td></tr>
<tr><td>名称</td><td><input name="form[TABLE_NAME]" value="<c:out value='${t.TABLE_NAME}'/>"></td></tr>
<tr><td>数据源</td><td><select name="form[TABLE_DATASOURCE]"><c:forEach items="${form.dataSourceIdList}" var="d">
<option ${d == t.TABLE_DATASOURCE ? 'selected' : ''}>${d}</option></c:forEach></select></td></tr>
<tr><td>Schema</td><td><input name="form[TABLE_SCHEMA]" value="${t.TABLE_SCHEMA}" list="schemas">
<datalist id="schemas"><c:forEach items="${form.schemaList}" var="s"><option>${s}</option></c:forEach></datalist></td></tr>
<tr><td>描述</td><td><textarea name="form[TABLE_DESCRIPTION]"><c:out value="${t.TABLE_DESCRIPTION}"/></textarea></td></tr>
</table>
<button>保存</button> <a href="meta_table_list.vm?categoryId=${empty t ? form.CATEGORY_ID : t.CATEGORY_ID}">返回</a>
</form>
</body>
</html>
