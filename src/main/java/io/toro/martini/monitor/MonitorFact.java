package io.toro.martini.monitor;

import io.toro.martini.rengine.Fact;

import java.security.Principal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * An object, carrying values to match a {@link MonitorRule}.
 */
public class MonitorFact implements Fact {

    public static final String PACKAGE_NAME_KEY = "packageName";

    public static final String SERVICE_NAME_KEY = "serviceName";

    public static final String USER_KEY = "user";

    public static final String USER_GROUP_KEY = "userGroup";

    public static final String INVOKE_KIND_KEY = "invokeKind";

    /**
     * User.
     */
    private final Principal user;

    /**
     * Invoked service name.
     */
    private final String serviceName;

    /**
     * Package name
     */
    private final String packageName;

    /**
     * User's user-groups.
     */
    private final Set<String> userGroups;

    /**
     * Extra properties.
     */
    private final Map<String, Object> extraProperties;

    /**
     * Facts mapping.
     */
    private Map<String, Object> facts;

    /**
     * Constructs a fact.
     *
     * @param builder the builder holding the fact values
     */
    public MonitorFact(final Builder builder) {
        this.user = builder.user;
        this.serviceName = builder.serviceName;
        this.packageName = builder.packageName;
        // The set is wrapped, not copied, so it stays the builder's own set. A group added through
        // the same builder after build also shows up here. A null set becomes an empty set, never
        // null.
        this.userGroups = builder.userGroups == null ? Collections.emptySet() :
                Collections.unmodifiableSet(builder.userGroups);
        // Unlike the user groups, the properties are copied before being wrapped. Later property()
        // calls on the builder do not reach this fact. A null map becomes an empty map.
        this.extraProperties = builder.extraProperties == null ? Collections.emptyMap() :
                Collections.unmodifiableMap(new HashMap<>(builder.extraProperties));
    }

    /**
     * Returns the user groups.
     *
     * @return a set of user-groups, default to {@code Collections.emptySet()}.
     */
    public Set<String> getUserGroups() {
        return userGroups;
    }

    /**
     * Return extra properties associated.
     *
     * @return a map of extra metadata.
     */
    public Map<String, Object> getExtraProperties() {
        return extraProperties;
    }

    /**
     * User principal.
     *
     * @return the {@link Principal} of the user.
     */
    public Principal getUser() {
        return user;
    }

    public String getServiceName() {
        return serviceName;
    }

    /**
     * @return name of an user-provided package.
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * Create map facts.
     *   @param extraProperties extraProperties
     */
    protected Map<String, Object> createMapFacts(Map<String, Object> extraProperties) {
        // Extra properties go in first, so the four standard keys written below replace any extra
        // property with the same key. For example, property("user", x) is overwritten by the
        // principal. Null values are kept as entries.
        Map<String, Object> facts = new HashMap<>();

        if (extraProperties != null) {
            for (Iterator<Map.Entry<String, Object>> entryIterator = extraProperties.entrySet().iterator(); entryIterator.hasNext(); ) {
                Map.Entry<String, Object> entry = entryIterator.next();
                facts.put(entry.getKey(), entry.getValue());
            }
        }

        facts.put(USER_KEY, user);
        facts.put(USER_GROUP_KEY, userGroups);
        facts.put(SERVICE_NAME_KEY, serviceName);
        facts.put(PACKAGE_NAME_KEY, packageName);

        return facts;
    }

    /**
     * Returns fact set.
     *
     * @return {@link Map} of facts
     */
    @Override
    public Map<String, Object> getFacts() {
        // The map is built on the first call and then cached. Every input is final, so if two
        // first calls race and each build a map, both maps have the same content.
        if(facts == null) {
            facts = Collections.unmodifiableMap(createMapFacts(extraProperties));
        }

        return facts;
    }

    /**
     * The self-typed parameter lets setters inherited by a subclass builder return that subclass
     * type, so calls can be chained. Every setter casts this to T.
     */
    public abstract static class Builder<T extends Builder<T>> {

        private Principal user;

        private String serviceName;

        private String packageName;

        private Set<String> userGroups;

        private Map<String, Object> extraProperties;

        // use to set user-groups.
        @SuppressWarnings("unchecked")
        public T userGroups(final Set<String> userGroups) {
            // A null set keeps the groups set so far instead of clearing them. Otherwise the given
            // set is copied into an insertion-ordered set, replacing any groups appended before.
            if (userGroups == null) return (T)this;
            this.userGroups = new LinkedHashSet<>(userGroups);

            return (T)this;
        }

        // use to append user-groups.
        @SuppressWarnings("unchecked")
        public T userGroups(String userGroup) {
            // A null group is ignored. The group is appended to any set given earlier, or to a new
            // insertion-ordered set.
            if(userGroup == null) return (T)this;
            if(userGroups == null) userGroups = new LinkedHashSet<>();
            userGroups.add(userGroup);

            return (T)this;
        }

        @SuppressWarnings("unchecked")
        public T packageName(final String packageName) {
            this.packageName = packageName;

            return (T)this;
        }

        @SuppressWarnings("unchecked")
        public T serviceName(final String serviceName) {
            this.serviceName = serviceName;

            return (T)this;
        }

        @SuppressWarnings("unchecked")
        public T user(final Principal user) {
            this.user = user;

            return (T)this;
        }

        /**
         * Putting a key that is already present replaces its earlier value.
         */
        @SuppressWarnings("unchecked")
        public T property(final String key, final Object object) {
            if(extraProperties == null) {
                extraProperties = new HashMap<>();
            }
            extraProperties.put(key, object);

            return (T)this;
        }

        /**
         * Builds a fact.
         *
         * @return instance of {@link MonitorFact}.
         */
        abstract public MonitorFact build();
    }
}
