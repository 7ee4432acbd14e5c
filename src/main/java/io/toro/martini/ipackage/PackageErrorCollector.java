package io.toro.martini.ipackage;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Records errors and warnings raised during package lifecycle phases, grouped per event type in
 * two separate maps. Throwables are added as a phase runs and can later be queried or printed;
 * clearing a type drops its whole set. Each type's throwables sit in a LinkedHashSet, so they
 * print in the order added, and adding the same Throwable instance twice keeps one copy.
 */
final class PackageErrorCollector {
    private final Map<PackageLifecycleEventType, Set<Throwable>> packageErrors;
    private final Map<PackageLifecycleEventType, Set<Throwable>> packageWarnings;

    PackageErrorCollector() {
        this.packageErrors = new HashMap<>();
        this.packageWarnings = new HashMap<>();
    }

    /**
     * Returns a read-only view, not a copy. Later adds for the same type show through, but
     * clearErrors detaches the set, so a view taken earlier keeps the old entries.
     */
    Set<Throwable> getErrors(PackageLifecycleEventType type) {
        Set<Throwable> errors = packageErrors.get(type);
        if(errors == null) {
            return Collections.emptySet();
        }
        return Collections.unmodifiableSet(errors);
    }

    Set<Throwable> getWarnings(PackageLifecycleEventType type) {
        Set<Throwable> warnings = packageWarnings.get(type);
        if(warnings == null) {
            return Collections.emptySet();
        }
        return Collections.unmodifiableSet(warnings);
    }

    void addError(PackageLifecycleEventType type, Throwable throwable) {
        // The set for a type is created on first add, so a type with no entries has no map key at
        // all.
        packageErrors.computeIfAbsent(type, k -> new LinkedHashSet<>()).add(throwable);
    }

    void addWarning(PackageLifecycleEventType type, Throwable throwable) {
        packageWarnings.computeIfAbsent(type, k -> new LinkedHashSet<>()).add(throwable);
    }

    boolean hasErrors(PackageLifecycleEventType type) {
        // A missing key and an empty set both count as having no errors.
        Set<Throwable> errors = packageErrors.get(type);
        return errors != null && !errors.isEmpty();
    }

    boolean hasWarnings(PackageLifecycleEventType type) {
        Set<Throwable> warnings = packageWarnings.get(type);
        return warnings != null && !warnings.isEmpty();
    }

    void writeErrors(PackageLifecycleEventType type, PrintWriter out) {
        Set<Throwable> errors = packageErrors.get(type);
        if(errors == null) {
            return;
        }
        // Each throwable is written with its full stack trace, including causes; the writer is
        // neither flushed nor closed here.
        errors.forEach(e -> e.printStackTrace(out));
    }

    void writeWarnings(PackageLifecycleEventType type, PrintWriter out) {
        Set<Throwable> warnings = packageWarnings.get(type);
        if(warnings == null) {
            return;
        }
        warnings.forEach(e -> e.printStackTrace(out));
    }

    void clearErrors(PackageLifecycleEventType type) {
        packageErrors.remove(type);
    }

    void clearWarnings(PackageLifecycleEventType type) {
        packageWarnings.remove(type);
    }

    /**
     * Clears both maps for the type, so the type afterwards reports no errors and no warnings.
     */
    void clearErrorsAndWarnings(PackageLifecycleEventType type) {
        packageErrors.remove(type);
        packageWarnings.remove(type);
    }
}
