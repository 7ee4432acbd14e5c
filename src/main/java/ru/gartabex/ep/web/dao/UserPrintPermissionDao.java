/*
 * Reads and updates the print and color permissions in user_print_permission, mapping user_name
 * into PrintPermissionDto.name. One update targets a row by id, the other every row with the given
 * user name.
 */
package ru.gartabex.ep.web.dao;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.gartabex.ep.dto.PrintPermissionDto;

/**
 * The update methods return the number of rows changed.
 */
@Component
public class UserPrintPermissionDao {
    private final JdbcTemplate template;

    public UserPrintPermissionDao(JdbcTemplate template) {
        this.template = template;
    }

    public List<PrintPermissionDto> getAllUserPermission() {
        return template.query("SELECT * FROM user_print_permission ORDER BY id",
                (rs, num) -> PrintPermissionDto.builder()
                        .id(rs.getLong("id"))
                        .name(rs.getString("user_name"))
                        .printAllowed(rs.getBoolean("print_allowed"))
                        .colorAllowed(rs.getBoolean("color_allowed"))
                        .build());
    }

    /**
     * A result of 0 means no row has this id; no row is inserted.
     */
    public int updatePermission(PrintPermissionDto permission) {
        return template.update("UPDATE user_print_permission SET print_allowed = ?, color_allowed = ? WHERE id = ?",
                permission.isPrintAllowed(), permission.isColorAllowed(), permission.getId());
    }

    /**
     * Matches on user_name, so if several rows share the name, all of them change and the returned
     * count includes each.
     */
    public int updatePermissionByName(PrintPermissionDto permission) {
        return template.update("UPDATE user_print_permission SET print_allowed = ?, color_allowed = ? WHERE user_name = ?",
                permission.isPrintAllowed(), permission.isColorAllowed(), permission.getName());
    }
}
