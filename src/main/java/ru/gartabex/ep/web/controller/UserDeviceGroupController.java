/*
 * Manages bindings between users and device groups and lists the users bound to a group,
 * delegating to UserDeviceGroupService. The create and unbind endpoints turn any exception into a
 * normal 200 response whose StockChangeRs body carries the error message, so callers must read the
 * body, not the status, to learn whether the change happened.
 */
package ru.gartabex.ep.web.controller;

import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.gartabex.ep.web.dto.StockChangeRs;
import ru.gartabex.ep.web.dto.UserDeviceGroupBind;
import ru.gartabex.ep.web.service.UserDeviceGroupService;
import ru.linologi.auth.dto.User;

@RestController
@RequestMapping("/api/v2/user_device_group")
public class UserDeviceGroupController {

    /**
     * Package-private and not final, but assigned only in the constructor.
     */
    UserDeviceGroupService udgService;

    public UserDeviceGroupController(UserDeviceGroupService udgService) {
        this.udgService = udgService;
    }

    @PostMapping("/add_bind")
    public ResponseEntity<StockChangeRs> createBinding(@RequestBody UserDeviceGroupBind udg) {
        try {
            udgService.createBinding(udg);
            return ResponseEntity.ok(StockChangeRs.success());
        } catch (Exception e) {
            // Catches every exception, runtime ones included, and reports its message, which may
            // be null.
            return ResponseEntity.ok(StockChangeRs.error(e.getMessage()));
        }
    }

    /**
     * An HTTP DELETE that reads the binding to remove from the request body.
     */
    @DeleteMapping("/unbind")
    public ResponseEntity<StockChangeRs> unbind(@RequestBody UserDeviceGroupBind udg) {
        try {
            udgService.unbind(udg);
            return ResponseEntity.ok(StockChangeRs.success());
        } catch (Exception e) {
            return ResponseEntity.ok(StockChangeRs.error(e.getMessage()));
        }
    }

    /**
     * id names the device group whose bound users are returned.
     */
    @GetMapping("/get_users/{id}")
    public List<User> getUsersInDeviceGroup(@PathVariable long id) {
        return udgService.getUsersInDeviceGroup(id);
    }
}
