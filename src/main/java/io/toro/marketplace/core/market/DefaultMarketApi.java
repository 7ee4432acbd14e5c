/*
 * Implements MarketApi as a client for a remote marketplace service reached through an
 * HttpMarketApi whose calls return CompletableFutures of Retrofit responses. Listing calls fetch
 * the whole item list once per fetch type into a one-minute Guava cache and slice pages locally,
 * while search, tag lookups and subscriptions pass paging to the server. Uploads fill in a
 * generated id when missing, validate the item, send it as text or as a zip multipart body, then
 * rebuild the item with the links the server returns. Downloads can fetch dependencies first,
 * unwrap gzip bodies and hand the stream to the processor registered for the item type, run on a
 * shared cached thread pool. Failed responses become exceptions through the injected exception
 * parser.
 */
package io.toro.marketplace.core.market;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Strings.nullToEmpty;
import static java.util.Objects.nonNull;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.io.ByteStreams;
import com.google.common.io.CharStreams;
import com.prisafen.licensing.encryption.Encryptor;

import io.toro.common.data.DefaultPage;
import io.toro.common.data.Page;
import io.toro.common.data.Pageable;
import io.toro.marketplace.core.ApiServiceException;
import io.toro.marketplace.core.auth.OAuthToken;
import io.toro.marketplace.core.product.Product;
import io.toro.marketplace.core.response.PaginatedToPage;
import io.toro.shaded.util.ComparableVersion;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

/**
 * The blocking methods wait on their async counterparts with get(); getItem, searchItems and
 * subscribeToItem log a failure and return an empty or false result, while searchItemTags rethrows
 * it as ApiServiceException.
 */
public class DefaultMarketApi implements MarketApi {
    /**
     * Property read by downloadItem; dependencies are downloaded only when the value's string form
     * equals true, ignoring case.
     */
    private static final String KEY_INSTALL_DEPENDENCIES = "installDependencies";
    /**
     * The logger is keyed to the MarketApi interface rather than this class, so log settings for
     * that name apply here.
     */
    private static final Logger logger = LoggerFactory.getLogger(MarketApi.class);

    /**
     * Shared by every instance and created once when the class loads; downloads handled by a
     * FileMarketItemDownloadFunction are written beneath it.
     */
    private static final Path tmpDir;

    static {
        try {
            tmpDir = Files.createTempDirectory("marketplace-downloads");
        } catch (IOException ex) {
            // Throwing here aborts class initialisation, so the class cannot be used at all if the
            // directory cannot be made.
            throw new UnsupportedOperationException("Unable to create temporary directory for downloads", ex);
        }
    }

    /**
     * ThreadLocal because SimpleDateFormat is not thread-safe; each thread formats with its own
     * instance when hashToken is called.
     */
    private static final ThreadLocal<DateFormat> HASH_TOKEN_DATEFORMAT = ThreadLocal.withInitial(() -> {
        return new SimpleDateFormat("dd/mm/yyyy");
    });

    /**
     * Joins prefix, type and name in generated ids, and is stripped from the end of the prefix
     * before joining.
     */
    private static final String SEPARATOR_MARKETID = ".";

    private final Executor executor;
    private final HttpMarketApi api;
    /**
     * Keyed by FetchType; each entry holds the full list from one server call, so page requests
     * within the expiry window reuse it.
     */
    private final LoadingCache<FetchType, List<MarketItem>> marketItems;
    private final Product product;
    private final Supplier<OAuthToken> authToken;
    /**
     * Encrypts the current date, formatted with HASH_TOKEN_DATEFORMAT, anew on each get().
     */
    private final Supplier<String> hashToken;
    private final ObjectMapper objectMapper;

    private final PaginatedToPage<MarketItem> paginatedMarketItemFn;
    private final PaginatedToPage<String> paginatedTagsFn;

    /**
     * Turns a failed or missing response, together with any transport error, into the
     * ApiServiceException thrown from each handle stage.
     */
    private final BiFunction<Response, Throwable, ApiServiceException> exceptionParser;

    /**
     * Leading part of generated ids; the constructor turns null into an empty string.
     */
    private final String marketplacePrefix;
    /**
     * Download handler per item type; downloadItem rejects an item whose type has no entry.
     */
    private final EnumMap<MarketItem.Type, MarketItemDownloadFunction> downloadProcessors;

