/*
 * Turns generic filter rule metadata into a map of named rule inputs for the rule engine, then
 * lets an optional post-processor change that map before it is returned. Package and service
 * inputs are added only when their watched sets are non-empty. The user and user-group inputs are
 * always present, and their content depends on the metadata's user filter.
 */
package io.toro.martini.monitor;

import io.toro.martini.rengine.CollectionRuleInput;
import io.toro.martini.rengine.NullEvaluator;
import io.toro.martini.rengine.PredicateRuleInput;
import io.toro.martini.rengine.RuleInput;

import java.security.Principal;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

/**
 * A default implementation for translating {@link FilterRuleMetadata} to the
 * raw format which can be consumed by the rule engine. An optional
 * post-processor may adjust the translated rule inputs.
 *
 */
public final class GenericFilterRuleMetadataTranslator implements FilterRuleMetadataTranslator<FilterRuleMetadata> {
    private final BiConsumer<Map<String, RuleInput>, FilterRuleMetadata> postProcessor;

    public GenericFilterRuleMetadataTranslator() {
        this(null);
    }

    public GenericFilterRuleMetadataTranslator(BiConsumer<Map<String, RuleInput>, FilterRuleMetadata> postProcessor) {
        // A null post-processor becomes a no-op lambda, so translate can call it without a null
        // check.
        this.postProcessor = (postProcessor == null) ? (a, b) -> {
        }
                : postProcessor;
    }

    @Override
    public boolean support(Object obj) {
        // Null counts as supported, matching translate, which returns an empty map for null
        // metadata.
        if (obj == null) {
            return true;
        }

        // Any FilterRuleMetadata subclass is accepted, unlike the HTTP translator, which requires
        // its exact class.
        return FilterRuleMetadata.class.isAssignableFrom(obj.getClass());
    }

    @Override
    public Map<String, RuleInput> translate(FilterRuleMetadata metadata) {
        if (metadata == null) {
            return new HashMap<>();
        }

        UserFilter userFilter = metadata.getUserFilter();
        Set<String> users = metadata.getWatchedUsers();
        Set<String> services = metadata.getWatchedServices();
        Set<String> packageNames = metadata.getWatchedPackages();
        Set<String> userGroups = metadata.getWatchedUserGroups();

        Map<String, RuleInput> rules = new HashMap<>();

        // An empty watched set adds no key, so that field is left out of the rules.
        if (!packageNames.isEmpty()) {
            rules.put("packageName", NullEvaluator.acceptNull(new CollectionRuleInput(packageNames)));
        }
        if (!services.isEmpty()) {
            rules.put("serviceName", NullEvaluator.acceptNull(new CollectionRuleInput(services)));
        }

        // the userGroup rule input depends on the user filter, since user groups
        // are only restricted when the filter targets USERS
        PredicateRuleInput<Collection> userGroupPredicate = PredicateRuleInput.alwaysTrue();
        RuleInput<Principal> userRuleInput;

        // USERS narrows by names and groups only when those sets are non-empty; EVERYONE accepts
        // any principal; ANONYMOUS uses AnonymousPrincipalRuleInput; any other value throws
        // AssertionError.
        switch (userFilter) {
            case USERS:
                userRuleInput = PredicateRuleInput.alwaysTrue();

                if (!users.isEmpty()) {
                    userRuleInput = new UsernameRuleInput(users);
                }
                if (!userGroups.isEmpty()) {
                    // Passes if the collection holds at least one watched group; for watched
                    // groups {admin, ops} and a collection [ops], the loop returns true on ops.
                    userGroupPredicate = new PredicateRuleInput<>((Collection col) -> {
                        for (String userGroup : userGroups) {
                            if (col.contains(userGroup)) {
                                return true;
                            }
                        }

                        return false;
                    }, Collection.class);
                }
                break;
            case EVERYONE:
                userRuleInput = PredicateRuleInput.alwaysTrue();
                break;
            case ANONYMOUS:
                userRuleInput = AnonymousPrincipalRuleInput.INSTANCE;

                break;
            default:
                throw new AssertionError("UserFilter should never be of value '" + userFilter + "'");
        }

        rules.put("user", userRuleInput);
        rules.put("userGroup", NullEvaluator.acceptNull(userGroupPredicate));

        // Runs after every key is in place, so the post-processor can replace or add entries,
        // including user and userGroup.
        postProcessor.accept(rules, metadata);

        return rules;
    }
}
