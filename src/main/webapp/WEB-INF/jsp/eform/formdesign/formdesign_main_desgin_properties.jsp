<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions"%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>属性</title>
<script>
function save(f, url) {
	fetch(url, {method: 'POST', body: new URLSearchParams(new FormData(f))}).then(function(r) { return r.text(); })
		.then(function(t) { alert(t); if (parent.load) parent.load(); });
	return false;
}
function choose(url) { window.open(url, 'choose', 'width=500,height=500'); }
</script>
</head>
<body>
<c:set var="C" value="table[JDP_EFORM_FORMCELL].column"/>
<c:set var="cm" value="${cellMap}"/>
<c:set var="td" value="${fn:startsWith(selectType, 'table') || selectType == 'td_cell'}"/>
<c:if test="${not empty tdMap}">
<h4>表格 ${tdMap.FORMTD_ID}（行 ${trMap.FORMROW_ORDER}，列 ${tdMap.FORMTD_ORDER}）</h4>
<form onsubmit="return save(this, 'formdesign_main_desgin_savetd.vm')">
	<input type="hidden" name="form[FORMTD_ID]" value="${tdMap.FORMTD_ID}">
	<c:forEach items="WIDTH,BORDER_TOP,BORDER_RIGHT,BORDER_BOTTOM,BORDER_LEFT,PADDING_TOP,PADDING_RIGHT,PADDING_BOTTOM,PADDING_LEFT,BACKGROUND,STYLE" var="k">
	${k}：<input name="form[FORMTD_${k}]" value="${fn:escapeXml(tdMap['FORMTD_'.concat(k)])}"><br></c:forEach>
	<button>保存表格</button>
</form>
<h4>表格中新建单元格</h4>
</c:if>
<c:if test="${td && empty tdMap}"><p>未选择表格</p></c:if>
<c:if test="${!td || not empty tdMap}">
<c:if test="${empty tdMap}"><h4>单元格 ${cm.FORMCELL_ID}（行 ${rowMap.FORMROW_ORDER}）</h4></c:if>
<form onsubmit="return save(this, 'formdesign_main_desgin_savecell.vm')">
<c:choose><c:when test="${not empty tdMap}">
	<input type="hidden" name="td_id" value="${tdMap.FORMTD_ID}">
	<input type="hidden" name="table[JDP_EFORM_FORMCELL].key[FORMCELL_ID]" value="<%= java.util.UUID.randomUUID().toString().replace("-", "") %>">
	<input type="hidden" name="${C}[FORMROW_ID]" value="${tdMap.FORMROW_ID}">
</c:when><c:otherwise>
	<input type="hidden" name="table[JDP_EFORM_FORMCELL].key[FORMCELL_ID]" value="${cm.FORMCELL_ID}">
	<input type="hidden" name="${C}[FORMROW_ID]" value="${empty cm.FORMROW_ID ? rowMap.FORMROW_ID : cm.FORMROW_ID}">
	<input type="hidden" name="${C}[FORMCELL_ORDER]" value="${cm.FORMCELL_ORDER}">
	<input type="hidden" name="${C}[P_FORMCELL_ID]" value="${cm.P_FORMCELL_ID}">
</c:otherwise></c:choose>
	<input type="hidden" name="${C}[FORM_ID]" value="${fn:escapeXml(form_id)}">
	<c:if test="${not empty cm.TABLE_CODE}">表：${cm.TABLE_CODE}<br></c:if>
	字段：<input id="FIELD_ID" name="${C}[FIELD_ID]" value="${cm.FIELD_ID}"> ${fn:escapeXml(cm.FIELD_NAME)}
	<button type="button" onclick="choose('formdesign_main_desgin_choose_meta.vm?TABLE_ID=${empty cm.TABLE_ID ? form.TABLE_ID : cm.TABLE_ID}&target=FIELD_ID')">选择</button><br>
	类型：<select id="FORMCELL_TYPECODE" name="${C}[FORMCELL_TYPECODE]">
	<c:forEach items="NATIVE,EXTEND" var="k"><c:forEach items="${dictionarys_map['FORMCELL_TYPE_'.concat(k)]}" var="d">
		<option value="${d.dictionary_code}" ${d.dictionary_code == cm.FORMCELL_TYPECODE ? 'selected' : ''}>${d.dictionary_name}</option></c:forEach></c:forEach>
	</select>
	<button type="button" onclick="choose('formdesign_main_desgin_choose_formcell.vm?formcell_type_code='+this.previousElementSibling.value)">选择</button><br>
	标题：<input name="${C}[FORMCELL_DESCR]" value="${fn:escapeXml(cm.FORMCELL_DESCR)}"><br>
	宽度：<input name="${C}[FORMCELL_WIDTH]" value="${empty cm.FORMCELL_WIDTH ? 6 : cm.FORMCELL_WIDTH}" size="3">
	标签宽度：<input name="${C}[FORMCELL_LABLEWIDTH]" value="${empty cm.FORMCELL_LABLEWIDTH ? 4 : cm.FORMCELL_LABLEWIDTH}" size="3"><br>
	<c:forEach items="REQUIRED,READONLY" var="k">${k}：<select name="${C}[FORMCELL_${k}]"><option>false</option>
		<option ${fn:toLowerCase(cm['FORMCELL_'.concat(k)]) == 'true' ? 'selected' : ''}>true</option></select> </c:forEach><br>
	字典：<select name="${C}[FORMCELL_DICTIONARY]"><option></option>
	<c:forEach items="${dictionarys_map}" var="d"><option ${d.key == cm.FORMCELL_DICTIONARY ? 'selected' : ''}>${d.key}</option></c:forEach></select><br>
	默认值：<select name="${C}[FORMCELL_DEF_TYPE]">
	<c:forEach items="CUSTOM,VARIABLE,FORMCELL_RELATION" var="k"><option ${k == cm.FORMCELL_DEF_TYPE ? 'selected' : ''}>${k}</option></c:forEach></select>
	<input name="${C}[FORMCELL_DEF]" value="${fn:escapeXml(cm.FORMCELL_DEF)}"><br>
	<c:forEach items="DATETYPE,LENGTH,VALIDATE_RULES,TABLE_COLUMN_NUM,TABLE_ROW_INIT_NUM,STYLE" var="k">
	${k}：<input name="${C}[FORMCELL_${k}]" value="${fn:escapeXml(cm['FORMCELL_'.concat(k)])}"><br></c:forEach>
	<button>保存单元格</button>
</form>
</c:if>
<h4>表单属性</h4>
<form onsubmit="return save(this, 'formdesign_main_desgin_save_formprop.vm')">
	<input type="hidden" name="FORM_ID" value="${fn:escapeXml(form_id)}">
	表单属性：<br><textarea name="FORM_PROPERTY" rows="4" cols="50">${fn:escapeXml(formProp)}</textarea><br>
	列表属性：<br><textarea name="FORM_LIST_PROPERTY" rows="4" cols="50">${fn:escapeXml(form.FORM_LIST_PROPERTY)}</textarea><br>
	详情属性：<br><textarea name="FORM_DETAIL_PROPERTY" rows="4" cols="50">${fn:escapeXml(formDetailProperty)}</textarea><br>
	<button>保存表单属性</button> <a href="help/formprophelp.vm" target="_blank">帮助</a>
</form>
</body>
</html>
