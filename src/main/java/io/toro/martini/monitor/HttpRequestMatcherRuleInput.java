/*
 * Adapts a Spring Security RequestMatcher into a rule-engine input: evaluate passes a servlet
 * request straight to the matcher, and supported accepts HttpServletRequest or any subtype.
 */
package io.toro.martini.monitor;

import io.toro.martini.rengine.RuleInput;

import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.springframework.security.web.util.matcher.RequestMatcher;

/**
 * A custom {@link RuleInput} implementation which evaluates an
 * {@link HttpServletRequest} object against a given {@link RequestMatcher}.
 *
 */
public final class HttpRequestMatcherRuleInput implements RuleInput<HttpServletRequest> {
    private final RequestMatcher requestMatcher;

    public HttpRequestMatcherRuleInput(RequestMatcher requestMatcher) {
        // Rejects a null matcher at construction so evaluate never has to check for one.
        this.requestMatcher = Objects.requireNonNull(requestMatcher, "requestMatcher is null");
    }

    @Override
    public boolean evaluate(HttpServletRequest value) {
        return requestMatcher.matches(value);
    }

    @Override
    public boolean supported(Class<?> inputClass) {
        return HttpServletRequest.class.isAssignableFrom(inputClass);
    }
}
