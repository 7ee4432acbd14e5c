/*
 * Jackson module that bundles two custom date serializers, so one registration on an ObjectMapper
 * applies both.
 */
package technology.touchmars.template.util;

import com.fasterxml.jackson.databind.module.SimpleModule;

public class DateModule extends SimpleModule { // configures object mapping behavior in bulk

    public DateModule() {
        addSerializer(new JsonDateSerializer());
        addSerializer(new JsonZonedDateTimeSerializer());
    }
}
