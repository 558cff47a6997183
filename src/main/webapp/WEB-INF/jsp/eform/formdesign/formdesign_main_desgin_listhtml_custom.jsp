<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>列表设置</title>
<script>
function mv(b, up) { var tr = b.parentNode.parentNode, p = tr.parentNode; if (up && !tr.previousElementSibling.id) p.insertBefore(tr, tr.previousElementSibling); else if (!up && tr.nextElementSibling) p.insertBefore(tr.nextElementSibling, tr); }
function save() {
	var d = new URLSearchParams(), names = ['FIELD_ID', 'FIELD_IMAGE', 'FIELD_LEVEL', 'FIELD_USERORDERBY', 'FIELD_WIDTH', 'FIELD_QUERY', 'FIELD_TRANSDIC'];
	d.append('form[FORM_ID]', '${formId}');
	names.forEach(function (n) {
		var v = [];
		document.querySelectorAll('[data-n=' + n + ']').forEach(function (e) { v.push(e.type == 'checkbox' ? (e.checked ? 1 : 0) : e.value); });
		d.append('form[' + n + ']', v.join(','));
	});
	fetch('formListCustom_save.vm', {method: 'POST', body: d}).then(function (r) { return r.text(); }).then(alert);
}
</script></head>
<body>
<table border="1" cellspacing="0">
<tr id="h"><th>字段</th><th>图片</th><th>数据权限</th><th>排序</th><th>宽度</th><th>查询</th><th>翻译字典</th><th></th></tr>
<c:forEach items="${titleList}" var="t"><tr>
	<td><input type="hidden" data-n="FIELD_ID" value="${t.FIELD_ID}">${t.FIELD_NAME}（${t.FIELD_CODE}）</td>
	<td><input type="checkbox" data-n="FIELD_IMAGE"${t.FIELD_IMAGE == '1' ? ' checked' : ''}></td>
	<td><select data-n="FIELD_LEVEL"><c:forEach items="${fieldViewLevelList}" var="l"><option value="${l.dictionary_code}"${l.dictionary_code == t.FIELD_LEVEL ? ' selected' : ''}>${l.dictionary_name}</option></c:forEach></select></td>
	<td><input type="checkbox" data-n="FIELD_USERORDERBY"${t.FIELD_USERORDERBY == 1 ? ' checked' : ''}></td>
	<td><input data-n="FIELD_WIDTH" value="${t.FIELD_WIDTH}" size="5"></td>
	<td><input type="checkbox" data-n="FIELD_QUERY"${t.FIELD_QUERY == 1 ? ' checked' : ''}></td>
	<td><input type="checkbox" data-n="FIELD_TRANSDIC"${t.FIELD_TRANSDIC == 1 ? ' checked' : ''}></td>
	<td><button onclick="mv(this, 1)">上移</button><button onclick="mv(this, 0)">下移</button></td>
</tr></c:forEach>
</table>
<button onclick="save()">保存</button> <a href="openFormList.vm?formId=${formId}&showDesign=true">返回列表</a>
</body>
</html>
