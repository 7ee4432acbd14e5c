/*
 * SNMP credentials of one printer, as SnmpCredentialService reads and upserts them. The version,
 * community, user name and the auth and priv protocol and password fields are each stored as
 * given.
 */
package ru.gartabex.ep.dto.printer;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SnmpCredentialDto {
    private long printerId;
    private String version;
    private String community;
    private String userName;
    private String authProtocol;
    private String authPassword;
    private String privProtocol;
    private String privPassword;
}
