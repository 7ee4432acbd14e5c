package io.toro.martini.ipackage;

import java.util.function.Supplier;

/**
 * Provides a view of the MartiniPackage state.
 * The view can't modify the state.
 *
 */
interface PackageStateView extends Supplier<PackageState> {
}
