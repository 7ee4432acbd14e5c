/*
 * Implements the tracker client over a Retrofit-generated HttpTrackerApi. Each operation has an
 * async form and a blocking form. The async form maps a successful HTTP response to its body and
 * otherwise throws whatever exceptionParser builds from the response and the failure. The blocking
 * form waits on that future: the document-type and document lookups, the search and the geoip
 * check log failures at debug and return an empty result or false, while the save, resubmit and
 * geoip-initialize calls rethrow an ApiServiceException. Search hits and fetched documents come
 * back wrapped in cglib proxies: a hit loads its full document on first access to logs, properties
 * or states, and each state of a fetched document downloads its content when writeContent is
 * called.
 */
package io.toro.martini.tracker;

import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableSet;
import com.google.common.io.ByteStreams;

import io.toro.common.data.DefaultPage;
import io.toro.common.data.Page;
import io.toro.common.data.Pageable;
import io.toro.martini.ApiServiceException;
import io.toro.martini.ResourceNotFoundException;
import io.toro.martini.tracker.Document.State;
import io.toro.martini.tracker.Document.Type;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.time.Month;
import java.time.format.TextStyle;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import net.sf.cglib.proxy.Enhancer;
import net.sf.cglib.proxy.MethodInterceptor;
import net.sf.cglib.proxy.MethodProxy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;
import retrofit2.Retrofit;

@SuppressWarnings({"FieldCanBeLocal", "unchecked", "ConstantConditions"})
public class DefaultTrackerApi implements TrackerApi {

  private static final Logger logger = LoggerFactory.getLogger(DefaultTrackerApi.class);

  // Retrofit proxy that performs the HTTP calls; every request in this class goes through it.
  private final HttpTrackerApi api;
  // Turns a failed exchange into the exception the async methods throw; the response is null when
  // the call itself failed and non-null but unsuccessful on an error status.
  private final BiFunction<Response, Throwable, ApiServiceException> exceptionParser;

  // Both arguments must be non-null; the Retrofit instance is used only here to generate the
  // HttpTrackerApi proxy and is not kept.
  public DefaultTrackerApi(Retrofit retrofit,
                           BiFunction<Response, Throwable, ApiServiceException> exceptionParser) {
    Preconditions.checkNotNull(retrofit, "null retrofit");
    this.api = retrofit.create(HttpTrackerApi.class);
    this.exceptionParser = Preconditions.checkNotNull(exceptionParser, "null exception parser");
  }

  @Override
  public Page<Type> getDocumentTypes(DocumentTypeSearchParam param, Pageable pageable) {
    // Any failure, including an error status turned into an exception by exceptionParser, is
    // logged at debug and hidden behind an empty page.
    try {
      return getDocumentTypesAsync(param, pageable).get();
    } catch (InterruptedException | ExecutionException e) {
      logger.debug("Failed to document types from server", e);
      return Page.empty();
    }
  }

  @Override
  public CompletableFuture<Page<Type>> getDocumentTypesAsync(DocumentTypeSearchParam param, Pageable pageable) {
    // Only the name filter from param and the page number and size from pageable are sent to the
    // server.
    CompletableFuture<Response<PaginatedDocumentType>> future =
        api.getDocumentTypes(param.name(), pageable.getPageNumber(), pageable.getPageSize());

    return future.handle((response, ex) -> {
      if (response != null && response.isSuccessful()) {
        PaginatedDocumentType page = response.body();
        // The result uses the paging info returned in the server's page, not the pageable that was
        // passed in.
        return new DefaultPage<Type>(page.items(), page.toPageable(), page.totalResults());
      }
      // Reached on an error status or a transport failure; throwing inside handle completes the
      // returned future exceptionally, and get() later reports the thrown exception as the
      // ExecutionException's cause.
      throw exceptionParser.apply(response, ex);
    });
  }

  @Override
  public Optional<Type> getDocumentType(String id) {
    try {
      Type type = getDocumentTypeAsync(id).get();
      // A successful response with a null body also yields Optional.empty, so callers cannot tell
      // a missing type from a failed call.
      return Optional.ofNullable(type);
    } catch (InterruptedException | ExecutionException ex) {
      logger.debug("Failed to fetch thread '{}' from server", id, ex);
      return Optional.empty();
    }
  }

