package io.toro.martini.ipackage.exception;

import io.toro.martini.ipackage.PackageState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Thrown by some method when the combination of its arguments/fields and for
 * example a {@link Package} instance requires a particular state but the state
 * doesn't satisfy that
 *
 */
public class PackageIllegalStateException extends IllegalStateException {

    private static final long serialVersionUID = -7321221918793673922L;
    private final Collection<PackageState> expectedState;
    private final PackageState currentState;

    /**
     * Constructor
     *
     * @param expectedState
     *            Expected states
     * @param currentState
     *            The current state
     * @param reason
     *            State reason
     */
    public PackageIllegalStateException(Collection<PackageState> expectedState, PackageState currentState,
                                        String reason) {
        // expectedState must not be null: buildMessage tolerates null, but the copy below throws
        // NullPointerException on it.
        super(buildMessage(reason, expectedState, currentState));
        this.currentState = currentState;

        // never return null for expectedState
        this.expectedState = new ArrayList<>(expectedState);
    }

    /**
     * Constructor that requires just the state reason
     *
     * @param reason
     *            State reason
     */
    public PackageIllegalStateException(String reason) {
        // With no expected states and no current state the message is just the reason plus the
        // arrow, e.g. "r ->" after trimming.
        this(Collections.emptySet(), null, reason);
    }

    /**
     * Getter of expected states
     *
     * @return expected state or empty set
     */
    public final Collection<PackageState> getExpectedStates() {
        // Returns a fresh copy each time, so callers cannot alter the stored states.
        return new ArrayList<>(expectedState);
    }

    /**
     * Getter of the current state
     *
     * @return current state or null if not provided
     */
    public final PackageState getCurrentState() {
        return currentState;
    }

    /**
     * Example: reason "r", expected [A], current B gives "r -> Expected state [A] Current State
     * [B]". Each part is skipped when absent.
     */
    private static String buildMessage(String reason, Collection<PackageState> expectedState,
                                       PackageState currentState) {
        StringBuilder sb = new StringBuilder();
        sb.append(reason);
        sb.append(" -> ");
        if (expectedState != null && expectedState.size() > 0) {
            sb.append("Expected state ");
            sb.append(expectedState.toString());
        }

        if (currentState != null) {
            sb.append(" Current State [");
            sb.append(currentState);
            sb.append("]");
        }

        return sb.toString().trim();
    }

}
