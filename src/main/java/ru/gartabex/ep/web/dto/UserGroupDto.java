/*
 * A user group; GROUP_MAPPER leaves users null, and only UserGroupService.getAllGroupsWithUsers
 * fills it.
 */
package ru.gartabex.ep.web.dto;

import java.util.List;

import ru.linologi.auth.dto.User;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class UserGroupDto {
    private Integer id;
    private String name;
    private List<User> users;
}
