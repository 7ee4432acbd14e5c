/*
 * A user id and a device group id, one row of user_device_group.
 */
package ru.gartabex.ep.web.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class UserDeviceGroupBind {
    private Long userId;
    private Long deviceGroupId;
}
