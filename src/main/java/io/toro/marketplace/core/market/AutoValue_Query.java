/*
 * Describes a marketplace search as an immutable value with an optional term, an optional item
 * type and a required visibility. The nested Builder requires only visibility, so a query with
 * neither a term nor a type can still be built. equals and hashCode treat two null terms or two
 * null types as equal.
 */
package io.toro.marketplace.core.market;

import javax.annotation.Nullable;

final class AutoValue_Query extends Query {

  private final String term;

  private final MarketItem.Type itemType;

  private final Visibility visibility;

  private AutoValue_Query(
      @Nullable String term,
      @Nullable MarketItem.Type itemType,
      Visibility visibility) {
    this.term = term;
    this.itemType = itemType;
    this.visibility = visibility;
  }
  
  @Nullable
  @Override
  public String term() {
    return term;
  }
  
  @Nullable
  @Override
  public MarketItem.Type itemType() {
    return itemType;
  }
  
  @Override
  public Visibility visibility() {
    return visibility;
  }

  @Override
  public String toString() {
    return "Query{"
        + "term=" + term + ", "
        + "itemType=" + itemType + ", "
        + "visibility=" + visibility
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Query) {
      Query that = (Query) o;
      // Term and item type are nullable and match when both are null; visibility is guaranteed
      // non-null by build(), so it is compared directly.
      return (this.term == null ? that.term() == null : this.term.equals(that.term()))
          && (this.itemType == null ? that.itemType() == null : this.itemType.equals(that.itemType()))
          && this.visibility.equals(that.visibility());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // A null term or type contributes 0, so queries that differ only by being unset in different
    // fields can still collide on their hash while staying unequal.
    h$ ^= (term == null) ? 0 : term.hashCode();
    h$ *= 1000003;
    h$ ^= (itemType == null) ? 0 : itemType.hashCode();
    h$ *= 1000003;
    h$ ^= visibility.hashCode();
    return h$;
  }

  static final class Builder extends Query.Builder {
    private String term;
    private MarketItem.Type itemType;
    private Visibility visibility;
    Builder() {
    }
    /**
     * Copies all three values from an existing query so that a variant can be built from it.
     */
    Builder(Query source) {
      this.term = source.term();
      this.itemType = source.itemType();
      this.visibility = source.visibility();
    }
    @Override
    public Query.Builder term(@Nullable String term) {
      this.term = term;
      return this;
    }
    @Override
    public Query.Builder itemType(@Nullable MarketItem.Type itemType) {
      this.itemType = itemType;
      return this;
    }
    @Override
    public Query.Builder visibility(Visibility visibility) {
      this.visibility = visibility;
      return this;
    }
    @Override
    public Query build() {
      // Only visibility is checked, so an unset builder fails with "Missing required properties:
      // visibility".
      String missing = "";
      if (this.visibility == null) {
        missing += " visibility";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_Query(
          this.term,
          this.itemType,
          this.visibility);
    }
  }

}
