package ths.jdp.eform.service.components.uploader;

import ths.jdp.core.context.PropertyConfigure;

/**
 * 附件工具类：附件以相对路径（日期目录/文件名）保存，存放在 jdp.eform.file.path 目录下
 */
public class UploaderUtil {

	/**
	 * 附件相对路径对应的文件路径
	 * @param filePath 相对路径，如 20260101/xxx.txt
	 * @return
	 */
	public static String getAbsolutePath(String filePath) {
		return PropertyConfigure.getProperty("jdp.eform.file.path").toString() + filePath;
	}
}
