/*
 * Renders Velocity export templates and offers helpers for generating code from form definitions.
 * The helpers map database type names to Java and JDBC type names, turn underscore names into
 * camel case, and build name-lookup call expressions for code/name form cells. Templates are kept
 * in static fields shared by every instance. They are filled the first time anything is rendered,
 * under a synchronized initTemplate, and loaded from the eform/template/export folder under
 * Path.CONF_PATH. The generator helpers return source text as strings and keep no state.
 */
package ths.jdp.eform.service.formdesign;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.springframework.stereotype.Service;

import ths.jdp.custom.util.res.Path;
import ths.jdp.eform.enums.FormTemplateEnum;

@Service
public class FormTemplateService {
	/**
	 * Created once on the first render; later calls reuse it.
	 */
	private static VelocityEngine velocityEngine = null;

	/**
	 * Template cache keyed by file name, with one entry for each FormTemplateEnum value once
	 * initTemplate has run.
	 */
	private static Map<String, Template> exportTemplateMap = new HashMap<String, Template>();

	/**
	 * 获得Velocity模板的merge结果 *
	 * @Title:getExportTemplate 
	 * @param paramMap
	 * @param formTemplateEnum
	 * @return
	 */
	public String getExportTemplate(Map<String, Object> paramMap, FormTemplateEnum formTemplateEnum) {
		// Called on every render; after the first call it only finds every file name already
		// present in the map.
		initTemplate();
		VelocityContext velocityContext = new VelocityContext();
		// Each parameter becomes a template variable under its own key.
		for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
			velocityContext.put(entry.getKey(), entry.getValue());
		}
		String resultHtml = "";

		try {
			StringWriter writer = new StringWriter();
			// Any merge error is printed and the method returns the empty resultHtml.
			exportTemplateMap.get(formTemplateEnum.getTemplateFileName()).merge(velocityContext, writer);
			resultHtml = writer.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return resultHtml;
	}
	
	private synchronized void initTemplate() {
		if (velocityEngine == null) {
			velocityEngine = new VelocityEngine();
			Properties properties = new Properties();
			// Templates are resolved relative to this directory, so a file name from
			// FormTemplateEnum is the path inside it.
			properties.setProperty("file.resource.loader.path", Path.CONF_PATH + File.separator + "eform" + File.separator + "template" + File.separator + "export" + File.separator);
			properties.setProperty("file.resource.loader.cache", "true");
			properties.setProperty("input.encoding", "utf-8");
			properties.setProperty("output.encoding", "utf-8");
			properties.setProperty("directive.if.tostring.nullcheck", "true");
			properties.setProperty("velocimacro.context.localscope", "true");
			properties.setProperty("resource.manager.defaultcache.size", "0");

			velocityEngine.init(properties);
		}

		if (velocityEngine != null) {
			for (FormTemplateEnum formTemplateEnum : FormTemplateEnum.values()) {
				String templateFileName = formTemplateEnum.getTemplateFileName();
				// Each template is loaded at most once per file name.
				if (!exportTemplateMap.containsKey(templateFileName)) {
					exportTemplateMap.put(templateFileName, velocityEngine.getTemplate(templateFileName));
				}
			}

		}

	}

	/**
	 * 获得数据库类型对应的Java类型 *
	 * @Title:getJavaType 
	 * @param dataType
	 * @return
	 */
	public String getJavaType(String dataType) {
		// The first pattern that matches anywhere in the name wins, ignoring case; with no match
		// the result is "String", e.g. "VARCHAR(50)".
		String javaType = "String";

		// Date and time names are tested first, so "TIMESTAMP" gives "Date", "BIGINT" gives "int"
		// and "DECIMAL(10,2)" gives "BigDecimal".
		if (Pattern.compile("(DATE|TIME|TIMESTAMP|DATETIME)", Pattern.CASE_INSENSITIVE).matcher(dataType).find()) {
			javaType = "Date";
		} else if (Pattern.compile("(INT|INTEGER|TINYINT|SMALLINT|BIGINT|MEDIUMINT)", Pattern.CASE_INSENSITIVE).matcher(dataType).find()) {
			javaType = "int";
		} else if (Pattern.compile("(FLOAT|DOUBLE|DECIMAL|NUMERIC)", Pattern.CASE_INSENSITIVE).matcher(dataType).find()) {
			javaType = "BigDecimal";
		}

		return javaType;
	}