  @Override
  public CompletableFuture<Type> getDocumentTypeAsync(String id) {
    return api.getDocumentType(id).handle((response, ex) -> {
      if (response != null && response.isSuccessful()) {
        return response.body();
      }
      throw exceptionParser.apply(response, ex);
    });
  }

  @Override
  public Type saveDocumentType(Type type) {
    try {
      return saveDocumentTypeAsync(type).get();
    } catch (InterruptedException e) {
      throw new ApiServiceException("Failed to save type '" + type + "' because the request was interrupted", e);
    } catch (ExecutionException e) {
      // Unlike the read methods, failures propagate: when the direct cause is the
      // ApiServiceException from exceptionParser it is rethrown as is, otherwise a new one carries
      // the root cause's message.
      if (e.getCause() != null) {
        Throwables.throwIfInstanceOf(e.getCause(), ApiServiceException.class);
      }
      Throwable cause = Throwables.getRootCause(e);
      throw new ApiServiceException("Failed to save document type '" + type + "' (" + cause.getMessage() + ")", e);
    }
  }

  @Override
  public CompletableFuture<Type> saveDocumentTypeAsync(Type type) {
    return api.saveDocumentType(type).handle((response, ex) -> {
      if (response != null && response.isSuccessful()) {
        return response.body();
      }
      throw exceptionParser.apply(response, ex);
    });
  }

  @Override
  public boolean deleteDocumentType(String id) {
    try {
      return deleteDocumentTypeAsync(id).get();
    } catch (InterruptedException ex) {
      logger.debug("Delete request for document type '{}' was interrupted", id, ex);
      return false;
    } catch (ExecutionException e) {
      // A not-found root cause counts as nothing to delete and returns false; every other failure
      // propagates, so false means either interruption or a missing type.
      Throwable cause = Throwables.getRootCause(e);
      if (cause instanceof ResourceNotFoundException) {
        return false;
      }
      Throwables.throwIfInstanceOf(e.getCause(), ApiServiceException.class);
      throw new ApiServiceException("Failed to delete document type '" + id + "' (" + cause.getMessage() + ")", e);
    }
  }

  @Override
  public CompletableFuture<Boolean> deleteDocumentTypeAsync(String id) {
    return api.deleteDocumentType(id).handle((response, ex) -> {
      if (response != null && response.isSuccessful()) {
        // Any successful status counts as deleted; the response body is ignored.
        return true;
      }
      throw exceptionParser.apply(response, ex);
    });
  }

  @Override
  public DocumentSearchResult getDocuments(SearchParam param) {
    try {
      return getDocumentsAsync(param).get();
    } catch (InterruptedException | ExecutionException e) {
      logger.debug("Failed to get document from server", e);
      return DocumentSearchResult.empty();
    }
  }

  @Override
  public CompletableFuture<DocumentSearchResult> getDocumentsAsync(SearchParam param) {
    // A null param fails with IllegalArgumentException before any request is made.
    Preconditions.checkArgument(param != null, "null search param");
    // Months are sent as short US-English names, e.g. Month.JANUARY becomes "Jan", not the
    // constant names that SearchParam.getMonth produces.
    List<String> months = new LinkedList<>();
    for (Month month : param.months()) {
      months.add(month.getDisplayName(TextStyle.SHORT, Locale.US));
    }
    CompletableFuture<Response<DocumentSearchResult>> future =
        api.getDocuments(param.query(), param.internalIds(), param.externalIds(),
            param.documentTypeIds(), param.stateNames(), param.senderIds(), param.receiverIds(), param.years(), param.days(), months,
            param.usernames(), param.startDate(), param.endDate(), param.page(), param.pageSize());

    return future.handle((response, ex) -> {
      if (response != null && response.isSuccessful()) {
        return response.body();
      }
      throw exceptionParser.apply(response, ex);
    })
        .thenApply(paged -> {
          PaginatedDocument documentPage = paged.documents();
          // Populate the state, log and property collections
          List<Document> documents = documentPage.items()
              .stream()
              .map(document -> {
                // A fresh Enhancer per hit creates a Document subclass whose method calls are all
                // routed through PopulateDocument to the wrapped hit.
                Enhancer enhancer = new Enhancer();
                enhancer.setSuperclass(Document.class);
                enhancer.setCallback(new PopulateDocument(document));
                return (Document) enhancer.create();
              })
              .collect(Collectors.toList());

          // The page is rebuilt with the proxies in place of the original items; the facets pass
          // through unchanged.
          documentPage = documentPage.toBuilder()
              .items(documents)
              .build();
          return DocumentSearchResult.create(documentPage, paged.facets());
        });
  }

