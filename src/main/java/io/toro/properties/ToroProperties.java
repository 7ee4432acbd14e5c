package io.toro.properties;

import java.io.Reader;
import java.io.Writer;
import java.util.Optional;

import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.event.EventSource;

/**
 * A {@link java.util.Properties}-like interface that allows getting and setting properties as well as
 * reading from/ writing to a variety of sources.
 */
public interface ToroProperties extends Configuration, EventSource {

  /**
   * @param reader the reader from which to read.
   */
  void read(Reader reader);

  /**
   * @param writer the writer to write to.
   */
  void write(Writer writer);

  /**
   * Reloads the properties
   */
  void reload();

  /**
   * A comment, to be associated with the property a certain key is referring to
   * @param key the key of the property
   * @param comment the comment string
   */
  void setComment(String key, String comment);

  /**
   * 
   * a comment, to be associated with the property a certain key is referring to 
   * 
   * @param key
   *          the key of the property that the comment is associated with
   *          
   * @return a comment, if any exists, for the key with which to look for a comment.
   */
  Optional<String> getComment(String key);

}
