/*
 * Stand-in for the platform's custom helpers: the general ones plus bean-to-map.
 */
package ths.jdp.custom.util;

import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

public class Tool extends ths.jdp.util.Tool {
	@SuppressWarnings("unchecked")
	public static Map<String, Object> transBean2Map(Object bean) {
		return new ObjectMapper().convertValue(bean, Map.class);
	}
}
