/*
 * Implements the marketplace client on top of a Retrofit-generated HttpMarketplaceApi. Each async
 * method builds request parameters, sends the HTTP call and, in a handle stage, either throws the
 * ApiServiceException from exceptionParser or converts the body to the public result type. Each
 * blocking method calls its async twin and waits with get(). searchItems, getNotifications and
 * readNotifications turn any failure into an empty page or list. searchItemTags rethrows parsed
 * service errors. installItem and uploadMartiniPackage always end a failure in an
 * ApiServiceException. The parser and the two page converters are shared by every call and never
 * reassigned.
 */
package io.toro.martini.marketplace;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;

import io.toro.common.data.DefaultPage;
import io.toro.common.data.Page;
import io.toro.common.data.Pageable;
import io.toro.marketplace.ApiSchemaInstallConfig;
import io.toro.marketplace.InstallConfig;
import io.toro.marketplace.NotificationSearchParam;
import io.toro.marketplace.PaginatedNotification;
import io.toro.marketplace.ScriptInstallConfig;
import io.toro.marketplace.core.market.MarketItem;
import io.toro.marketplace.core.market.Query;
import io.toro.marketplace.core.notification.Notification;
import io.toro.marketplace.core.response.Paginated;
import io.toro.marketplace.core.response.PaginatedToPage;
import io.toro.martini.ApiServiceException;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;
import retrofit2.Retrofit;

public class DefaultMarketplaceApi implements MarketplaceApi {

    private static final Logger logger = LoggerFactory.getLogger(DefaultMarketplaceApi.class);

    private final HttpMarketplaceApi api;

    private final BiFunction<Response, Throwable, ApiServiceException> exceptionParser;

    private final Function<Paginated<MarketItem>, Page<MarketItem>> pageFunction;

    private final Function<Paginated<String>, Page<String>> pageStringFunction;

    public DefaultMarketplaceApi(Retrofit retrofit, BiFunction<Response, Throwable, ApiServiceException> exceptionParser) {
        Preconditions.checkNotNull(retrofit, "null retrofit");
        this.api = retrofit.create(HttpMarketplaceApi.class);
        this.exceptionParser = Preconditions.checkNotNull(exceptionParser, "null exceptionParser");
        // Two converters are kept because each field is typed to its element type, market items or
        // tag strings.
        this.pageFunction = new PaginatedToPage<>();
        this.pageStringFunction = new PaginatedToPage<>();
    }

    /**
     * InstallConfig.none() passes for any type. Only API_SCHEMA and SCRIPT demand a matching
     * config subclass, and other types, or none, accept any config.
     */
    static void checkConfigTypeForMarketItem(MarketItem.Type type, InstallConfig config) {
        if (InstallConfig.none().equals(config) || type == null) {
            return;
        }

        // The actual class name is joined in now, while checkArgument fills the %s slots only when
        // the check fails. For example, type SCRIPT with an ApiSchemaInstallConfig fails with an
        // IllegalArgumentException naming both simple class names, while the same config with
        // API_SCHEMA passes.
        String messageTpl = "Incorrect config type used for '%s'. Expecting '%s' but got '"
                + config.getClass().getSimpleName() + "'.";

        switch (type) {
            case API_SCHEMA:
                Preconditions.checkArgument(config instanceof ApiSchemaInstallConfig, messageTpl,
                        type, ApiSchemaInstallConfig.class.getSimpleName());
                break;

            case SCRIPT:
                Preconditions.checkArgument(config instanceof ScriptInstallConfig, messageTpl,
                        type, ScriptInstallConfig.class.getSimpleName());
                break;

            default:
                // Do nothing
        }
    }

    @Override
    public Page<MarketItem> searchItems(Query query, Pageable pageable) {
        // Any failure is logged at debug level and yields Page.empty(), including a parsed service
        // error.
        try {
            return searchItemsAsync(query, pageable).get();
        } catch (InterruptedException | ExecutionException e) {
            logger.debug("Failed to fetch market items ({})", query, e);
        }

        return Page.empty();
    }

