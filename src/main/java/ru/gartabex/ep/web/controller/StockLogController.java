/*
 * Gives HTTP access to the stock log: listing entries for an optional time window, adding an entry
 * recorded as a manual change, and updating an entry, each handed directly to StockLogDao.
 */
package ru.gartabex.ep.web.controller;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import ru.gartabex.ep.dto.StockDto;
import ru.gartabex.ep.web.dao.StockLogDao;
import ru.gartabex.ep.web.dto.ChangeType;

@RestController
@RequestMapping("/api/v2/stock_log")
public class StockLogController {
    private final StockLogDao stockLogDao;

    public StockLogController(StockLogDao stockLogDao) {
        this.stockLogDao = stockLogDao;
    }

    /**
     * Both bounds are optional and use the pattern yyyy-MM-dd HH:mm:ss; an omitted bound reaches
     * the DAO as null, so how an open window is treated is up to getLogByDate.
     */
    @GetMapping("/get")
    public List<StockDto> getStockLogByDate(@RequestParam(required = false)
                                            @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss") LocalDateTime start,
                                            @RequestParam(required = false)
                                            @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss") LocalDateTime end
    ) {
        return stockLogDao.getLogByDate(start, end);
    }

    /**
     * Entries added through this endpoint are always tagged ChangeType.MANUAL.
     */
    @PostMapping("/add")
    public void AddStock(@RequestBody StockDto logItem) {
        stockLogDao.addNewLogItem(logItem, ChangeType.MANUAL);
    }

    /**
     * Passes the body unchanged to updateLogItem; no change type is supplied on update.
     */
    @PatchMapping("/update")
    public void updateStock(@RequestBody StockDto logItem) {
        stockLogDao.updateLogItem(logItem);
    }
}
