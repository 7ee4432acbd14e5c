/*
 * Translates HTTP filter rule metadata into two rule inputs: an invokeKind input fixed to http,
 * and a request input that matches the servlet request against the watched URL patterns.
 */
package io.toro.martini.monitor;

import io.toro.martini.rengine.NullEvaluator;
import io.toro.martini.rengine.ObjectRuleInput;
import io.toro.martini.rengine.RuleInput;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.security.web.util.matcher.OrRequestMatcher;
import org.springframework.security.web.util.matcher.RequestMatcher;

/**
 * The HTTP-specific implementation of
 * {@link FilterRuleMetadataTranslator}.
 *
 */
public final class HttpFilterRuleMetadataTranslator implements FilterRuleMetadataTranslator<HttpFilterRuleMetadata> {
    @Override
    public boolean support(Object obj) {
        if (obj == null) {
            return true;
        }

        // Only the exact HttpFilterRuleMetadata class is supported; an instance of a subclass
        // returns false.
        return HttpFilterRuleMetadata.class == obj.getClass();
    }

    @Override
    public Map<String, RuleInput> translate(HttpFilterRuleMetadata metadata) {
        Map<String, RuleInput> rulesMap = new HashMap<>();

        if (metadata == null) {
            return rulesMap;
        }

        // With no watched patterns this match-all matcher stays in place, so every request passes.
        RequestMatcher requestMatcher = (request) -> true;

        if (!metadata.getWatchedUrlPatterns().isEmpty()) {
            List<RequestMatcher> requestMatchers = new ArrayList<>();

            for (String urlPatterns : metadata.getWatchedUrlPatterns()) {
                requestMatchers.add(new AntPathRequestMatcher(urlPatterns));
            }

            requestMatcher = new OrRequestMatcher(requestMatchers);
        }

        rulesMap.put("invokeKind", new ObjectRuleInput("http"));
        rulesMap.put("request", NullEvaluator.acceptNull(new HttpRequestMatcherRuleInput(requestMatcher)));

        return rulesMap;
    }
}
