package com.learn.springboot.webservices.restfull;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Component scanning starts at this package, so controllers must sit here or below.
 */
@SpringBootApplication
public class RestfullWebServicesApplication {

    public static void main(String[] args) {
        SpringApplication.run(RestfullWebServicesApplication.class, args);
    }
}
