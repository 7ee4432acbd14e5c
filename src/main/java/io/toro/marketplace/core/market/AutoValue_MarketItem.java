/*
 * Holds one marketplace item's metadata as an immutable value that is put together through the
 * nested Builder. Setters store values in the builder, and build() checks that the eleven required
 * properties are set before passing all twenty-two to the private constructor. Accessors carry
 * Jackson property names, three of which differ from the Java names: publishDate is
 * "publishedDate", compatibleProducts is "products" and documentUrl is "resourceDocuUrl". equals,
 * hashCode and toString cover every property and treat the nullable ones as equal when both are
 * null. Collections and URIs are kept by reference exactly as passed in, so later changes the
 * caller makes to a collection show through this item.
 */
package io.toro.marketplace.core.market;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.net.URI;
import java.util.Collection;
import java.util.Set;

import javax.annotation.Nullable;

final class AutoValue_MarketItem extends MarketItem {

  private final String id;

  private final Type type;

  private final String version;

  private final String name;

  private final String description;

  private final URI iconUrl;

  private final String filename;

  private final String author;

  private final URI authorAvatar;

  /**
   * Boxed Long so that an absent date can be null; in JSON it is named "publishedDate".
   */
  private final Long publishDate;

  /**
   * Nullable, unlike the other collections, and serialized under the JSON name "products".
   */
  private final Set<String> compatibleProducts;

  /**
   * Stored as a primitive here, while the Builder uses a Boolean so that it can tell "never set"
   * apart from false.
   */
  private final boolean downloaded;

  private final int downloadCount;

  /**
   * Holds other MarketItem values, so equals, hashCode and toString recurse through each
   * dependency's own properties.
   */
  private final Collection<MarketItem> dependencies;

  private final Collection<String> tags;

  private final Collection<String> availableVersions;

  private final String referencedApiVersion;

  private final String categoryType;

  private final URI documentUrl;

  private final URI javaDocUrl;

  private final URI marketplaceUrl;

  private final URI extensionDetailsUrl;

  /**
   * Fixed serialization id; changing it stops instances serialized with the old value from
   * deserializing.
   */
  private static final long serialVersionUID = -3089776161616356310L;

  private AutoValue_MarketItem(
      String id,
      Type type,
      String version,
      String name,
      String description,
      @Nullable URI iconUrl,
      String filename,
      @Nullable String author,
      @Nullable URI authorAvatar,
      @Nullable Long publishDate,
      @Nullable Set<String> compatibleProducts,
      boolean downloaded,
      int downloadCount,
      Collection<MarketItem> dependencies,
      Collection<String> tags,
      Collection<String> availableVersions,
      @Nullable String referencedApiVersion,
      @Nullable String categoryType,
      @Nullable URI documentUrl,
      @Nullable URI javaDocUrl,
      @Nullable URI marketplaceUrl,
      @Nullable URI extensionDetailsUrl) {
    this.id = id;
    this.type = type;
    this.version = version;
    this.name = name;
    this.description = description;
    this.iconUrl = iconUrl;
    this.filename = filename;
    this.author = author;
    this.authorAvatar = authorAvatar;
    this.publishDate = publishDate;
    this.compatibleProducts = compatibleProducts;
    this.downloaded = downloaded;
    this.downloadCount = downloadCount;
    this.dependencies = dependencies;
    this.tags = tags;
    this.availableVersions = availableVersions;
    this.referencedApiVersion = referencedApiVersion;
    this.categoryType = categoryType;
    this.documentUrl = documentUrl;
    this.javaDocUrl = javaDocUrl;
    this.marketplaceUrl = marketplaceUrl;
    this.extensionDetailsUrl = extensionDetailsUrl;
  }
  
  @Override
  @JsonProperty("id")
  public String id() {
    return id;
  }
  
  @Override
  @JsonProperty("type")
  public Type type() {
    return type;
  }
  
  @Override
  @JsonProperty("version")
  public String version() {
    return version;
  }
  
