<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="ths.jdp.report.datasource.dao.ReportDatabase,java.util.Map"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%
	Map<String, Object> t = (Map<String, Object>) request.getAttribute("table");
	String ds = request.getParameter("form[datasource]"), sc = request.getParameter("form[schema]");
	if (ds == null && t != null) ds = (String) t.get("TABLE_DATASOURCE");
	if (sc == null && t != null) sc = (String) t.get("TABLE_SCHEMA");
	ReportDatabase rd = new ReportDatabase();
	if (ds != null && ds.length() > 0) {
		request.setAttribute("ds", ds);
		request.setAttribute("schemas", rd.getSchemas(ds));
		if (sc != null && sc.length() > 0) {
			request.setAttribute("sc", sc);
			request.setAttribute("tables", rd.getTables(ds, sc));
		}
	}
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>导入表</title>
<script>
function imp(f){var a=[];f.querySelectorAll('input[name=t]:checked').forEach(function(c){a.push(c.value);});if(!a.length)return false;
fetch('importTables.vm',{method:'POST',body:new URLSearchParams({allTable:a.join(','),schema:'${sc}',datasource:'${ds}',type:f.type.value,category_id:'${form.CATEGORY_ID}'})})
.then(function(r){return r.json();}).then(function(d){alert(d.message);});return false;}
</script></head>
<body>
<c:if test="${not empty table}"><p>重新导入：${table.TABLE_CODE}（<c:out value="${table.TABLE_NAME}"/>）</p></c:if>
<form method="get">
<input type="hidden" name="form[CATEGORY_ID]" value="${form.CATEGORY_ID}">
数据源 <select name="form[datasource]" onchange="this.form.submit()"><option></option><c:forEach items="${dataSourceIdList}" var="d"><option ${d == ds ? 'selected' : ''}>${d}</option></c:forEach></select>
Schema <select name="form[schema]" onchange="this.form.submit()"><option></option><c:forEach items="${schemas}" var="s"><option ${s == sc ? 'selected' : ''}>${s}</option></c:forEach></select>
</form>
<form onsubmit="return imp(this)">
<c:forEach items="${tables}" var="n"><label><input type="checkbox" name="t" value="${n}" ${n == table.TABLE_CODE ? 'checked' : ''}>${n}</label><br></c:forEach>
<label><input type="radio" name="type" value="Ignore" checked>已存在则跳过</label> <label><input type="radio" name="type" value="Update">已存在则更新</label>
<button>导入</button> <a href="meta_table_list.vm?categoryId=${form.CATEGORY_ID}">返回</a>
</form>
</body>
</html>
