<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions"%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>表单</title>
<style>.row{overflow:hidden}[class*=col-md-]{float:left;box-sizing:border-box;padding:2px}<c:forEach begin="1" end="12" var="i">.col-md-${i}{width:${i * 100 / 12}%}</c:forEach></style>
</head>
<body>
<form id="eform" method="post" action="formdesign_main_desgin_listhtml_save.vm">
<%-- 有隐藏控件时表单HTML已带 dataSource --%>
<c:set var="hasDataSource">id="dataSource"</c:set>
<c:if test="${!fn:contains(formHtml, hasDataSource)}"><input type="hidden" name="dataSource" value="${fn:escapeXml(dataSource)}"></c:if>
${formHtml}
<c:if test="${!isdesign && param.isDetail != 'true'}"><p><input type="submit" value="保存"></p></c:if>
</form>
<c:if test="${!isdesign}"><script>
// 新记录：主键为空时先取新值，子表外键随之，子表各行才能与主表一同保存
document.getElementById('eform').onsubmit = function() {
	var k = this.querySelector('input[name^="table["][name*="].key["]');
	if (!k || k.value) return;
	k.value = 'xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx'.replace(/x/g, function() { return (Math.random() * 16 | 0).toString(16); });
	this.querySelectorAll('input[name^="multirowtable["]').forEach(function(e) { if (/^multirowtable\[[^\]]*\]\.key\[/.test(e.name) && !e.value) e.value = k.value; });
};
</script></c:if>
<c:if test="${isdesign}"><script>
// 在设计器的框架中打开时，选择行、控件、单元格交给设计器页面
['selectFormRow', 'selectFormCell', 'selectTableFormCell', 'selectTd', 'rowMouseOver', 'rowMouseOut'].forEach(function(f) {
	if (!window[f] && parent !== window) window[f] = function() { if (parent[f]) return parent[f].apply(parent, arguments); };
});
</script></c:if>
</body>
</html>
