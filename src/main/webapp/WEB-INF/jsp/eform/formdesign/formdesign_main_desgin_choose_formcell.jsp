<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>选择控件</title>
<script>
function pick(code) {
	if (opener) opener.document.getElementById('FORMCELL_TYPECODE').value = code;
	window.close();
}
</script>
</head>
<body>
<c:forEach items="NATIVE,EXTEND" var="k">
<h4>${k == 'NATIVE' ? '基本控件' : '扩展控件'}</h4>
<c:forEach items="${dictionarys_map['FORMCELL_TYPE_'.concat(k)]}" var="d">
	<button onclick="pick('${d.dictionary_code}')" ${d.dictionary_code == formcell_type_code ? 'style="font-weight:bold"' : ''}>${d.dictionary_name}（${d.dictionary_code}）</button>
</c:forEach>
</c:forEach>
</body>
</html>
