/*
 * Serializes any value as its toString() text with every backslash turned into a forward slash, so
 * a\b\c is written as "a/b/c".
 */
package io.toro.martini.jackson;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import java.io.IOException;

public class ToStringUnixPathSeparatorSerializer extends ToStringSerializer {

  private static final long serialVersionUID = 8304974604881235863L;

  @Override
  public void serialize(Object value,
                        JsonGenerator gen,
                        SerializerProvider provider) throws IOException {
    String path = value.toString();

    // If toString() returns null, the replace is skipped and writeString emits a JSON null.
    if (path != null) {
      if (path.indexOf('\\') != -1) {
        path = path.replace('\\', '/');
      }
    }

    gen.writeString(path);
  }
}
