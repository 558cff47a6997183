<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>字段</title>
<script>
var back='meta_field_list.vm?form[TABLE_ID]=${tableId}&form[PAGED]=1';
function save(f){fetch('saveField.vm',{method:'POST',body:new URLSearchParams(new FormData(f))}).then(function(r){return r.text();})
.then(function(t){if(t=='success')location.href=back;else alert(t);});return false;}
</script></head>
<body>
<c:set var="f" value="${fieldInfo}"/>
<form onsubmit="return save(this)">
<input type="hidden" name="form[FIELD_ID]" value="${f.FIELD_ID}"><input type="hidden" name="form[TABLE_ID]" value="${tableId}">
<table>
<tr><td>编码</td><td><input name="form[FIELD_CODE]" value="${f.FIELD_CODE}" required></td></tr>
<tr><td>名称</td><td><input name="form[FIELD_NAME]" value="<c:out value='${f.FIELD_NAME}'/>"></td></tr>
<tr><td>类型</td><td><input name="form[FIELD_DATATYPE]" value="${f.FIELD_DATATYPE}"></td></tr>
<tr><td>长度</td><td><input name="form[FIELD_LENGTH]" value="${f.FIELD_LENGTH}" type="number"></td></tr>
<tr><td>精度</td><td><input name="form[FIELD_PRECISION]" value="${f.FIELD_PRECISION}" type="number"></td></tr>
<tr><td>主键</td><td><select name="form[FIELD_ISPRIMARY]"><option>false</option><option ${f.FIELD_ISPRIMARY == 'true' ? 'selected' : ''}>true</option></select></td></tr>
<tr><td>可空</td><td><select name="form[FIELD_ISNULL]"><option>true</option><option ${f.FIELD_ISNULL == 'false' ? 'selected' : ''}>false</option></select></td></tr>
<tr><td>输入类型</td><td><input name="form[FIELD_INPUTTYPE]" value="${f.FIELD_INPUTTYPE}"></td></tr>
<tr><td>字典</td><td><select name="form[FIELD_DICTIONARY]"><option></option><c:forEach items="${dictionarys_map}" var="d">
<option ${d.key == f.FIELD_DICTIONARY ? 'selected' : ''}>${d.key}</option></c:forEach></select></td></tr>
<tr><td>日期格式</td><td><input name="form[FIELD_DATETYPE]" value="${f.FIELD_DATETYPE}"></td></tr>
</table>
<button>保存</button> <a href="javascript:location.href=back">返回</a>
</form>
</body>
</html>
