/*
 * Names the three kinds of change to a package configuration: added, modified and deleted.
 */
package io.toro.martini.ipackage;

public enum PackageConfigEventType {
    ADD, MODIFIED, DELETED
}
