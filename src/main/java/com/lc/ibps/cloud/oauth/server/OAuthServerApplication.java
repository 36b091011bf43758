/*
 * Starts the Spring Boot service. It scans all of com.lc.ibps and turns on Spring's cache
 * abstraction, so @Cacheable methods such as the client lookup are cached.
 */
package com.lc.ibps.cloud.oauth.server;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cache.annotation.EnableCaching;

/**
 * IBPS 认证服务
 */
@SpringBootApplication(scanBasePackages = "com.lc.ibps")
@EnableCaching
public class OAuthServerApplication {

	public static void main(String[] args) {
		SpringApplication.run(OAuthServerApplication.class, args);
	}
}
