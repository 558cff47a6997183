/*
 * Stand-in for the platform's licence configuration: registers the securityService bean that
 * EformLicenseConfiguration looks up by name at start-up.
 */
package ths.jdp.license;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;

@Configuration("securityConfiguration")
@DependsOn("springContextHelper")
public class SecurityConfiguration {
	@Bean
	public Security securityService() {
		return new Security();
	}
}
