/*
 * Renders form HTML by merging caller parameters into Velocity templates read from the eform
 * template folder under the configuration path. The engine and both templates are static, and
 * initTemplate loads them once; each render method calls it while its template is still null. Each
 * render exposes the parameter map both as paramMap and as one context variable per entry.
 */
package ths.jdp.eform.service.formdesign;

import java.io.File;
import java.io.StringWriter;
import java.util.Map;
import java.util.Properties;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.dom4j.DocumentException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ths.jdp.custom.util.res.Path;

@Service
public class FormDesignUtils {
	protected final Logger log = LoggerFactory.getLogger(getClass());
	private static VelocityEngine velocityEngine = null;
	private static Template mainTemplate = null;//主表模板
	private static Template tableMainTemplate = null;//表格模板

	/**
	 * 合成完整的HTML
	 * @param templateId
	 * @param paramMap
	 * @param isExport
	 * @return
	 * @throws DocumentException 
	 */
	public static String getHtmlFromTemplate(String templateId, Map<String,Object> paramMap, boolean isExport) throws DocumentException {
		if (mainTemplate == null) {
			initTemplate();
		}
		// Writes templateId into the caller's own map, so the caller sees it afterwards and the
		// template can read it either way.
		paramMap.put("templateId", templateId);
		VelocityContext mainContext = new VelocityContext();
		mainContext.put("paramMap", paramMap);
		for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
			mainContext.put(entry.getKey(), entry.getValue());
		}

		String resultHtml = "";
		// initTemplate runs before this try, so a failure to load a template reaches the caller. A
		// merge failure is printed instead, and the result stays the empty string.
		try {
			StringWriter writer = new StringWriter();
			// When isExport is true, nothing is merged and the empty string is returned.
			if (!isExport) {//可修改表单
				if (mainTemplate != null) {
					mainTemplate.merge(mainContext, writer);
				}
			}
			resultHtml = writer.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return resultHtml;
	}

	public static String getTableHtmlFromTemplate(Map<String,Object> paramMap, boolean isExport) throws DocumentException {
		if (tableMainTemplate == null) {
			initTemplate();
		}
		VelocityContext mainContext = new VelocityContext();
		mainContext.put("paramMap", paramMap);
		for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
			mainContext.put(entry.getKey(), entry.getValue());
		}

		String resultHtml = "";
		try {
			StringWriter writer = new StringWriter();
			if (mainTemplate != null) {
				tableMainTemplate.merge(mainContext, writer);
			}
			resultHtml = writer.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return resultHtml;
	}
	
	/**
	 * Synchronized so that concurrent first calls build one engine. Each step checks for null, so
	 * a later call only fills in what is still missing.
	 */
	private static synchronized void initTemplate() {
		if (velocityEngine == null) {
			velocityEngine = new VelocityEngine();
			Properties properties = new Properties();
			// Templates load from files in this directory, with caching on and UTF-8 for reading
			// and writing.
			properties.setProperty("file.resource.loader.path", Path.CONF_PATH + File.separator + "eform" + File.separator + "template" + File.separator + "");
			properties.setProperty("file.resource.loader.cache", "true");
			properties.setProperty("input.encoding", "utf-8");
			properties.setProperty("output.encoding", "utf-8");
			properties.setProperty("directive.if.tostring.nullcheck", "true");
			properties.setProperty("velocimacro.context.localscope", "true");
			properties.setProperty("resource.manager.defaultcache.size", "0");
			velocityEngine.init(properties);
		}
		if (velocityEngine != null && mainTemplate == null) {
			mainTemplate = velocityEngine.getTemplate("formhtml.xml");
		}
		if (velocityEngine != null && tableMainTemplate == null) {
			tableMainTemplate = velocityEngine.getTemplate("table_formhtml.xml");
		}
	}
}
