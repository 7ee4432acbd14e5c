/*
 * Supplies reusable predicates that test a package's current state by delegating to the matching
 * PackageState check. A null package counts as stopped and loadable, but never as loaded, started,
 * stoppable or startable.
 */
package io.toro.martini.ipackage;

import java.util.function.Predicate;

public final class PackageFunction {
    private PackageFunction() {
        // uninstantiatable class
        throw new AssertionError("boo!");
    }

    public static Predicate<MartiniPackage> loadedStatePredicate() {
        return ip -> ip != null && PackageState.isLoaded(ip.getState());
    }

    public static Predicate<MartiniPackage> stoppedStatePredicate() {
        // A non-null package whose state is null is not stopped, since PackageState.isStopped
        // returns false for null.
        return ip -> ip == null || PackageState.isStopped(ip.getState());
    }

    public static Predicate<MartiniPackage> startedStatePredicate() {
        return ip -> ip != null && PackageState.isStarted(ip.getState());
    }

    public static Predicate<MartiniPackage> isStoppablePredicate() {
        return ip -> ip != null && PackageState.isStoppable(ip.getState());
    }

    public static Predicate<MartiniPackage> isLoadablePredicate() {
        return ip -> ip == null || PackageState.isLoadable(ip.getState());
    }

    public static Predicate<MartiniPackage> isStartable() {
        return ip -> ip != null && PackageState.isStartable(ip.getState());
    }
}