  @Override
  public Optional<Document> getDocument(String internalId) {
    try {
      Document document = getDocumentAsync(internalId).get();
      return Optional.ofNullable(document);
    } catch (InterruptedException | ExecutionException e) {
      // Any failure is logged at debug and reported as an empty Optional, the same as a missing
      // document; PopulateDocument depends on this.
      logger.debug("Unable to fetch document {} from server", internalId, e);
    }
    return Optional.empty();
  }

  @Override
  public CompletableFuture<Document> getDocumentAsync(String internalId) {
    CompletableFuture<Response<Document>> documentPromise = api.getDocument(internalId);

    return documentPromise.handle((response, ex) -> {
      if (response != null && response.isSuccessful()) {
        return response.body();
      }
      throw exceptionParser.apply(response, ex);
    })
        .thenApply(document -> {
          // Each state is wrapped so that its writeContent downloads that state's content using
          // this document's internalId and the state's id, while every other State method runs on
          // the original state.
          Set<State> states = document.states().stream()
              .map(state -> {
                Enhancer enhancer = new Enhancer();
                enhancer.setSuperclass(State.class);
                enhancer.setCallback(new WriteContentInterceptor(document.internalId(), state));
                return (State) enhancer.create();
              })
              .collect(Collectors.toSet());
          return document.toBuilder().states(states).build();
        });
  }

  @Override
  public Document resubmitDocument(Document document, State state) {
    try {
      return resubmitDocumentAsync(document, state).get();
    } catch (InterruptedException | ExecutionException ex) {
      // Both interruption and execution failures end in an ApiServiceException: the one from
      // exceptionParser when it is the direct cause, otherwise a new one with the root cause's
      // message.
      if (ex.getCause() != null) {
        Throwables.throwIfInstanceOf(ex.getCause(), ApiServiceException.class);
      }
      Throwable cause = Throwables.getRootCause(ex);
      throw new ApiServiceException("Failed to resubmit document (" + cause.getMessage() + ")", ex);
    }
  }

  @Override
  public CompletableFuture<Document> resubmitDocumentAsync(Document document, State state) {
    // Only the document's internalId and the state's id are sent, and the returned Document is not
    // given the state proxies that getDocumentAsync adds.
    return api.resubmitDocument(document.internalId(), state.id()).handle((response, ex) -> {
      if (response != null && response.isSuccessful()) {
        return response.body();
      }
      throw exceptionParser.apply(response, ex);
    });
  }

  @Override
  public boolean hasGeoIp() {
    try {
      // The answer is the "initialized" entry of the response map; any failure is logged at debug
      // and reported as false.
      return api.hasGeoIp().handle((response, ex) -> {
        if (response != null && response.isSuccessful()) {
          Map<String, Boolean> body = response.body();
          return body.get("initialized");
        }
        throw exceptionParser.apply(response, ex);
      }).get();
    } catch (InterruptedException | ExecutionException e) {
      logger.debug("Unable determine whether server supports geoip", e);
      return false;
    }
  }

  @Override
  public void initializeGeoIp() {
    try {
      initializeGeoIpAsync().get();
    } catch (InterruptedException | ExecutionException ex) {
      // Same unwrapping as resubmitDocument: the exceptionParser result if it is the direct cause,
      // otherwise a new ApiServiceException.
      if (ex.getCause() != null) {
        Throwables.throwIfInstanceOf(ex.getCause(), ApiServiceException.class);
      }
      Throwable cause = Throwables.getRootCause(ex);
      throw new ApiServiceException("Failed to initialize geoip (" + cause.getMessage() + ")", ex);
    }
  }

