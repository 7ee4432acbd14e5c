/*
 * Stores and reads one SNMP credential row per printer in snmp_credential through JdbcTemplate.
 * The save is an upsert on the table's key, so it serves both a new printer and replacing stored
 * values; the get returns the row or null.
 */
package ru.gartabex.ep.web.service;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import ru.gartabex.ep.dto.printer.SnmpCredentialDto;

/**
 * SNMP credentials of a printer, one row per printer.
 */
@Service
public class SnmpCredentialService {
    private final JdbcTemplate template;

    public SnmpCredentialService(JdbcTemplate template) {
        this.template = template;
    }

    /**
     * Returns null when the printer has no credentials.
     */
    public SnmpCredentialDto getSnmpCredential(long printerId) {
        // All eight columns are copied as read, including nulls; if several rows match, the first
        // is returned.
        return template.query("SELECT * FROM snmp_credential WHERE printer_id = ?",
                (rs, num) -> SnmpCredentialDto.builder()
                        .printerId(rs.getLong("printer_id"))
                        .version(rs.getString("version"))
                        .community(rs.getString("community"))
                        .userName(rs.getString("user_name"))
                        .authProtocol(rs.getString("auth_protocol"))
                        .authPassword(rs.getString("auth_password"))
                        .privProtocol(rs.getString("priv_protocol"))
                        .privPassword(rs.getString("priv_password"))
                        .build(),
                printerId).stream().findFirst().orElse(null);
    }

    /**
     * Inserts the printer's credentials, or replaces the ones it has.
     */
    public void saveSnmpCredential(SnmpCredentialDto dto) {
        // ON DUPLICATE KEY UPDATE is MySQL syntax and acts only when printer_id or another unique
        // key collides. VALUES(col) is the value this statement tried to insert, so saving a null
        // password replaces the stored one with null.
        template.update("INSERT INTO snmp_credential (printer_id, version, community, user_name, auth_protocol, auth_password, priv_protocol, priv_password) " +
                        "VALUES (?, ?, ?, ?, ?, ?, ?, ?) ON DUPLICATE KEY UPDATE version = VALUES(version), community = VALUES(community), " +
                        "user_name = VALUES(user_name), auth_protocol = VALUES(auth_protocol), auth_password = VALUES(auth_password), " +
                        "priv_protocol = VALUES(priv_protocol), priv_password = VALUES(priv_password)",
                dto.getPrinterId(), dto.getVersion(), dto.getCommunity(), dto.getUserName(), dto.getAuthProtocol(),
                dto.getAuthPassword(), dto.getPrivProtocol(), dto.getPrivPassword());
    }

    public void deleteSnmpCredential(long printerId) {
        // Deleting for a printer without credentials changes nothing.
        template.update("DELETE FROM snmp_credential WHERE printer_id = ?", printerId);
    }
}
