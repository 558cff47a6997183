<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>表关系</title>
<script>
var tableId='${form.TABLE_ID}';
function post(url,body){return fetch(url,{method:'POST',body:new URLSearchParams(body)}).then(function(r){return r.text();});}
function load(s){var r=s.parentNode.parentNode.querySelector('.r');r.innerHTML='';if(!s.value)return;
fetch('fieldListJson.vm?TABLE_ID='+s.value.split('|')[0]).then(function(x){return x.json();}).then(function(l){l.forEach(function(f){r.add(new Option(f.FIELD_CODE,f.FIELD_ID+'|'+f.FIELD_CODE));});});}
function save(){var k=['FIELD_ID','FIELD_CODE','R_TABLE_ID','R_TABLE_CODE','R_FIELD_ID','R_FIELD_CODE'],v={},n=null;k.forEach(function(x){v[x]=[];});
document.querySelectorAll('tr.rel').forEach(function(tr){var f=tr.querySelector('.f').value,t=tr.querySelector('.t').value,r=tr.querySelector('.r').value;
if(!f||!t||!r)return;if(tr.id=='new')n=t.split('|')[0];(f+'|'+t+'|'+r).split('|').forEach(function(x,i){v[k[i]].push(x);});});
var b={'form[TABLE_ID]':tableId,'form[TABLE_CODE]':'${form.TABLE_CODE}'};k.forEach(function(x){b['form['+x+']']=v[x].join(',');});
(n?post('checkCirculeRefer.vm',{tableId:tableId,rTableId:n}):Promise.resolve('success')).then(function(c){
if(c!='success'){alert('循环引用，不能关联');return;}post('saveRelation.vm',b).then(function(){location.reload();});});}
function del(id){post('deleteRelation.vm',{id:id}).then(function(){location.reload();});}
</script></head>
<body>
<h3>表关系：${form.TABLE_CODE}</h3>
<table border="1">
<tr><th>字段</th><th>关联表</th><th>关联字段</th><th></th></tr>
<c:forEach items="${form.relationList}" var="r">
<tr class="rel"><td>${r.FIELD_CODE}<input type="hidden" class="f" value="${r.FIELD_ID}|${r.FIELD_CODE}"></td>
<td>${r.R_TABLE_CODE}<input type="hidden" class="t" value="${r.R_TABLE_ID}|${r.R_TABLE_CODE}"></td>
<td><select class="r"><c:forEach items="${r.rFiledList}" var="x"><option value="${x.FIELD_ID}|${x.FIELD_CODE}" ${x.FIELD_ID == r.R_FIELD_ID ? 'selected' : ''}>${x.FIELD_CODE}</option></c:forEach></select></td>
<td><a href="javascript:del('${r.FIELD_ID}')">删除</a></td></tr>
</c:forEach>
<tr class="rel" id="new"><td><select class="f"><option></option><c:forEach items="${form.fieldList}" var="x"><option value="${x.FIELD_ID}|${x.FIELD_CODE}">${x.FIELD_CODE}</option></c:forEach></select></td>
<td><select class="t" onchange="load(this)"><option></option><c:forEach items="${form.tableList}" var="x"><option value="${x.TABLE_ID}|${x.TABLE_CODE}">${x.TABLE_CODE}</option></c:forEach></select></td>
<td><select class="r"></select></td><td></td></tr>
</table>
<button onclick="save()">保存</button> <a href="meta_table_list.vm">返回</a>
</body>
</html>
