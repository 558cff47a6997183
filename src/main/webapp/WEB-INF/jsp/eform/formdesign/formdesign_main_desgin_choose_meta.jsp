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
<head><meta charset="UTF-8"><title>选择元数据</title>
<script>
var target = '${fn:escapeXml(target)}' || 'FIELD_ID';
function pick(id) {
	if (opener) opener.document.getElementById(target).value = id;
	window.close();
}
function fields(tableId) {
	fetch('../meta/definition/fieldListJson.vm?TABLE_ID=' + encodeURIComponent(tableId)).then(function(r) { return r.json(); })
		.then(function(list) {
			document.getElementById('fields').innerHTML = list.map(function(f) {
				return '<li><a href="javascript:pick(\'' + f.FIELD_ID + '\')">' + f.FIELD_NAME + '（' + f.FIELD_CODE + '）</a></li>';
			}).join('');
		});
}
</script>
</head>
<body onload="if('${fn:escapeXml(TABLE_ID)}')fields('${fn:escapeXml(TABLE_ID)}')">
<table><tr>
<td valign="top"><h4>数据表（选表为子表控件）</h4><ul>
<c:forEach items="${metaTables}" var="t">
	<li><a href="javascript:fields('${t.TABLE_ID}')">${fn:escapeXml(t.TABLE_NAME)}（${t.TABLE_CODE}）</a>
		<a href="javascript:pick('${t.TABLE_ID}')">[选表]</a></li>
</c:forEach></ul></td>
<td valign="top"><h4>字段</h4><ul id="fields"></ul></td>
</tr></table>
</body>
</html>
