<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>编辑</title></head>
<body>
<iframe src="${pageContext.request.contextPath}/eform/formdesign/formdesign_main_desgin_formhtml.vm?form_id=${formId}&dataSource=${param.dataSource}&taskId=${taskId}&processDefKey=${processDefKey}&${formParam}" width="100%" height="600" frameborder="0"></iframe>
</body>
</html>
