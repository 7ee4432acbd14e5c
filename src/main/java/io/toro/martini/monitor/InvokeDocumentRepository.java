/*
 * Declares storage for invoke documents: paged and query-based lookups, save, delete and lookup by
 * id, plus a total cost and a monetization summary computed over a query.
 */
package io.toro.martini.monitor;

import io.toro.common.data.Page;
import io.toro.common.data.Pageable;

import java.math.BigDecimal;
import java.util.Optional;

public interface InvokeDocumentRepository {
    Page<InvokeDocument> find(Pageable pageable);
    Page<InvokeDocument> find(Pageable pageable, InvokeDocumentQuery query);
    BigDecimal totalCost(InvokeDocumentQuery query);

    InvokeDocument save(InvokeDocument document);

    boolean deleteById(String id);

    Optional<InvokeDocument> findById(String id);

    MonetizationBill getSummary(InvokeDocumentQuery query);
}
