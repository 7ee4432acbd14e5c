package ru.gartabex.ep.web.audit;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import ru.gartabex.ep.audit.AuditAction;
import ru.gartabex.ep.audit.AuditEventType;

/**
 * Every call of a method carrying this annotation leaves a row in audit_log (see AuditAspect).
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Auditable {
    AuditEventType eventType();

    AuditAction action();

    String resourceType();
}
