/*
 * One supply unit of a device. changeCount is filled only by SuppliesDao.getSupReportsInDev and
 * supplies only by SuppliesService.getUnitsWithSup, so in other results either may be null.
 */
package ru.gartabex.ep.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SuppliesUnit {
    private Integer id;
    private Integer idDev;
    private String name;
    private Integer type;
    private String color;
    private Integer changeCount;
    private List<SuppliesGetSupDto> supplies;
}
