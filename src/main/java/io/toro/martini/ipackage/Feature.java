/*
 * Lets a package feature report the MartiniPackage that owns it.
 */
package io.toro.martini.ipackage;

public interface Feature {
    MartiniPackage getOwningPackage();
}
