/*
 * Immutable, serializable value pairing a name with a consumed size, read from and written to JSON
 * under the keys "name" and "consumedSize".
 */
package io.toro.martini.broker;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import java.io.Serializable;

@AutoValue
public abstract class Consumer implements Serializable {

  private static final long serialVersionUID = -6035832578770280213L;

  @JsonProperty("name")
  public abstract String name();
  
  @JsonProperty("consumedSize")
  public abstract long consumedSize();
  
  @JsonCreator
  public static Consumer create(@JsonProperty("name") String name,
      @JsonProperty("consumedSize") long consumedSize) {
    
    // Jackson builds instances through this factory; AutoValue's generated constructor throws if
    // name is null, while consumedSize, being primitive, defaults to 0 when the JSON omits it.
    return new AutoValue_Consumer(name, consumedSize);
  }
}
