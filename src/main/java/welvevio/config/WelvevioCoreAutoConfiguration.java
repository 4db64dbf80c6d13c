package welvevio.config;

import org.springframework.context.annotation.Configuration;

/**
 * Core configuration of the server-side setup; the other welvevio configurations are ordered after it.
 */
@Configuration
public class WelvevioCoreAutoConfiguration {
}
