/*
 * Writes and deletes rows of user_device_group and lists the users of a device group. It reuses
 * UserGroupService.USER_MAPPER, so users are mapped the same way in both services.
 */
package ru.gartabex.ep.web.service;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import ru.gartabex.ep.web.dto.UserDeviceGroupBind;
import ru.linologi.auth.dto.User;

/**
 * Binds users to device groups. Failures are thrown; the controller turns them into error answers.
 */
@Service
public class UserDeviceGroupService {
    private final JdbcTemplate template;

    public UserDeviceGroupService(JdbcTemplate template) {
        this.template = template;
    }

    public void createBinding(UserDeviceGroupBind udg) {
        // If the database refuses the pair, its DataAccessException propagates to the caller.
        template.update("INSERT INTO user_device_group(user_id, device_group_id) VALUES (?, ?)", udg.getUserId(), udg.getDeviceGroupId());
    }

    public void unbind(UserDeviceGroupBind udg) {
        int deleted = template.update("DELETE FROM user_device_group WHERE user_id = ? AND device_group_id = ?", udg.getUserId(), udg.getDeviceGroupId());
        // Zero deleted rows means the pair was not bound; the exception makes callers see a
        // failure instead of a silent success.
        if (deleted == 0) {
            throw new IllegalArgumentException("User " + udg.getUserId() + " is not bound to device group " + udg.getDeviceGroupId());
        }
    }

    public List<User> getUsersInDeviceGroup(long id) {
        return template.query("SELECT u.* FROM usr u JOIN user_device_group b ON b.user_id = u.id WHERE b.device_group_id = ? ORDER BY u.id",
                UserGroupService.USER_MAPPER, id);
    }
}
