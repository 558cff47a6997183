/*
 * At Spring startup, once the securityConfiguration bean exists, this looks up the securityService
 * bean and hands it the shared static encodeClassList to decode.
 */
package ths.jdp.autoload;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;

import ths.jdp.core.context.SpringContextHelper;
import ths.jdp.license.Security;

/**
 * Decodes the registered encoded classes through the license security service on startup.
 */
@Configuration
@DependsOn("securityConfiguration")
public class EformLicenseConfiguration {


    /**
     * Static and shared. decode is called on it only once, in the constructor, so entries must
     * already be registered by then to be part of that startup call.
     */
    public static List<String> encodeClassList = new ArrayList<String>();

    public EformLicenseConfiguration() {
        Security securityService = (Security) SpringContextHelper.getBean("securityService");
        securityService.decode(encodeClassList);
    }
}
