package ths.jdp.eform.service.components.uploader;

import java.io.File;

import ths.jdp.core.context.PropertyConfigure;

/**
 * 附件工具类：附件以相对路径（日期目录/文件名）保存，存放在 jdp.eform.file.path 目录下
 */
public class UploaderUtil {

	/**
	 * 附件相对路径对应的文件路径
	 * 相对的 jdp.eform.file.path 取自工作目录；须为绝对路径，否则 Part.write 会写到上传临时目录下
	 * @param filePath 相对路径，如 20260101/xxx.txt
	 * @return
	 */
	public static String getAbsolutePath(String filePath) {
		return new File(PropertyConfigure.getProperty("jdp.eform.file.path").toString()).getAbsolutePath() + File.separator + filePath;
	}
}