  @Override
  @JsonProperty("name")
  public String name() {
    return name;
  }
  
  @Override
  @JsonProperty("description")
  public String description() {
    return description;
  }
  
  @Nullable
  @Override
  @JsonProperty("iconUrl")
  public URI iconUrl() {
    return iconUrl;
  }
  
  @Override
  @JsonProperty("filename")
  public String filename() {
    return filename;
  }
  
  @Nullable
  @Override
  @JsonProperty("author")
  public String author() {
    return author;
  }
  
  @Nullable
  @Override
  @JsonProperty("authorAvatar")
  public URI authorAvatar() {
    return authorAvatar;
  }
  
  /**
   * The JSON name "publishedDate" differs from the accessor name, so clients must use the JSON
   * spelling.
   */
  @Nullable
  @Override
  @JsonProperty("publishedDate")
  public Long publishDate() {
    return publishDate;
  }
  
  /**
   * Exposed to JSON as "products" rather than compatibleProducts.
   */
  @Nullable
  @Override
  @JsonProperty("products")
  public Set<String> compatibleProducts() {
    return compatibleProducts;
  }
  
  @Override
  @JsonProperty("downloaded")
  public boolean downloaded() {
    return downloaded;
  }
  
  @Override
  @JsonProperty("downloadCount")
  public int downloadCount() {
    return downloadCount;
  }
  
  @Override
  @JsonProperty("dependencies")
  public Collection<MarketItem> dependencies() {
    return dependencies;
  }
  
  @Override
  @JsonProperty("tags")
  public Collection<String> tags() {
    return tags;
  }
  
  @Override
  @JsonProperty("availableVersions")
  public Collection<String> availableVersions() {
    return availableVersions;
  }
  
  @Nullable
  @Override
  @JsonProperty("referencedApiVersion")
  public String referencedApiVersion() {
    return referencedApiVersion;
  }
  
  @Nullable
  @Override
  @JsonProperty("categoryType")
  public String categoryType() {
    return categoryType;
  }
  
  /**
   * Exposed to JSON as "resourceDocuUrl", not documentUrl.
   */
  @Nullable
  @Override
  @JsonProperty("resourceDocuUrl")
  public URI documentUrl() {
    return documentUrl;
  }
  
  @Nullable
  @Override
  @JsonProperty("javaDocUrl")
  public URI javaDocUrl() {
    return javaDocUrl;
  }
  
  @Nullable
  @Override
  @JsonProperty("marketplaceUrl")
  public URI marketplaceUrl() {
    return marketplaceUrl;
  }
  
  @Nullable
  @Override
  @JsonProperty("extensionDetailsUrl")
  public URI extensionDetailsUrl() {
    return extensionDetailsUrl;
  }

