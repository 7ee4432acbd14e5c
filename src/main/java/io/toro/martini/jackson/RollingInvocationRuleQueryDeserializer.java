/*
 * Builds a RollingInvocationRuleQuery from JSON shaped like {"invocationLimits": [{"duration":
 * ..., "limit": ...}]}, turning each entry into a map entry from a ChronoPeriodDuration to a
 * Range<Long>. The whole value is read as a tree first, then each part is bound through the
 * parser's codec, so the codec's own mappings for those two types apply.
 */
package io.toro.martini.jackson;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import io.toro.martini.monitor.Range;
import io.toro.martini.throttling.ChronoPeriodDuration;
import io.toro.martini.throttling.RollingInvocationRuleQuery;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

final class RollingInvocationRuleQueryDeserializer extends StdDeserializer<RollingInvocationRuleQuery> {

  /**
   * Raw TypeReference kept for reuse; the result is cast back to Range<Long> where it is read.
   */
  private static final TypeReference rangeLongType = new TypeReference<Range<Long>>() {};

  RollingInvocationRuleQueryDeserializer() {
    super(RollingInvocationRuleQuery.class);
  }

  @Override
  public RollingInvocationRuleQuery deserialize(
          JsonParser p,
          DeserializationContext ctxt) throws IOException {

    // LinkedHashMap keeps entries in input order; a repeated duration replaces the earlier limit
    // but keeps its first position.
    Map<ChronoPeriodDuration, Range<Long>> limits = new LinkedHashMap<>();

    JsonNode node = p.getCodec().<JsonNode>readTree(p);
    JsonNode invocationLimitsNode = node.get("invocationLimits");
    // Without an invocationLimits key, the query is built with an empty map rather than failing.
    if (invocationLimitsNode == null) {
      return new RollingInvocationRuleQuery(limits);
    }

    Iterator<JsonNode> it = invocationLimitsNode.elements();
    while (it.hasNext()) {
      JsonNode invocationLimitNode = it.next();
      JsonNode durationNode = invocationLimitNode.get("duration");
      // Entries without a duration or a limit are skipped silently.
      if (durationNode == null || invocationLimitNode.get("limit") == null) {
        continue;
      }

      ChronoPeriodDuration periodDuration = p.getCodec().treeToValue(
              durationNode, ChronoPeriodDuration.class);

      Range<Long> limit = (Range) invocationLimitNode.get("limit")
              .traverse(p.getCodec()).readValueAs(rangeLongType);

      limits.put(periodDuration, limit);
    }

    return new RollingInvocationRuleQuery(limits);
  }
}
