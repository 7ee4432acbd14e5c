/*
 * Maps REST endpoints under /api/v2/change_log onto SuppliesChangesLogDao: reads by time window or
 * by id, adds an entry from a JSON body, and deletes by id. Each handler passes its bound
 * parameters straight to one DAO call with no checks of its own, so what each filter means is
 * decided by the DAO.
 */
package ru.gartabex.ep.web.controller;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import ru.gartabex.ep.dto.SuppliesDTO;
import ru.gartabex.ep.web.dao.SuppliesChangesLogDao;

@RestController
@RequestMapping("/api/v2/change_log")
public class SuppliesChangesLogController {
    private final SuppliesChangesLogDao suppliesChangesLogDao;

    public SuppliesChangesLogController(SuppliesChangesLogDao suppliesChangesLogDao) {
        this.suppliesChangesLogDao = suppliesChangesLogDao;
    }

    /**
     * Unlike the stock log, both startTime and endTime are required, in "yyyy-MM-dd HH:mm:ss"
     * form.
     */
    @GetMapping("/get")
    public List<SuppliesDTO> getChangeLogByDate(@RequestParam @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss") LocalDateTime startTime,
                                               @RequestParam @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss") LocalDateTime endTime
    ) {
        // Nothing here checks that startTime precedes endTime; a reversed window reaches the DAO
        // as given.
        return suppliesChangesLogDao.getChangeLogByDate(startTime, endTime);
    }

    /**
     * Filters only by the id in the path; no dates are taken.
     */
    @GetMapping("/get/{id}")
    public List<SuppliesDTO> getChangeLogById(@PathVariable Integer id) {
        return suppliesChangesLogDao.getChangeLogById(id);
    }

    @PostMapping("/add")
    public void addChangeLogItem(@RequestBody SuppliesDTO supLogItem) {
        // The entry is bound from the JSON body; the method returns nothing, so success gives 200
        // with an empty body.
        suppliesChangesLogDao.addNewChangeLogItem(supLogItem);
    }

    /**
     * Deletes the change-log entry with this id.
     */
    @DeleteMapping("/delete")
    public void deleteChangeLogItem(@RequestParam Integer id) {
        // Here id comes from the query string (?id=...), not the path as in the read-by-id
        // endpoint; as a required parameter, a missing id is rejected before this call.
        suppliesChangesLogDao.deleteById(id);
    }
}
