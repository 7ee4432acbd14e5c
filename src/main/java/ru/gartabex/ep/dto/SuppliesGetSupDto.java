/*
 * One level reading joined with its unit's details, as SuppliesDao.getSup builds it;
 * SuppliesUnit.supplies holds a list of these per unit.
 */
package ru.gartabex.ep.dto;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SuppliesGetSupDto {
    private Integer idDev;
    private Integer unitId;
    private String name;
    private Integer type;
    private String color;
    private Integer level;
    private LocalDateTime timeSetValue;
}
