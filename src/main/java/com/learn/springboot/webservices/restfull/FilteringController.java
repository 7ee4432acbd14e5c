/*
 * Serves two GET endpoints that return SomeBean data with only chosen JSON properties kept. Each
 * one wraps its value in a MappingJacksonValue and attaches a property filter registered under the
 * id sbFilter, which Jackson then uses when writing the response.
 */
package com.learn.springboot.webservices.restfull;

import com.fasterxml.jackson.databind.ser.FilterProvider;
import com.fasterxml.jackson.databind.ser.impl.SimpleBeanPropertyFilter;
import com.fasterxml.jackson.databind.ser.impl.SimpleFilterProvider;

import java.util.Arrays;
import java.util.List;

import org.springframework.http.converter.json.MappingJacksonValue;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class FilteringController {

    @GetMapping(value = "/filtering")
    public MappingJacksonValue filtering(){
        SomeBean sBean = new SomeBean("val1", "val2", "val3");
        MappingJacksonValue mappingJacksonValue= new MappingJacksonValue(sBean);

        // Only the properties named field1 and field3 are written; every other property of the
        // filtered bean is dropped.
        SimpleBeanPropertyFilter filter= SimpleBeanPropertyFilter.filterOutAllExcept("field1","field3");
        // Jackson looks filters up by id, so sbFilter must match the id it resolves for SomeBean,
        // or this filter is not applied.
        FilterProvider filters = new SimpleFilterProvider().addFilter("sbFilter", filter);
        mappingJacksonValue.setFilters(filters);
        return mappingJacksonValue;
    }

    @GetMapping(value = "/filtering-list")
    public MappingJacksonValue filteringList() {
        List<SomeBean> list = Arrays.asList(new SomeBean("val1", "val2", "val3"),new SomeBean("val4", "val5", "val6") );
        MappingJacksonValue mappingJacksonValue= new MappingJacksonValue(list);

        // The filter applies to each element rather than to the list, so both beans keep only
        // field2 and field3.
        SimpleBeanPropertyFilter filter= SimpleBeanPropertyFilter.filterOutAllExcept("field2","field3");
        FilterProvider filters = new SimpleFilterProvider().addFilter("sbFilter", filter);
        mappingJacksonValue.setFilters(filters);

        return mappingJacksonValue;
    }
}
