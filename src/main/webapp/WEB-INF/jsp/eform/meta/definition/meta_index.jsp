<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="ths.jdp.core.context.SpringContextHelper,ths.jdp.eform.service.settings.category.CategoryService,java.util.*"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%
	Map<String, Object> treeParam = new HashMap<String, Object>();
	request.setAttribute("categorys", ((CategoryService) SpringContextHelper.getBean("categoryService")).tree(treeParam));
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>元数据定义</title></head>
<body>
<h2>元数据定义</h2>
<p>当前用户：${loginName}</p>
<table><tr>
<td valign="top">
	<h3>分类</h3>
	<ul>
	<c:forEach items="${categorys}" var="cat">
		<li><a href="meta_table_list.vm?categoryId=${cat.TREE_ID}" target="tableFrame">${cat.TREE_NAME}</a></li>
	</c:forEach>
	</ul>
</td>
<td valign="top"><iframe name="tableFrame" src="meta_table_list.vm" width="1000" height="700"></iframe></td>
</tr></table>
</body>
</html>
