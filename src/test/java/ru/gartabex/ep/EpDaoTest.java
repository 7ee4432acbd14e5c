/*
 * Calls the data access beans directly in the full application context and checks their results
 * against rows inserted or read with JdbcTemplate. Each test empties the tables first through
 * EpApiTest's cleanTables. The context starts with properties that turn on the init user and name
 * its login. The last test relies on that login when it asks the configurer to link the user to
 * the ADMIN role.
 */
package ru.gartabex.ep;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.jdbc.core.JdbcTemplate;

import com.learn.springboot.webservices.restfull.RestfullWebServicesApplication;

import ru.gartabex.ep.dao.PrinterDao;
import ru.gartabex.ep.dto.JobStatus;
import ru.gartabex.ep.dto.JobType;
import ru.gartabex.ep.dto.PrintJob;
import ru.gartabex.ep.dto.StockDto;
import ru.gartabex.ep.printjobDao.dao.PrintJobDao;
import ru.gartabex.ep.web.config.InitUserAdminRoleConfigurer;
import ru.gartabex.ep.web.dao.CounterDao;
import ru.gartabex.ep.web.dao.StockDao;
import ru.gartabex.ep.web.dao.StockReceiptDao;

/**
 * The 011_ep beans that no endpoint calls yet, and the init user's ADMIN link, against MariaDB.
 */
@SpringBootTest(classes = RestfullWebServicesApplication.class, properties = {"lino.auth.user.init=true", "lino.auth.user.login=epadmin"})
class EpDaoTest {

    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private PrintJobDao printJobDao;
    @Autowired
    private CounterDao counterDao;
    @Autowired
    private StockDao stockDao;
    @Autowired
    private StockReceiptDao stockReceiptDao;
    @Autowired
    private PrinterDao printerDao;
    @Autowired
    private InitUserAdminRoleConfigurer initUserAdminRoleConfigurer;

    @BeforeEach
    void cleanTables() {
        EpApiTest.cleanTables(jdbc);
    }

    // Builds a three-page print job on device 1 that ends one minute after start; only the job id,
    // status and start vary.
    private static PrintJob job(String jobId, JobStatus status, LocalDateTime start) {
        return PrintJob.builder().deviceId(1).jobId(jobId).jobState(status).jobType(JobType.PRINT)
                .jobStartTime(start).jobEndTime(start.plusMinutes(1)).pageCount(3).jobOwner("anna").build();
    }

    @Test
    void printJobsSkipRepeatsAndReadBackInWindow() {
        LocalDateTime t = LocalDateTime.of(2026, 1, 10, 10, 0);
        // The batch add and addPrintJob skip a job id that is already stored, while addJob inserts
        // unconditionally.
        printJobDao.addListPrintJob(Arrays.asList(job("j1", JobStatus.COMPLETED, t), job("j2", JobStatus.ABORTED, t.plusHours(1))));
        // Repeating j1 raises nothing and adds no second row, since the window query below finds
        // j1 only once.
        printJobDao.addPrintJob(job("j1", JobStatus.COMPLETED, t));
        printJobDao.addJob(job("j3", JobStatus.HELD, t.plusDays(1)));
        // addJob has no such skip, so the repeated j3 reaches the database's unique key and throws
        // DuplicateKeyException.
        assertThatThrownBy(() -> printJobDao.addJob(job("j3", JobStatus.HELD, t.plusDays(1)))).isInstanceOf(DuplicateKeyException.class);
        // The two-hour window on device 1 covers j1 and j2 but not j3, which starts a day later.
        assertThat(printJobDao.getReportByDevIdAndDate(1, t, t.plusHours(2))).extracting(PrintJob::getJobId, PrintJob::getJobState)
                .containsExactlyInAnyOrder(org.assertj.core.groups.Tuple.tuple("j1", JobStatus.COMPLETED), org.assertj.core.groups.Tuple.tuple("j2", JobStatus.ABORTED));
        // The two-day window across all devices also takes in j3.
        assertThat(printJobDao.getReportByDate(t, t.plusDays(2))).extracting(PrintJob::getJobState)
                .containsExactlyInAnyOrder(JobStatus.COMPLETED, JobStatus.ABORTED, JobStatus.HELD);
    }

    @Test
    void printersWithCollectorFlagAndLookups() {
        // Printer 4 is marked deleted and printer 3 has the collector flag off. Printer 2 has
        // deleted NULL, which the queries treat as not deleted.
        jdbc.update("INSERT INTO printers (id, name, ip, job_collector_flag, deleted) VALUES (1, 'p1', 3232235777, 1, 0), "
                + "(2, 'p2', 167772162, 1, NULL), (3, 'p3', 1, 0, 0), (4, 'p4', 2, 1, 1)");
        // Only flagged printers that are not deleted come back, with the stored integer ip turned
        // into dotted form. For example, 167772162 = 10·16777216 + 2 gives 10.0.0.2.
        assertThat(printJobDao.getAllDeviceWithFlagTrue()).extracting(d -> d.getName() + "@" + d.getIp())
                .containsExactlyInAnyOrder("p1@192.168.1.1", "p2@10.0.0.2");
        // The device list drops the deleted printer but keeps the unflagged one, in id order.
        assertThat(printerDao.getDevList()).extracting(d -> d.getName()).containsExactly("p1", "p2", "p3");
        assertThat(printerDao.getDevice(2).getIp()).isEqualTo("10.0.0.2");
        // Looking up a deleted printer gives null.
        assertThat(printerDao.getDevice(4)).isNull();
    }