    /**
     * Every argument except marketplacePrefix is required, and a null one fails fast with
     * NullPointerException from checkNotNull; each instance gets its own executor.
     */
    public DefaultMarketApi(
            final HttpMarketApi api,
            final Product product,
            final String marketplacePrefix,
            final EnumMap<MarketItem.Type, MarketItemDownloadFunction> downloadProcessors,
            final Supplier<OAuthToken> tokenSupplier,
            final ObjectMapper objectMapper,
            final BiFunction<Response, Throwable, ApiServiceException> exceptionParser
    ) {
        this.api = checkNotNull(api, "null api");
        this.product = checkNotNull(product, "null product key");
        this.marketplacePrefix = nullToEmpty(marketplacePrefix);
        this.downloadProcessors = checkNotNull(downloadProcessors, "null download processors");
        this.authToken = checkNotNull(tokenSupplier, "null auth token");
        this.objectMapper = checkNotNull(objectMapper, "null object mapper");

        // Entries expire one minute after loading, so lists can be up to a minute stale; size 3
        // leaves room for one entry per FetchType. A failed load does not throw: doGetMarketItems
        // returns an empty list, and that list is cached for the minute like a real result.
        this.marketItems = CacheBuilder.newBuilder()
                .expireAfterWrite(1, TimeUnit.MINUTES)
                .maximumSize(3) //we have 3 types of get methods now
                .build(new CacheLoader<FetchType, List<MarketItem>>() {
                    @Override
                    public List<MarketItem> load(FetchType key) throws Exception {
                        return doGetMarketItems(key);
                    }
                });
        // Evaluated on every get(), so the token follows the current date.
        this.hashToken = () -> Encryptor.encrypt(HASH_TOKEN_DATEFORMAT.get().format(new Date()));
        this.paginatedMarketItemFn = new PaginatedToPage();
        this.paginatedTagsFn = new PaginatedToPage();
        this.exceptionParser = checkNotNull(exceptionParser, "null exception parser");
        // Runs the download processors in processDownloadedItem; threads are created on demand and
        // reused while idle.
        this.executor = Executors.newCachedThreadPool();
    }

    @Override
    public Optional<MarketItem> getItem(String id, String version) {
        // A null or empty id returns at once without a request.
        if (Strings.isNullOrEmpty(id)) {
            return Optional.empty();
        }

        try {
            // handle receives either a response or an exception; an unsuccessful or missing
            // response is converted by exceptionParser and thrown, get() wraps it in
            // ExecutionException, and the catch turns it into an empty Optional.
            MarketItem handle = api.getItem(id, version)
                    .handle((response, ex) -> {
                        if (response != null && response.isSuccessful()) {
                            return response.body();
                        }
                        throw exceptionParser.apply(response, ex);
                    })
                    .get();

            // A successful response with no body also gives an empty Optional.
            return Optional.ofNullable(handle);
        } catch (InterruptedException | ExecutionException e) {
            logger.debug("Failed to fetch marketplace item id {} and version {}", id, version, e);
            return Optional.empty();
        }
    }

    @Override
    public Page<MarketItem> getItems(final Pageable pageable) {
        checkArgument(pageable != null, "pageable can't be null");
        // On a cache miss getUnchecked blocks on a full list request; request errors arrive as an
        // empty list, so the result is an empty page rather than an exception.
        final List<MarketItem> items = marketItems.getUnchecked(FetchType.ALL);
        return sliceItems(items, pageable);
    }

    @Override
    public Page<MarketItem> getInstalledItems(final Pageable pageable) {
        checkArgument(pageable != null, "pageable can't be null");
        final List<MarketItem> items = marketItems.getUnchecked(FetchType.INSTALLED);
        return sliceItems(items, pageable);
    }

    @Override
    public Page<MarketItem> getOutstandingItems(final Pageable pageable) {
        checkArgument(pageable != null, "pageable can't be null");
        final List<MarketItem> items = marketItems.getUnchecked(FetchType.OUTSTANDING);
        return sliceItems(items, pageable);
    }

    private Page<MarketItem> sliceItems(final List<MarketItem> items, final Pageable requested) {
        // The slice is the requested page of the cached list, and the page reports the full cached
        // list size as its total.
        final List<MarketItem> sliced = items.stream()
                .skip(requested.getOffset())
                .limit(requested.getPageSize())
                .collect(Collectors.toList());

        // Example: 25 cached items, offset 20 and size 10 give a slice of 5 items with total 25;
        // offset 30 gives an empty slice with the same total.
        return new DefaultPage(sliced, requested, items.size());
    }

