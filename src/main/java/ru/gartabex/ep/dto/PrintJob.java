/*
 * Lombok-made accessors, equals, builder and constructors. The times are LocalDateTime values with
 * no zone; unset jobState and jobType build as null, and unset long fields as 0.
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
public class PrintJob {
    private LocalDateTime jobStartTime;
    private LocalDateTime jobEndTime;
    private long deviceId;
    private String jobId;
    private String orderId;
    private String fileName;
    private JobStatus jobState;
    private JobType jobType;
    private String jobOwner;
    private String fromHost;
    private long pageCount;
    private String paperSize;
}
