/*
 * Runs the mapping client against a MockWebServer, which answers the queued responses in order.
 * The test checks the request path the client builds, how a body without the flag is read, and how
 * an HTTP failure reaches the caller of the async call. Each test builds its own Retrofit over the
 * server's base URL, and the server is shut down after each test.
 */
package io.toro.martini.mapping;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.util.concurrent.ExecutionException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import io.toro.martini.ApiServiceException;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * The mapping client asking a local HTTP server that stands in for a Martini instance.
 */
class DefaultMappingApiTest {

    private final MockWebServer server = new MockWebServer();

    @AfterEach
    void stop() throws Exception {
        server.shutdown();
    }

    private MappingApi api() {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(server.url("/")).addConverterFactory(JacksonConverterFactory.create()).build();
        // The error factory receives the failed response, or null when no response arrived. Its
        // message is the root cause that the async check expects.
        return new DefaultMappingApi(retrofit, (response, ex) -> new ApiServiceException(response == null ? "call failed" : "HTTP " + response.code(), ex));
    }

    @Test
    void asksTheServerWhetherAMappingIsValid() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"valid\":true}").addHeader("Content-Type", "application/json"));
        server.enqueue(new MockResponse().setBody("{\"valid\":false}").addHeader("Content-Type", "application/json"));
        server.enqueue(new MockResponse().setBody("{}").addHeader("Content-Type", "application/json"));
        server.enqueue(new MockResponse().setResponseCode(500));
        MappingApi api = api();
        assertThat(api.validMapping("a -> b")).isTrue();
        // The keyword travels as a percent-encoded query parameter: the space becomes %20 and ">"
        // becomes %3E.
        assertThat(server.takeRequest().getPath()).isEqualTo("/esbapi/mappings/valid?keyword=a%20-%3E%20b");
        assertThat(api.validMapping("x")).isFalse();
        // A JSON body without the valid field reads as false rather than failing.
        assertThat(api.validMapping("y")).isFalse();
        // The queued 500 fails the future, so get throws ExecutionException, and its root cause is
        // the factory's "HTTP 500" exception.
        assertThatThrownBy(() -> api.validMappingAsync("z").get())
                .isInstanceOf(ExecutionException.class).hasRootCauseMessage("HTTP 500");
    }
}
