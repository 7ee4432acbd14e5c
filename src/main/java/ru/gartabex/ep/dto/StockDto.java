/*
 * Lombok-made accessors, equals, builder and constructors; changeType uses the web layer's
 * ChangeType. Unset boxed fields build as null, so unboxing them needs a null check.
 */
package ru.gartabex.ep.dto;

import java.time.LocalDateTime;

import ru.gartabex.ep.web.dto.ChangeType;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class StockDto {
    private Integer id;
    private Integer itemId;
    private Long itemCount;
    private LocalDateTime modifyDate;
    private Integer storageId;
    private String storageName;
    private String vendorName;
    private String article;
    private String requestDescription;
    private ChangeType changeType;
}
