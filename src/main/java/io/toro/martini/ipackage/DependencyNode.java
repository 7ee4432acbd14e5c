/*
 * Models one package in a dependency graph: a DependencyNode holds a PackageDescriptor plus sets
 * of parent and child nodes. Code in this package links nodes through the package-private add
 * methods, while outside callers get read-only views. The static flatten methods walk upward
 * through parents or downward through children and map each descriptor they reach into a list.
 * Each call emits all of a node's direct neighbours in comparator order before descending into any
 * of them, and the start node itself is never included.
 */
package io.toro.martini.ipackage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;

public final class DependencyNode {

    private final PackageDescriptor node;
    /**
     * Keeps insertion order. Duplicates are judged by equals, which this class does not override,
     * so two nodes count as the same parent only if they are the same object.
     */
    private final Set<DependencyNode> parents;
    /**
     * Ordered by descriptor name, so a second child whose name is already present counts as a
     * duplicate and is not added.
     */
    private final Set<DependencyNode> children;

    public DependencyNode(PackageDescriptor node) {
        this.node = node;
        this.parents = new LinkedHashSet<>();
        this.children = new TreeSet<>(Comparator.comparing(d -> d.getNode().getName()));
    }

    /**
     * Returns an unmodifiable view, not a copy, so children added later through addChild show
     * through it.
     */
    public Set<DependencyNode> getChildren() {
        return Collections.unmodifiableSet(children);
    }

    void addChild(DependencyNode child) {
        children.add(child);
    }

    void addAllChildren(Set<DependencyNode> newChildren) {
        children.addAll(newChildren);
    }

    public PackageDescriptor getNode() {
        return node;
    }

    public Set<DependencyNode> getParents() {
        return Collections.unmodifiableSet(parents);
    }

    void addParent(DependencyNode parent) {
        parents.add(parent);
    }

    void addAllParents(Set<DependencyNode> newParents) {
        parents.addAll(newParents);
    }

    @Override
    public String toString() {
        return "{name: " + node.getName() +
                ", marketPlaceId: " + node.getMarketPlaceId() +
                ", version: " + node.getVersion() +
                ", parents: " + parents.size() +
                ", children: " + children.size() + "}";
    }

    /**
     * Example: A's parents sort as B, C; B's parent is D, D's parent is F, and C's parent is E.
     * The result for A is then B, C, D, F, E. A package reached through two paths is listed once
     * per path.
     */
    public static <T> List<T> flattenParentNode(final DependencyNode node,
                                                final Function<PackageDescriptor, T> nodeMapper,
                                                final Comparator<DependencyNode> comparator) {
        final List<T> nodes = new ArrayList<>();
        flattenParentNode(nodes, node.getParents(), nodeMapper, comparator);
        return nodes;
    }

    private static <T> void flattenParentNode(final List<T> parents,
                                              final Set<DependencyNode> parentDependencyNodes,
                                              final Function<PackageDescriptor, T> mapper,
                                              final Comparator<DependencyNode> comparator) {
        // Sorts a copy so the node's own set keeps its order; for children this replaces the name
        // order of the TreeSet with the caller's comparator.
        final List<DependencyNode> sortedDependencyNode = new ArrayList<>(parentDependencyNodes);
        Collections.sort(sortedDependencyNode, comparator);
        for (final DependencyNode node : sortedDependencyNode) {
            parents.add(mapper.apply(node.getNode()));
        }

        for (final DependencyNode node : sortedDependencyNode) {
            flattenParentNode(parents, node.getParents(), mapper, comparator);
        }
    }

    public static <T> List<T> flattenChildNode(final DependencyNode node,
                                               final Function<PackageDescriptor, T> nodeMapper,
                                               final Comparator<DependencyNode> comparator) {
        final List<T> nodes = new ArrayList<>();
        flattenChildNode(nodes, node.getChildren(), nodeMapper, comparator);
        return nodes;
    }

    private static <T> void flattenChildNode(final List<T> children,
                                             final Collection<DependencyNode> childDependencyNodes,
                                             final Function<PackageDescriptor, T> mapper,
                                             final Comparator<DependencyNode> comparator) {
        final List<DependencyNode> sortedDependencyNode = new ArrayList<>(childDependencyNodes);
        Collections.sort(sortedDependencyNode, comparator);
        for (final DependencyNode node : sortedDependencyNode) {
            children.add(mapper.apply(node.getNode()));
        }

        for (final DependencyNode node : sortedDependencyNode) {
            flattenChildNode(children, node.getChildren(), mapper, comparator);
        }
    }

}
