/*
 * Once the application is ready, and only when lino.auth.user.init is true, links the configured
 * initial login (epadmin by default) to the ADMIN role in users_roles, logging only when a link
 * was actually added.
 */
package ru.gartabex.ep.web.config;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * Связывает роль ADMIN с начальной записью usr
 */
@Component
public class InitUserAdminRoleConfigurer {
    private static final Logger log = LoggerFactory.getLogger(InitUserAdminRoleConfigurer.class);

    /**
     * Insert-select that joins the user found by username with the role named ADMIN; NOT EXISTS
     * keeps reruns from adding a second link, and if either the user or the role is absent the
     * select is empty and nothing is inserted.
     */
    private static final String ASSIGN_ADMIN_ROLE_SQL =
            "INSERT INTO users_roles (user_id, role_id, roles) " +
                    "SELECT u.id, r.id, NULL " +
                    "FROM usr u " +
                    "JOIN role r ON r.name = 'ADMIN' " +
                    "WHERE u.username = ? AND NOT EXISTS (" +
                    "    SELECT 1 FROM users_roles ur " +
                    "    WHERE ur.user_id = u.id AND ur.role_id = r.id" +
                    ")";

    private final JdbcTemplate jdbcTemplate;

    @Value("${lino.auth.user.init:false}")
    private boolean userInit;

    @Value("${lino.auth.user.login:epadmin}")
    private String initUserLogin;

    public InitUserAdminRoleConfigurer(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    @EventListener(ApplicationReadyEvent.class)
    public void ensureInitUserHasAdminRole() {
        if (!userInit) {
            return;
        }
        // update returns the number of inserted rows, 0 when the link already exists.
        int inserted = jdbcTemplate.update(ASSIGN_ADMIN_ROLE_SQL, initUserLogin);
        if (inserted > 0) {
            log.info("Assigned ADMIN role to init user '{}'", initUserLogin);
        }
    }
}
