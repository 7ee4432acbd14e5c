/*
 * Lombok-made accessors, equals, builder and constructors. PrinterDao's mapper fills it and stores
 * ip as the text from IpUtil.long2ip, not the column's number.
 */
package ru.gartabex.ep.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Device {
    private Long id;
    private String login;
    private String password;
    private String name;
    private String ip;
    private String devicePort;
    private String protocol;
    private String dateFormat;
    private boolean jobCollectorFlag;
}
