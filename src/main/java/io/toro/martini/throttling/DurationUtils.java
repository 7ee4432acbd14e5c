/*
 * Turns a Duration into readable text by taking the largest units first: years, months, weeks,
 * days, hours, minutes, then seconds. Each stage subtracts what it used from a running millisecond
 * count, and add appends a " value unit" piece. fixSingular then removes the plural s after any
 * count of 1. Remainders below a second are dropped.
 */
package io.toro.martini.throttling;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class DurationUtils {

    private static Pattern pattern = Pattern.compile("[0-9]+\\s[a-z]+");

    static String convert(Duration duration) {
        StringBuilder stringBuilder = new StringBuilder();

        long millis = duration.toMillis();
        // Whole seconds are divided by a fixed per-year second count; integer division leaves the
        // rest for the smaller units.
        long years = Duration.ofMillis(millis).getSeconds() / 31556952;

        if (years != 0) {
            millis -= Duration.ofSeconds(years * 31556952).toMillis();
            stringBuilder = add(stringBuilder, "years", years);
        }

        long months = Duration.ofMillis(millis).getSeconds() / 2629746;

        if (months != 0) {
            millis -= Duration.ofSeconds(months * 2629746).toMillis();
            stringBuilder = add(stringBuilder, "months", months);
        }

        // Weeks are counted from whole days, so 10 days gives 1 week and leaves 3 days for the
        // next stage.
        long weeks = Duration.ofMillis(millis).toDays() / 7;

        if (weeks != 0) {
            millis -= Duration.ofDays(weeks * 7).toMillis();
            stringBuilder = add(stringBuilder, "weeks", weeks);
        }

        long days = Duration.ofMillis(millis).toDays();

        if (days != 0) {
            millis -= Duration.ofDays(days).toMillis();
            stringBuilder = add(stringBuilder, "days", days);
        }

        long hours = Duration.ofMillis(millis).toHours();

        if (hours != 0) {
            millis -= Duration.ofHours(hours).toMillis();
            stringBuilder = add(stringBuilder, "hours", hours);
        }

        long minutes = Duration.ofMillis(millis).toMinutes();

        if (minutes != 0) {
            millis -= Duration.ofMinutes(minutes).toMillis();
            stringBuilder = add(stringBuilder, "minutes", minutes);
        }

        // Only whole seconds are kept, so a zero or sub-second duration produces an empty string.
        long seconds = Duration.ofMillis(millis).getSeconds();

        if (seconds != 0) {
            stringBuilder = add(stringBuilder, "seconds", seconds);
        }

        // trim removes the leading space that the first add always puts in.
        return fixSingular(stringBuilder.toString()).trim();
    }

    static String fixSingular(String string) {
        Matcher matcher = pattern.matcher(string);

        // Example: " 1 weeks 3 days" matches "1 weeks" and "3 days"; only the first has a count of
        // 1 and becomes "1 week".
        while (matcher.find()) {
            String originalText = matcher.group();
            String[] split = originalText.split(" ");

            int number = Integer.valueOf(split[0]);

            if (number == 1) {
                if (split[1].endsWith("s")) {
                    string = string.replace(originalText, originalText.substring(0, originalText.length() - 1));
                }
            }
        }

        return string;
    }

    /**
     * Each piece is prefixed with a space so pieces join cleanly; the caller trims the first one.
     */
    private static StringBuilder add(StringBuilder builder, String text, long value) {
        return builder.append(" ")
                .append(value)
                .append(" ")
                .append(text);
    }
}
