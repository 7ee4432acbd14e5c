package ru.gartabex.ep.dao;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Component;

import ru.gartabex.ep.dto.Device;
import ru.gartabex.ep.utils.IpUtil;

/**
 * Printers that are not deleted; a NULL in deleted counts as not deleted.
 */
@Component
public class PrinterDao {
    private static final String SELECT_DEVICE = "SELECT id, login, password, name, ip, device_port, protocol, date_format, job_collector_flag FROM printers WHERE (deleted != 1 OR deleted IS NULL)";

    /**
     * One printer row; the ip column holds a number, which IpUtil.long2ip turns into the text form
     * kept in Device.
     */
    public static final RowMapper<Device> DEVICE_MAPPER = (rs, num) -> Device.builder()
            .id(rs.getLong("id"))
            .login(rs.getString("login"))
            .password(rs.getString("password"))
            .name(rs.getString("name"))
            .ip(IpUtil.long2ip(rs.getLong("ip")))
            .devicePort(rs.getString("device_port"))
            .protocol(rs.getString("protocol"))
            .dateFormat(rs.getString("date_format"))
            .jobCollectorFlag(rs.getBoolean("job_collector_flag"))
            .build();

    private final JdbcTemplate jdbcTemplate;

    public PrinterDao(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    /**
     * Returns null when no such printer exists.
     */
    public Device getDevice(Integer id) {
        return jdbcTemplate.query(SELECT_DEVICE + " AND id = ?", DEVICE_MAPPER, id).stream().findFirst().orElse(null);
    }

    public List<Device> getDevList() {
        return jdbcTemplate.query(SELECT_DEVICE + " ORDER BY id", DEVICE_MAPPER);
    }
}
