/*
 * Manages user_group and the user_group_relation join table through JdbcTemplate and wraps every
 * result in a ResponseEntity for the controller. GROUP_MAPPER and USER_MAPPER map the rows, and
 * UserDeviceGroupService also uses USER_MAPPER. Updates and deletes pass their changed-row count
 * to answer, which picks between 200 and 404. The helpers groupsOfUser and usersOfGroup back both
 * the single lookups and the bulk reports, which run one query per group or per user.
 */
package ru.gartabex.ep.web.service;

import java.sql.PreparedStatement;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.stereotype.Service;

import ru.gartabex.ep.web.dto.UserGroupDto;
import ru.linologi.auth.dto.User;

/**
 * User groups and which users belong to them. Each method answers with the whole ResponseEntity:
 * 404 for a missing group or relation, 400 when the database refuses a relation.
 */
@Service
public class UserGroupService {
    /**
     * Leaves users null; only getAllGroupsWithUsers fills it afterwards.
     */
    private static final RowMapper<UserGroupDto> GROUP_MAPPER = (rs, num) -> UserGroupDto.builder()
            .id(rs.getInt("id"))
            .name(rs.getString("name"))
            .build();

    /**
     * Package-private so UserDeviceGroupService can map usr rows the same way; only id, username
     * and email are read.
     */
    static final RowMapper<User> USER_MAPPER = (rs, num) -> User.builder()
            .id(rs.getLong("id"))
            .username(rs.getString("username"))
            .email(rs.getString("email"))
            .build();

    private final JdbcTemplate template;

    public UserGroupService(JdbcTemplate template) {
        this.template = template;
    }

    public ResponseEntity<UserGroupDto> addNewGroup(UserGroupDto ugd) {
        KeyHolder keyHolder = new GeneratedKeyHolder();
        template.update(connection -> {
            // Naming the id column tells the driver which generated key to put into the KeyHolder.
            PreparedStatement statement = connection.prepareStatement("INSERT INTO user_group(name) VALUES (?)", new String[]{"id"});
            statement.setString(1, ugd.getName());
            return statement;
        }, keyHolder);
        // The generated id is written into the caller's DTO, which is then returned as the body
        // with the name as sent.
        ugd.setId(keyHolder.getKey().intValue());
        return ResponseEntity.ok(ugd);
    }

    public ResponseEntity<List<UserGroupDto>> getAllGroups() {
        return ResponseEntity.ok(template.query("SELECT * FROM user_group ORDER BY id", GROUP_MAPPER));
    }

    public ResponseEntity<UserGroupDto> getGroupById(Integer id) {
        // An unknown id gives a 404 with an empty body, never null.
        return template.query("SELECT * FROM user_group WHERE id = ?", GROUP_MAPPER, id).stream().findFirst()
                .map(ResponseEntity::ok)
                .orElseGet(() -> ResponseEntity.status(HttpStatus.NOT_FOUND).build());
    }

    public ResponseEntity<String> updateGroup(UserGroupDto ugd) {
        // answer turns the count into the reply: one changed row gives 200 with "Group updated",
        // zero gives 404 with the message.
        return answer(template.update("UPDATE user_group SET name = ? WHERE id = ?", ugd.getName(), ugd.getId()),
                "Group updated", "Group with id " + ugd.getId() + " not found");
    }

    public ResponseEntity<String> deleteGroupById(Integer id) {
        // Relations pointing at the group are not touched here; what happens to them depends on
        // the table's constraints.
        return answer(template.update("DELETE FROM user_group WHERE id = ?", id),
                "Group deleted", "Group with id " + id + " not found");
    }

    public ResponseEntity<String> addUserGroupRelation(Integer userId, Integer groupId) {
        try {
            // Any DataAccessException, such as a constraint refusing the pair, becomes a 400
            // reply; the cause is not passed on.
            template.update("INSERT INTO user_group_relation(user_id, group_id) VALUES (?, ?)", userId, groupId);
            return ResponseEntity.ok("Relation added");
        } catch (DataAccessException e) {
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body("Unable to add user " + userId + " to group " + groupId);
        }
    }

    public ResponseEntity<String> deleteUserGroupRelation(Integer userId, Integer groupId) {
        // Same count rule as updateGroup: zero deleted rows gives 404.
        return answer(template.update("DELETE FROM user_group_relation WHERE user_id = ? AND group_id = ?", userId, groupId),
                "Relation deleted", "User " + userId + " is not in group " + groupId);
    }

    public ResponseEntity<List<UserGroupDto>> getUserGroupsById(Integer userId) {
        return ResponseEntity.ok(groupsOfUser(userId));
    }

    public ResponseEntity<List<User>> getGroupUsersById(Integer groupId) {
        return ResponseEntity.ok(usersOfGroup(groupId));
    }

    public ResponseEntity<List<UserGroupDto>> getAllGroupsWithUsers() {
        List<UserGroupDto> groups = template.query("SELECT * FROM user_group ORDER BY id", GROUP_MAPPER);
        // One usersOfGroup query per group, so the cost grows with the number of groups.
        groups.forEach(group -> group.setUsers(usersOfGroup(group.getId())));
        return ResponseEntity.ok(groups);
    }

    /**
     * Every user, keyed by id, with the groups the user belongs to (an empty list for none).
     */
    public ResponseEntity<Map<Long, List<UserGroupDto>>> getAllUsersWithGroup() {
        Map<Long, List<UserGroupDto>> result = new LinkedHashMap<>();
        // A user in no group still gets a key with an empty list, since groupsOfUser returns an
        // empty list rather than nothing.
        for (Long userId : template.queryForList("SELECT id FROM usr ORDER BY id", Long.class)) {
            result.put(userId, groupsOfUser(userId));
        }
        return ResponseEntity.ok(result);
    }

    /**
     * Takes Number so it can bind both the Integer id from getUserGroupsById and the Long ids from
     * getAllUsersWithGroup.
     */
    private List<UserGroupDto> groupsOfUser(Number userId) {
        return template.query("SELECT g.* FROM user_group g JOIN user_group_relation r ON r.group_id = g.id WHERE r.user_id = ? ORDER BY g.id",
                GROUP_MAPPER, userId);
    }

    private List<User> usersOfGroup(Integer groupId) {
        return template.query("SELECT u.* FROM usr u JOIN user_group_relation r ON r.user_id = u.id WHERE r.group_id = ? ORDER BY u.id",
                USER_MAPPER, groupId);
    }

    /**
     * Any nonzero count counts as found, so an update touching several rows still gives 200.
     */
    private static ResponseEntity<String> answer(int changed, String done, String notFound) {
        return changed != 0 ? ResponseEntity.ok(done) : ResponseEntity.status(HttpStatus.NOT_FOUND).body(notFound);
    }
}
