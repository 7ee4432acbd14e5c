/*
 * Immutable value pairing a PackagePath with a create, delete or modify action. Equality and
 * hashing use both fields, so events with the same path and action compare equal and collapse in
 * hash sets.
 */
package io.toro.martini.ipackage.fs;

import java.util.Objects;

public final class PackageFileEvent {

    public enum Action {
        CREATE, DELETE, MODIFY;
    }

    private final PackagePath path;
    private final Action action;

    /**
     * Neither argument is checked, so a null path or action is kept; equals and hashCode handle
     * nulls through Objects.
     */
    public PackageFileEvent(PackagePath path, Action action) {
        this.path = path;
        this.action = action;
    }

    public Action getAction() {
        return action;
    }
    public PackagePath getPath() {
        return path;
    }

    @Override
    public String toString() {
        return "PackageFileEvent [path=" + path + ", action=" + action + "]";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PackageFileEvent that = (PackageFileEvent) o;
        return Objects.equals(path, that.path) && action == that.action;
    }

    @Override
    public int hashCode() {
        return Objects.hash(path, action);
    }
}
