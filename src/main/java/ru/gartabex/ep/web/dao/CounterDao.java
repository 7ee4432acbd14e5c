/*
 * Reads one device's counter readings within a time window from the counterLog table and returns
 * them oldest first.
 */
package ru.gartabex.ep.web.dao;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.stereotype.Component;

import ru.gartabex.ep.dto.CounterDeviceDto;

@Component
public class CounterDao {
    private final JdbcTemplate jdbcTemplate;

    public CounterDao(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    public List<CounterDeviceDto> getCounterLog(int idDev, LocalDateTime dateStart, LocalDateTime dateEnd) {
        List<CounterDeviceDto> container = new ArrayList<>();
        // Both bounds are inclusive, and the cast picks the RowCallbackHandler overload, which is
        // called once per row and appends to the list. idDev is copied from the argument, not read
        // from the row, and timeSetValue is kept as a string. No matching rows leaves the list
        // empty.
        jdbcTemplate.query("SELECT * FROM counterLog WHERE idDev = ? and timeSetValue >= ? and timeSetValue <= ? ORDER BY timeSetValue", (RowCallbackHandler) rs -> {
                container.add(CounterDeviceDto
                        .builder()
                        .idDev(idDev)
                        .timeSetValue(rs.getString("timeSetValue"))
                        .counterValue(rs.getInt("counterValue"))
                        .build());
        }, idDev, dateStart, dateEnd);

        return container;
    }
}
