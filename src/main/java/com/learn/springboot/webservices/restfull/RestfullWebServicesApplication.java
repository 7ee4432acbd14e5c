package com.learn.springboot.webservices.restfull;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

import technology.touchmars.template.util.DateModule;

/**
 * Component scanning starts at this package, so controllers must sit here or below; the
 * packages ru.gartabex.ep and ru.linologi are scanned too.
 */
@SpringBootApplication(scanBasePackages = {"com.learn.springboot.webservices.restfull", "ru.gartabex.ep", "ru.linologi"})
public class RestfullWebServicesApplication {

    public static void main(String[] args) {
        SpringApplication.run(RestfullWebServicesApplication.class, args);
    }

    /**
     * Boot registers Module beans with the program's Jackson mapper.
     */
    @Bean
    public DateModule dateModule() {
        return new DateModule();
    }
}
