/*
 * Reads and writes the stock_log table of stock movements through JdbcTemplate. getLogByDate maps
 * rows to StockDto, addNewLogItem appends a row tagged with a ChangeType, and updateLogItem
 * rewrites the item, count and storage of an existing row by id. The shared template is the only
 * state, so the methods can be called in any order.
 */
package ru.gartabex.ep.web.dao;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.gartabex.ep.dto.StockDto;
import ru.gartabex.ep.web.dto.ChangeType;

@Component
public class StockLogDao {
    private final JdbcTemplate template;

    public StockLogDao(JdbcTemplate template) {
        this.template = template;
    }

    /**
     * Both bounds are inclusive; a null bound leaves that side open.
     */
    public List<StockDto> getLogByDate(LocalDateTime start, LocalDateTime end) {
        // Each bound is passed twice so one value serves both the IS NULL test and the comparison;
        // with start null and end set, every row up to end matches. A change_type text that is not
        // a ChangeType constant makes valueOf throw, and the whole query fails.
        return template.query(
                "SELECT * FROM stock_log WHERE (? IS NULL OR modify_date >= ?) AND (? IS NULL OR modify_date <= ?) ORDER BY modify_date, id",
                (rs, num) -> StockDto.builder()
                        .id(rs.getInt("id"))
                        .itemId(rs.getInt("item_id"))
                        .itemCount(rs.getLong("item_count"))
                        .storageId(rs.getInt("storage_id"))
                        .changeType(ChangeType.valueOf(rs.getString("change_type")))
                        .modifyDate(rs.getTimestamp("modify_date").toLocalDateTime())
                        .build(),
                start, start, end, end);
    }

    /**
     * A missing modifyDate is recorded as now.
     */
    public void addNewLogItem(StockDto logItem, ChangeType changeType) {
        template.update("INSERT INTO stock_log(item_id, item_count, storage_id, change_type, modify_date) VALUES (?, ?, ?, ?, COALESCE(?, now()))",
                logItem.getItemId(), logItem.getItemCount(), logItem.getStorageId(), changeType.name(), logItem.getModifyDate());
    }

    public void updateLogItem(StockDto logItem) {
        // change_type and modify_date keep their old values; an unknown id updates no row and
        // raises no error.
        template.update("UPDATE stock_log SET item_id = ?, item_count = ?, storage_id = ? WHERE id = ?",
                logItem.getItemId(), logItem.getItemCount(), logItem.getStorageId(), logItem.getId());
    }
}