	/**
	 * 获得数据库类型对应的Jdbc类型 *
	 * @Title:getJdbcType 
	 * @param dataType
	 * @return
	 */
	public String getJdbcType(String dataType) {
		String jdbcType = "VARCHAR";

		// NUMERIC maps apart from DECIMAL here, though getJavaType makes both BigDecimal.
		if (Pattern.compile("(TIME|TIMESTAMP|DATETIME)", Pattern.CASE_INSENSITIVE).matcher(dataType).find()) {
			jdbcType = "TIMESTAMP";
		} else if (Pattern.compile("(DATE)", Pattern.CASE_INSENSITIVE).matcher(dataType).find()) {
			jdbcType = "DATE";
		} else if (Pattern.compile("(INT|INTEGER|TINYINT|SMALLINT|BIGINT|MEDIUMINT)", Pattern.CASE_INSENSITIVE).matcher(dataType).find()) {
			jdbcType = "INTEGER";
		} else if (Pattern.compile("(FLOAT|DOUBLE|DECIMAL)", Pattern.CASE_INSENSITIVE).matcher(dataType).find()) {
			jdbcType = "DECIMAL";
		} else if (Pattern.compile("(NUMERIC)", Pattern.CASE_INSENSITIVE).matcher(dataType).find()) {
			jdbcType = "NUMERIC";
		} else if (Pattern.compile("(BLOB)", Pattern.CASE_INSENSITIVE).matcher(dataType).find()) {
			jdbcType = "BLOB";
		} else if (Pattern.compile("(CLOB)", Pattern.CASE_INSENSITIVE).matcher(dataType).find()) {
			jdbcType = "CLOB";
		}
		
		return jdbcType;
	}

	/**
	 * 下划线转驼峰 *
	 * @Title:underline2Camel 
	 * @param content
	 * @param smallCamel
	 * @return
	 */
	public String underline2Camel(String content, boolean smallCamel) {
		// Null or empty gives "". Each match is a letter/digit run with an optional trailing
		// underscore, and other characters are dropped. "USER_NAME" gives "userName" with
		// smallCamel and "UserName" without. A one-character first segment before an underscore
		// is lowercased: "A_B" gives "aB", while "USER_A_NAME" gives "userAName".
		if (content == null || "".equals(content))
			return "";
		StringBuffer sb = new StringBuffer();
		Pattern pattern = Pattern.compile("([A-Za-z\\d]+)(_)?");
		Matcher matcher = pattern.matcher(content);
		while (matcher.find()) {
			String word = matcher.group();
			// The index is 1 only for a one-character run followed by an underscore, and above 0
			// whenever an underscore ends the match.
			int index = word.lastIndexOf('_');
			if (smallCamel && matcher.start() == 0) {
				sb.append(Character.toLowerCase(word.charAt(0)));
			} else if (index == 1 && matcher.start() == 0) {
				sb.append(Character.toLowerCase(word.charAt(0)));
			} else {
				sb.append(Character.toUpperCase(word.charAt(0)));
			}
			// The trailing underscore is dropped and the rest of the segment is lowercased, so
			// "NAME_" adds "ame" after its first letter.
			if (index > 0) {
				sb.append(word.substring(1, index).toLowerCase());

			} else {
				sb.append(word.substring(1).toLowerCase());
			}
		}
		return sb.toString();
	}
	
