/*
 * Stores and reads print-job records in the print_job table and lists the printers whose job
 * collection is switched on, all through one shared JdbcTemplate. Writes go either through a batch
 * that skips rows the database already holds (addPrintJob funnels a single job into that same
 * batch) or through a single plain insert. The two report queries share PrintJobMapper, which
 * turns each row back into a PrintJob through its builder, converting timestamps and looking up
 * the status and type from their stored text.
 */
package ru.gartabex.ep.printjobDao.dao;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Component;

import ru.gartabex.ep.dao.PrinterDao;
import ru.gartabex.ep.dto.Device;
import ru.gartabex.ep.dto.JobStatus;
import ru.gartabex.ep.dto.JobType;
import ru.gartabex.ep.dto.PrintJob;

/**
 * Registered under the bean name "pjobDao", so lookup or injection by name must use that name
 * rather than the class-derived default.
 */
@Component("pjobDao")
public class PrintJobDao {
    private final JdbcTemplate jdbcTemplate;

    public PrintJobDao(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    /**
     * Wrapping the job in a one-element list sends a single job through INSERT IGNORE as well, so
     * a job the database treats as a duplicate is skipped instead of failing.
     */
    public void addPrintJob(PrintJob printJob) {
        addListPrintJob(Arrays.asList(printJob));

    }

    /**
     * One batched statement is prepared and run with one parameter set per list element; the
     * setter below is called with i from 0 up to getBatchSize() minus one.
     */
    public void addListPrintJob(List<PrintJob> printJobs) {
        jdbcTemplate.batchUpdate(
                // INSERT IGNORE не падает, если запись уже существует,
                // в этом случае вставки не происходит.
                "INSERT IGNORE INTO print_job " +
                        "(job_start_time, job_end_time, device_id, job_id, order_id, file_name, job_state, job_type, job_owner, from_host, page_count, paper_size) " +
                        "VALUES (?,?,?,?,?,?,?,?,?,?,?,?)",
                new BatchPreparedStatementSetter() {
                    @Override
                    public void setValues(PreparedStatement ps, int i) throws SQLException {
                        ps.setObject(1, printJobs.get(i).getJobStartTime());
                        ps.setObject(2, printJobs.get(i).getJobEndTime());
                        ps.setLong(3, printJobs.get(i).getDeviceId());
                        ps.setString(4, printJobs.get(i).getJobId());
                        ps.setString(5, printJobs.get(i).getOrderId());
                        ps.setString(6, printJobs.get(i).getFileName());
                        // Status and type are written as their toString() text; a null status or
                        // type throws NullPointerException here and stops the whole batch.
                        ps.setString(7, printJobs.get(i).getJobState().toString());
                        ps.setString(8, printJobs.get(i).getJobType().toString());
                        ps.setString(9, printJobs.get(i).getJobOwner());
                        ps.setString(10, printJobs.get(i).getFromHost());
                        ps.setLong(11, printJobs.get(i).getPageCount());
                        ps.setString(12, printJobs.get(i).getPaperSize());
                    }

                    @Override
                    public int getBatchSize() {
                        // The batch runs once per list element, so this size must match the list
                        // the setter reads from.
                        return printJobs.size();
                    }
                });
    }

    /**
     * Plain INSERT without IGNORE, so a row the database rejects as a duplicate surfaces as an
     * exception from JdbcTemplate; status and type are stored through getStatusName() and
     * getTypeName().
     */
    public void addJob(PrintJob printJob) {
        jdbcTemplate.update("INSERT INTO print_job" +
                        "(job_start_time, job_end_time, device_id, job_id, order_id, file_name, job_state, job_type, job_owner, from_host, page_count, paper_size)" +
                        " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                printJob.getJobStartTime(),
                printJob.getJobEndTime(),
                printJob.getDeviceId(),
                printJob.getJobId(),
                printJob.getOrderId(),
                printJob.getFileName(),
                printJob.getJobState().getStatusName(),
                printJob.getJobType().getTypeName(),
                printJob.getJobOwner(),
                printJob.getFromHost(),
                printJob.getPageCount(),
                printJob.getPaperSize()
        );
    }

    /**
     * Only printers with job_collector_flag = 1 that are not marked deleted qualify; a NULL
     * deleted column counts as not deleted, because "deleted != 1" alone is unknown for NULL and
     * would drop the row. The selected columns must stay in step with what
     * PrinterDao.DEVICE_MAPPER reads.
     */
    public List<Device> getAllDeviceWithFlagTrue() {
        return jdbcTemplate.query(
                "SELECT id,login, password, name, ip, device_port, protocol, date_format, job_collector_flag FROM printers WHERE job_collector_flag = 1 AND (deleted != 1 OR deleted IS NULL)",
                PrinterDao.DEVICE_MAPPER);
    }

    /**
     * Returns only jobs lying wholly inside the window: a job from 11:50 to 12:05 is left out of a
     * 10:00 to 12:00 window because its end is past dateEnd, and a row with a NULL job_end_time
     * never matches.
     */
    public List<PrintJob> getReportByDevIdAndDate(long idDev, LocalDateTime dateStart, LocalDateTime dateEnd) {
        return jdbcTemplate.query(
                "SELECT *  FROM `print_job` WHERE device_id = ? AND `job_start_time` >= ? AND  `job_end_time` <= ? ",
                new PrintJobMapper(),
                idDev,
                dateStart,
                dateEnd
        );
    }

    /**
     * Возвращает статистику печати по всем устройствам за период
     */
    public List<PrintJob> getReportByDate(LocalDateTime dateStart, LocalDateTime dateEnd) {
        // Same whole-window rule as getReportByDevIdAndDate, applied across every device.
        return jdbcTemplate.query(
                "SELECT *  FROM print_job WHERE  job_start_time >= ? AND  job_end_time <= ? ",
                new PrintJobMapper(),
                dateStart,
                dateEnd
        );
    }

    /**
     * Reads columns by name, so it works with the SELECT * queries as long as those columns exist.
     */
    private class PrintJobMapper implements RowMapper<PrintJob> {

        @Override
        public PrintJob mapRow(ResultSet rs, int rowNum) throws SQLException {

            // getTimestamp returns null for SQL NULL, so both times are null-checked before
            // conversion to LocalDateTime.
            Timestamp startDate = rs.getTimestamp("job_start_time");
            Timestamp endDate = rs.getTimestamp("job_end_time");

            // device_id and page_count are read with getLong, which gives 0 for SQL NULL, so
            // absent values come back as 0 rather than null.
            return PrintJob.builder()
                    .jobStartTime(startDate == null ? null : startDate.toLocalDateTime())
                    .jobEndTime(endDate == null ? null : endDate.toLocalDateTime())
                    .deviceId(rs.getLong("device_id"))
                    .jobId(rs.getString("job_id"))
                    .orderId(rs.getString("order_id"))
                    .fileName(rs.getString("file_name"))
                    .jobState(JobStatus.findStatus(rs.getString("job_state")))
                    .jobType(JobType.findType(rs.getString("job_type")))
                    .jobOwner(rs.getString("job_owner"))
                    .fromHost(rs.getString("from_host"))
                    .pageCount(rs.getLong("page_count"))
                    .paperSize(rs.getString("paper_size"))
                    .build();
        }
    }

}
