/*
 * One row of supplies_changes_log as SuppliesChangesLogDao maps it: the device and unit a change
 * was logged for, its time (set to now on insert when left null) and a comment.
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
public class SuppliesDTO {
    private Integer id;
    private Integer idDev;
    private Integer unitId;
    private LocalDateTime changeTime;
    private String comment;
}
