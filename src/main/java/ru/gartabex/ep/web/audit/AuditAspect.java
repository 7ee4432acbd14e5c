package ru.gartabex.ep.web.audit;

import java.time.LocalDateTime;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;

/**
 * Records each call of an {@link Auditable} method: time, user (from the security context, or
 * "anonymous"), event type, action, resource type and outcome. A call that throws, or that answers
 * with an error status, is recorded as FAILURE.
 */
@Aspect
@Component
public class AuditAspect {
    private final JdbcTemplate jdbcTemplate;

    public AuditAspect(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    @Around("@annotation(auditable)")
    public Object audit(ProceedingJoinPoint joinPoint, Auditable auditable) throws Throwable {
        String outcome = "FAILURE";
        try {
            Object result = joinPoint.proceed();
            if (!(result instanceof ResponseEntity) || !((ResponseEntity<?>) result).getStatusCode().isError()) {
                outcome = "SUCCESS";
            }
            return result;
        } finally {
            Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
            String user = authentication != null ? authentication.getName() : "anonymous";
            jdbcTemplate.update("INSERT INTO audit_log (event_time, username, event_type, action, resource_type, outcome) VALUES (?, ?, ?, ?, ?, ?)",
                    LocalDateTime.now(), user, auditable.eventType().name(), auditable.action().name(),
                    auditable.resourceType(), outcome);
        }
    }
}
