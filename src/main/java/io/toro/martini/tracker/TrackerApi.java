/*
 * Declares the tracker service: paged lookup, fetch, save and delete of document types; search and
 * fetch of documents; resubmission of a document in a given state; and a geo-IP check and setup.
 * Each blocking abstract method has a default async twin that runs it through
 * CompletableFuture.supplyAsync on the common ForkJoinPool. Overloads that lack a search or paging
 * argument fill in an empty search and one all-covering page. They then funnel into the abstract
 * two-argument form, so an implementation only has to supply the abstract methods.
 */
package io.toro.martini.tracker;

import io.toro.common.data.Page;
import io.toro.common.data.Pageable;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

public interface TrackerApi {

    default List<Document.Type> getDocumentTypes() {
        // Asks for one page starting at 0 with Integer.MAX_VALUE as its size so every type fits,
        // then drops the paging metadata.
        return getDocumentTypes(Pageable.create(0, Integer.MAX_VALUE)).getContent();
    }

    default Page<Document.Type> getDocumentTypes(Pageable pageable) {
        return getDocumentTypes(DocumentTypeSearchParam.empty(), pageable);
    }

    Page<Document.Type> getDocumentTypes(DocumentTypeSearchParam param, Pageable pageable);

    default CompletableFuture<List<Document.Type>> getDocumentTypesAsync() {
        return getDocumentTypesAsync(Pageable.create(0, Integer.MAX_VALUE)).thenApply(Page::getContent);
    }

    default CompletableFuture<Page<Document.Type>> getDocumentTypesAsync(Pageable pageable) {
        return getDocumentTypesAsync(DocumentTypeSearchParam.empty(), pageable);
    }

    default CompletableFuture<Page<Document.Type>> getDocumentTypesAsync(DocumentTypeSearchParam param,
                                                                          Pageable pageable) {
        // An exception thrown by the blocking lookup completes the future exceptionally instead of
        // reaching the caller directly.
        return CompletableFuture.supplyAsync(() -> getDocumentTypes(param, pageable));
    }

    Optional<Document.Type> getDocumentType(String id);

    default CompletableFuture<Document.Type> getDocumentTypeAsync(String id) {
        // An unknown id completes the future with null, so callers must null-check the result
        // instead of testing an Optional.
        return CompletableFuture.supplyAsync(() -> getDocumentType(id).orElse(null));
    }

    Document.Type saveDocumentType(Document.Type type);

    default CompletableFuture<Document.Type> saveDocumentTypeAsync(Document.Type type) {
        return CompletableFuture.supplyAsync(() -> saveDocumentType(type));
    }

    boolean deleteDocumentType(String id);

    default CompletableFuture<Boolean> deleteDocumentTypeAsync(String id) {
        return CompletableFuture.supplyAsync(() -> {
            return deleteDocumentType(id);
        });
    }

    default DocumentSearchResult getDocuments() {
        // A builder with nothing set gives the default, unfiltered search.
        return getDocuments(SearchParam.builder().build());
    }

    DocumentSearchResult getDocuments(SearchParam param);

    default CompletableFuture<DocumentSearchResult> getDocumentsAsync() {
        return getDocumentsAsync(SearchParam.builder().build());
    }

    default CompletableFuture<DocumentSearchResult> getDocumentsAsync(SearchParam param) {
        return CompletableFuture.supplyAsync(() -> getDocuments(param));
    }

    Optional<Document> getDocument(String internalId);

    default CompletableFuture<Document> getDocumentAsync(String internalId) {
        // Completes with null, not an empty Optional, when no document has this id.
        return CompletableFuture.supplyAsync(() -> getDocument(internalId).orElse(null));
    }

    Document resubmitDocument(Document document, Document.State state);

    default CompletableFuture<Document> resubmitDocumentAsync(Document document, Document.State state) {
        return CompletableFuture.supplyAsync(() -> resubmitDocument(document, state));
    }

    boolean hasGeoIp();

    void initializeGeoIp();

    default CompletableFuture<Void> initializeGeoIpAsync() {
        return CompletableFuture.supplyAsync(() -> {
            initializeGeoIp();
            // supplyAsync needs a supplier, so null is returned as the Void result; an
            // initialization failure surfaces through the future.
            return null;
        });
    }
}
