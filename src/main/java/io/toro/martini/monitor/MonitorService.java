package io.toro.martini.monitor;

import io.toro.common.data.Page;
import io.toro.common.data.Pageable;

import java.math.BigDecimal;
import java.util.Optional;

/**
 * Service for searching and logging an invocation audit trail.
 *
 */
public interface MonitorService {

    /*
     * Finds paginated invocation documents.
     */
    Page<InvokeDocument> find(Pageable pageable);

    /*
     * Finds paginated invocation documents.
     */
    Page<InvokeDocument> find(Pageable pageable, InvokeDocumentQuery query);

    /*
     * Total cost for a set of documents.
     */
    BigDecimal totalCost(InvokeDocumentQuery query);

    /*
     * Logs an invocation document to an underlying store.
     */
    InvokeDocument log(InvokeDocument audit);

    /*
     * Delete an invocation document by its identifier.
     */
    boolean deleteById(String id);

    /*
     * Finds an invocation document by its identifier.
     */
    Optional<InvokeDocument> findById(String id);

    /*
     * Invocation summary.
     */
    MonetizationBill getSummary(InvokeDocumentQuery query);
}
