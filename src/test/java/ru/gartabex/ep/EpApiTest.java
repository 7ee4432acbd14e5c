/*
 * Drives the web API end to end: each test sends requests through MockMvc into the full
 * application context. It then checks the JSON replies and, through JdbcTemplate, the rows and
 * audit records the calls left behind. Every test starts from emptied tables because cleanTables
 * runs first, and EpDaoTest reuses that static method. Audit expectations read audit_log in id
 * order, so they also pin down the order of the calls. A GreenMail SMTP server registered as an
 * extension receives what the email endpoint sends.
 */
package ru.gartabex.ep;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.hamcrest.Matchers.hasSize;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.patch;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.learn.springboot.webservices.restfull.RestfullWebServicesApplication;
import com.icegreen.greenmail.util.ServerSetupTest;

/**
 * The 011_ep jobs, through the running program's MVC stack and beans, against MariaDB.
 */
@SpringBootTest(classes = RestfullWebServicesApplication.class)
@AutoConfigureMockMvc
class EpApiTest {

    private static final String API = "/api/v2";

    /**
     * Registered statically as a JUnit extension, it gives the mail test a running SMTP server to
     * send to.
     */
    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP);

    @Autowired
    private MockMvc mvc;
    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Runs before each test, so counts, lookups by name and audit lists see only the rows of the
     * current test.
     */
    @BeforeEach
    void cleanTables() {
        cleanTables(jdbc);
    }

    /**
     * Deletes rows rather than dropping tables, so the schema stays in place. The table names are
     * fixed literals joined into the SQL. The role table is not in the list, so its rows survive
     * between tests, which the ADMIN link test in EpDaoTest relies on.
     */
    static void cleanTables(JdbcTemplate jdbc) {
        for (String table : Arrays.asList("user_group_relation", "user_device_group", "user_group", "device_group",
                "users_roles", "usr", "storage", "stock", "stock_log", "stock_receipt", "stock_receipt_item", "printers",
                "print_job", "counterLog", "nomenclature", "supplies_unit", "supplies_level", "supplies_changes_log",
                "user_print_permission", "snmp_credential", "audit_log", "params")) {
            jdbc.execute("DELETE FROM " + table);
        }
    }

    /**
     * Sets the JSON content type so the controllers bind the body as an object. It is used
     * wherever a request carries an object rather than query parameters.
     */
    private MockHttpServletRequestBuilder json(MockHttpServletRequestBuilder request, String body) {
        return request.contentType(MediaType.APPLICATION_JSON).content(body);
    }

    /**
     * Flattens each audit row into one "event action resource outcome" string, ordered by id so
     * that call order is what gets compared. For example, a storage create reads STORAGE_CHANGE
     * CREATE STORAGE SUCCESS.
     */
    private List<String> audit() {
        return jdbc.queryForList("SELECT CONCAT(event_type, ' ', action, ' ', resource_type, ' ', outcome) FROM audit_log ORDER BY id", String.class);
    }

    @Test
    void storageCrudIsAudited() throws Exception {
        mvc.perform(json(post(API + "/storage/add"), "{\"storageName\":\"Main\"}")).andExpect(status().isOk());
        mvc.perform(json(post(API + "/storage/add"), "{\"storageName\":\"Spare\"}")).andExpect(status().isOk());
        // The id is read back from the table rather than assumed, because DELETE in cleanTables
        // does not reset generated ids.
        Integer id = jdbc.queryForObject("SELECT id FROM storage WHERE storage_name = 'Main'", Integer.class);
        // The list is expected in insertion order, Main before Spare.
        mvc.perform(get(API + "/storage/list")).andExpect(jsonPath("$[*].storageName").value(org.hamcrest.Matchers.contains("Main", "Spare")));
        mvc.perform(json(patch(API + "/storage/update"), "{\"id\":" + id + ",\"storageName\":\"Central\"}")).andExpect(status().isOk());
        mvc.perform(get(API + "/storage/get").param("id", id.toString())).andExpect(jsonPath("$.storageName").value("Central"));
        mvc.perform(delete(API + "/storage/delete").param("id", id.toString())).andExpect(status().isOk());
        // A deleted or unknown id still answers 200, with an empty body rather than a 404.
        mvc.perform(get(API + "/storage/get").param("id", id.toString())).andExpect(status().isOk()).andExpect(content().string(""));
        // An empty id value gives 400, unlike a well-formed id with no row.
        mvc.perform(get(API + "/storage/get").param("id", "")).andExpect(status().isBadRequest());
        // The reads add no audit rows; only the two creates, the update and the delete are
        // recorded, in that order.
        assertThat(audit()).containsExactly("STORAGE_CHANGE CREATE STORAGE SUCCESS", "STORAGE_CHANGE CREATE STORAGE SUCCESS",
                "STORAGE_CHANGE UPDATE STORAGE SUCCESS", "STORAGE_CHANGE DELETE STORAGE SUCCESS");
    }

    @Test
    void stockLogAddGetUpdate() throws Exception {
        // The body's modifyDate uses the ISO form with a T, while the query parameters below use a
        // date, a space and a time.
        mvc.perform(json(post(API + "/stock_log/add"), "{\"itemId\":5,\"itemCount\":10,\"storageId\":1,\"modifyDate\":\"2026-01-10T10:00:00\"}")).andExpect(status().isOk());
        mvc.perform(json(post(API + "/stock_log/add"), "{\"itemId\":6,\"itemCount\":3,\"storageId\":1,\"modifyDate\":\"2026-02-10T10:00:00\"}")).andExpect(status().isOk());
        // With no window every row comes back, and rows added through this endpoint get change
        // type MANUAL.
        mvc.perform(get(API + "/stock_log/get")).andExpect(jsonPath("$", hasSize(2))).andExpect(jsonPath("$[0].changeType").value("MANUAL"));
        // Only the second row's modifyDate falls between start and end, so exactly one row with
        // item 6 is returned.
        mvc.perform(get(API + "/stock_log/get").param("start", "2026-02-01 00:00:00").param("end", "2026-03-01 00:00:00"))
                .andExpect(jsonPath("$", hasSize(1))).andExpect(jsonPath("$[0].itemId").value(6));
        // A start without a time part does not parse, so the call fails with 400.
        mvc.perform(get(API + "/stock_log/get").param("start", "2026-02-01")).andExpect(status().isBadRequest());
        Integer id = jdbc.queryForObject("SELECT id FROM stock_log WHERE item_id = 5", Integer.class);
        // The update is keyed by id; the assertion reads item_count straight from the table to see
        // 10 become 7.
        mvc.perform(json(patch(API + "/stock_log/update"), "{\"id\":" + id + ",\"itemId\":5,\"itemCount\":7,\"storageId\":2}")).andExpect(status().isOk());
        assertThat(jdbc.queryForObject("SELECT item_count FROM stock_log WHERE id = ?", Long.class, id)).isEqualTo(7L);
    }

    @Test
    void suppliesReports() throws Exception {
        jdbc.update("INSERT INTO printers (id, name, ip) VALUES (1, 'p1', 3232235777), (2, 'p2', 3232235778)");
        jdbc.update("INSERT INTO supplies_unit (id, dev_id, name, type, color) VALUES (10, 1, 'Black toner', 1, 'black'), (11, 1, 'Cyan toner', 1, 'cyan'), (20, 2, 'Drum', 2, null)");
        jdbc.update("INSERT INTO supplies_level (unit_id, time_set_value, level) VALUES (10, '2026-01-01 10:00:00', 80), (10, '2026-01-05 10:00:00', 60), (11, '2026-01-02 10:00:00', 90), (20, '2026-01-03 10:00:00', 50)");
        // Unit 10 has one change before the first report's dateStart and one after it, while unit
        // 11 has none. So the per-unit counts for device 1 come out as 1 and 0.
        jdbc.update("INSERT INTO supplies_changes_log (dev_id, unit_id, change_time) VALUES (1, 10, '2025-12-01 00:00:00'), (1, 10, '2026-01-04 00:00:00'), (2, 20, '2026-01-04 00:00:00')");
        mvc.perform(get(API + "/supplies/count-report").param("idDev", "1").param("dateStart", "2026-01-01 00:00:00"))
                .andExpect(jsonPath("$[0].changeCount").value(1)).andExpect(jsonPath("$[1].changeCount").value(0));
        // Without idDev the reply is an object keyed by device id. The earlier start now takes in
        // both changes of unit 10, and device 2's drum counts 1.
        mvc.perform(get(API + "/supplies/count-report").param("dateStart", "2025-01-01 00:00:00"))
                .andExpect(jsonPath("$['1'][0].changeCount").value(2)).andExpect(jsonPath("$['2'][0].changeCount").value(1));
        // dateStart is required: leaving it out gives 400.
        mvc.perform(get(API + "/supplies/count-report").param("idDev", "1")).andExpect(status().isBadRequest());
        // With no filters every level row is returned, four here across both devices.
        mvc.perform(get(API + "/supplies/get-dev-supplies")).andExpect(jsonPath("$", hasSize(4)));
        // Device, colour and start together keep only the later black toner reading, so the level
        // is 60 rather than 80.
        mvc.perform(get(API + "/supplies/get-dev-supplies").param("idDev", "1").param("color", "black").param("dateStart", "2026-01-03 00:00:00"))
                .andExpect(jsonPath("$", hasSize(1))).andExpect(jsonPath("$[0].level").value(60));
        // Only device 1's units are listed, Black toner before Cyan toner; device 2's drum is left
        // out.
        mvc.perform(get(API + "/supplies/get-dev-units").param("idDev", "1")).andExpect(jsonPath("$[*].name").value(org.hamcrest.Matchers.contains("Black toner", "Cyan toner")));
        // Each unit comes with only the readings inside the window. Black toner keeps 80 but not
        // its later 60, and cyan toner keeps 90.
        mvc.perform(get(API + "/supplies/get-units-with-sup").param("idDev", "1").param("dateStart", "2026-01-01 00:00:00").param("dateEnd", "2026-01-03 00:00:00"))
                .andExpect(jsonPath("$[0].supplies", hasSize(1))).andExpect(jsonPath("$[0].supplies[0].level").value(80))
                .andExpect(jsonPath("$[1].supplies[0].level").value(90));
    }

    @Test
    void suppliesChangeLog() throws Exception {
        // The comment field is optional; the second entry leaves it out.
        mvc.perform(json(post(API + "/change_log/add"), "{\"idDev\":1,\"unitId\":10,\"changeTime\":\"2026-01-10T10:00:00\",\"comment\":\"new toner\"}")).andExpect(status().isOk());
        mvc.perform(json(post(API + "/change_log/add"), "{\"idDev\":2,\"unitId\":20,\"changeTime\":\"2026-03-10T10:00:00\"}")).andExpect(status().isOk());
        // Only the first entry's change time lies inside the window.
        mvc.perform(get(API + "/change_log/get").param("startTime", "2026-01-01 00:00:00").param("endTime", "2026-02-01 00:00:00"))
                .andExpect(jsonPath("$", hasSize(1))).andExpect(jsonPath("$[0].comment").value("new toner"));
        // startTime and endTime are both needed; without endTime the call gives 400.
        mvc.perform(get(API + "/change_log/get").param("startTime", "2026-01-01 00:00:00")).andExpect(status().isBadRequest());
        Integer id = jdbc.queryForObject("SELECT id FROM supplies_changes_log WHERE dev_id = 2", Integer.class);
        // Lookup by id answers with a list, so after the delete it comes back empty instead of
        // failing.
        mvc.perform(get(API + "/change_log/get/" + id)).andExpect(jsonPath("$[0].unitId").value(20));
        mvc.perform(delete(API + "/change_log/delete").param("id", id.toString())).andExpect(status().isOk());
        mvc.perform(get(API + "/change_log/get/" + id)).andExpect(jsonPath("$", hasSize(0)));
    }

    @Test
    void printPermissionsAreAuditedAndUnknownUserIsRefused() throws Exception {
        // Permission rows are inserted directly, with 1 and 0 for the allowed flags.
        jdbc.update("INSERT INTO user_print_permission (id, user_name, print_allowed, color_allowed) VALUES (1, 'anna', 1, 0), (2, 'boris', 0, 0)");
        mvc.perform(json(post(API + "/permission/update-permission"), "{\"id\":1,\"printAllowed\":true,\"colorAllowed\":true}"))
                .andExpect(status().isOk()).andExpect(content().string("Permission updated"));
        mvc.perform(json(post(API + "/permission/update-permission-by-name"), "{\"name\":\"boris\",\"printAllowed\":true}")).andExpect(status().isOk());
        // An unknown id answers 400 with a message naming the id, and still writes an audit record
        // with outcome FAILURE.
        mvc.perform(json(post(API + "/permission/update-permission"), "{\"id\":99,\"printAllowed\":true}"))
                .andExpect(status().isBadRequest()).andExpect(content().string("User with id 99 not found"));
        // Both updates show in the list: the first row now allows colour and the second allows
        // printing.
        mvc.perform(get(API + "/permission/get-all-permission"))
                .andExpect(jsonPath("$[0].colorAllowed").value(true)).andExpect(jsonPath("$[1].printAllowed").value(true));
        // Failed updates are audited too, so three update calls give three records, the last one
        // FAILURE.
        assertThat(audit()).containsExactly("CONFIG_USER_PERMISSION UPDATE USER_PERMISSION SUCCESS",
                "CONFIG_USER_PERMISSION UPDATE USER_PERMISSION SUCCESS", "CONFIG_USER_PERMISSION UPDATE USER_PERMISSION FAILURE");
    }

    @Test
    void snmpCredentialsSaveUpdateDelete() throws Exception {
        // Saves are keyed by printerId: after the third save, printer 7 reads back with the later
        // community value.
        mvc.perform(json(post(API + "/snmp-credential/save"), "{\"printerId\":7,\"version\":\"2c\",\"community\":\"public\"}")).andExpect(status().isOk());
        // A version 3 credential carries a user name in place of a community.
        mvc.perform(json(post(API + "/snmp-credential/save"), "{\"printerId\":8,\"version\":\"3\",\"userName\":\"snmpuser\"}")).andExpect(status().isOk());
        mvc.perform(json(post(API + "/snmp-credential/save"), "{\"printerId\":7,\"version\":\"2c\",\"community\":\"private\"}")).andExpect(status().isOk());
        mvc.perform(get(API + "/snmp-credential/get/7")).andExpect(jsonPath("$.community").value("private"));
        mvc.perform(get(API + "/snmp-credential/get/8")).andExpect(jsonPath("$.userName").value("snmpuser"));
        // Delete is a POST with the printer id in the path.
        mvc.perform(post(API + "/snmp-credential/delete/7")).andExpect(status().isOk());
        // A removed credential answers 200 with an empty body, not 404.
        mvc.perform(get(API + "/snmp-credential/get/7")).andExpect(status().isOk()).andExpect(content().string(""));
        // A non-numeric path id cannot convert, giving 400.
        mvc.perform(get(API + "/snmp-credential/get/x")).andExpect(status().isBadRequest());
        // Every save is audited as UPDATE, even the first one for each printer, so three UPDATE
        // rows come before the DELETE.
        assertThat(audit()).containsExactly("CONFIG_SNMP_CHANGE UPDATE SNMP SUCCESS", "CONFIG_SNMP_CHANGE UPDATE SNMP SUCCESS",
                "CONFIG_SNMP_CHANGE UPDATE SNMP SUCCESS", "CONFIG_SNMP_CHANGE DELETE SNMP SUCCESS");
    }

    @Test
    void userGroups() throws Exception {
        // Users are inserted directly with fixed ids 1 and 2, which the relation calls below refer
        // to.
        jdbc.update("INSERT INTO usr (id, username, email) VALUES (1, 'anna', 'anna@example.org'), (2, 'boris', null)");
        // The add endpoint answers with the saved group, including its name.
        mvc.perform(json(post(API + "/group/add"), "{\"name\":\"Accounting\"}")).andExpect(jsonPath("$.name").value("Accounting"));
        mvc.perform(json(post(API + "/group/add"), "{\"name\":\"Sales\"}")).andExpect(status().isOk());
        Integer acc = jdbc.queryForObject("SELECT id FROM user_group WHERE name = 'Accounting'", Integer.class);
        Integer sales = jdbc.queryForObject("SELECT id FROM user_group WHERE name = 'Sales'", Integer.class);
        mvc.perform(get(API + "/group/get-all-group")).andExpect(jsonPath("$", hasSize(2)));
        mvc.perform(json(post(API + "/group/update-group"), "{\"id\":" + sales + ",\"name\":\"Marketing\"}")).andExpect(status().isOk());
        mvc.perform(get(API + "/group/get-group/" + sales)).andExpect(jsonPath("$.name").value("Marketing"));
        // Unlike the storage and SNMP lookups, an unknown group answers 404.
        mvc.perform(get(API + "/group/get-group/999")).andExpect(status().isNotFound());
        mvc.perform(post(API + "/group/add-relation").param("userId", "1").param("groupId", acc.toString())).andExpect(status().isOk());
        mvc.perform(post(API + "/group/add-relation").param("userId", "2").param("groupId", acc.toString())).andExpect(status().isOk());
        mvc.perform(post(API + "/group/add-relation").param("userId", "1").param("groupId", sales.toString())).andExpect(status().isOk());
        // Linking a user id that has no row gives 400.
        mvc.perform(post(API + "/group/add-relation").param("userId", "99").param("groupId", acc.toString())).andExpect(status().isBadRequest());
        // User 1 belongs to both groups, so two relations come back.
        mvc.perform(get(API + "/group/get-user-relation").param("userId", "1")).andExpect(jsonPath("$", hasSize(2)));
        // Accounting holds both users, listed in user order.
        mvc.perform(get(API + "/group/get-group-relation").param("groupId", acc.toString())).andExpect(jsonPath("$[*].username").value(org.hamcrest.Matchers.contains("anna", "boris")));
        // Groups come in creation order, Accounting with two users and then the renamed group with
        // one.
        mvc.perform(get(API + "/group/get-group-with-users")).andExpect(jsonPath("$[0].users", hasSize(2))).andExpect(jsonPath("$[1].users", hasSize(1)));
        // Keyed by user id: user 1 is in two groups and user 2 in one.
        mvc.perform(get(API + "/group/get-users-with-groups")).andExpect(jsonPath("$['1']", hasSize(2))).andExpect(jsonPath("$['2']", hasSize(1)));
        mvc.perform(post(API + "/group/delete-relation").param("userId", "2").param("groupId", acc.toString())).andExpect(status().isOk());
        // Removing the same relation a second time finds nothing and answers 404; deleting a group
        // twice behaves the same way.
        mvc.perform(post(API + "/group/delete-relation").param("userId", "2").param("groupId", acc.toString())).andExpect(status().isNotFound());
        mvc.perform(post(API + "/group/delete-group/" + sales)).andExpect(status().isOk());
        mvc.perform(post(API + "/group/delete-group/" + sales)).andExpect(status().isNotFound());
        // Deleting the renamed group also drops user 1's link to it, leaving one relation.
        mvc.perform(get(API + "/group/get-user-relation").param("userId", "1")).andExpect(jsonPath("$", hasSize(1)));
    }

    @Test
    void userDeviceGroupBinding() throws Exception {
        jdbc.update("INSERT INTO usr (id, username) VALUES (1, 'anna'), (2, 'boris')");
        // The device group is inserted directly with id 5, which the bind calls and the path below
        // use.
        jdbc.update("INSERT INTO device_group (id, name) VALUES (5, 'Floor 1')");
        mvc.perform(json(post(API + "/user_device_group/add_bind"), "{\"userId\":1,\"deviceGroupId\":5}")).andExpect(jsonPath("$.status").value("success"));
        mvc.perform(json(post(API + "/user_device_group/add_bind"), "{\"userId\":2,\"deviceGroupId\":5}")).andExpect(jsonPath("$.status").value("success"));
        // Binding a pair that already exists still answers 200 but reports status error in the
        // body.
        mvc.perform(json(post(API + "/user_device_group/add_bind"), "{\"userId\":2,\"deviceGroupId\":5}"))
                .andExpect(status().isOk()).andExpect(jsonPath("$.status").value("error"));
        mvc.perform(get(API + "/user_device_group/get_users/5")).andExpect(jsonPath("$[*].username").value(org.hamcrest.Matchers.contains("anna", "boris")));
        mvc.perform(json(delete(API + "/user_device_group/unbind"), "{\"userId\":1,\"deviceGroupId\":5}")).andExpect(jsonPath("$.status").value("success"));
        // Unbinding a pair that is not bound answers the same way, with a message naming both ids.
        mvc.perform(json(delete(API + "/user_device_group/unbind"), "{\"userId\":1,\"deviceGroupId\":5}"))
                .andExpect(jsonPath("$.status").value("error")).andExpect(jsonPath("$.message").value("User 1 is not bound to device group 5"));
        // Only the second user's binding remains.
        mvc.perform(get(API + "/user_device_group/get_users/5")).andExpect(jsonPath("$", hasSize(1)));
    }

    @Test
    void emailReachesSmtpServer() throws Exception {
        // The endpoint answers with a fixed text, and the server holds one message with subject
        // Welcome for the requested recipient.
        mvc.perform(get(API + "/email/send").param("email", "anna@example.org")).andExpect(status().isOk()).andExpect(content().string("Check Inbox"));
        MimeMessage[] received = greenMail.getReceivedMessages();
        assertThat(received).hasSize(1);
        assertThat(received[0].getSubject()).isEqualTo("Welcome");
        assertThat(received[0].getAllRecipients()[0].toString()).isEqualTo("anna@example.org");
        // Stopping the server makes the next send fail, which the endpoint turns into 500 with its
        // own message.
        greenMail.stop();
        mvc.perform(get(API + "/email/send").param("email", "boris@example.org"))
                .andExpect(status().isInternalServerError()).andExpect(content().string("Unable send email"));
    }

    @Test
    void fileLoaderDownloadsOnlyFilesUnderTheConvertedPath(@TempDir Path dir) throws Exception {
        // The folder is created under a temp directory, with a PDF and a text file inside and
        // another file beside it, outside the folder.
        Path converted = Files.createDirectory(dir.resolve("converted"));
        Files.writeString(converted.resolve("a.pdf"), "%PDF-1.4");
        Files.writeString(converted.resolve("b.txt"), "hello");
        Files.writeString(dir.resolve("secret.txt"), "secret");
        // The converted path is read from the params table, so the test points it at the temp
        // folder, stored with a trailing slash.
        jdbc.update("INSERT INTO params (name, str_value) VALUES ('eyeprint.ps.converted.path', ?)", converted + "/");
        // The content type follows the extension: application/pdf for the pdf and text/plain for
        // the txt file.
        mvc.perform(get(API + "/fileloader/a.pdf")).andExpect(status().isOk())
                .andExpect(header().string("Content-Type", "application/pdf")).andExpect(content().string("%PDF-1.4"));
        mvc.perform(get(API + "/fileloader/b.txt")).andExpect(header().string("Content-Type", org.hamcrest.Matchers.startsWith("text/plain")))
                .andExpect(content().string("hello"));
        // A missing file is not mapped to an HTTP status; the exception reaches the caller of
        // perform.
        assertThatThrownBy(() -> mvc.perform(get(API + "/fileloader/missing.pdf"))).isInstanceOf(FileNotFoundException.class);
        // A .. segment fails with a not-normalized error, so the file beside the folder cannot be
        // reached this way.
        assertThatThrownBy(() -> mvc.perform(get(API + "/fileloader/.."))).hasMessageContaining("not normalized");
    }
}
