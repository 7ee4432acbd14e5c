/*
 * Parses and prints identifiers of the form type:container/name, rejecting a null or non-matching
 * string with the same message.
 */
package io.toro.martini.invoker;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Identifier {

	/**
	 * The greedy groups split at the last ':' and the last '/': "a:b:c/d/e" gives type "a:b",
	 * container "c/d" and name "e". The type may not contain whitespace.
	 */
	private static final Pattern PATTERN = Pattern.compile("(\\S+):(.+)/(.+)");

	public final String type;
	public final String container;
	public final String name;

	private Identifier(String type, String container, String name) {
		this.type = Objects.requireNonNull(type, "null type");
		this.container = Objects.requireNonNull(container, "null container");
		this.name = Objects.requireNonNull(name, "null name");
	}

	public static Identifier from(String id) {
		String message = "Expecting an identifier in the form of 'type:container/name', but got: " + id;
		if (id == null) {
			throw new IllegalArgumentException(message);
		}
		Matcher matcher = PATTERN.matcher(id);
		// matches requires the whole string to fit the pattern, so any extra leading or trailing
		// text fails.
		if (matcher.matches()) {
			String type = matcher.group(1);
			String container = matcher.group(2);
			String name = matcher.group(3);
			return new Identifier(type, container, name);
		}
		throw new IllegalArgumentException(message);
	}

	@Override
	public String toString() {
		// Rebuilds the text from the parts; the example above comes back as "a:b:c/d/e".
		return String.format("%s:%s/%s", type, container, name);
	}
}
