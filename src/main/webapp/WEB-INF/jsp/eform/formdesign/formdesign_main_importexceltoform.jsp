<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Excel生成表单</title></head>
<body>
<h3>Excel生成表单</h3>
<form action="formdesign_main_importexceltoform.vm" method="post" enctype="multipart/form-data">
	<input type="hidden" name="formId" value="<c:out value="${formId}"/>"/>
	<p>Excel文件（.xlsx）：<input type="file" name="excelfile" accept=".xlsx"/></p>
	<p><label><input type="checkbox" name="isCleanForm" value="true"/> 先清空表单</label></p>
	<p><input type="submit" value="导入"/>
	<input type="button" value="清空表单" onclick="if(confirm('清空表单？'))fetch('formdesign_main_cleanform.vm',{method:'POST',body:new URLSearchParams({formId:this.form.formId.value})}).then(function(r){return r.text()}).then(alert)"/></p>
</form>
</body>
</html>
