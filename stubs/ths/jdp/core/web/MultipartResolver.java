/*
 * Stand-in for the platform's multipart resolver: the servlet container's parts, left for the container
 * to clean up. Spring's own clean-up deletes each part, and on Jetty that deletes the file transferTo wrote.
 */
package ths.jdp.core.web;

import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.support.StandardServletMultipartResolver;

public class MultipartResolver extends StandardServletMultipartResolver {
	@Override
	public void cleanupMultipart(MultipartHttpServletRequest request) {
	}
}
