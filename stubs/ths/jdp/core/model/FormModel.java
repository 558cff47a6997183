/*
 * Stand-in for the platform's request model: Spring binds form[KEY]=value into the map.
 */
package ths.jdp.core.model;

import java.util.HashMap;
import java.util.Map;

public class FormModel {
	private Map<String, Object> form = new HashMap<String, Object>();

	public Map<String, Object> getForm() {
		return form;
	}

	public void setForm(Map<String, Object> form) {
		this.form = form;
	}

	public Object get(String key) {
		return form.get(key);
	}

	public void set(String key, Object value) {
		form.put(key, value);
	}

	public String getString(String key) {
		Object value = form.get(key);
		return value == null ? null : value.toString();
	}
}
