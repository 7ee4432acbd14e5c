/*
 * Unit tests of Martini model types: Destination JSON round trips and parsing, the forward-slash
 * Path serializer, rate-unit naming and ordering, tracker search paging, and monitor rules
 * evaluated against a fact.
 */
package io.toro.martini;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import io.toro.martini.broker.Consumer;
import io.toro.martini.broker.Destination;
import io.toro.martini.broker.JmsDestination;
import io.toro.martini.broker.Statistic;
import io.toro.martini.jackson.ToStringUnixPathSeparatorSerializer;
import io.toro.martini.monitor.HttpRequestMatcherRuleInput;
import io.toro.martini.monitor.MonitorFact;
import io.toro.martini.monitor.PrincipalRuleInput;
import io.toro.martini.rengine.MapRule;
import io.toro.martini.rengine.RuleInput;
import io.toro.martini.throttling.ChronoPeriodDuration;
import io.toro.martini.throttling.ChronoPeriodDurationRateUnit;
import io.toro.martini.throttling.ChronoRateUnit;
import io.toro.martini.throttling.DurationRateUnit;
import io.toro.martini.tracker.SearchParam;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.Duration;
import java.time.Month;
import java.time.Period;
import java.time.temporal.ChronoUnit;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;

class MartiniModelTest {

    @Test
    void destinationRoundTripsThroughJson() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        Destination destination = Destination.create("queue://orders").toBuilder()
                .consumers(List.of(Consumer.create("c1", 5)))
                .statistics(List.of(Statistic.builder().name("depth").unit("msg").description("queued")
                        .startTime(1).lastSampleTime(2).readableValue("3").build()))
                .build();

        String json = mapper.writeValueAsString(destination);
        assertThat(json).contains("\"type\":\"queue\"", "\"name\":\"orders\"");
        // The round trip must keep the consumers and statistics too.
        assertThat(mapper.readValue(json, Destination.class)).isEqualTo(destination);
        assertThat(mapper.readValue("{\"type\":\"topic\",\"destinationName\":\"news\"}", Destination.class).qualifiedName())
                .isEqualTo("topic://news");
        // a statistic without its times reads back with the builder's -1
        assertThat(mapper.readValue("{\"name\":\"depth\",\"readableValue\":\"3\"}", Statistic.class).startTime()).isEqualTo(-1);

        // The upper-case type comes out lower-case in the qualified name; a name starting with "
        // /" throws IllegalStateException, and an unknown type throws IllegalArgumentException.
        assertThat(JmsDestination.create("TOPIC", "a.b").qualifiedName()).isEqualTo("topic://a.b");
        assertThatThrownBy(() -> JmsDestination.create("queue", " /x")).isInstanceOf(IllegalStateException.class);
        assertThatThrownBy(() -> JmsDestination.create("mailbox", "x")).isInstanceOf(IllegalArgumentException.class);
    }

    @Test
    void pathsAreWrittenWithForwardSlashes() throws Exception {
        // The serializer is registered for Path only.
        ObjectMapper mapper = new ObjectMapper().registerModule(new com.fasterxml.jackson.databind.module.SimpleModule()
                .addSerializer(java.nio.file.Path.class, new ToStringUnixPathSeparatorSerializer()));
        // Backslashes in the path string come out as forward slashes, and an absolute Unix path is
        // kept as it is.
        assertThat(mapper.writeValueAsString(java.nio.file.Paths.get("pkg\\code\\Main.gloop"))).isEqualTo("\"pkg/code/Main.gloop\"");
        assertThat(mapper.writeValueAsString(java.nio.file.Paths.get("/a/b"))).isEqualTo("\"/a/b\"");
    }

    @Test
    void rateUnitsNameAndOrderTheirIntervals() {
        DurationRateUnit hourly = ChronoRateUnit.create(ChronoUnit.HOURS, 10);
        DurationRateUnit daily = ChronoRateUnit.create(ChronoUnit.DAYS, 100);
        DurationRateUnit mixed = ChronoPeriodDurationRateUnit.create(
                ChronoPeriodDuration.of(Period.ofDays(1), Duration.ofMinutes(90)), 5);

        assertThat(hourly.getName()).isEqualTo("hourly");
        assertThat(daily.getName()).isEqualTo("daily");
        // One day plus 90 minutes is 1440 + 90 = 1530 minutes, which is 25 hours 30 minutes.
        assertThat(mixed.getRefillInterval()).isEqualTo(Duration.ofMinutes(25 * 60 + 30));
        // The name spells out each part, with the 90 minutes shown as 1 hour 30 minutes.
        assertThat(mixed.getName()).isEqualTo("1 day 1 hour 30 minutes");
        // Units sort by interval: 1 hour, then 24 hours, then 25.5 hours.
        assertThat(List.of(mixed, hourly, daily).stream().sorted()).containsExactly(hourly, daily, mixed);
        // A count of zero is rejected.
        assertThatThrownBy(() -> ChronoRateUnit.create(ChronoUnit.MINUTES, 0)).isInstanceOf(IllegalArgumentException.class);
    }

    @Test
    void trackerSearchParamPagesAndKeepsItsFilters() {
        SearchParam param = SearchParam.builder().stateNames("Done").months(Month.MARCH).build();
        SearchParam next = param.from(3, 50);

        // Unset paging defaults to page 1 with 20 per page.
        assertThat(param.getPageNumber()).isEqualTo(1);
        assertThat(param.getPageSize()).isEqualTo(20);
        assertThat(next.getPageNumber()).isEqualTo(3);
        assertThat(next.getPageSize()).isEqualTo(50);
        // from changes only the paging, keeping the filters; the month is held as its enum name.
        assertThat(next.getStateName()).containsExactly("Done");
        assertThat(next.getMonth()).containsExactly("MARCH");
    }

    @Test
    void monitorInputsEvaluateAFact() {
        // The fact holds a principal named anna, a service name, and a request for /api/orders.
        MonitorFact fact = new FactBuilder().user(() -> "anna").serviceName("orders.place").property("user", "ignored").property("request", request("/api/orders")).build();

        Map<String, RuleInput> inputs = new LinkedHashMap<>();
        inputs.put(MonitorFact.USER_KEY, (PrincipalRuleInput) p -> p.getName().equals("anna"));
        inputs.put("request", new HttpRequestMatcherRuleInput(new AntPathRequestMatcher("/api/**")));
        MapRule rule = new MapRule(inputs, () -> "watch-anna", 1);

        // Both inputs hold for this fact; the second fact differs only in its request path and
        // fails.
        assertThat(rule.evaluate(fact)).isTrue();
        assertThat(fact.getFacts()).containsEntry(MonitorFact.SERVICE_NAME_KEY, "orders.place");
        MonitorFact other = new FactBuilder().user(() -> "anna").property("request", request("/home")).build();
        assertThat(rule.evaluate(other)).isFalse();
    }

    /**
     * Minimal concrete builder that ties the self-typed MonitorFact.Builder to a build method.
     */
    private static final class FactBuilder extends MonitorFact.Builder<FactBuilder> {
        @Override
        public MonitorFact build() {
            return new MonitorFact(this);
        }
    }

    private static HttpServletRequest request(String path) {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", path);
        // The servlet path is set because AntPathRequestMatcher matches against it, and the mock
        // request leaves it empty by default.
        request.setServletPath(path);
        return request;
    }
}
