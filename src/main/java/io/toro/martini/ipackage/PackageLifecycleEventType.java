/*
 * Names the four package lifecycle phases and parses them from text, case-insensitively, against
 * their lowercase names.
 */
package io.toro.martini.ipackage;

public enum PackageLifecycleEventType {
    LOAD, START, STOP, UNLOAD;

    @Override
    public String toString() {
        return super.toString().toLowerCase();
    }

    public static PackageLifecycleEventType from(String eventStr) {
        if (eventStr == null) {
            throw new IllegalArgumentException("Package Event is null. not recognized");
        }

        for (PackageLifecycleEventType type: values()) {
            // Both sides are lowercase, so "Start", "START" and "start" all map to START; anything
            // else reaches the throw below.
            if (type.toString().equals(eventStr.toLowerCase())) {
                return type;
            }
        }

        throw new IllegalArgumentException("Package Event ["+eventStr+"] not recognized");
    }
}
