/*
 * Spring Boot auto-configuration that runs after the core Welvevio configuration. It binds the
 * welvevio.storage properties, with extra values loaded from META-INF/welvevio.storage.properties
 * on the classpath. It then publishes a single WelvevioStorageTemplate bean named
 * welvevio.storage.template that points at the configured URLs.
 */
package welvevio.storage.config;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

import welvevio.Welvevio;
import welvevio.config.WelvevioCoreAutoConfiguration;
import welvevio.lang.helper.Objects;
import welvevio.lang.helper.Strings;
import welvevio.logging.Logger;
import welvevio.storage.support.WelvevioStorageTemplate;

@AutoConfigureAfter(WelvevioCoreAutoConfiguration.class)
@EnableConfigurationProperties(WelvevioStorageAutoConfiguration.WelvevioStorageProperties.class)
@PropertySource("classpath:META-INF/welvevio.storage.properties")
@Configuration
public class WelvevioStorageAutoConfiguration {
    /**
     * Spring injects this before the bean method runs, and the method reads it, so calling the
     * method on an instance built outside the container fails.
     */
    @Autowired
    protected WelvevioStorageProperties storageProperties;

    private Logger logger = Welvevio.getLogger(this.getClass());

    @Bean(name = "welvevio.storage.template")
    public WelvevioStorageTemplate welvevioStorageTemplate() {
        WelvevioStorageTemplate template = new WelvevioStorageTemplate();
        template.setStorageUrl(storageProperties.getUrl());
        // A blank volume URL falls back to the storage URL, so setting only the storage URL points
        // both at one endpoint; for example url=A with volume-url unset gives volumeUrl=A.
        template.setVolumeUrl(Strings.isBlank(storageProperties.getVolumeUrl()) ? storageProperties.getUrl() : storageProperties.getVolumeUrl());

        // Logs the template's string form once, when the bean is created.
        logger.info("启用Spica Storage:[{}]", Objects.toString(template));

        return template;
    }

    /**
     * Bound from welvevio.storage.url and welvevio.storage.volume-url; both stay null when unset.
     */
    @ConfigurationProperties(prefix = "welvevio.storage")
    public static class WelvevioStorageProperties {
        private String url;
        private String volumeUrl;

        public String getUrl() {
            return url;
        }

        public String getVolumeUrl() {
            return volumeUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setVolumeUrl(String volumeUrl) {
            this.volumeUrl = volumeUrl;
        }
    }
}
