/*
 * Checks the package model's value rules: which descriptor names and versions are accepted, the
 * state a dependency must reach before its dependent starts, how the dependency graph is
 * flattened, and the text of the dependency exceptions. The pkg helper gives every descriptor the
 * same marketplace id "m" and version "1". As a result, descriptors with equal names are equal,
 * and the expected messages can spell out those two fields.
 */
package io.toro.martini.ipackage;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import io.toro.martini.ipackage.exception.MissingDependencyException;
import io.toro.martini.ipackage.exception.PackageRuntimeException;
import io.toro.martini.ipackage.exception.PackagesCurrentlyInUseException;
import io.toro.martini.ipackage.exception.UnsatisfiedPackageDependencyException;

import java.util.Comparator;
import java.util.Set;

import org.junit.jupiter.api.Test;

class PackageModelTest {

    private static PackageDescriptor pkg(String name) {
        return new PackageDescriptor.Builder(name, "m").version("1").build();
    }

    @Test
    void descriptorsAndDependenciesValidate() {
        assertThat(pkg("my-pkg_2").getName()).isEqualTo("my-pkg_2");
        // An empty version counts the same as never setting one, so these two descriptors compare
        // equal.
        assertThat(new PackageDescriptor.Builder("a").version("").build()).isEqualTo(new PackageDescriptor.Builder("a").build());
        // A dot in the name is refused, while the hyphen, underscore and digit in the name checked
        // just above pass.
        assertThatThrownBy(() -> pkg("my.pkg")).isInstanceOf(IllegalArgumentException.class);
        // The name given to the builder is valid; the empty name set through the name setter is
        // what build refuses.
        assertThatThrownBy(() -> new PackageDescriptor.Builder("a").name("").build()).isInstanceOf(IllegalArgumentException.class);

        // Without an explicit state a dependency requires LOADED. STARTED may be asked for, but a
        // transitional state such as STARTING is refused.
        assertThat(new PackageDependency(pkg("a")).getRequiredStateOnStart()).isEqualTo(PackageState.LOADED);
        assertThat(new PackageDependency(pkg("a"), PackageState.STARTED).getRequiredStateOnStart()).isEqualTo(PackageState.STARTED);
        assertThatThrownBy(() -> new PackageDependency(pkg("a"), PackageState.STARTING)).isInstanceOf(IllegalArgumentException.class);
    }

    @Test
    void dependencyNodesFlattenLevelByLevel() {
        DependencyNode a = new DependencyNode(pkg("a"));
        DependencyNode b = new DependencyNode(pkg("b"));
        DependencyNode c = new DependencyNode(pkg("c"));
        DependencyNode d = new DependencyNode(pkg("d"));
        // Each edge is added on both nodes by hand, giving a with parents b and c, and b with
        // parent d.
        a.addParent(c);
        a.addParent(b);
        b.addParent(d);
        c.addChild(a);
        d.addChild(b);
        b.addChild(a);
        Comparator<DependencyNode> byName = Comparator.comparing(n -> n.getNode().getName());

        // Flattening goes one level at a time, and the comparator only orders nodes within a
        // level. Here a's parents b and c come first, sorted by name, then b's parent d. The start
        // node itself is not in the result.
        assertThat(DependencyNode.flattenParentNode(a, PackageDescriptor::getName, byName)).containsExactly("b", "c", "d");
        // Downward from d: first its child b, then b's child a.
        assertThat(DependencyNode.flattenChildNode(d, PackageDescriptor::getName, byName)).containsExactly("b", "a");
    }

    @Test
    void dependencyExceptionsAreUncheckedAndDescribeThePackages() {
        // Assigning each exception to PackageRuntimeException checks that they share that
        // supertype.
        PackageRuntimeException missing = new MissingDependencyException(pkg("a"), pkg("b"));
        assertThat(missing).hasMessageStartingWith("Martini Package [a] has the following missing dependency: [marketplaceId: m, name: b, version: 1]");

        // The reason goes on its own line after the dependencies, and each dependency is shown
        // with its required state.
        PackageRuntimeException unsatisfied = new UnsatisfiedPackageDependencyException(pkg("a"), Set.of(new PackageDependency(pkg("b"))), "too old");
        assertThat(unsatisfied.getMessage()).isEqualTo("Martini Package [a] has the following unsatisfied dependencies: "
                + "[marketplaceId: m, name: b, version: 1, requiredState: LOADED]\nReason: too old");

        // The caller's message comes first, then the packages still in use, each written with its
        // own toString.
        PackageRuntimeException inUse = new PackagesCurrentlyInUseException(Set.of(pkg("a")), Set.of(), "stop refused");
        assertThat(inUse).hasMessage("stop refused\nThe following Martini Packages are still in use: [" + pkg("a") + "]");
    }
}
