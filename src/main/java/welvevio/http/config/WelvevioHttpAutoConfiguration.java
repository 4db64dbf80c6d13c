/*
 * Spring configuration that registers the OkHttp-backed HTTP and REST templates as beans, reads
 * defaults from a classpath properties file and is ordered after the core auto-configuration.
 */
package welvevio.http.config;

import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

import welvevio.config.WelvevioCoreAutoConfiguration;
import welvevio.http.WelvevioHttpTemplate;
import welvevio.http.spi.okhttp.OkHttpTemplate;
import welvevio.rest.WelvevioRestTemplate;
import welvevio.rest.spi.okhttp.OkHttpRestTemplate;

/**
 * WELVEVIO HTTP自动配置类
 */
@Configuration("welvevio.http.autoconfig")
@PropertySource("classpath:META-INF/welvevio.http.properties")
@AutoConfigureAfter(WelvevioCoreAutoConfiguration.class)
public class WelvevioHttpAutoConfiguration {

	/**
	 * Each call of this factory returns a new OkHttpTemplate; Spring keeps one instance per bean
	 * name under its default singleton scope.
	 */
	@Bean(name = "welvevio.http.template")
	public WelvevioHttpTemplate welvevioHttpTemplate() {
		return new OkHttpTemplate();
	}

	@Bean(name = "welvevio.rest.template")
	public WelvevioRestTemplate welvevioRestTemplate() {
		return new OkHttpRestTemplate();
	}
}
