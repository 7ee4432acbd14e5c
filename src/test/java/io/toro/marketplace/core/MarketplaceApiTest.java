/*
 * Unit tests of the marketplace client: the caching API factory over the offline one, the
 * decorator composite, the adapters between 1-based PaginatedTags and 0-based Page, MarketItem
 * parsing, Query visibility, and turning error responses into exceptions while posting rejected
 * credentials on a Guava EventBus.
 */
package io.toro.marketplace.core;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import io.toro.common.data.Page;
import io.toro.marketplace.core.licensing.LicensingApi;
import io.toro.marketplace.core.licensing.OfflineLicensingApi;
import io.toro.marketplace.core.market.MarketItem;
import io.toro.marketplace.core.market.PaginatedTags;
import io.toro.marketplace.core.market.Query;
import io.toro.marketplace.core.market.StringMarketItemDownloadFunction;
import io.toro.marketplace.core.response.PageToPaginatedTag;
import io.toro.marketplace.core.response.PaginatedToPage;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import org.junit.jupiter.api.Test;
import retrofit2.Response;

class MarketplaceApiTest {

    @Test
    void cachingFactoryHandsOutTheSameApisUntilClosed() throws Exception {
        // Each getter returns the same instance on every call until close.
        CachingMarketplaceApiFactory factory = new CachingMarketplaceApiFactory(new OfflineMarketplaceApiFactory());

        assertThat(factory.getLicensingApi()).isSameAs(factory.getLicensingApi()).isInstanceOf(OfflineLicensingApi.class);
        assertThat(factory.getMarketApi()).isSameAs(factory.getMarketApi());
        // The offline OAuth API's login yields null.
        assertThat(factory.getOAuthApi().login()).isNull();
        assertThat(factory.available()).isTrue();

        // After close the getters throw IllegalStateException, and a second close must not throw.
        factory.close();
        assertThatThrownBy(factory::getLicensingApi).isInstanceOf(IllegalStateException.class);
        factory.close();
    }

    @Test
    void decoratorCompositeWrapsEveryApiTypeInListOrder() {
        List<String> order = new ArrayList<>();
        // The first decorator replaces the API and the second passes on what it gets, so an
        // OfflineLicensingApi result shows that the composite hands each decorator's result to the
        // next.
        MarketplaceApiDecorator first = new MarketplaceApiDecorator() {
            @Override
            public LicensingApi decorate(LicensingApi api) {
                order.add("first");
                return new OfflineLicensingApi();
            }
        };
        MarketplaceApiDecorator second = new MarketplaceApiDecorator() {
            @Override
            public LicensingApi decorate(LicensingApi api) {
                order.add("second");
                return api;
            }
        };
        MarketplaceApiDecorator composite = new MarketplaceApiDecoratorComposite(List.of(first, second));

        // A null input is fine here because the first decorator ignores its argument.
        assertThat(composite.decorate((LicensingApi) null)).isInstanceOf(OfflineLicensingApi.class);
        assertThat(order).containsExactly("first", "second");
    }

    @Test
    void pagingAdaptersKeepPageSizeAndNumbering() {
        // The last of 3 pages: 25 elements at 10 per page leave 5 items.
        PaginatedTags last = PaginatedTags.builder().page(3).totalPages(3).size(10).totalElements(25)
                .items(List.of("u", "v", "w", "x", "y")).build();
        Page<String> page = new PaginatedToPage<String>().apply(last);

        // Page 3 becomes page number 2 in 0-based numbering, and the size stays 10 rather than the
        // 5 items shown.
        assertThat(page.getNumber()).isEqualTo(2);
        assertThat(page.getSize()).isEqualTo(10);
        assertThat(page.getTotalPages()).isEqualTo(3);
        assertThat(page.getContent()).hasSize(5);
        // Converting back must give an equal PaginatedTags.
        assertThat(new PageToPaginatedTag().apply(page)).isEqualTo(last);

        PaginatedTags first = PaginatedTags.builder().page(1).totalPages(3).size(10).totalElements(25)
                .items(IntStream.range(0, 10).mapToObj(String::valueOf).collect(Collectors.toList())).build();
        // The first 1-based page becomes number 0.
        assertThat(new PaginatedToPage<String>().apply(first).getNumber()).isZero();

        PaginatedTags none = PaginatedTags.builder().page(0).totalPages(0).size(10).totalElements(0).build();
        // With no items set, the page content is empty.
        assertThat(new PaginatedToPage<String>().apply(none).getContent()).isEmpty();
        // Page 4 lies past the 3 pages, and the resulting page reports no elements.
        assertThat(new PaginatedToPage<String>().apply(PaginatedTags.builder().page(4).totalPages(3).size(10)
                .totalElements(25).build()).getTotalElements()).isZero();
    }

