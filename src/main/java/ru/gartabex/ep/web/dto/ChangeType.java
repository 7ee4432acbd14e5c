/*
 * Change types stored by name in stock_log.change_type; MANUAL is the only one.
 */
package ru.gartabex.ep.web.dto;

public enum ChangeType {
    MANUAL
}