    @Override
    public CompletableFuture<Page<MarketItem>> searchItemsAsync(Query query, Pageable pageable) {
        // These defaults send an empty term and type, and the visibility "all", when the query or
        // any of its parts is null. For example, term "foo", null visibility and a type whose key
        // is k send q=foo, type=k, publishType=all.
        String q = "";
        String t = "";
        String v = "all";
        if (query != null) {
            String term = query.term();
            if (term != null) {
                q = term;
            }

            Query.Visibility visibility = query.visibility();
            if (visibility != null) {
                // Visibility goes out as its lower-cased toString, so a constant printed as PUBLIC
                // is sent as "public".
                v = visibility.toString().toLowerCase();
            }

            MarketItem.Type type = query.itemType();
            if (type != null) {
                t = type.getKey();
            }
        }

        // pageable must be non-null; its page number and size go straight into the page and size
        // query parameters.
        return api.searchItems(q, t, v, pageable.getPageNumber(), pageable.getPageSize()).handle((response, ex) -> {
            if (response == null || !response.isSuccessful()) {
                // Inside handle, exactly one of response and ex is set. The exception thrown here
                // completes the returned future exceptionally, and it must be unchecked to leave
                // the lambda. The other async methods follow the same pattern.
                throw exceptionParser.apply(response, ex);
            }

            return pageFunction.apply(response.body());
        });
    }

    @Override
    public void installItem(String id, String version, MarketItem.Type type, InstallConfig config) {
        try {
            installItemAsync(id, version, type, config).get();
        } catch (InterruptedException ex) {
            // Interruption becomes an ApiServiceException with no cause attached.
            String message = String.format("Failed to install item '%s' because request was interrupted", id);
            throw new ApiServiceException(message);
        } catch (ExecutionException ex) {
            // get() unwraps the CompletionException from the handle stage, so the cause is the
            // parser's ApiServiceException and is rethrown unchanged. Any other cause is wrapped,
            // and the message carries its root cause's message.
            if (ex.getCause() != null) {
                Throwables.throwIfInstanceOf(ex.getCause(), ApiServiceException.class);
            }

            Throwable cause = Throwables.getRootCause(ex);
            String message = String.format("Unable to install %s id=%s %s (%s)", type, id, version, cause.getMessage());
            throw new ApiServiceException(message, ex);
        }
    }

    @Override
    public CompletableFuture<Void> installItemAsync(String id, String version, MarketItem.Type type, InstallConfig config) {
        // These checks and the config check below throw IllegalArgumentException straight on the
        // caller's thread instead of failing the future. installItem does not catch it.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(id), "id can't be empty");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(version), "version can't be empty");

        String t = "";
        if (type != null) {
            t = type.getKey();
        }

        checkConfigTypeForMarketItem(type, config);

        // putAll runs last, so a config map entry keyed "version" or "type" replaces the value set
        // above. Every entry is sent as its own query parameter.
        Map<String, Object> params = new HashMap<>();
        params.put("version", version);
        params.put("type", t);
        params.putAll(config.toMap());

        return api.install(id, params).handle((response, ex) -> {
            if (response == null || !response.isSuccessful()) {
                throw exceptionParser.apply(response, ex);
            }

            // The response body is ignored; completion alone marks success.
            return null;
        });
    }

    @Override
    public Page<Notification> getNotifications(NotificationSearchParam param, Pageable pageable) {
        try {
            return getNotificationsAsync(param, pageable).get();
        } catch (InterruptedException | ExecutionException e) {
            logger.debug("Failed to fetch notifications from server", e);
        }

        return Page.empty();
    }

