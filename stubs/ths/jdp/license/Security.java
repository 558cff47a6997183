/*
 * Stand-in for the platform's licence service. It decodes nothing: every class it is asked to
 * decode is refused. An empty list asks for nothing and passes.
 */
package ths.jdp.license;

import java.util.List;

public class Security {
	public void decode(List<String> encodeClassList) {
		if (encodeClassList != null && !encodeClassList.isEmpty()) {
			throw new SecurityException("licence refused: " + encodeClassList.size() + " encoded class(es) not decoded");
		}
	}
}
