/*
 * Checks a presentation attribute value by lexing it as CSS and rebuilding it token by token, and
 * rejects the whole value (returns null) when any token is not allowed. Function calls must name
 * an entry in a fixed allow-list. Each URL is checked by the wrapped URL policy and rewritten in a
 * single quoted url('...') form. URLs that are only a fragment, starting with '#', skip that
 * policy and are just normalized. The join strategy merges several instances into one by joining
 * their URL policies with Util.join.
 */
package org.owasp.html;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import org.owasp.html.CssTokens.TokenIterator;
import org.owasp.html.CssTokens.TokenType;

/**
 * Vets attribute values that match the grammar of presentation attribute values
 * as defined in CSS3 Syntax.
 */
@TCB
final class PresentationAttributePolicy implements AttributePolicy.JoinableAttributePolicy {

  // This is a set of functions that can appear inside of presentation attributes
  // and else where.
  static final Set<String> ALLOWED_FUNCTIONS;
  static {
    // Entries are lower case because apply lower-cases a function name before looking it up.
    Set<String> functionNames = new HashSet<>();
    Collections.addAll(
        functionNames,
        // Color functions
        "rgb", "rgba",
        "hsl", "hsla",
        "hwb",
        "lab", "lch",
        "oklab", "oklch",
        "color",
        "color-mix",
        "light-dark",

        // Calculation
        "calc",
        // Math functions
        "min", "max", "clamp",

        // Custom property references
        "var",

        // Filter functions
        "blur", "brightness", "contrast", "drop-shadow", "grayscale",
        "hue-rotate", "invert", "opacity", "saturate", "sepia",

        // Basic shape functions
        "inset", "circle", "ellipse", "polygon", "path", "rect", "shape",
        "xywh",

        // Gradients
        "linear-gradient", "radial-gradient", "conic-gradient",
        "repeating-linear-gradient",
        "repeating-radial-gradient",
        "repeating-conic-gradient");

    // Wrapped as unmodifiable because this set is a static shared by every instance.
    ALLOWED_FUNCTIONS = Collections.unmodifiableSet(functionNames);
  }

  @Nullable
  @Override
  public String apply(String elementName, String attributeName, String value) {
    CssTokens tokens = CssTokens.lex(value);

    // The normalized CSS length is only an initial capacity guess, since URLs can be rewritten
    // longer or shorter.
    StringBuilder sb = new StringBuilder(tokens.normalizedCss.length());
    // Set after a URL token, so that the next token must be whitespace, a comma or a right
    // parenthesis. For example, "url(a.png)x" is rejected because an identifier directly follows
    // the URL.
    boolean afterUrl = false;
    for (TokenIterator it = tokens.iterator(); it.hasNext(); it.advance()) {
      String token = it.token();
      TokenType type = it.type();
      if (afterUrl) {
        switch (type) {
          case WHITESPACE: case COMMA: case RIGHT_PAREN:
            break;
          default:
            return null;
        }
      }
      afterUrl = false;
      switch (type) {
        case URL:
          // The substring drops the leading "url(" and trailing ")", so "url(a.png)" yields
          // "a.png" before CssGrammar.cssContent and space stripping are applied.
          String url = Strings.stripHtmlSpaces(
              CssGrammar.cssContent(token.substring(4, token.length() - 1)));

          String okUrl = vetUrl(url);
          // A rejected URL rejects the whole attribute rather than dropping just that URL.
          if (okUrl == null) { return null; }

          sb.append("url('");
          StylingPolicy.appendCssUrlContent(okUrl, sb);
          sb.append("')");
          afterUrl = true;
          break;
        case FUNCTION:
          // A function token ends in "(", so "RGB(" becomes "rgb" for a case-insensitive lookup.
          String name = Strings.toLowerCase(token.substring(0, token.length() - 1));
          if (!ALLOWED_FUNCTIONS.contains(name)) { return null; }
          // Preserve safely composable tokens from the original source.
          sb.append(token);
          break;
        // These token types are copied through unchanged, and any other type falls to the default
        // case and rejects the value.
        case IDENT: case HASH_ID: case HASH_UNRESTRICTED:
        case STRING:
        case NUMBER:
        case PERCENTAGE: case DIMENSION: case BAD_DIMENSION:
        case DELIM:
        case COMMA: case WHITESPACE:
        case LEFT_PAREN: case RIGHT_PAREN:
          sb.append(token);
          break;
        default:
          return null;
      }
    }
    return sb.toString();
  }

  @Nullable
  private String vetUrl(String url) {
    // Empty URLs and URLs of 2048 or more characters are rejected outright.
    if (url.isEmpty() || url.length() >= 2048) {
      return null;
    }
    // A same-document reference such as "#clip" is only normalized and never passes through
    // urlPolicy.
    if (url.charAt(0) == '#') {
      return FilterUrlByProtocolAttributePolicy.normalizeUri(url);
    }
    // The URL is checked as if it were an img src, and an empty result counts as a rejection, just
    // like null.
    String okUrl = urlPolicy.apply("img", "src", url);
    return okUrl == null || okUrl.isEmpty() ? null : okUrl;
  }

  private final AttributePolicy urlPolicy;
  PresentationAttributePolicy(AttributePolicy urlPolicy) {
    this.urlPolicy = urlPolicy;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof PresentationAttributePolicy
        && urlPolicy.equals(((PresentationAttributePolicy) o).urlPolicy);
  }

  @Override
  public int hashCode() {
    return urlPolicy.hashCode();
  }

  @Override
  public JoinStrategy<AttributePolicy.JoinableAttributePolicy> getJoinStrategy() {
    return PresentationAttributeJoinStrategy.INSTANCE;
  }

  static final class PresentationAttributeJoinStrategy
  implements JoinStrategy<AttributePolicy.JoinableAttributePolicy> {

    static final PresentationAttributeJoinStrategy INSTANCE =
        new PresentationAttributeJoinStrategy();

    @Override
    public AttributePolicy.JoinableAttributePolicy join(
        Iterable<? extends AttributePolicy.JoinableAttributePolicy> toJoin) {
      List<AttributePolicy> urlPolicies = new ArrayList<>();
      for (AttributePolicy.JoinableAttributePolicy p : toJoin) {
        urlPolicies.add(((PresentationAttributePolicy) p).urlPolicy);
      }
      return new PresentationAttributePolicy(
          Util.join(urlPolicies.toArray(new AttributePolicy[0])));
    }
  }
}
