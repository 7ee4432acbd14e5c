/*
 * Three action constants; reordering them changes their ordinal values and comparisons.
 */
package ru.gartabex.ep.audit;

public enum AuditAction {
    CREATE,
    UPDATE,
    DELETE
}
