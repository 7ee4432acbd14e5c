package es.rendanex.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Conversión de fechas a texto y de texto a fechas con un patrón como "dd/MM/yyyy".
 */
public final class DateUtil {

	private DateUtil() {
	}

	public static Date parse(String fecha, String patron) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat(patron);
		format.setLenient(false);
		return format.parse(fecha);
	}

	public static String format(Date fecha, String patron) {
		return new SimpleDateFormat(patron).format(fecha);
	}
}