    /**
     * Runs on the item as it will be sent, after the upload methods have filled in the id, and
     * throws IllegalArgumentException before any request is made.
     */
    protected void preUploadItem(final MarketItem item) {
        checkArgument(item != null, "Null market item");
        checkArgument(!Strings.isNullOrEmpty(item.id()), "Null id");
        checkArgument(!Strings.isNullOrEmpty(item.name()), "Null name");
        checkArgument(!Strings.isNullOrEmpty(item.version()), "Null version");
        checkArgument(item.type() != null && item.type() != MarketItem.Type.UNRECOGNIZED,
                "Unknown type '%s'", item.type());
    }

    /**
     * An item that the lookup does not find is allowed to upload.
     */
    @Override
    public boolean canUpload(final String id, final String version) {
        Optional<MarketItem> item = getItem(id);
        if (item.isPresent() == false) {
            return true;
        }

        // ComparableVersion orders Maven-style versions numerically by segment, so 1.10 ranks
        // above 1.9 and 1.0-SNAPSHOT below 1.0.
        final ComparableVersion remoteVersion = new ComparableVersion(item.get().version());
        final ComparableVersion localVersion = new ComparableVersion(version);

        // version can't be less than remote
        int cmp = localVersion.compareTo(remoteVersion);
        if (cmp < 0) {
            logger.warn("New version ({}) must be higher than the remote ({})", localVersion, remoteVersion);
            return false;

        }

        // Example: remote 1.2.0-SNAPSHOT and local 1.2.0-SNAPSHOT compare equal and the local
        // string ends with -SNAPSHOT, so the upload is allowed; equal plain versions such as 1.2.0
        // are refused.
        if (cmp == 0) {
            // if the new version matches the remote,
            // it must be SNAPSHOT
            return localVersion.toString()
                    .toUpperCase()
                    .endsWith("-SNAPSHOT");
        }

        // if we get here, new version is greater than the remote,
        // resume upload
        return true;
    }

    /**
     * Derives the id the same way uploads do for an item without one, so the check targets the id
     * an upload would use.
     */
    @Override
    public boolean canUpload(final MarketItem.Type type, final String name, final String version) {
        checkArgument(type != null, "Type can't be null");
        checkArgument(!Strings.isNullOrEmpty(name), "Name can't be null");
        final String id = generateMarketplaceId(type, name);
        return canUpload(id, version);
    }

    /**
     * Any file name passes here; the stream overload then rejects names without a zip extension.
     */
    @Override
    public CompletableFuture<MarketItem> uploadItem(final MarketItem item, final File file) {
        checkArgument(file != null && file.exists(), "File to upload must exist");
        // The stream overload reads the whole stream before returning its future, so closing the
        // file when this block exits does not cut the request short.
        try (final FileInputStream fileInputStream = new FileInputStream(file)) {
            return uploadItem(item, fileInputStream, file.getName());
        } catch (IOException e) {
            // Reached when the file cannot be opened or closed.
            throw new ApiServiceException("Unable to upload file " + file, e);
        }
    }

    @Override
    public CompletableFuture<MarketItem> uploadItem(MarketItem item, final String content) {
        checkArgument(!Strings.isNullOrEmpty(content), "Content can't be empty");
        // The item is rebuilt with the resolved id before validation and serialisation, so the
        // JSON sent matches what preUploadItem checked; the filename is left as it was.
        String id = item.id();
        if (Strings.isNullOrEmpty(id)) {
            id = generateMarketplaceId(item);
            logger.debug("Generated marketplace id {} for item {} ({})", id, item.name(), item.version());
        }

        item = item.toBuilder()
                .id(id)
                .build();

        preUploadItem(item);

        String marketItemJson;
        try {
            // Serialised up front so a failure aborts before any request; the JSON travels as its
            // own argument next to the content.
            marketItemJson = objectMapper.writeValueAsString(item);
        } catch (JsonProcessingException ex) {
            throw new UnsupportedOperationException("Upload aborted, unable to transform market item into json", ex);
        }

        // Effectively final copy for the lambda, since item was reassigned above.
        final MarketItem marketItem = item;
        // authToken is read on each call, so every upload uses the token the supplier returns at
        // that moment.
        return api.uploadTextItem(product.key(), authToken.get().accessToken(), item.id(), item.version(), content, marketItemJson)
                .handle((response, ex) -> {
                    if (response != null && response.isSuccessful()) {
                        return getUploadedMarketItemWithUrls(response, marketItem);
                    }
                    throw exceptionParser.apply(response, ex);
                });
    }