  @Override
  public CompletableFuture<Void> initializeGeoIpAsync() {
    return api.initializeGeoIp().handle((response, ex) -> {
      if (response != null && response.isSuccessful()) {
        // Only the status matters; the body is discarded and the future completes with null.
        return null;
      }
      throw exceptionParser.apply(response, ex);
    });
  }

  // Routes every call on a search-hit proxy to the held document, swapping in the full document
  // from getDocument the first time logs, properties or states is called; other methods use
  // whichever document is held at that moment.
  private class PopulateDocument implements MethodInterceptor {
    private final Set<String> methodNames;
    /**
     * Set before the fetch, so only the first matching call fetches, and later calls go straight
     * to the held document even if that fetch threw.
     */
    private final AtomicBoolean populated;

    /**
     * Not final: starts as the search hit and is replaced by the fully fetched document on the
     * first populating call.
     */
    private Document document;

    PopulateDocument(Document document) {
      this.document = document;
      this.methodNames = ImmutableSet.of("logs", "properties", "states");
      this.populated = new AtomicBoolean(false);
    }

    @Override
    public Object intercept(Object o, Method method, Object[] arguments, MethodProxy proxy) throws Throwable {
      if (methodNames.contains(method.getName()) && !populated.get()) {
        populated.set(true);
        // getDocument returns empty on any failure, so a network error here also surfaces as this
        // IllegalStateException, not only a document that is gone.
        document = getDocument(document.internalId()).orElseThrow(() ->
            new IllegalStateException("Document " + document.internalId() + " suddenly became unavailable"));
        // invoke, not invokeSuper, runs the method on the held document rather than on the proxy's
        // own uninitialised superclass fields.
        return proxy.invoke(document, arguments);
      }
      return proxy.invoke(document, arguments);
    }
  }

  // Turns writeContent(OutputStream) on a state proxy into a blocking download of that state's
  // content into the caller's stream; every other call goes to the original state.
  private class WriteContentInterceptor implements MethodInterceptor {
    private final String internalId;
    private final State delegate;

    private WriteContentInterceptor(String internalId, State delegate) {
      this.internalId = internalId;
      this.delegate = delegate;
    }

    @Override
    public Object intercept(Object o, Method method, Object[] arguments, MethodProxy proxy) throws Throwable {
      // Only a one-argument writeContent is handled here; if that argument is not an OutputStream
      // the call fails with AssertionError.
      if (method.getName().equals("writeContent") && arguments.length == 1) {
        if (arguments[0] instanceof OutputStream) {
          try {
            // Fetch content then write to output stream
            api.getDocumentStateContent(internalId, delegate.id())
                .handle((response, ex) -> {
                  if (response != null && response.isSuccessful()) {
                    return response.body();
                  }
                  throw exceptionParser.apply(response, ex);
                })
                .thenAccept(body -> {
                  OutputStream os = (OutputStream) arguments[0];
                  // A successful response with no body writes nothing to the stream.
                  if (body == null) {
                    return;
                  }
                  // The downloaded input stream is closed after copying; the caller's output
                  // stream is left open.
                  try (InputStream is = body.byteStream()) {
                    ByteStreams.copy(is, os);
                  } catch (IOException e) {
                    // The IOException is wrapped so it can leave the lambda; the catch below digs
                    // it back out of the cause chain.
                    throw new CompletionException("Failed to write content to output stream", e);
                  }
                }).get();
          } catch (ExecutionException ex) {
            // Walks the cause chain for the first IOException and throws it, so writeContent's
            // caller sees the I/O error itself; if none is found the ExecutionException is
            // rethrown unchanged.
            Throwable ioEx = ex;
            while (ioEx != null && !(ioEx instanceof IOException)) {
              ioEx = ioEx.getCause();
            }
            throw ioEx != null ? ioEx : ex;
          }
          return null;
        }
        throw new AssertionError("Expecting an argument of type OutputStream");
      }
      return proxy.invoke(delegate, arguments);
    }
  }
}
