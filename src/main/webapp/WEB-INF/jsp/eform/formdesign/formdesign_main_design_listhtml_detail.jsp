<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>查看</title></head>
<body>
<c:if test="${empty rows}"><p>无记录</p></c:if>
<table border="1" cellspacing="0">
<c:forEach items="${rows}" var="row"><tr><c:forEach items="${row.FORMCELLS}" var="cell">
	<th>${cell.FORMCELL_DESCR}</th>
	<td><c:choose><c:when test="${cell.FORMCELL_TYPECODE == 'TABLE'}">
		<table border="1" cellspacing="0"><tr><c:forEach items="${cell.FORMCELLS}" var="sc"><c:if test="${sc.FORMCELL_TYPECODE != 'INPUTHIDDEN'}"><th>${sc.FORMCELL_DESCR}</th></c:if></c:forEach></tr>
		<c:forEach items="${multirowtable[cell.TABLE_SCHEMA.concat('.').concat(cell.TABLE_CODE)].row}" var="r"><tr><c:forEach items="${cell.FORMCELLS}" var="sc"><c:if test="${sc.FORMCELL_TYPECODE != 'INPUTHIDDEN'}">
			<c:set var="n" value="${sc.FIELD_CODE}_THSNAME"/><td>${empty r.column[n] ? r.column[sc.FIELD_CODE] : r.column[n]}</td></c:if></c:forEach></tr></c:forEach></table>
	</c:when><c:otherwise>
		<c:set var="col" value="${table[cell.TABLE_SCHEMA.concat('.').concat(cell.TABLE_CODE)].column}"/><c:set var="n" value="${cell.FIELD_CODE}_THSNAME"/>
		${empty col[n] ? col[cell.FIELD_CODE] : col[n]}
	</c:otherwise></c:choose></td>
</c:forEach></tr></c:forEach>
</table>
</body>
</html>
