package io.toro.properties;

import java.util.Collection;
import java.util.stream.Collectors;

import org.apache.commons.configuration2.convert.DefaultConversionHandler;
import org.apache.commons.configuration2.ex.ConversionException;
import org.apache.commons.configuration2.interpol.ConfigurationInterpolator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * a custom conversion handler, which yields null instead of failing when a conversion is not
 * possible, and which joins the interpolated values of a list property when a String is requested.
 */
final class ToroConversionHandler extends DefaultConversionHandler {

  private static Logger logger = LoggerFactory.getLogger(ToroConversionHandler.class);

  /**
   * Converts an object to another object of a special class.
   *
   * @param src the object to be converted
   * @param targetCls the target class
   * @param ci the interpolator
   * @return the converted object, or null if this conversion is not allowed
   */
  @Override
  public <T> T to(Object src, Class<T> targetCls, ConfigurationInterpolator ci) {
    // A failed conversion is logged at debug level and yields null instead of propagating the
    // ConversionException.
    try {
      return super.to(src, targetCls, ci);
    } catch (ConversionException e) {
      logger.debug(
          "Failed to convert '" + src + "' to " + targetCls.getSimpleName() + ", using null instead",
          e);
      return null;
    }
  }

  @Override
  protected Object extractConversionValue(Object container, Class<?> targetCls,
      ConfigurationInterpolator ci) {
    // Applies only to String targets on list-valued properties. For example, values [a, ${x}] with
    // x=1 become "a,1" rather than only the first element.
    if (String.class.isAssignableFrom(targetCls) && container instanceof Iterable) {
      // the property is a list...join its interpolated values with commas.
      Collection<?> values = extractValues(container);
      return values.stream().map(ci::interpolate).map(Object::toString)
          .collect(Collectors.joining(","));
    }

    return super.extractConversionValue(container, targetCls, ci);
  }

}
