/*
 * Exposes reading, saving and deleting of a printer's SNMP credentials over HTTP, passing each
 * request straight to SnmpCredentialService. Save and delete carry @Auditable with
 * CONFIG_SNMP_CHANGE and the UPDATE or DELETE action, so those changes are recorded through the
 * audit handling tied to that annotation, while reads are not.
 */
package ru.gartabex.ep.web.controller;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.gartabex.ep.audit.AuditAction;
import ru.gartabex.ep.audit.AuditEventType;
import ru.gartabex.ep.dto.printer.SnmpCredentialDto;
import ru.gartabex.ep.web.audit.Auditable;
import ru.gartabex.ep.web.service.SnmpCredentialService;

@RestController
@RequestMapping("/api/v2/snmp-credential")
public class SnmpCredentialController {
    private final SnmpCredentialService snmpCredentialService;

    /**
     * Wraps whatever the service returns for that printer id in a 200 response.
     */
    @GetMapping("/get/{printerId}")
    public ResponseEntity<SnmpCredentialDto> getSnmpCredential (@PathVariable long printerId) {
        return ResponseEntity.ok(snmpCredentialService.getSnmpCredential(printerId));
    }

    /**
     * The whole DTO from the body goes to the service; the empty 200 follows only if the service
     * returns without throwing.
     */
    @Auditable(eventType = AuditEventType.CONFIG_SNMP_CHANGE,
            action = AuditAction.UPDATE, resourceType = "SNMP")
    @PostMapping("/save")
    public ResponseEntity<Void> saveSnmpCredential (@RequestBody SnmpCredentialDto snmpCredentialDto) {
        snmpCredentialService.saveSnmpCredential(snmpCredentialDto);
        return ResponseEntity.ok().build();
    }

    /**
     * Deletion is a POST with the printer id in the path rather than an HTTP DELETE.
     */
    @Auditable(eventType = AuditEventType.CONFIG_SNMP_CHANGE,
            action = AuditAction.DELETE, resourceType = "SNMP")
    @PostMapping("/delete/{printerId}")
    public ResponseEntity<Void> deleteSnmpCredential (@PathVariable long printerId) {
        snmpCredentialService.deleteSnmpCredential(printerId);
        return ResponseEntity.ok().build();
    }

    public SnmpCredentialController(SnmpCredentialService snmpCredentialService) {
        this.snmpCredentialService = snmpCredentialService;
    }
}