	/**
	 * Lowercase the first character of the string *
	 * @Title:lowerCaseFirstChar 
	 * @param content
	 * @return
	 */
	public String lowerCaseFirstChar(String content) {
		// Requires a non-empty content; "" throws StringIndexOutOfBoundsException at charAt(0).
		// "UserName" gives "userName".
		StringBuffer sb = new StringBuffer();
		sb.append(Character.toLowerCase(content.charAt(0)));
		if (content.length() > 1) {
			sb.append(content.substring(1));
		}

		return sb.toString();
	}
	
	/**
	 * 判断常见的代码名称控件 *
	 * @Title:isCodeNameFormCell 
	 * @param formcellTypecode
	 * @return
	 */
	public boolean isCodeNameFormCell(String formcellTypecode) {
		// The match is exact and case-sensitive against sixteen codes, each of which has a branch
		// in getDictionaryFunction; the list is rebuilt on every call.
		List<String> typeCodeList = new ArrayList<>(Arrays.asList("OPENRADIO,OPENCHECKBOX,AREATREE,TRADETREE,RADIOUSER,CHECKBOXUSER,RADIODEPT,CHECKBOXDEPT,RADIOROLE,CHECKBOXROLE,RADIOPOSI,CHECKBOXPOSI,RADIOGROUP,CHECKBOXGROUP,RADIOTREE,CHECKBOXTREE".split(",")));
		return typeCodeList.contains(formcellTypecode);
	}
	
	/**
	 * 获取类型对应的取名称的方法 *
	 * @Title:getDictionaryFunction 
	 * @param formcellTypecode
	 * @param modelParam
	 * @param methodFieldCode
	 * @param dictionaryTreeCode
	 * @return
	 */
	public String getDictionaryFunction(String formcellTypecode, String modelParam, String methodFieldCode, String dictionaryTreeCode) {
		// Codes outside those branches give "". Example: "RADIOUSER", "model" and "UserId" give
		// "getUserNameByLoginName(model.getUserId())".
		String result = "";
	
		// The dictionary branch quotes the tree code and, like the area and trade branches, also
		// passes formModel.getForm().
		if (Arrays.asList("OPENRADIO,OPENCHECKBOX,RADIOTREE,CHECKBOXTREE".split(",")).contains(formcellTypecode))
			result = "getDictionaryNameByCode(\"" + dictionaryTreeCode + "\", " + modelParam + ".get" + methodFieldCode + "(), formModel.getForm())";
		else if (Arrays.asList("AREATREE".split(",")).contains(formcellTypecode))
			result = "getRegionNameByCode(" + modelParam + ".get" + methodFieldCode + "(), formModel.getForm())";
		else if (Arrays.asList("TRADETREE".split(",")).contains(formcellTypecode))
			result = "getTradeNameByCode(" + modelParam + ".get" + methodFieldCode + "(), formModel.getForm())";
		else if (Arrays.asList("RADIOUSER,CHECKBOXUSER".split(",")).contains(formcellTypecode))
			result = "getUserNameByLoginName(" + modelParam + ".get" + methodFieldCode + "())";
		else if (Arrays.asList("RADIODEPT,CHECKBOXDEPT".split(",")).contains(formcellTypecode))
			result = "getDeptNameByCode(" + modelParam + ".get" + methodFieldCode + "())";
		else if (Arrays.asList("RADIOROLE,CHECKBOXROLE".split(",")).contains(formcellTypecode))
			result = "getRoleNameByCode(" + modelParam + ".get" + methodFieldCode + "())";
		else if (Arrays.asList("RADIOPOSI,CHECKBOXPOSI".split(",")).contains(formcellTypecode))
			result = "getPosiNameByCode(" + modelParam + ".get" + methodFieldCode + "())";
		else if (Arrays.asList("RADIOGROUP,CHECKBOXGROUP".split(",")).contains(formcellTypecode))
			result = "getGroupNameByCode(" + modelParam + ".get" + methodFieldCode + "())";
		
		return result;
	}

}
