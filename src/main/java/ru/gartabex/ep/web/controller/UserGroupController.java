/*
 * Exposes HTTP endpoints under /api/v2/group for user groups and for links between users and
 * groups. Each handler passes its request data straight to UserGroupService and returns that
 * service's ResponseEntity unchanged, so the service decides both the status and the body. Groups
 * are created, updated and deleted with POST. The read endpoints return a single group, lists of
 * groups or users, or a map of group lists.
 */
package ru.gartabex.ep.web.controller;

import java.util.List;
import java.util.Map;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import ru.gartabex.ep.web.dto.UserGroupDto;
import ru.gartabex.ep.web.service.UserGroupService;
import ru.linologi.auth.dto.User;

@RestController
@RequestMapping("/api/v2/group")
public class UserGroupController {

    /**
     * The only collaborator; the controller keeps no other state, so every behaviour beyond
     * request binding lives in the service.
     */
    public  final UserGroupService userGroupService;

    public UserGroupController(UserGroupService userGroupService) {
        this.userGroupService = userGroupService;
    }

    /**
     * The group arrives as a JSON body; the service's response, including its status, is returned
     * as is.
     */
    @PostMapping("/add")
    public ResponseEntity<UserGroupDto> addNewGroup(@RequestBody UserGroupDto ugd) {
        return userGroupService.addNewGroup(ugd);
    }

    @GetMapping("/get-all-group")
    public ResponseEntity<List<UserGroupDto>> getAllGroups() {
        return userGroupService.getAllGroups();
    }

    /**
     * The id comes from the last path segment, for example /get-group/7 looks up group 7.
     */
    @GetMapping("/get-group/{id}")
    public ResponseEntity<UserGroupDto> getGroupById(@PathVariable Integer id) {
        return userGroupService.getGroupById(id);
    }

    @PostMapping("/update-group")
    public ResponseEntity<String> updateGroup(@RequestBody UserGroupDto ugd) {
        return userGroupService.updateGroup(ugd);
    }

    /**
     * Deletion uses POST with the id in the path rather than the DELETE method.
     */
    @PostMapping("/delete-group/{id}")
    public ResponseEntity<String> deleteGroupById(@PathVariable Integer id) {
        return userGroupService.deleteGroupById(id);
    }


    /**
     * Both ids are required query or form parameters, so a request missing either is rejected
     * before reaching the service.
     */
    @PostMapping("/add-relation")
    public ResponseEntity<String> addUserGroupRelation(@RequestParam Integer userId, @RequestParam Integer groupId) {
        return userGroupService.addUserGroupRelation(userId, groupId);
    }

    @PostMapping("/delete-relation")
    public ResponseEntity<String> deleteUserGroupRelation(Integer userId, Integer groupId) {
        return userGroupService.deleteUserGroupRelation(userId, groupId);
    }

    @GetMapping("/get-user-relation")
    public ResponseEntity<List<UserGroupDto>> getUserGroupsById(@RequestParam Integer userId) {
        return userGroupService.getUserGroupsById(userId);
    }

    @GetMapping("/get-group-relation")
    public ResponseEntity<List<User>> getGroupUsersById(@RequestParam Integer groupId) {
        return userGroupService.getGroupUsersById(groupId);
    }

    @GetMapping("/get-group-with-users")
    public ResponseEntity<List<UserGroupDto>> getAllGroupsWithUsers() {
        return userGroupService.getAllGroupsWithUsers();
    }

    /**
     * The map's Long keys and the grouping come entirely from the service.
     */
    @GetMapping("/get-users-with-groups")
    public ResponseEntity<Map<Long, List<UserGroupDto>>> getAllUsersWithGroup() {
        return userGroupService.getAllUsersWithGroup();
    }



}
