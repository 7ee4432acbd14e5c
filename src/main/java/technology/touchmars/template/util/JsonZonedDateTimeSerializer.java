/*
 * Jackson serializer that writes a ZonedDateTime as ISO_OFFSET_DATE_TIME, keeping the value's own
 * offset instead of converting it to UTC.
 */
package technology.touchmars.template.util;

import java.io.IOException;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

/**
 * Writes a ZonedDateTime with its own offset, e.g. "2026-01-10T10:00:00+03:00".
 */
public class JsonZonedDateTimeSerializer extends StdSerializer<ZonedDateTime> {

    public JsonZonedDateTimeSerializer() {
        super(ZonedDateTime.class);
    }

    @Override
    public void serialize(ZonedDateTime value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        // The format prints the offset but not the zone id, so a region zone is dropped and
        // reading the text back gives only a fixed offset.
        gen.writeString(value.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
    }
}
