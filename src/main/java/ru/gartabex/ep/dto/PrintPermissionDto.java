/*
 * Lombok-made accessors, equals, builder and constructors; an unset id builds as null, and unset
 * flags as false.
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
public class PrintPermissionDto {
    private Long id;
    private String name;
    private boolean printAllowed;
    private boolean colorAllowed;
}
