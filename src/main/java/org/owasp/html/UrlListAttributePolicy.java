/*
 * Checks a space-separated list of URLs by running each token through the wrapped URL policy and
 * joining the tokens it keeps with single spaces. Tokens the policy rejects are dropped. The value
 * is rejected only when it had tokens and every one of them was dropped. The join strategy merges
 * several instances into one by joining their URL policies with Util.join.
 */
package org.owasp.html;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * An attribute policy that accepts a space separated value whose tokens must
 * match a URL policy.
 */
@TCB
final class UrlListAttributePolicy implements AttributePolicy.JoinableAttributePolicy {
  private final AttributePolicy urlPolicy;

  UrlListAttributePolicy(AttributePolicy urlPolicy) {
    this.urlPolicy = urlPolicy;
  }

  @Nullable
  @Override
  public String apply(String elementName, String attributeName, String value) {
    StringBuilder sb = new StringBuilder();
    // Tells an empty or all-space value, which yields "", apart from one whose tokens were all
    // rejected, which yields null.
    boolean sawUrl = false;
    int i = 0, n = value.length();
    // Each pass skips HTML spaces and then scans one token up to the next space. For example,
    // "a.png  bad b.png", where only "bad" is rejected, becomes "a.png b.png".
    while (i < n) {
      for (; i < n; ++i) {
        if (!Strings.isHtmlSpace(value.charAt(i))) { break; }
      }
      int urlStart = i;
      for (; i < n; ++i) {
        if (Strings.isHtmlSpace(value.charAt(i))) { break; }
      }
      if (urlStart < i) {
        sawUrl = true;
        // The element and attribute names are forwarded unchanged, so the URL policy sees the real
        // context.
        String okUrl = urlPolicy.apply(elementName, attributeName, value.substring(urlStart, i));
        if (okUrl != null && !okUrl.isEmpty()) {
          if (sb.length() != 0) { sb.append(' '); }
          sb.append(okUrl);
        }
      }
    }
    // For example, "   " returns "" but "bad" alone returns null.
    return sb.length() == 0 && sawUrl ? null : sb.toString();
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof UrlListAttributePolicy
        && urlPolicy.equals(((UrlListAttributePolicy) o).urlPolicy);
  }

  @Override
  public int hashCode() {
    return urlPolicy.hashCode();
  }

  @Override
  public JoinStrategy<AttributePolicy.JoinableAttributePolicy> getJoinStrategy() {
    return UrlListJoinStrategy.INSTANCE;
  }

  static final class UrlListJoinStrategy
    implements JoinStrategy<AttributePolicy.JoinableAttributePolicy> {

    static final UrlListJoinStrategy INSTANCE = new UrlListJoinStrategy();

    @Override
    public JoinableAttributePolicy join(
        Iterable<? extends JoinableAttributePolicy> toJoin) {
      List<AttributePolicy> urlPolicies = new ArrayList<>();
      for (AttributePolicy.JoinableAttributePolicy p : toJoin) {
        urlPolicies.add(((UrlListAttributePolicy) p).urlPolicy);
      }
      return new UrlListAttributePolicy(
          Util.join(urlPolicies.toArray(new AttributePolicy[0])));
    }
  }
}
