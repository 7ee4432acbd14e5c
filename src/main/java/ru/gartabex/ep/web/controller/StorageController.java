/*
 * Provides create, read, list, update and delete of storages over HTTP, each mapped one to one
 * onto a StorageDao method. The three modifying endpoints are marked @Auditable with
 * STORAGE_CHANGE and the matching CREATE, UPDATE or DELETE action, while reads stay out of the
 * audit trail.
 */
package ru.gartabex.ep.web.controller;

import java.util.List;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import ru.gartabex.ep.audit.AuditAction;
import ru.gartabex.ep.audit.AuditEventType;
import ru.gartabex.ep.dto.StorageDto;
import ru.gartabex.ep.web.audit.Auditable;
import ru.gartabex.ep.web.dao.StorageDao;

@RestController
@RequestMapping("/api/v2/storage")
public class StorageController {
    private final StorageDao storageDao;

    @Auditable(eventType = AuditEventType.STORAGE_CHANGE,
            action = AuditAction.CREATE, resourceType = "STORAGE")
    @PostMapping("/add")
    public void addStorage(@RequestBody StorageDto storage) {
        storageDao.addStorage(storage);
    }

    /**
     * id is a required query parameter; a request without it is rejected by Spring before the DAO
     * is called.
     */
    @GetMapping("/get")
    public StorageDto getStorage(@RequestParam Integer id) {
        return storageDao.getStorage(id);
    }

    @GetMapping("/list")
    public List<StorageDto> getStorages() {
        return storageDao.getStorages();
    }

    @Auditable(eventType = AuditEventType.STORAGE_CHANGE,
            action = AuditAction.UPDATE, resourceType = "STORAGE")
    @PatchMapping("/update")
    public void updateStorage(@RequestBody StorageDto storage) {
        storageDao.updateStorage(storage);
    }

    /**
     * The id comes as a query parameter rather than from a body, and nothing is returned on
     * success.
     */
    @Auditable(eventType = AuditEventType.STORAGE_CHANGE,
            action = AuditAction.DELETE, resourceType = "STORAGE")
    @DeleteMapping("/delete")
    public void deleteStorage(@RequestParam Integer id) {
        storageDao.deleteStorage(id);
    }


    public StorageController(StorageDao storageDao) {
        this.storageDao = storageDao;
    }
}
