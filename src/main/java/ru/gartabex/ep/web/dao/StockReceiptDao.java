/*
 * Records a stock delivery as one stock_receipt header row plus one stock_receipt_item row per
 * item. addReceipt must be called first, because it returns the generated id that each
 * addReceiptItem call needs.
 */
package ru.gartabex.ep.web.dao;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.time.LocalDate;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.stereotype.Component;

@Component
public class StockReceiptDao {

    private final JdbcTemplate template;

    public StockReceiptDao(JdbcTemplate template) {
        this.template = template;
    }

    public long addReceipt(int storageId, LocalDate deliveryDate, String comment) {
        KeyHolder keyHolder = new GeneratedKeyHolder();
        template.update(connection -> {
            // Naming the "id" column asks the driver to return that generated column, so the key
            // holder gets the new row's id.
            PreparedStatement statement = connection.prepareStatement(
                    "INSERT INTO stock_receipt(storage_id, delivery_date, comment) VALUES (?, ?, ?)",
                    new String[]{"id"}
            );
            statement.setInt(1, storageId);
            // deliveryDate must not be null, since Date.valueOf throws on null; comment may be
            // null and is stored as SQL NULL.
            statement.setDate(2, Date.valueOf(deliveryDate));
            statement.setString(3, comment);
            return statement;
        }, keyHolder);
        // getKey expects exactly one generated key; a null result means no id came back, so the
        // call fails with an exception.
        Number key = keyHolder.getKey();
        if (key == null) {
            throw new IllegalStateException("Не удалось сохранить поступление");
        }
        return key.longValue();
    }

    /**
     * Only inserts the line item; counts in the stock table are not changed here.
     */
    public void addReceiptItem(long receiptId, long itemId, long count) {
        template.update(
                "INSERT INTO stock_receipt_item(receipt_id, item_id, item_count) VALUES (?, ?, ?)",
                receiptId,
                itemId,
                count
        );
    }
}
