/*
 * Lombok-made accessors, equals, builder and constructors; unset int fields build as 0, and
 * timeSetValue as null.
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
public class CounterDeviceDto {
    private int idDev;
    private String timeSetValue;
    private int counterValue;
}
