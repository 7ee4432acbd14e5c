/*
 * Thin layer over SuppliesDao. getSup passes its filters through with no unit filter.
 * getUnitsWithSup loads a device's units, then attaches each unit's readings in the date range,
 * with one extra query per unit.
 */
package ru.gartabex.ep.web.service;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.stereotype.Service;

import ru.gartabex.ep.dto.SuppliesGetSupDto;
import ru.gartabex.ep.dto.SuppliesUnit;
import ru.gartabex.ep.web.dao.SuppliesDao;

@Service
public class SuppliesService {
    private final SuppliesDao suppliesDao;

    public SuppliesService(SuppliesDao suppliesDao) {
        this.suppliesDao = suppliesDao;
    }

    /**
     * A null filter means "any".
     */
    public List<SuppliesGetSupDto> getSup(Integer idDev, Integer type, String color, LocalDateTime dateStart, LocalDateTime dateEnd) {
        return suppliesDao.getSup(idDev, null, type, color, dateStart, dateEnd);
    }

    /**
     * The units of the device, each with its level readings between the dates.
     */
    public List<SuppliesUnit> getUnitsWithSup(Integer idDev, LocalDateTime dateStart, LocalDateTime dateEnd) {
        List<SuppliesUnit> units = suppliesDao.getSupUnit(idDev);
        for (SuppliesUnit unit : units) {
            // Filtering by unit id gives each list only that unit's readings; the units returned
            // are the DAO's objects, changed in place.
            unit.setSupplies(suppliesDao.getSup(idDev, unit.getId(), null, null, dateStart, dateEnd));
        }
        return units;
    }
}