  @Override
  public String toString() {
    // Every property is printed in declaration order and a null prints as "null"; dependencies
    // print through each nested item's toString, so deep dependency trees produce long output.
    return "MarketItem{"
        + "id=" + id + ", "
        + "type=" + type + ", "
        + "version=" + version + ", "
        + "name=" + name + ", "
        + "description=" + description + ", "
        + "iconUrl=" + iconUrl + ", "
        + "filename=" + filename + ", "
        + "author=" + author + ", "
        + "authorAvatar=" + authorAvatar + ", "
        + "publishDate=" + publishDate + ", "
        + "compatibleProducts=" + compatibleProducts + ", "
        + "downloaded=" + downloaded + ", "
        + "downloadCount=" + downloadCount + ", "
        + "dependencies=" + dependencies + ", "
        + "tags=" + tags + ", "
        + "availableVersions=" + availableVersions + ", "
        + "referencedApiVersion=" + referencedApiVersion + ", "
        + "categoryType=" + categoryType + ", "
        + "documentUrl=" + documentUrl + ", "
        + "javaDocUrl=" + javaDocUrl + ", "
        + "marketplaceUrl=" + marketplaceUrl + ", "
        + "extensionDetailsUrl=" + extensionDetailsUrl
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Uses instanceof MarketItem rather than an exact class check, so any MarketItem
    // implementation compares equal if its accessors return equal values.
    if (o instanceof MarketItem) {
      MarketItem that = (MarketItem) o;
      // Required properties are compared with equals directly because build() guarantees they are
      // non-null, while nullable ones count as equal when both are null. The primitives use ==,
      // and collection equality follows the concrete collection types passed in.
      return this.id.equals(that.id())
          && this.type.equals(that.type())
          && this.version.equals(that.version())
          && this.name.equals(that.name())
          && this.description.equals(that.description())
          && (this.iconUrl == null ? that.iconUrl() == null : this.iconUrl.equals(that.iconUrl()))
          && this.filename.equals(that.filename())
          && (this.author == null ? that.author() == null : this.author.equals(that.author()))
          && (this.authorAvatar == null ? that.authorAvatar() == null : this.authorAvatar.equals(that.authorAvatar()))
          && (this.publishDate == null ? that.publishDate() == null : this.publishDate.equals(that.publishDate()))
          && (this.compatibleProducts == null ? that.compatibleProducts() == null : this.compatibleProducts.equals(that.compatibleProducts()))
          && this.downloaded == that.downloaded()
          && this.downloadCount == that.downloadCount()
          && this.dependencies.equals(that.dependencies())
          && this.tags.equals(that.tags())
          && this.availableVersions.equals(that.availableVersions())
          && (this.referencedApiVersion == null ? that.referencedApiVersion() == null : this.referencedApiVersion.equals(that.referencedApiVersion()))
          && (this.categoryType == null ? that.categoryType() == null : this.categoryType.equals(that.categoryType()))
          && (this.documentUrl == null ? that.documentUrl() == null : this.documentUrl.equals(that.documentUrl()))
          && (this.javaDocUrl == null ? that.javaDocUrl() == null : this.javaDocUrl.equals(that.javaDocUrl()))
          && (this.marketplaceUrl == null ? that.marketplaceUrl() == null : this.marketplaceUrl.equals(that.marketplaceUrl()))
          && (this.extensionDetailsUrl == null ? that.extensionDetailsUrl() == null : this.extensionDetailsUrl.equals(that.extensionDetailsUrl()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and, for each property in declaration order, multiplies by 1000003 and then XORs
    // in that property's hash, using 0 for a null. After the first step h$ is 1000003 ^
    // id.hashCode(). It uses the same properties as equals, so equal items hash alike.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= id.hashCode();
    h$ *= 1000003;
    h$ ^= type.hashCode();
    h$ *= 1000003;
    h$ ^= version.hashCode();
    h$ *= 1000003;
    h$ ^= name.hashCode();
    h$ *= 1000003;
    h$ ^= description.hashCode();
    h$ *= 1000003;
    h$ ^= (iconUrl == null) ? 0 : iconUrl.hashCode();
    h$ *= 1000003;
    h$ ^= filename.hashCode();
    h$ *= 1000003;
    h$ ^= (author == null) ? 0 : author.hashCode();
    h$ *= 1000003;
    h$ ^= (authorAvatar == null) ? 0 : authorAvatar.hashCode();
    h$ *= 1000003;
    h$ ^= (publishDate == null) ? 0 : publishDate.hashCode();
    h$ *= 1000003;
    h$ ^= (compatibleProducts == null) ? 0 : compatibleProducts.hashCode();
    h$ *= 1000003;
    // 1231 for true and 1237 for false, the same values Boolean.hashCode gives.
    h$ ^= downloaded ? 1231 : 1237;
    h$ *= 1000003;
    // The int count is mixed in directly as its own hash.
    h$ ^= downloadCount;
    h$ *= 1000003;
    h$ ^= dependencies.hashCode();
    h$ *= 1000003;
    h$ ^= tags.hashCode();
    h$ *= 1000003;
    h$ ^= availableVersions.hashCode();
    h$ *= 1000003;
    h$ ^= (referencedApiVersion == null) ? 0 : referencedApiVersion.hashCode();
    h$ *= 1000003;
    h$ ^= (categoryType == null) ? 0 : categoryType.hashCode();
    h$ *= 1000003;
    h$ ^= (documentUrl == null) ? 0 : documentUrl.hashCode();
    h$ *= 1000003;
    h$ ^= (javaDocUrl == null) ? 0 : javaDocUrl.hashCode();
    h$ *= 1000003;
    h$ ^= (marketplaceUrl == null) ? 0 : marketplaceUrl.hashCode();
    h$ *= 1000003;
    h$ ^= (extensionDetailsUrl == null) ? 0 : extensionDetailsUrl.hashCode();
    return h$;
  }

  /**
   * Mutable and not synchronized, so use each builder from one thread at a time. Boxed Boolean and
   * Integer fields stay null until set, which lets build() report the primitives as missing.
   */
  static final class Builder extends MarketItem.Builder {
    private String id;
    private Type type;
    private String version;
    private String name;
    private String description;
    private URI iconUrl;
    private String filename;
    private String author;
    private URI authorAvatar;
    private Long publishDate;
    private Set<String> compatibleProducts;
    private Boolean downloaded;
    private Integer downloadCount;
    private Collection<MarketItem> dependencies;
    private Collection<String> tags;
    private Collection<String> availableVersions;
    private String referencedApiVersion;
    private String categoryType;
    private URI documentUrl;
    private URI javaDocUrl;
    private URI marketplaceUrl;
    private URI extensionDetailsUrl;
    Builder() {
    }
    /**
     * Copies every property from an existing item so that a modified copy can be built. The
     * collections and URIs are shared with the source, not duplicated.
     */
    Builder(MarketItem source) {
      this.id = source.id();
      this.type = source.type();
      this.version = source.version();
      this.name = source.name();
      this.description = source.description();
      this.iconUrl = source.iconUrl();
      this.filename = source.filename();
      this.author = source.author();
      this.authorAvatar = source.authorAvatar();
      this.publishDate = source.publishDate();
      this.compatibleProducts = source.compatibleProducts();
      // Autoboxing here means properties copied from a source count as set, so build() succeeds
      // without calling their setters again.
      this.downloaded = source.downloaded();
      this.downloadCount = source.downloadCount();
      this.dependencies = source.dependencies();
      this.tags = source.tags();
      this.availableVersions = source.availableVersions();
      this.referencedApiVersion = source.referencedApiVersion();
      this.categoryType = source.categoryType();
      this.documentUrl = source.documentUrl();
      this.javaDocUrl = source.javaDocUrl();
      this.marketplaceUrl = source.marketplaceUrl();
      this.extensionDetailsUrl = source.extensionDetailsUrl();
    }
    /**
     * Each setter just stores its value and returns this for chaining. No setter validates, so a
     * null passed for a required property shows up only when build() runs.
     */
    @Override
    public MarketItem.Builder id(String id) {
      this.id = id;
      return this;
    }
    @Override
    public MarketItem.Builder type(Type type) {
      this.type = type;
      return this;
    }
    @Override
    public MarketItem.Builder version(String version) {
      this.version = version;
      return this;
    }
    @Override
    public MarketItem.Builder name(String name) {
      this.name = name;
      return this;
    }
    @Override
    public MarketItem.Builder description(String description) {
      this.description = description;
      return this;
    }
    @Override
    public MarketItem.Builder iconUrl(@Nullable URI iconUrl) {
      this.iconUrl = iconUrl;
      return this;
    }
    @Override
    public MarketItem.Builder filename(String filename) {
      this.filename = filename;
      return this;
    }
    @Override
    public MarketItem.Builder author(@Nullable String author) {
      this.author = author;
      return this;
    }
    @Override
    public MarketItem.Builder authorAvatar(@Nullable URI authorAvatar) {
      this.authorAvatar = authorAvatar;
      return this;
    }
    @Override
    public MarketItem.Builder publishDate(@Nullable Long publishDate) {
      this.publishDate = publishDate;
      return this;
    }
    @Override
    public MarketItem.Builder compatibleProducts(@Nullable Set<String> compatibleProducts) {
      this.compatibleProducts = compatibleProducts;
      return this;
    }
    @Override
    public MarketItem.Builder downloaded(boolean downloaded) {
      this.downloaded = downloaded;
      return this;
    }
    @Override
    public MarketItem.Builder downloadCount(int downloadCount) {
      this.downloadCount = downloadCount;
      return this;
    }
    @Override
    public MarketItem.Builder dependencies(Collection<MarketItem> dependencies) {
      this.dependencies = dependencies;
      return this;
    }
    @Override
    public MarketItem.Builder tags(Collection<String> tags) {
      this.tags = tags;
      return this;
    }
    @Override
    public MarketItem.Builder availableVersions(Collection<String> availableVersions) {
      this.availableVersions = availableVersions;
      return this;
    }
    @Override
    public MarketItem.Builder referencedApiVersion(@Nullable String referencedApiVersion) {
      this.referencedApiVersion = referencedApiVersion;
      return this;
    }
    @Override
    public MarketItem.Builder categoryType(@Nullable String categoryType) {
      this.categoryType = categoryType;
      return this;
    }
    @Override
    public MarketItem.Builder documentUrl(@Nullable URI documentUrl) {
      this.documentUrl = documentUrl;
      return this;
    }
    @Override
    public MarketItem.Builder javaDocUrl(@Nullable URI javaDocUrl) {
      this.javaDocUrl = javaDocUrl;
      return this;
    }
    @Override
    public MarketItem.Builder marketplaceUrl(@Nullable URI marketplaceUrl) {
      this.marketplaceUrl = marketplaceUrl;
      return this;
    }
    @Override
    public MarketItem.Builder extensionDetailsUrl(@Nullable URI extensionDetailsUrl) {
      this.extensionDetailsUrl = extensionDetailsUrl;
      return this;
    }
    @Override
    public MarketItem build() {
      // Appends the name of every unset required property, each preceded by a space. For example,
      // with id and tags unset the message becomes "Missing required properties: id tags".
      // Optional properties are not checked and may stay null.
      String missing = "";
      if (this.id == null) {
        missing += " id";
      }
      if (this.type == null) {
        missing += " type";
      }
      if (this.version == null) {
        missing += " version";
      }
      if (this.name == null) {
        missing += " name";
      }
      if (this.description == null) {
        missing += " description";
      }
      if (this.filename == null) {
        missing += " filename";
      }
      if (this.downloaded == null) {
        missing += " downloaded";
      }
      if (this.downloadCount == null) {
        missing += " downloadCount";
      }
      if (this.dependencies == null) {
        missing += " dependencies";
      }
      if (this.tags == null) {
        missing += " tags";
      }
      if (this.availableVersions == null) {
        missing += " availableVersions";
      }
      // An empty string means every required property is set; otherwise it fails with
      // IllegalStateException listing all missing names at once.
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Unboxing downloaded and downloadCount cannot hit null because both were checked above. The
      // builder is left unchanged, so further build() calls yield new items that share the same
      // collections.
      return new AutoValue_MarketItem(
          this.id,
          this.type,
          this.version,
          this.name,
          this.description,
          this.iconUrl,
          this.filename,
          this.author,
          this.authorAvatar,
          this.publishDate,
          this.compatibleProducts,
          this.downloaded,
          this.downloadCount,
          this.dependencies,
          this.tags,
          this.availableVersions,
          this.referencedApiVersion,
          this.categoryType,
          this.documentUrl,
          this.javaDocUrl,
          this.marketplaceUrl,
          this.extensionDetailsUrl);
    }
  }

}
