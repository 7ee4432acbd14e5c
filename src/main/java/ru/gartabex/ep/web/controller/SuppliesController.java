/*
 * Serves supply reports and supply-unit data for printers, drawing device information from
 * PrinterDao and delegating either to SuppliesDao directly or to SuppliesService. The counter
 * report picks the single-device or all-device DAO query depending on whether a device id is
 * given; the filtered supply and unit-with-supply lookups go through the service, and the plain
 * unit list goes straight to the DAO.
 */
package ru.gartabex.ep.web.controller;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import ru.gartabex.ep.dao.PrinterDao;
import ru.gartabex.ep.dto.SuppliesGetSupDto;
import ru.gartabex.ep.dto.SuppliesUnit;
import ru.gartabex.ep.web.dao.SuppliesDao;
import ru.gartabex.ep.web.service.SuppliesService;

@RestController
@RequestMapping("/api/v2/supplies")
public class SuppliesController {
    private final SuppliesDao suppliesDao;
    private final PrinterDao printerDao;
    private final SuppliesService suppliesService;

    public SuppliesController(SuppliesDao suppliesDao, PrinterDao printerDao, SuppliesService suppliesService) {
        this.suppliesDao = suppliesDao;
        this.printerDao = printerDao;
        this.suppliesService = suppliesService;
    }

    /**
     * dateStart is required and parsed with the yyyy-MM-dd HH:mm:ss pattern, while idDev is
     * optional.
     */
    @GetMapping("/count-report")
    public Object getCounterReport(@RequestParam(required = false) Integer idDev,
                                   @RequestParam
                                   @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss") LocalDateTime dateStart) {

        // With idDev the device is looked up first and only its report is built; without it the
        // report spans the full device list from printerDao.getDevList(). The Object return type
        // lets either result go back as is.
        if (idDev != null) {
            return suppliesDao.getSupReportsInDev(printerDao.getDevice(idDev), dateStart);
        }

        return suppliesDao.getSupReportsAllDev(printerDao.getDevList(), dateStart);
    }

    /**
     * Позволяет получить расходные материалы по устройствам.
     * Доступно получение расходных материалов как по всем устройствам сразу
     * так и по каждому устройству в отдельности, а также фильтрация по типу и цвету.
     */
    @GetMapping("/get-dev-supplies")
    public List<SuppliesGetSupDto> getDevicesSupplies(@RequestParam(required = false) Integer idDev,
                                                      @RequestParam(required = false) Integer type,
                                                      @RequestParam(required = false) String color,
                                                      @RequestParam(required = false)
                                                      @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss") LocalDateTime dateStart,
                                                      @RequestParam(required = false)
                                                      @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss") LocalDateTime dateEnd
    ) {
        // Every filter is optional and may arrive as null; the service alone decides how an absent
        // device, type, color or bound narrows the result.
        return suppliesService.getSup(idDev, type, color, dateStart, dateEnd);
    }

    /**
     * idDev is required here, unlike the filtered supply listing.
     */
    @GetMapping("/get-dev-units")
    public List<SuppliesUnit> getDevUnits(@RequestParam Integer idDev) {
        return suppliesDao.getSupUnit(idDev);
    }

    /**
     * Device and both time bounds are required; the window is passed to the service unchanged.
     */
    @GetMapping("/get-units-with-sup")
    public List<SuppliesUnit> getUnitsWithSup(@RequestParam Integer idDev,
                                              @RequestParam
                                              @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss") LocalDateTime dateStart,
                                              @RequestParam
                                              @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss") LocalDateTime dateEnd) {
        return suppliesService.getUnitsWithSup(idDev, dateStart, dateEnd);
    }
}
