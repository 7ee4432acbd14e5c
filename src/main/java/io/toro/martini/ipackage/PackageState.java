package io.toro.martini.ipackage;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Represents a state of a MartiniPackage
 */
public enum PackageState {

    /**
     * State of the package where it is loading. This can be from {@code UNLOADED}
     * to {@code LOADED} state.
     */
    LOADING("loading", true),

    /**
     * State of the package where it has been loaded
     */
    LOADED("loaded", false),

    /**
     * State of the package where the package load
     * fails
     */
    LOAD_FAILED("load_failed", false),

    /**
     * State of the package where it is unloading.
     * State transition is from any of the {@linkplain PackageState#LOADED} states to
     * {@linkplain PackageState#UNLOADED}
     */
    UNLOADING("unloading", true),

    /**
     * State of the package where it has been unloaded
     */
    UNLOADED("unloaded", false),

    /**
     * State where member services of this package are
     * being started
     */
    STARTING("starting", true),

    /**
     * State where all member services of this package
     * are started
     */
    STARTED("started", false),

    /**
     * State where one or more member services failed to
     * start
     */
    START_FAILED("start_failed", false),

    /**
     * State where member services of this package are
     * being stopped.
     */
    STOPPING("stopping", true),
    ;

    private final String state;
    /**
     * True only for the in-progress states LOADING, UNLOADING, STARTING and STOPPING.
     */
    private final boolean isTransitionState;

    /**
     * Every state after a finished load, including the whole start/stop cycle; LOADING is not
     * included.
     */
    public static final Set<PackageState> LOADED_STATES =
            Collections.unmodifiableSet(new HashSet<>(Arrays.asList(STARTING, STARTED, START_FAILED, STOPPING, LOADED)));

    public static final Set<PackageState> UNLOADED_STATES =
            Collections.unmodifiableSet(new HashSet<>(Arrays.asList(UNLOADED, LOAD_FAILED)));

    public static final Set<PackageState> STARTED_STATES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(STARTED)));

    /**
     * START_FAILED counts as stopped, and LOADED counts as both loaded and stopped.
     */
    public static final Set<PackageState> STOPPED_STATES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(LOADED, LOADING,
            LOAD_FAILED, UNLOADED, UNLOADING, START_FAILED)));

    public static final Set<PackageState> LOADABLE_STATES;
    public static final Set<PackageState> UNLOADABLE_STATES;
    public static final Set<PackageState> STARTABLE_STATES;
    public static final Set<PackageState> STOPPABLE_STATES;

    static {
        // load
        Set<PackageState> loadableStates = new HashSet<>(UNLOADED_STATES);
        // Loading is also allowed while already LOADING or UNLOADING, not only from UNLOADED or
        // LOAD_FAILED.
        loadableStates.add(UNLOADING);
        loadableStates.add(LOADING);
        LOADABLE_STATES = Collections.unmodifiableSet(loadableStates);

        // start
        Set<PackageState> startableStates = new HashSet<>(STOPPED_STATES);
        // Startable means any stopped state plus STARTING and STOPPING; STARTED itself is not
        // startable.
        startableStates.add(STARTING);
        startableStates.add(STOPPING);
        STARTABLE_STATES = Collections.unmodifiableSet(startableStates);

        // stop
        Set<PackageState> stoppableStates = new HashSet<>(STARTED_STATES);
        // Stoppable means STARTED, STARTING or STOPPING.
        stoppableStates.add(STARTING);
        stoppableStates.add(STOPPING);
        STOPPABLE_STATES = Collections.unmodifiableSet(stoppableStates);

        // unload
        Set<PackageState> unloadableStates = new HashSet<>(LOADED_STATES);
        // The result is all of LOADED_STATES plus LOADING and UNLOADING, so only UNLOADED and
        // LOAD_FAILED are not unloadable.
        unloadableStates.addAll(STOPPABLE_STATES);
        unloadableStates.add(LOADING);
        unloadableStates.add(UNLOADING);
        unloadableStates.add(START_FAILED);
        UNLOADABLE_STATES = Collections.unmodifiableSet(unloadableStates);
    }

    PackageState(String state, boolean isTransitionState) {
        this.state = state;
        this.isTransitionState = isTransitionState;
    }

    public final boolean isTransitionState() {
        return isTransitionState;
    }

    public static boolean isLoaded(PackageState state) {
        if(state == null) return false;
        return contains(LOADED_STATES, state);
    }

    public static boolean isStarted(PackageState state) {
        if(state == null) return false;
        return contains(STARTED_STATES, state);
    }

    public static boolean isStartable(PackageState state) {
        if(state == null) return false;
        return contains(STARTABLE_STATES, state);
    }

    public static boolean isStoppable(PackageState state) {
        if(state == null) return false;
        return contains(STOPPABLE_STATES, state);
    }

    public static boolean isUnloadable(PackageState state) {
        if(state == null) return false;
        return contains(UNLOADABLE_STATES, state);
    }

    public static boolean isLoadable(PackageState state) {
        if(state == null) return false;
        return contains(LOADABLE_STATES, state);
    }

    public static boolean isStopped(PackageState state) {
        if(state == null) return false;
        return contains(STOPPED_STATES, state);
    }

    public static boolean isUnloaded(PackageState state) {
        if(state == null) return false;
        return contains(UNLOADED_STATES, state);
    }

    /**
     * Identity comparison suffices because each enum constant is a single instance.
     */
    private static boolean contains(Set<PackageState> set, PackageState state) {
        for(PackageState s: set) {
            if(s == state) return true;
        }
        return false;
    }

    public String getState() {
        return state;
    }

    /**
     * Matches the lower-case key ignoring case, e.g. "Start_Failed" gives START_FAILED. Null or
     * unknown input throws IllegalArgumentException.
     */
    public static PackageState fromKey(String state) {
        for(PackageState val: values()) {
            if(val.state.equalsIgnoreCase(state)) return val;
        }
        throw new IllegalArgumentException("State ["+state+"] not existing");
    }

}
