package technology.touchmars.template.util;

import static org.assertj.core.api.Assertions.assertThat;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.learn.springboot.webservices.restfull.RestfullWebServicesApplication;

/**
 * The program's own Jackson mapper writes Date and ZonedDateTime through DateModule.
 */
@SpringBootTest(classes = RestfullWebServicesApplication.class)
class DateModuleTest {

    @Autowired
    private ObjectMapper objectMapper;

    @Test
    void appMapperWritesDatesThroughDateModule() throws Exception {
        Map<String, Object> value = new LinkedHashMap<>();
        value.put("date", new Date(1768039200000L));
        value.put("zoned", ZonedDateTime.of(2026, 1, 10, 10, 0, 0, 0, ZoneId.of("Europe/Moscow")));
        value.put("utc", ZonedDateTime.of(2026, 7, 1, 8, 30, 15, 0, ZoneId.of("UTC")));
        assertThat(objectMapper.writeValueAsString(value))
                .isEqualTo("{\"date\":\"2026-01-10T10:00:00Z\",\"zoned\":\"2026-01-10T10:00:00+03:00\",\"utc\":\"2026-07-01T08:30:15Z\"}");
    }
}