    @Test
    void marketItemsParseWithTheirDefaultsAndQueriesReadVisibility() throws Exception {
        // The unknown "extra" field is ignored, and "martini-package" maps to MARTINI_PACKAGE.
        MarketItem item = new ObjectMapper().readValue("{\"id\":\"p1\",\"type\":\"martini-package\",\"version\":\"1.0\","
                + "\"name\":\"orders\",\"description\":\"d\",\"tags\":[\"jms\"],\"extra\":1}", MarketItem.class);
        assertThat(item.type()).isEqualTo(MarketItem.Type.MARTINI_PACKAGE);
        assertThat(item.tags()).containsExactly("jms");
        // downloadCount is absent from the JSON and defaults to zero.
        assertThat(item.downloadCount()).isZero();
        // toBuilder carries the other fields over, so only the version changes.
        assertThat(item.toBuilder().version("2.0").build().name()).isEqualTo("orders");

        assertThat(Query.Visibility.from("private")).isEqualTo(Query.Visibility.PRIVATE);
        // from accepts the lowercase form only; "PUBLIC" is rejected.
        assertThatThrownBy(() -> Query.Visibility.from("PUBLIC")).isInstanceOf(IllegalArgumentException.class);
        StringMarketItemDownloadFunction<Integer> length = String::length;
        assertThat(length.apply("abc")).isEqualTo(3);
    }

    @Test
    void errorResponsesBecomeApiExceptionsAndRejectedCredentialsAreAnnounced() {
        EventBus bus = new EventBus();
        List<CredentialsRejectedEvent> rejected = new ArrayList<>();
        // Collects every CredentialsRejectedEvent the parser posts.
        bus.register(new Object() {
            @Subscribe
            public void on(CredentialsRejectedEvent event) {
                rejected.add(event);
            }
        });
        ResponseToApiServiceException parser = new ResponseToApiServiceException(new ObjectMapper(), bus);

        // A 401 becomes an ApiAuthenticationException carrying error_description, and the very
        // same exception is posted on the bus.
        ApiServiceException unauthorized = parser.apply(error(401, "{\"error_description\":\"bad token\"}"), null);
        assertThat(unauthorized).isInstanceOf(ApiAuthenticationException.class).hasMessage("bad token");
        assertThat(rejected.get(0).getException()).isSameAs(unauthorized);

        // For a 500, the message is taken from "content", not from "message".
        assertThat(parser.apply(error(500, "{\"content\":\"broken\",\"message\":\"m\"}"), null)).hasMessage("broken");
        assertThat(parser.apply(error(502, ""), null)).hasMessage("API call returned 502, with no body");
        // With no response, the given exception is thrown; as an authentication exception it is
        // also announced, which makes the second event.
        assertThatThrownBy(() -> parser.apply(null, new ApiAuthenticationException("expired"))).hasMessage("expired");
        assertThat(rejected).hasSize(2);
    }

    private static Response<Object> error(int code, String body) {
        // Builds a Retrofit error response with the given status and a JSON body.
        return Response.error(code, ResponseBody.create(MediaType.get("application/json"), body));
    }
}
