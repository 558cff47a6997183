/*
 * Lists forms page by page through the designmapper list statement on the inherited dao, after
 * escaping LIKE wildcards in every filter value.
 */
package ths.jdp.eform.service.formdesign;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ths.jdp.core.dao.base.Paging;
import ths.jdp.eform.service.EformService;

/**
 * FormMain 主表服务类
 *
 */
@Service
public class FormMainService extends EformService{
	protected final Logger log = LoggerFactory.getLogger(this.getClass());
	
	private final String sqlPackage = "ths.jdp.eform.service.formdesign.designmapper";

	// 解决mysql中"%”会被视为特殊字符的问题
	public static String escapeStr (String str) {
		// Puts a backslash before each percent sign or underscore, so a_b% becomes a\_b\%. Other
		// characters are copied unchanged, and a null string fails.
		String temp = "";
		for(int i=0;i<str.length();i++) {
			if (str.charAt(i)=='%' || str.charAt(i)=='_') {
				temp +="\\" + str.charAt(i);
			} else {
				temp = temp + str.charAt(i);
			}
		}
		return temp;
	}
	
	public Paging<Map<String, Object>> list(Paging<Map<String,Object>> pageInfo, Map<String,Object> queryMap) {
		for (Map.Entry<String, Object> entry : queryMap.entrySet()) {  
			// Every value is stringified and escaped in place; a null value stays null.
			queryMap.put(entry.getKey(), entry.getValue() == null ? null : escapeStr(String.valueOf(entry.getValue())));
            System.out.println("键 key ："+entry.getKey()+" 值value ："+entry.getValue());  //获取键值
        } 
		// The mapper receives strings only; for example, the number 5 arrives as the text 5.
		return dao.list(pageInfo, queryMap, this.sqlPackage+".list");
	}
}
