/*
 * Holds an immutable package configuration of eight properties. It is built through a nested
 * Builder that rejects missing required values, and toBuilder turns an instance back into a
 * Builder for edits. Accessors carry JsonProperty keys: marketplaceId is written as id and
 * dependencies as dependsOn. Unlike Package, version is required here, while marketplaceId and
 * documentationPage may be null. Equality and hashing cover all eight properties.
 */
package io.toro.martini.ipackage;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.toro.martini.broker.Destination;

import java.net.URI;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Concrete Configuration value. Its constructor is private and Builder.build is its only caller
 * here, so instances always have version, stateOnStartup and the four collections set.
 */
final class AutoValue_Package_Configuration extends Package.Configuration {

  private final String marketplaceId;

  private final String version;

  private final URI documentationPage;

  private final PackageState stateOnStartup;

  private final Set<PackageDependency> dependencies;

  private final List<String> startupServices;

  private final List<String> shutdownServices;

  private final Set<Destination> jmsDestinations;

  private static final long serialVersionUID = -7056347394935097922L;

  private AutoValue_Package_Configuration(
      @Nullable String marketplaceId,
      String version,
      @Nullable URI documentationPage,
      PackageState stateOnStartup,
      Set<PackageDependency> dependencies,
      List<String> startupServices,
      List<String> shutdownServices,
      Set<Destination> jmsDestinations) {
    this.marketplaceId = marketplaceId;
    this.version = version;
    this.documentationPage = documentationPage;
    this.stateOnStartup = stateOnStartup;
    this.dependencies = dependencies;
    this.startupServices = startupServices;
    this.shutdownServices = shutdownServices;
    this.jmsDestinations = jmsDestinations;
  }

  /**
   * The JSON key is id, not marketplaceId, so configuration JSON names this value id.
   */
  @Nullable
  @Override
  @JsonProperty("id")
  public String marketplaceId() {
    return marketplaceId;
  }

  /**
   * Non-null in every built instance, because build fails when version is unset.
   */
  @Override
  @JsonProperty("version")
  public String version() {
    return version;
  }

  @Nullable
  @Override
  @JsonProperty("documentationPage")
  public URI documentationPage() {
    return documentationPage;
  }

  @Override
  @JsonProperty("stateOnStartup")
  public PackageState stateOnStartup() {
    return stateOnStartup;
  }

  @Override
  @JsonProperty("dependsOn")
  public Set<PackageDependency> dependencies() {
    return dependencies;
  }

  @Override
  @JsonProperty("startupServices")
  public List<String> startupServices() {
    return startupServices;
  }

  @Override
  @JsonProperty("shutdownServices")
  public List<String> shutdownServices() {
    return shutdownServices;
  }

  @Override
  @JsonProperty("jmsDestinations")
  public Set<Destination> jmsDestinations() {
    return jmsDestinations;
  }

  @Override
  public String toString() {
    // Labels output Configuration and prints properties in declaration order, with absent values
    // shown as null.
    return "Configuration{"
        + "marketplaceId=" + marketplaceId + ", "
        + "version=" + version + ", "
        + "documentationPage=" + documentationPage + ", "
        + "stateOnStartup=" + stateOnStartup + ", "
        + "dependencies=" + dependencies + ", "
        + "startupServices=" + startupServices + ", "
        + "shutdownServices=" + shutdownServices + ", "
        + "jmsDestinations=" + jmsDestinations
        + "}";
  }

