/*
 * Three event-type constants; renaming any one changes the text name() returns.
 */
package ru.gartabex.ep.audit;

public enum AuditEventType {
    CONFIG_USER_PERMISSION,
    CONFIG_SNMP_CHANGE,
    STORAGE_CHANGE
}