    @Test
    void counterLogKeepsEveryRowOfTheWindow() {
        jdbc.update("INSERT INTO counterLog (idDev, timeSetValue, counterValue) VALUES (1, '2026-01-01 10:00:00', 100), "
                + "(1, '2026-01-02 10:00:00', 150), (1, '2026-01-05 10:00:00', 300), (2, '2026-01-02 10:00:00', 7)");
        // Both bounds are inclusive: a window from the first reading's time to the second's
        // returns 100 and 150, and device 2's row is left out.
        assertThat(counterDao.getCounterLog(1, LocalDateTime.of(2026, 1, 1, 10, 0), LocalDateTime.of(2026, 1, 2, 10, 0)))
                .extracting(c -> c.getCounterValue()).containsExactly(100, 150);
        // A window without readings gives an empty list, not null.
        assertThat(counterDao.getCounterLog(1, LocalDateTime.of(2026, 2, 1, 0, 0), LocalDateTime.of(2026, 3, 1, 0, 0))).isEmpty();
    }

    @Test
    void stockAndReceipts() {
        // Item 5 has a blank name and a custom description, item 6 a name and no description. The
        // expected strings below show Toner X for item 5 and Paper for item 6.
        jdbc.update("INSERT INTO nomenclature (id, item_name, custom_description, vendor, bar_code) VALUES (5, ' ', 'Toner X', 'ACME', '123'), (6, 'Paper', null, 'Paperco', '456')");
        jdbc.update("INSERT INTO storage (id, storage_name) VALUES (1, 'Main'), (2, 'Annex')");
        stockDao.addNewStockItem(StockDto.builder().itemId(5).itemCount(10L).storageId(1).build());
        stockDao.addNewStockItem(StockDto.builder().itemId(6).itemCount(4L).storageId(1).build());
        stockDao.addNewStockItem(StockDto.builder().itemId(6).itemCount(9L).storageId(2).build());
        // With one argument the lookup is by item id, and the stored row has a modify date though
        // none was given.
        StockDto toner = stockDao.getStockItem(5);
        assertThat(toner.getModifyDate()).isNotNull();
        stockDao.increaseItemCount(toner.getId(), 5);
        stockDao.decreaseStockItem(toner.getId(), 3);
        // 10 + 5 − 3 = 12, read back by item id and storage.
        assertThat(stockDao.getStockItem(5L, 1).getItemCount()).isEqualTo(12L);
        // The row is matched by item and storage, so only item 6 in Main becomes 40 while Annex
        // keeps 9.
        stockDao.updateItem(StockDto.builder().itemId(6).itemCount(40L).storageId(1).build());
        assertThat(stockDao.getStockItems()).extracting(s -> s.getRequestDescription() + ":" + s.getItemCount() + "@" + s.getStorageName())
                .containsExactlyInAnyOrder("Toner X:12@Main", "Paper:40@Main", "Paper:9@Annex");
        // An unknown item id gives null.
        assertThat(stockDao.getStockItem(99)).isNull();

        // addReceipt returns the new receipt's id, and the second call gets a different one.
        long receipt = stockReceiptDao.addReceipt(1, LocalDate.of(2026, 1, 15), "delivery");
        long second = stockReceiptDao.addReceipt(1, LocalDate.of(2026, 1, 16), null);
        stockReceiptDao.addReceiptItem(receipt, 5, 20);
        stockReceiptDao.addReceiptItem(receipt, 6, 2);
        assertThat(second).isNotEqualTo(receipt);
        // Both items go to the first receipt, so the sum is 20 + 2 = 22.
        assertThat(jdbc.queryForObject("SELECT SUM(item_count) FROM stock_receipt_item WHERE receipt_id = ?", Long.class, receipt)).isEqualTo(22L);
        // A null date fails with NullPointerException.
        assertThatThrownBy(() -> stockReceiptDao.addReceipt(1, null, "x")).isInstanceOf(NullPointerException.class);
    }

    @Test
    void initUserIsLinkedToAdminOnce() {
        // One user's name matches the init login property; the other user must receive no role.
        jdbc.update("INSERT INTO usr (id, username) VALUES (1, 'epadmin'), (2, 'anna')");
        initUserAdminRoleConfigurer.ensureInitUserHasAdminRole();
        // Called twice so the join can show the link was added once: exactly one row, the init
        // user with ADMIN.
        initUserAdminRoleConfigurer.ensureInitUserHasAdminRole();
        assertThat(jdbc.queryForList("SELECT CONCAT(u.username, ':', r.name) FROM users_roles ur JOIN usr u ON u.id = ur.user_id JOIN role r ON r.id = ur.role_id", String.class))
                .containsExactly("epadmin:ADMIN");
    }
}
