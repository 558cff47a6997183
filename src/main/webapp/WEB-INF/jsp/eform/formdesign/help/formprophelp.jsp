<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>表单属性帮助</title></head>
<body>
<h2>表单属性帮助</h2>
<p>表单属性是附加在表单HTML之后的文本（样式与脚本），在表单设计器的“表单属性”中填写：</p>
<ul>
	<li>表单属性：表单编辑页面使用，例如 <code>&lt;style&gt;.initrow{margin:4px}&lt;/style&gt;</code>；</li>
	<li>列表属性：业务数据列表页面使用；</li>
	<li>详情属性：表单详情页面（isDetail=true）使用，代替表单属性。</li>
</ul>
</body>
</html>
