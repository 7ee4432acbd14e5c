/*
 * Runs the supply queries through JdbcTemplate. The unit helper builds the common part of a
 * SuppliesUnit from a row. getSupUnit finishes it as it is, and getSupReportsInDev adds a change
 * count from a correlated subquery on supplies_changes_log; getSupReportsAllDev repeats that
 * report for each device. getSup joins supplies_level to supplies_unit under optional filters, and
 * SuppliesService uses it both for filtered lists and per unit.
 */
package ru.gartabex.ep.web.dao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.gartabex.ep.dto.Device;
import ru.gartabex.ep.dto.SuppliesGetSupDto;
import ru.gartabex.ep.dto.SuppliesUnit;

/**
 * Supply units (toner, drums, ...) of the printers, their level readings and how often they were
 * changed.
 */
@Component
public class SuppliesDao {
    private final JdbcTemplate template;

    public SuppliesDao(JdbcTemplate template) {
        this.template = template;
    }

    /**
     * The units of one device, each with the number of changes logged for it since dateStart.
     * A missing device gives an empty list.
     */
    public List<SuppliesUnit> getSupReportsInDev(Device device, LocalDateTime dateStart) {
        // A null device yields an immutable empty list, unlike the mutable list the query returns,
        // so callers should not add to the result.
        if (device == null) {
            return List.of();
        }
        // The subquery counts changes for each unit separately, so a unit with no logged change
        // gets 0 rather than a missing row; a null dateStart makes every comparison false and
        // every count 0.
        return template.query(
                "SELECT u.id, u.dev_id, u.name, u.type, u.color, " +
                        "(SELECT COUNT(*) FROM supplies_changes_log l WHERE l.unit_id = u.id AND l.change_time >= ?) AS change_count " +
                        "FROM supplies_unit u WHERE u.dev_id = ? ORDER BY u.id",
                (rs, num) -> unit(rs).changeCount(rs.getInt("change_count")).build(),
                dateStart, device.getId());
    }

    /**
     * The same report for every device, keyed by device id.
     */
    public Map<Long, List<SuppliesUnit>> getSupReportsAllDev(List<Device> devices, LocalDateTime dateStart) {
        // LinkedHashMap keeps the devices in the order of the given list; two devices with the
        // same id leave only the later report. One query runs per device.
        Map<Long, List<SuppliesUnit>> report = new LinkedHashMap<>();
        for (Device device : devices) {
            report.put(device.getId(), getSupReportsInDev(device, dateStart));
        }
        return report;
    }

    public List<SuppliesUnit> getSupUnit(Integer idDev) {
        return template.query("SELECT * FROM supplies_unit WHERE dev_id = ? ORDER BY id",
                (rs, num) -> unit(rs).build(),
                idDev);
    }

    /**
     * Returns the builder rather than the object so each caller can add its own fields before
     * build().
     */
    private static SuppliesUnit.SuppliesUnitBuilder unit(ResultSet rs) throws SQLException {
        return SuppliesUnit.builder()
                .id(rs.getInt("id"))
                .idDev(rs.getInt("dev_id"))
                .name(rs.getString("name"))
                .type(rs.getInt("type"))
                .color(rs.getString("color"));
    }

    /**
     * Level readings; a null filter or bound matches everything.
     */
    public List<SuppliesGetSupDto> getSup(Integer idDev, Integer unitId, Integer type, String color,
                                          LocalDateTime dateStart, LocalDateTime dateEnd) {
        // Each filter is bound twice, once for its IS NULL test and once for the comparison, so
        // the argument list must keep these pairs in placeholder order. For example, idDev 5 with
        // every other argument null returns every reading of device 5, ordered by unit and then by
        // time.
        return template.query(
                "SELECT u.dev_id, u.id AS unit_id, u.name, u.type, u.color, s.level, s.time_set_value " +
                        "FROM supplies_level s JOIN supplies_unit u ON u.id = s.unit_id " +
                        "WHERE (? IS NULL OR u.dev_id = ?) AND (? IS NULL OR u.id = ?) AND (? IS NULL OR u.type = ?) " +
                        "AND (? IS NULL OR u.color = ?) AND (? IS NULL OR s.time_set_value >= ?) AND (? IS NULL OR s.time_set_value <= ?) " +
                        "ORDER BY u.dev_id, u.id, s.time_set_value",
                (rs, num) -> SuppliesGetSupDto.builder()
                        .idDev(rs.getInt("dev_id"))
                        .unitId(rs.getInt("unit_id"))
                        .name(rs.getString("name"))
                        .type(rs.getInt("type"))
                        .color(rs.getString("color"))
                        .level(rs.getInt("level"))
                        .timeSetValue(rs.getTimestamp("time_set_value").toLocalDateTime())
                        .build(),
                idDev, idDev, unitId, unitId, type, type, color, color, dateStart, dateStart, dateEnd, dateEnd);
    }
}