    @Override
    public CompletableFuture<MarketItem> uploadItem(final MarketItem item, final InputStream source, final String fileName) {
        checkArgument(source != null, "Source does not exist");
        checkArgument(fileName != null, "filename must not be null");
        // Guava returns the text after the last dot of the name, or an empty string when there is
        // none; the comparison is case-sensitive, so pkg.zip passes while pkg.ZIP and pkg fail.
        final String ext = com.google.common.io.Files.getFileExtension(fileName);

        checkArgument(ext.equals("zip"), "Expecting a zip file");
        String id = item.id();
        if (Strings.isNullOrEmpty(id)) {
            id = generateMarketplaceId(item);
            logger.debug("Generated marketplace id {} for item {} ({})", id, item.name(), item.version());
        }

        // The filename is stored on the item; during downloads item.filename() names the file
        // written under tmpDir.
        final MarketItem marketItem = item.toBuilder()
                .id(id)
                .filename(fileName)
                .build();

        preUploadItem(marketItem);

        // The whole stream is read into memory here, before the request future exists, so a read
        // failure is thrown from this call as ApiServiceException rather than through the future;
        // the caller still closes source.
        BufferedSource buffer = Okio.buffer(Okio.source(source));
        RequestBody fileRequestBody = null;
        try {
            fileRequestBody = RequestBody.create(MediaType.parse("application/octet-stream"), buffer.readByteString());
        } catch (IOException e) {
            throw new ApiServiceException("Unable to read content from input stream", e);
        }
        final MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", fileName, fileRequestBody);

        // Serialises the item only when OkHttp writes the part, so a Jackson failure shows up as
        // an IOException during the request rather than here.
        final RequestBody marketItemBody = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("application/json");
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                objectMapper.writeValue(sink.outputStream(), marketItem);
            }
        };
        // Form part named json with no file name; it travels with the file part in one multipart
        // body.
        final MultipartBody.Part jsonPart = MultipartBody.Part.createFormData("json", null, marketItemBody);

        return api.uploadFileItem(product.key(), authToken.get().accessToken(), marketItem.id(), marketItem.version(),
                filePart, jsonPart)
                .handle((response, ex) -> {
                    if (response != null && response.isSuccessful()) {
                        return getUploadedMarketItemWithUrls(response, marketItem);
                    }
                    throw exceptionParser.apply(response, ex);
                });
    }

    @Override
    public <T> CompletableFuture<T> downloadItem(final MarketItem item,
                                                 final Map<String, Object> properties) {
        checkArgument(item != null, "null item");
        checkArgument(downloadProcessors.containsKey(item.type()), "No processor registered for type '%s'", item.type());

        final Collection<MarketItem> dependencies = item.dependencies();
        if (!dependencies.isEmpty()) {
            // Concatenating with an empty string makes a missing key the text null, so only a
            // value whose string form is true in any case enables dependencies; Boolean.TRUE and
            // the string TRUE both qualify.
            boolean shouldInstallDeps = "true".equalsIgnoreCase(properties.get(KEY_INSTALL_DEPENDENCIES) + "");
            if (shouldInstallDeps) {
                logger.debug("Option '{}' is set to true, starting to download dependencies", KEY_INSTALL_DEPENDENCIES);
                int index = 0;
                // Each dependency goes back through downloadItem with the same properties, so its
                // own dependencies are fetched first when the flag is set.
                final CompletableFuture<T>[] dependencyFutures = new CompletableFuture[dependencies.size()];
                for (final MarketItem dependency : dependencies) {
                    logger.debug("Downloading dependency '{}' of  {}", dependency.id(), item.id());
                    CompletableFuture<T> future = downloadItem(dependency, properties);
                    dependencyFutures[index++] = future;
                }
                // Blocks the calling thread until every dependency finishes; join throws
                // CompletionException if one fails, and the item itself is then never requested.
                CompletableFuture.allOf(dependencyFutures).join();
            }
        }

        // Looked up once and captured by the stages below.
        final MarketItemDownloadFunction function = downloadProcessors.get(item.type());
        return api.downloadItem(item.id(), item.version())
                .thenApply(response -> {
                    // An unsuccessful status becomes an ApiServiceException carrying the error
                    // body, or only the status code if that body cannot be read; transport
                    // failures pass through this stage untouched.
                    if (response.isSuccessful() == false) {
                        String errBody;
                        try {
                            errBody = response.errorBody().string();
                        } catch (IOException e) {
                            errBody = response.code() + "";
                        }
                        String errMessage = String.format(
                                "Unable to download item (%s %s) from marketplace. Server responded (%d): %s",
                                item.id(), item.version(), response.code(), errBody);
                        throw new ApiServiceException(errMessage);
                    }
                    return response;
                })
                .thenCompose((response) -> {
                    try {
                        InputStream is = response.body().byteStream();
                        final String contentType = response.headers().get("Content-Type");
                        //handle gzip stream
                        if (contentType != null && contentType.endsWith("gzip")) {
                            is = new GZIPInputStream(is);
                        }
                        // Checks run InputStream, then File, then String, so a function
                        // implementing more than one of these interfaces takes the first matching
                        // path.
                        if (function instanceof InputStreamMarketItemDownloadFunction) {
                            return processDownloadedItem(item, is, (InputStreamMarketItemDownloadFunction<T>) function, properties);
                        }

                        if (function instanceof FileMarketItemDownloadFunction) {
                            return processDownloadedItem(item, is, (FileMarketItemDownloadFunction<T>) function, properties);
                        }

                        if (function instanceof StringMarketItemDownloadFunction) {
                            return processDownloadedItem(item, is, (StringMarketItemDownloadFunction<T>) function, properties);
                        }

                        String message = String.format(
                                "Expecting market item download function for type [InputStream, File, String] but found [%s]",
                                function);
                        throw new UnsupportedOperationException(message);

                    } catch (Exception e) {
                        throw new ApiServiceException("An exception occurred while processing downloaded item", e);
                    }
                });
    }

    /**
     * Adapts a File processor to the InputStream path: the stream is copied to a file under tmpDir
     * named by item.filename(), and the processor receives that file. The adapter's own accept
     * does nothing because the wrapped processor's accept already runs inside apply.
     */
    protected <T> CompletableFuture<T> processDownloadedItem(final MarketItem item,
                                                             final InputStream is,
                                                             final FileMarketItemDownloadFunction<T> function,
                                                             final Map<String, Object> properties) {
        final InputStreamMarketItemDownloadFunction<T> wrapper = new InputStreamMarketItemDownloadFunction<T>() {
            @Override
            public T apply(final InputStream inputStream) {
                // Both paths are normalised so that a name such as ../x resolves outside base and
                // fails the startsWith check; a name that resolves to base itself is refused as
                // well.
                final Path base = tmpDir.toAbsolutePath().normalize();
                final Path target = base.resolve(item.filename()).normalize();
                final File output = target.toFile();
                try {
                    if (!target.startsWith(base) || target.equals(base)) {
                        throw new IOException("Invalid file name '" + item.filename() + "'");
                    }
                    // Directories within the name, as in a/b.zip, are created beneath base.
                    Files.createDirectories(output.toPath().getParent());
                    // Closes both the download stream and the output file once copying ends,
                    // before the processor sees the file.
                    try (is; BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(output))) {
                        ByteStreams.copy(is, out);
                    }
                    final T result = function.apply(output);
                    function.accept(result, properties);
                    return result;
                } catch (IOException ex) {
                    // CompletionException passes through supplyAsync as the future's failure.
                    throw new CompletionException("Failed to transform downloaded market item", ex);
                }
            }

            @Override
            public void accept(final T t, final Map<String, Object> stringObjectMap) {
                //noop
            }
        };
        return processDownloadedItem(item, is, wrapper, properties);
    }

    /**
     * The other two overloads end here: apply and then accept run on the executor, and the future
     * completes with apply's result, which thenCompose in downloadItem makes the download's
     * result.
     */
    protected <T> CompletableFuture<T> processDownloadedItem(final MarketItem item,
                                                             final InputStream is,
                                                             final InputStreamMarketItemDownloadFunction<T> function,
                                                             final Map<String, Object> properties) {
        return CompletableFuture.supplyAsync(() -> {
            final T result = function.apply(is);
            function.accept(result, properties);
            return result;
        }, executor);
    }

    protected <T> CompletableFuture<T> processDownloadedItem(final MarketItem item,
                                                             final InputStream is,
                                                             final StringMarketItemDownloadFunction<T> function,
                                                             final Map<String, Object> properties) {
        // Reads the whole stream into a String using InputStreamReader's platform default charset,
        // then runs the String processor's apply and accept.
        final InputStreamMarketItemDownloadFunction<T> wrapper = new InputStreamMarketItemDownloadFunction<T>() {

            @Override
            public T apply(final InputStream s) {
                try (final BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
                    final String contents = CharStreams.toString(br);
                    final T result = function.apply(contents);
                    function.accept(result, properties);
                    return result;
                } catch (IOException ex) {
                    throw new CompletionException("Failed to transform downloaded market item", ex);
                }
            }

            @Override
            public void accept(final T t, final Map<String, Object> stringObjectMap) {
                //no op
            }
        };

        return processDownloadedItem(item, is, wrapper, properties);
    }

    @Override
    public Page<MarketItem> searchItems(final Query query, final Pageable pageable) {
        try {
            return searchItemsAsync(query, pageable)
                    .get();
        } catch (InterruptedException ex) {
            logger.debug("Request to search items was interrupted");
            return Page.empty();
        } catch (ExecutionException ex) {
            logger.debug("Failed to fetch search results from the marketplace", ex);
            return Page.empty();
        }
    }

    @Override
    public CompletableFuture<Page<MarketItem>> searchItemsAsync(final Query query,
                                                                final Pageable pageable) {

        checkArgument(pageable != null, "null pageable");
        String typeKey = "";
        // A missing or unrecognised item type sends an empty type key.
        if (query.itemType() != null && query.itemType() != MarketItem.Type.UNRECOGNIZED) {
            typeKey = query.itemType().getKey();
        }
        String visibility = query.visibility().toString().toLowerCase();
        // The request sends the zero-based page number plus one, so page 0 of size 20 goes out as
        // page 1, size 20.
        int page = (pageable.getPageNumber() + 1);
        // Search is scoped by product name, while listing and uploads send product.key().
        return api.searchItems(product.name(), query.term(), typeKey,
                visibility, page, pageable.getPageSize())
                .handle((response, ex) -> {
                    if (response != null && response.isSuccessful()) {
                        return response.body();
                    }
                    throw exceptionParser.apply(response, ex);
                })
                .thenApply(paginatedMarketItemFn);
    }

    @Override
    public boolean subscribeToItem(String marketItemId) {
        try {
            return subscribeToItemAsync(marketItemId)
                    .get();
        } catch (InterruptedException | ExecutionException e) {
            logger.debug("Failed to subscribe to {}", marketItemId, e);
        }

        return false;
    }

    @Override
    public CompletableFuture<Boolean> subscribeToItemAsync(String marketItemId) {
        // Only the exception argument is inspected: a completed request yields TRUE whatever its
        // status code, and only a transport failure fails the future.
        return api.subscribeToItem(marketItemId)
                .handle((response, ex) -> {
                    if (ex == null) {
                        return Boolean.TRUE;
                    }
                    throw new CompletionException(ex);
                });
    }

    @Override
    public Page<String> searchItemTags(String q, Pageable pageable) {
        try {
            return searchItemTagsAsync(q, pageable).get();
        } catch (InterruptedException ex) {
            throw new ApiServiceException("Request to fetch market item tags was cancelled.", ex);
        } catch (ExecutionException ex) {
            throw new ApiServiceException("Failed to fetch market item tags.", ex);
        }
    }

    @Override
    public CompletableFuture<Page<String>> searchItemTagsAsync(String q, Pageable pageable) {
        // Same paging as searchItemsAsync: page 2 of Pageable is requested as page 3.
        int page = (pageable.getPageNumber() + 1);
        return api.searchItemTags(q, page, pageable.getPageSize())
                .handle((response, ex) -> {
                    if (response != null && response.isSuccessful()) {
                        return response.body();
                    }
                    throw exceptionParser.apply(response, ex);
                })
                .thenApply(paginatedTagsFn);
    }

    /**
     * Body of the cache loader. ALL uses the two-argument request, while OUTSTANDING and INSTALLED
     * send their lower-cased names, outstanding or installed, as a filter. Any failure is logged
     * and yields an empty list, which the cache then holds until it expires.
     */
    private List<MarketItem> doGetMarketItems(final FetchType fetchType) {
        try {
            CompletableFuture<Response<MarketItemListResponse>> request;
            if (fetchType == FetchType.ALL) {
                request = api.getItems(product.key(), authToken.get().accessToken());
            } else {
                request = api.getItems(product.key(), authToken.get().accessToken(), fetchType.name().toLowerCase());
            }
            return request
                    .handle((response, ex) -> {
                        if (response != null && response.isSuccessful()) {
                            return response.body();
                        }
                        throw exceptionParser.apply(response, ex);
                    })
                    .thenApply(MarketItemListResponse::getMarketItems)
                    .get();
        } catch (InterruptedException | ExecutionException ex) {
            logger.debug("Failed to fetch market items from the marketplace", ex);
            return Collections.emptyList();
        }
    }

    /**
     * Builds prefix, type name and item name joined by dots, lower-cased, keeping only letters,
     * digits, dots, underscores and hyphens.
     */
    private String generateMarketplaceId(final MarketItem.Type type, final String name) {
        checkArgument(type != MarketItem.Type.UNRECOGNIZED, "Can't generate id for unrecognized type");
        String prefix = this.marketplacePrefix;
        // Trailing separators are removed one at a time, so a prefix of shop.. becomes shop before
        // joining.
        while (prefix.endsWith(SEPARATOR_MARKETID)) {
            prefix = prefix.substring(0, prefix.lastIndexOf(SEPARATOR_MARKETID));
        }
        // Example: prefix shop. and name My Tool! give shop.<type>.My Tool!, lowered to
        // shop.<type>.my tool!, then shop.<type>.mytool once the space and ! are removed.
        final String result = Joiner.on(SEPARATOR_MARKETID).skipNulls()
                .join(prefix, type.name(), name)
                .toLowerCase()
                //only allow [a-zA-Z0-9.-_]
                .replaceAll("[^a-zA-Z0-9._-]", "");
        // A name made only of disallowed characters, such as !!, leaves the id ending in the
        // separator and is rejected.
        checkArgument(!result.endsWith(SEPARATOR_MARKETID),
                "Invalid name '%s'", name);
        return result;
    }

    private String generateMarketplaceId(final MarketItem item) {
        checkArgument(item != null, "null MarketItem");
        return generateMarketplaceId(item.type(), item.name());
    }

    /**
     * Reads the upload response body as JSON and looks for a content object holding
     * marketplaceLink and extensionDetailsLink; on success it returns the uploaded item with both
     * links set as URIs.
     */
    private MarketItem getUploadedMarketItemWithUrls(Response<ResponseBody> response, MarketItem
            marketItem) throws ApiServiceException {
        Map<String, Object> map;
        try {
            // string() consumes the body, so it can be read only once.
            map = objectMapper.readValue(response.body().string(), Map.class);
        } catch (IOException e) {
            String errorMessage = String.format("Attempt to read json from response has " +
                    "failed. Status code (%s)", response.code());
            throw new ApiServiceException(errorMessage, e);
        }
        Object mapContent = map.get("content");
        if (nonNull(mapContent) && mapContent instanceof java.util.Map) {
            try {
                Map<String, String> typedContent = Map.class.cast(mapContent);
                String marketPlaceLink = typedContent.get("marketplaceLink");
                String extensionDetailsLink = typedContent.get("extensionDetailsLink");
                // Both links go through URI.create, so if only one is present the missing one
                // makes URI.create throw and the catch reports it as ApiServiceException.
                if (nonNull(marketPlaceLink) || nonNull(extensionDetailsLink)) {
                    return marketItem.toBuilder()
                            .marketplaceUrl(URI.create(marketPlaceLink))
                            .extensionDetailsUrl(URI.create(extensionDetailsLink))
                            .build();
                }
            } catch (Exception e) {
                String errorMessage = String.format("Attempt to get market item urls of '%s' but " +
                        "got %s", marketItem.name(), mapContent);
                throw new ApiServiceException(errorMessage, e);
            }
        }
        // Reached when content is missing, is not an object, or holds neither link; the upload
        // future then fails with this exception.
        String errorMessage = String.format("Attempt to get market item urls of '%s' but got %s",
                marketItem.name(), mapContent);
        throw new ApiServiceException(errorMessage);
    }

    /**
     * Cache keys; the OUTSTANDING and INSTALLED names, lower-cased, are sent to the server as the
     * list filter.
     */
    private enum FetchType {
        ALL, OUTSTANDING, INSTALLED
    }
}
