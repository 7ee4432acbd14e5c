/*
 * CRUD access to the storage table through JdbcTemplate; every read goes through the shared
 * STORAGE_MAPPER, which fills a StorageDto from id and storage_name.
 */
package ru.gartabex.ep.web.dao;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Component;

import ru.gartabex.ep.dto.StorageDto;

@Component
public class StorageDao {
    /**
     * Static and stateless, so one instance serves all queries.
     */
    private static final RowMapper<StorageDto> STORAGE_MAPPER = (rs, num) -> StorageDto.builder()
            .id(rs.getInt("id"))
            .storageName(rs.getString("storage_name"))
            .build();

    private final JdbcTemplate template;

    public StorageDao(JdbcTemplate template) {
        this.template = template;
    }

    public void addStorage(StorageDto storage) {
        // Only the name is written; the id in the DTO is ignored.
        template.update("INSERT INTO storage(storage_name) VALUES (?)", storage.getStorageName());
    }

    /**
     * Returns null when no storage has this id.
     */
    public StorageDto getStorage(Integer id) {
        return template.query("SELECT * FROM storage WHERE id = ?", STORAGE_MAPPER, id).stream().findFirst().orElse(null);
    }

    public List<StorageDto> getStorages() {
        return template.query("SELECT * FROM storage ORDER BY id", STORAGE_MAPPER);
    }

    public void updateStorage(StorageDto storage) {
        // An id with no row updates nothing and raises no error.
        template.update("UPDATE storage SET storage_name = ? WHERE id = ?", storage.getStorageName(), storage.getId());
    }

    public void deleteStorage(Integer id) {
        // Deleting an id that does not exist changes nothing and raises no error.
        template.update("DELETE FROM storage WHERE id = ?", id);
    }
}
