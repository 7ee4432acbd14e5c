/*
 * Holds one page of tag strings together with its paging figures: page number, page count, page
 * size and total element count. The nested Builder needs all five values set before build()
 * returns an instance, and the Jackson property names match the accessor names. equals and
 * hashCode cover every value, and the items list is kept by reference as passed in.
 */
package io.toro.marketplace.core.market;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

final class AutoValue_PaginatedTags extends PaginatedTags {

  private final int page;

  private final int totalPages;

  private final int size;

  private final long totalElements;

  /**
   * The list passed to the builder, not a copy, so the caller's later changes to it show through.
   */
  private final List<String> items;

  private AutoValue_PaginatedTags(
      int page,
      int totalPages,
      int size,
      long totalElements,
      List<String> items) {
    this.page = page;
    this.totalPages = totalPages;
    this.size = size;
    this.totalElements = totalElements;
    this.items = items;
  }
  
  @Override
  @JsonProperty("page")
  public int page() {
    return page;
  }
  
  @Override
  @JsonProperty("totalPages")
  public int totalPages() {
    return totalPages;
  }
  
  @Override
  @JsonProperty("size")
  public int size() {
    return size;
  }
  
  @Override
  @JsonProperty("totalElements")
  public long totalElements() {
    return totalElements;
  }
  
  @Override
  @JsonProperty("items")
  public List<String> items() {
    return items;
  }

  @Override
  public String toString() {
    return "PaginatedTags{"
        + "page=" + page + ", "
        + "totalPages=" + totalPages + ", "
        + "size=" + size + ", "
        + "totalElements=" + totalElements + ", "
        + "items=" + items
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any PaginatedTags implementation and compares through its accessors.
    if (o instanceof PaginatedTags) {
      PaginatedTags that = (PaginatedTags) o;
      return this.page == that.page()
          && this.totalPages == that.totalPages()
          && this.size == that.size()
          && this.totalElements == that.totalElements()
          && this.items.equals(that.items());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= page;
    h$ *= 1000003;
    h$ ^= totalPages;
    h$ *= 1000003;
    h$ ^= size;
    h$ *= 1000003;
    // Folds the 64-bit total into the hash as (v >>> 32) ^ v, as Long.hashCode does, and the
    // compound ^= narrows the result to int. For totalElements 5 the high half is 0, so 5 is mixed
    // in.
    h$ ^= (totalElements >>> 32) ^ totalElements;
    h$ *= 1000003;
    h$ ^= items.hashCode();
    return h$;
  }

  /**
   * Boxed fields stay null until set, so build() can detect unset numbers. Because the numeric
   * setters take primitives, only items can be set to null explicitly.
   */
  static final class Builder extends PaginatedTags.Builder {
    private Integer page;
    private Integer totalPages;
    private Integer size;
    private Long totalElements;
    private List<String> items;
    Builder() {
    }
    Builder(PaginatedTags source) {
      this.page = source.page();
      this.totalPages = source.totalPages();
      this.size = source.size();
      this.totalElements = source.totalElements();
      this.items = source.items();
    }
    @Override
    public PaginatedTags.Builder page(int page) {
      this.page = page;
      return this;
    }
    @Override
    public PaginatedTags.Builder totalPages(int totalPages) {
      this.totalPages = totalPages;
      return this;
    }
    @Override
    public PaginatedTags.Builder size(int size) {
      this.size = size;
      return this;
    }
    @Override
    public PaginatedTags.Builder totalElements(long totalElements) {
      this.totalElements = totalElements;
      return this;
    }
    @Override
    public PaginatedTags.Builder items(List<String> items) {
      this.items = items;
      return this;
    }
    @Override
    public PaginatedTags build() {
      // Collects the name of each unset value, so an empty builder fails with "Missing required
      // properties: page totalPages size totalElements items".
      String missing = "";
      if (this.page == null) {
        missing += " page";
      }
      if (this.totalPages == null) {
        missing += " totalPages";
      }
      if (this.size == null) {
        missing += " size";
      }
      if (this.totalElements == null) {
        missing += " totalElements";
      }
      if (this.items == null) {
        missing += " items";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_PaginatedTags(
          this.page,
          this.totalPages,
          this.size,
          this.totalElements,
          this.items);
    }
  }

}
