/*
 * Serves print permission data under /api/v2/permission by calling UserPrintPermissionDao
 * directly, with no service layer in between. Reads always answer 200 with the DAO's list. The two
 * update endpoints share the same audit annotation. They turn the DAO's affected-row count into
 * 200 or 400, and any exception also becomes a 400 carrying the exception's message.
 */
package ru.gartabex.ep.web.controller;

import java.util.List;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.gartabex.ep.audit.AuditAction;
import ru.gartabex.ep.audit.AuditEventType;
import ru.gartabex.ep.dto.PrintPermissionDto;
import ru.gartabex.ep.web.audit.Auditable;
import ru.gartabex.ep.web.dao.UserPrintPermissionDao;

@RestController
@RequestMapping("/api/v2/permission")
public class UserPrintPermissionController {

    private final UserPrintPermissionDao userPrintPermissionDao;

    public UserPrintPermissionController(UserPrintPermissionDao userPrintPermissionDao) {
        this.userPrintPermissionDao = userPrintPermissionDao;
    }

    @GetMapping("/get-all-permission")
    public ResponseEntity<List<PrintPermissionDto>> getAllPermissions() {
        // The status is fixed at 200; an empty list is returned as an empty JSON array.
        return ResponseEntity.status(HttpStatus.OK).body(userPrintPermissionDao.getAllUserPermission());
    }

    /**
     * Both update endpoints carry identical audit metadata: event type CONFIG_USER_PERMISSION,
     * action UPDATE and resource type USER_PERMISSION.
     */
    @Auditable(eventType = AuditEventType.CONFIG_USER_PERMISSION, action = AuditAction.UPDATE, resourceType = "USER_PERMISSION")
    @PostMapping("/update-permission")
    public ResponseEntity<String> updatePermission(@RequestBody PrintPermissionDto permission) {
        try {
            // A nonzero count means at least one row matched, giving 200; a count of 0 gives 400
            // with a text that quotes permission.getId().
            return (userPrintPermissionDao.updatePermission(permission) != 0 ) ? ResponseEntity.status(HttpStatus.OK).body("Permission updated") : ResponseEntity.status(HttpStatus.BAD_REQUEST).body("User with id " +
                    permission.getId() + " not found");
        } catch (Exception e) {
            // Any failure, including a database error, becomes a plain-text 400 carrying only
            // e.getMessage().
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(e.getMessage());
        }
    }

    @Auditable(eventType = AuditEventType.CONFIG_USER_PERMISSION, action = AuditAction.UPDATE, resourceType = "USER_PERMISSION")
    @PostMapping("/update-permission-by-name")
    public ResponseEntity<String> updatePermissionByName(@RequestBody PrintPermissionDto permission) {
        try {
            // Like updatePermission, the DAO's row count picks the reply, with 0 giving the same
            // 400 text.
            return (userPrintPermissionDao.updatePermissionByName(permission) != 0 ) ? ResponseEntity.status(HttpStatus.OK).body("Permission updated") : ResponseEntity.status(HttpStatus.BAD_REQUEST).body("User with id " +
                    permission.getId() + " not found");
        } catch (Exception e) {
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(e.getMessage());
        }
    }
}