    @Override
    public CompletableFuture<Page<Notification>> getNotificationsAsync(NotificationSearchParam param, Pageable pageable) {
        // param and pageable must be non-null. Null fields of param are left out of the query
        // string by Retrofit.
        return api
                .getNotifications(
                        param.name(),
                        param.applicationName(),
                        param.organizationName(),
                        param.viewed(),
                        pageable.getPageNumber(),
                        pageable.getPageSize()
                ).handle((response, ex) -> {
                    if (response == null || !response.isSuccessful()) {
                        throw exceptionParser.apply(response, ex);
                    }

                    PaginatedNotification page = response.body();
                    // The page is rebuilt from the body's items, its own pageable and its total
                    // count, not from the requested pageable.
                    return new DefaultPage<>(page.items(), page.toPageable(), page.totalResults());
                });
    }

    @Override
    public MarketItem uploadMartiniPackage(MarketItem marketItem, String packageName) {
        try {
            return uploadMartiniPackageAsync(marketItem, packageName).get();
        } catch (InterruptedException ex) {
            String message = String.format("Request to upload Martini Package '%s' was interrupted", packageName);
            throw new ApiServiceException(message);
        } catch (ExecutionException ex) {
            // Parsed service errors are rethrown as in installItem. Here the message names only
            // the package, and the root cause is attached instead of the ExecutionException.
            if (ex.getCause() != null) {
                Throwables.throwIfInstanceOf(ex.getCause(), ApiServiceException.class);
            }

            Throwable cause = Throwables.getRootCause(ex);
            throw new ApiServiceException("Unable to upload Martini Package (" + packageName + ")", cause);
        }
    }

    @Override
    public CompletableFuture<MarketItem> uploadMartiniPackageAsync(MarketItem marketItem, String packageName) {
        return api
                .uploadIntegratePackage(marketItem, packageName)
                .handle((response, ex) -> {
                    if (response == null || !response.isSuccessful()) {
                        throw exceptionParser.apply(response, ex);
                    }

                    return response.body();
                });
    }

    @Override
    public List<Long> readNotifications(List<Long> ids) {
        // Null or empty ids return early, so no request is sent. readNotificationsAsync has no
        // such guard.
        if (ids == null || ids.isEmpty()) {
            return Collections.emptyList();
        }

        try {
            return readNotificationsAsync(ids).get();
        } catch (InterruptedException | ExecutionException e) {
            logger.debug("Failed to mark notifications as read", e);
        }

        // A failed request also yields an empty list.
        return Collections.emptyList();
    }

    @Override
    public CompletableFuture<List<Long>> readNotificationsAsync(List<Long> ids) {
        return api.readNotifications(ids).handle((response, ex) -> {
            if (response == null || !response.isSuccessful()) {
                throw exceptionParser.apply(response, ex);
            }

            return response.body();
        });
    }

    @Override
    public Page<String> searchItemTags(String q, Pageable pageable) {
        try {
            return searchItemTagsAsync(q, pageable).get();
        } catch (InterruptedException e) {
            logger.debug("Request to fetch market item tags was interrupted.", e);
        } catch (ExecutionException e) {
            // A parsed service error propagates to the caller. Interruption and any other failure
            // are logged at debug level and give Page.empty().
            if (e.getCause() != null) {
                Throwables.throwIfInstanceOf(e.getCause(), ApiServiceException.class);
            }

            Throwable cause = Throwables.getRootCause(e);
            logger.debug("Failed to fetch market item tags (q={}).", q, cause);
        }

        return Page.empty();
    }

    @Override
    public CompletableFuture<Page<String>> searchItemTagsAsync(String q, Pageable pageable) {
        // q is passed unchanged, and a null q is omitted from the query string.
        return api.searchItemTags(q, pageable.getPageNumber(), pageable.getPageSize()).handle((response, ex) -> {
            if (response == null || !response.isSuccessful()) {
                throw exceptionParser.apply(response, ex);
            }

            return pageStringFunction.apply(response.body());
        });
    }

}