  /**
   * Accepts any Package.Configuration implementation and compares through its accessors.
   * marketplaceId and documentationPage match when both are null; the rest use equals directly,
   * relying on build having ensured they are non-null.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Package.Configuration) {
      Package.Configuration that = (Package.Configuration) o;
      return ((this.marketplaceId == null) ? (that.marketplaceId() == null) : this.marketplaceId.equals(that.marketplaceId()))
           && this.version.equals(that.version())
           && ((this.documentationPage == null) ? (that.documentationPage() == null) : this.documentationPage.equals(that.documentationPage()))
           && this.stateOnStartup.equals(that.stateOnStartup())
           && this.dependencies.equals(that.dependencies())
           && this.startupServices.equals(that.startupServices())
           && this.shutdownServices.equals(that.shutdownServices())
           && this.jmsDestinations.equals(that.jmsDestinations());
    }
    return false;
  }

  /**
   * Uses the same multiply-by-1000003-then-XOR fold as Package, over the eight fields equals
   * compares, with null adding 0. For example, with a null marketplaceId, h is 1000003 after the
   * first step, then becomes 1000003 * 1000003 (wrapping on int overflow) XOR version's hash.
   */
  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= (marketplaceId == null) ? 0 : marketplaceId.hashCode();
    h *= 1000003;
    h ^= version.hashCode();
    h *= 1000003;
    h ^= (documentationPage == null) ? 0 : documentationPage.hashCode();
    h *= 1000003;
    h ^= stateOnStartup.hashCode();
    h *= 1000003;
    h ^= dependencies.hashCode();
    h *= 1000003;
    h ^= startupServices.hashCode();
    h *= 1000003;
    h ^= shutdownServices.hashCode();
    h *= 1000003;
    h ^= jmsDestinations.hashCode();
    return h;
  }

  /**
   * Returns a Builder preloaded with this instance's values. Setting values on it leaves this
   * instance unchanged, and build produces a separate object.
   */
  @Override
  public Package.Configuration.Builder toBuilder() {
    return new AutoValue_Package_Configuration.Builder(this);
  }

  /**
   * Mutable collector behind both a fresh build and toBuilder. Fields start null, setters may be
   * repeated with the last value winning, and validation happens only in build.
   */
  static final class Builder extends Package.Configuration.Builder {
    private String marketplaceId;
    private String version;
    private URI documentationPage;
    private PackageState stateOnStartup;
    private Set<PackageDependency> dependencies;
    private List<String> startupServices;
    private List<String> shutdownServices;
    private Set<Destination> jmsDestinations;
    Builder() {
    }
    /**
     * Used by toBuilder; it takes each property from the source's accessors so the rebuilt
     * configuration matches the source unless a setter changes it.
     */
    Builder(Package.Configuration source) {
      this.marketplaceId = source.marketplaceId();
      this.version = source.version();
      this.documentationPage = source.documentationPage();
      this.stateOnStartup = source.stateOnStartup();
      this.dependencies = source.dependencies();
      this.startupServices = source.startupServices();
      this.shutdownServices = source.shutdownServices();
      this.jmsDestinations = source.jmsDestinations();
    }
    /**
     * Every setter returns this for chaining. Passing null to marketplaceId or documentationPage
     * leaves that property absent; passing null to a required setter makes build fail.
     */
    @Override
    public Package.Configuration.Builder marketplaceId(@Nullable String marketplaceId) {
      this.marketplaceId = marketplaceId;
      return this;
    }
    @Override
    public Package.Configuration.Builder version(String version) {
      this.version = version;
      return this;
    }
    @Override
    public Package.Configuration.Builder documentationPage(@Nullable URI documentationPage) {
      this.documentationPage = documentationPage;
      return this;
    }
    @Override
    public Package.Configuration.Builder stateOnStartup(PackageState stateOnStartup) {
      this.stateOnStartup = stateOnStartup;
      return this;
    }
    @Override
    public Package.Configuration.Builder dependencies(Set<PackageDependency> dependencies) {
      this.dependencies = dependencies;
      return this;
    }
    @Override
    public Package.Configuration.Builder startupServices(List<String> startupServices) {
      this.startupServices = startupServices;
      return this;
    }
    @Override
    public Package.Configuration.Builder shutdownServices(List<String> shutdownServices) {
      this.shutdownServices = shutdownServices;
      return this;
    }
    @Override
    public Package.Configuration.Builder jmsDestinations(Set<Destination> jmsDestinations) {
      this.jmsDestinations = jmsDestinations;
      return this;
    }
    /**
     * Gathers the names of all missing required properties before throwing, so one exception lists
     * them all. For example, with version and jmsDestinations unset, the message is "Missing
     * required properties: version jmsDestinations". marketplaceId and documentationPage are not
     * checked.
     */
    @Override
    public Package.Configuration build() {
      String missing = "";
      if (this.version == null) {
        missing += " version";
      }
      if (this.stateOnStartup == null) {
        missing += " stateOnStartup";
      }
      if (this.dependencies == null) {
        missing += " dependencies";
      }
      if (this.startupServices == null) {
        missing += " startupServices";
      }
      if (this.shutdownServices == null) {
        missing += " shutdownServices";
      }
      if (this.jmsDestinations == null) {
        missing += " jmsDestinations";
      }
      // The leading space on each appended name keeps the string empty exactly when every required
      // property is present.
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_Package_Configuration(
          this.marketplaceId,
          this.version,
          this.documentationPage,
          this.stateOnStartup,
          this.dependencies,
          this.startupServices,
          this.shutdownServices,
          this.jmsDestinations);
    }
  }

}
