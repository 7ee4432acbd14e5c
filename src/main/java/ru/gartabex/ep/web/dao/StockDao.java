/*
 * Runs JDBC reads and writes on the stock table, where each row holds one item's count in one
 * storage. Rows are found by item id, by item and storage together, or by the row's own id. The
 * list query joins nomenclature and storage to add names, vendor, bar code and a description.
 */
package ru.gartabex.ep.web.dao;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.gartabex.ep.dto.StockDto;

@Component
public class StockDao {

    private final JdbcTemplate template;

    public StockDao(JdbcTemplate template) {
        this.template = template;
    }

    public void addNewStockItem(StockDto stock) {
        template.update("INSERT INTO stock(item_id, item_count, storage_id) VALUES (?, ?, ?)", stock.getItemId(), stock.getItemCount(), stock.getStorageId());
    }

    /**
     * Matches on item_id alone, so when the item is stocked in several storages only the first
     * returned row is used. With no ORDER BY, which row comes first is up to the database, and
     * null is returned when none match. Unlike the two-key lookup, this one also fills modifyDate.
     */
    public StockDto getStockItem(Integer itemId) {
        return template.query("SELECT * FROM stock WHERE item_id = ?", rs -> {
            StockDto stock = null;
            if (rs.next()) {
                stock = StockDto.builder()
                        .id(rs.getInt("id"))
                        .itemId(rs.getInt("item_id"))
                        .itemCount(rs.getLong("item_count"))
                        .modifyDate(rs.getTimestamp("modify_date").toLocalDateTime())
                        .storageId(rs.getInt("storage_id"))
                        .build();
            }
            return stock;
        }, itemId);
    }

    /**
     * Returns the single row for this item in this storage, or null when there is none; modifyDate
     * is left unset.
     */
    public StockDto getStockItem(long itemId, int storageId) {
        return template.query("SELECT * FROM stock WHERE item_id = ? AND storage_id = ?", rs -> {
            if (!rs.next()) {
                return null;
            }
            return StockDto.builder()
                    .id(rs.getInt("id"))
                    .itemId(rs.getInt("item_id"))
                    .itemCount(rs.getLong("item_count"))
                    .storageId(rs.getInt("storage_id"))
                    .build();
        }, itemId, storageId);
    }

    /**
     * Only the item's row in this storage gets the count; its rows in other storages stay.
     */
    public void updateItem(StockDto stock) {
        // storage_id is set and matched with the same value, so the row never moves to another
        // storage. If no row matches, nothing changes and no error is raised.
        template.update("UPDATE stock SET item_count = ?, modify_date = now(), storage_id = ? WHERE item_id = ? AND storage_id = ?", stock.getItemCount(), stock.getStorageId(), stock.getItemId(), stock.getStorageId());
    }

    public List<StockDto> getStockItems() {
        // Inner joins leave out stock rows whose item or storage has no matching record. bar_code
        // is mapped to article and vendor to vendorName.
        return template.query(
                "SELECT stock.id as id, " +
                        "stock.item_id, " +
                        "n.item_name, " +
                        "stock.item_count, " +
                        "stock.storage_id, " +
                        " n.custom_description, " +
                        "st.storage_name, " +
                        "n.vendor, " +
                        "n.bar_code " +
                        " FROM stock join nomenclature n on n.id = stock.item_id " +
                        " join storage st on stock.storage_id = st.id",
                (rs, num) -> {
                    return StockDto.builder()
                            .id(rs.getInt("id"))
                            .itemId(rs.getInt("item_id"))
                            .itemCount(rs.getLong("item_count"))
                            .storageId(rs.getInt("storage_id"))
                            .storageName(rs.getString("storage_name"))
                            .vendorName(rs.getString("vendor"))
                            .article(rs.getString("bar_code"))
                            .requestDescription(firstNonBlank(rs.getString("item_name"), rs.getString("custom_description")))
                            .build();
                }
        );
    }

    /**
     * Works on the stock row id, not the item id; for example, item_count 12 minus count 5 leaves
     * 7.
     */
    public void decreaseStockItem(long stockId, long count) {
        template.update("update stock set item_count = item_count - ? where id = ?", count, stockId);
    }

    public void increaseItemCount(long stockId, long count) {
        // Also sets modify_date, while decreaseStockItem leaves it unchanged.
        template.update("update stock set item_count = item_count + ?, modify_date = now() where id = ?", count, stockId);
    }

    private static String firstNonBlank(String first, String second) {
        // A null value, or one that is only whitespace, counts as blank; in that case second is
        // returned as it is, even if it is null or blank too.
        if (first != null && !first.trim().isEmpty()) {
            return first;
        }
        return second;
    }
}
