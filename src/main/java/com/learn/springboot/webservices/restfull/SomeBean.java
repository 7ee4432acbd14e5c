/*
 * Immutable holder of three strings whose JSON output passes through a property filter.
 */
package com.learn.springboot.webservices.restfull;

import com.fasterxml.jackson.annotation.JsonFilter;

/**
 * Jackson refuses to serialize this type unless the ObjectMapper has a FilterProvider that knows
 * the id sbFilter.
 */
@JsonFilter("sbFilter")
public class SomeBean {

    private final String field1;
    private final String field2;
    private final String field3;

    public SomeBean(String field1, String field2, String field3) {
        this.field1 = field1;
        this.field2 = field2;
        this.field3 = field3;
    }

    public String getField1() {
        return field1;
    }

    public String getField2() {
        return field2;
    }

    public String getField3() {
        return field3;
    }
}
