<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions"%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>表单设计</title>
<script>
var F = '${fn:escapeXml(form_id)}';
function v(id) { return document.getElementById(id).value; }
function u(name) { return 'formdesign_main_desgin_' + name + '.vm'; }
function send(url, data) {
	fetch(url, {method: 'POST', body: new URLSearchParams(data)}).then(function(r) { return r.text(); })
		.then(function(t) { document.getElementById('msg').innerHTML = t; load(); });
}
function load() {
	fetch(u('formhtml_init') + '?isdesign=true&form_id=' + F).then(function(r) { return r.json(); })
		.then(function(j) { document.getElementById('formHtml').innerHTML = j.formHtml; });
}
function props(q) { document.getElementById('props').src = u('properties') + '?form_id=' + F + q; }
function pick(rowId, cellId) {
	if (window.event) window.event.stopPropagation();
	document.getElementById('row').value = rowId;
	document.getElementById('cell').value = cellId;
}
function selectFormRow(rowId) { pick(rowId, ''); props('&row_id=' + rowId); }
function selectFormCell(rowId, cellId, type) {
	pick(rowId, cellId);
	if (type == 'TABLE') document.getElementById('td').value = document.getElementById('div_' + cellId).closest('td').id;
	props('&row_id=' + rowId + '&cell_id=' + cellId);
}
function selectTableFormCell(o, rowId, pCellId, cellId) { selectFormCell(rowId, cellId); }
// 表格布局：点单元格(td)选中它与它所在的行，已选的控件保留（单元格移入表格）
function selectTd(tdId) {
	if (window.event) window.event.stopPropagation();
	document.getElementById('td').value = tdId;
	document.getElementById('row').value = document.getElementById(tdId).parentNode.id;
}
function rowMouseOver(o) { o.style.outline = '1px dashed blue'; }
function rowMouseOut(o) { o.style.outline = ''; }
</script>
</head>
<body onload="load()">
<h3>${fn:escapeXml(form.FORM_NAME)}（${fn:escapeXml(form.TABLE_NAME)}，${form.DESIGN_MODEL}）</h3>
<p>
<button onclick="load()">刷新</button>
<button onclick="props('')">表单属性</button>
<button onclick="send(u('validate'),{formId:F})">校验</button>
<a href="help/formprophelp.vm" target="_blank">帮助</a>
<span id="msg" style="color:red"></span></p>
<p>行：<input id="row" size="34"> 单元格：<input id="cell" size="34">
<c:if test="${form.DESIGN_MODEL != 'TABLE'}">
<button onclick="send('formdesign_main_initform.vm',{formId:F})">初始化</button></p>
<p><button onclick="send(u('saverow'),{form_id:F})">添加行</button>
<button onclick="send(u('saverow'),{form_id:F,row_id:v('row')})">下方插入行</button>
<button onclick="send(u('deleterow'),{row_id:v('row')})">删除行</button>
<button onclick="send(u('moverow'),{row_id:v('row'),step:-1})">上移行</button>
<button onclick="send(u('moverow'),{row_id:v('row'),step:1})">下移行</button>
<button onclick="props('&row_id='+v('row'))">行中新建单元格</button>
<button onclick="send(u('deletecell'),{cell_id:v('cell')})">删除单元格</button>
<button onclick="send(u('movecell'),{cell_id:v('cell'),step:-1})">前移</button>
<button onclick="send(u('movecell'),{cell_id:v('cell'),step:1})">后移</button></p>
<p>把单元格移到行 <input id="endRow" size="34"> 的单元格 <input id="endAfter" size="34">（空为行末）之前
<button onclick="send(u('movecell'),{cellId:v('cell'),endRowId:v('endRow'),endAfterCellId:v('endAfter')})">移动</button></p>
</c:if>
<c:if test="${form.DESIGN_MODEL == 'TABLE'}">
表格：<input id="td" size="34"></p>
<p>列数 <input id="cols" size="3" value="${form.TABLE_COL_NUM}">
<button onclick="send(u('savetableform'),{'form[FORM_ID]':F,'form[TABLE_COL_NUM]':v('cols')})">保存列数</button>
<button onclick="send(u('clearTableForm'),{formId:F})">清空</button>
<button onclick="send(u('addtableformrow'),{row_id:v('row')})">插入行</button>
<button onclick="send(u('deletetableformrow'),{row_ids:v('row')})">删除行</button>
<button onclick="send(u('movetableformrow'),{row_id:v('row'),type:'UP'})">上移行</button>
<button onclick="send(u('movetableformrow'),{row_id:v('row'),type:'DOWN'})">下移行</button>
<button onclick="props('&selectType=table_td&td_id='+v('td'))">表格属性</button>
<button onclick="send(u('splitTd'),{td_id:v('td')})">拆分</button>
<button onclick="send(u('addTdColumn'),{tdId:v('td')})">插入列</button>
<button onclick="send(u('deleteTdColumn'),{tdId:v('td')})">删除列</button>
<button onclick="send(u('movetabletdcell'),{cell_id:v('cell'),type:'UP'})">单元格上移</button>
<button onclick="send(u('movetabletdcell'),{cell_id:v('cell'),type:'DOWN'})">单元格下移</button>
<button onclick="send(u('movetabletdcellto'),{cell_id:v('cell'),td_id:v('td')})">单元格移入表格</button>
<button onclick="send(u('deletecell'),{cell_id:v('cell')})">删除单元格</button></p>
<p>合并：行数 <input id="rs" size="2"> 列数 <input id="cs" size="2"> 并入的表格(逗号分隔) <input id="del">
<button onclick="send(u('mergeTd'),{merge_id:v('td'),rowspan:v('rs'),colspan:v('cs'),deleteIds:v('del')})">合并</button></p>
</c:if>
<table width="100%"><tr>
<td valign="top"><div id="formHtml"></div></td>
<td valign="top" width="460"><iframe id="props" width="450" height="700"></iframe></td>
</tr></table>
</body>
</html>
