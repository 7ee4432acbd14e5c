/*
 * Access to supplies_changes_log, the record of supply-unit changes per device and unit.
 * CHANGE_MAPPER turns each row into a SuppliesDTO for the date and id queries, and the insert and
 * delete act on single rows. SuppliesDao counts these rows per unit when it builds its reports.
 */
package ru.gartabex.ep.web.dao;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Component;

import ru.gartabex.ep.dto.SuppliesDTO;

@Component
public class SuppliesChangesLogDao {
    private static final RowMapper<SuppliesDTO> CHANGE_MAPPER = (rs, num) -> SuppliesDTO.builder()
            .id(rs.getInt("id"))
            .idDev(rs.getInt("dev_id"))
            .unitId(rs.getInt("unit_id"))
            .changeTime(rs.getTimestamp("change_time").toLocalDateTime())
            .comment(rs.getString("comment"))
            .build();

    private final JdbcTemplate template;

    public SuppliesChangesLogDao(JdbcTemplate template) {
        this.template = template;
    }

    /**
     * Both bounds are inclusive.
     */
    public List<SuppliesDTO> getChangeLogByDate(LocalDateTime startTime, LocalDateTime endTime) {
        // Unlike StockLogDao, a null bound is not treated as open here: the comparison with NULL
        // is never true, so a null bound returns no rows.
        return template.query("SELECT * FROM supplies_changes_log WHERE change_time >= ? AND change_time <= ? ORDER BY change_time, id",
                CHANGE_MAPPER, startTime, endTime);
    }

    /**
     * An unknown id gives an empty list rather than null.
     */
    public List<SuppliesDTO> getChangeLogById(Integer id) {
        return template.query("SELECT * FROM supplies_changes_log WHERE id = ?", CHANGE_MAPPER, id);
    }

    /**
     * A missing changeTime is recorded as now.
     */
    public void addNewChangeLogItem(SuppliesDTO item) {
        template.update("INSERT INTO supplies_changes_log(dev_id, unit_id, change_time, comment) VALUES (?, ?, COALESCE(?, now()), ?)",
                item.getIdDev(), item.getUnitId(), item.getChangeTime(), item.getComment());
    }

    public void deleteById(Integer id) {
        template.update("DELETE FROM supplies_changes_log WHERE id = ?", id);
    }
}
