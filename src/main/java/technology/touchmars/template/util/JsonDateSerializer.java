/*
 * Jackson serializer that writes a java.util.Date through Instant.toString, so the text is in UTC
 * with a trailing Z.
 */
package technology.touchmars.template.util;

import java.io.IOException;
import java.util.Date;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

/**
 * Writes a Date as its ISO-8601 instant in UTC, e.g. "2026-01-10T10:00:00Z".
 */
public class JsonDateSerializer extends StdSerializer<Date> {

    public JsonDateSerializer() {
        super(Date.class);
    }

    @Override
    public void serialize(Date value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        // Milliseconds appear only when they are nonzero; Jackson normally writes null values
        // itself without calling this method.
        gen.writeString(value.toInstant().toString());
    }
}
