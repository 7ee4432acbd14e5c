/*
 * Holds an immutable package description of twelve properties, built through a nested Builder that
 * checks required values before constructing. Each accessor carries a JsonProperty key, so Jackson
 * reads and writes the property under that key; dependencies uses dependsOn instead of its
 * accessor name. Equality and hashing cover all twelve properties. id, contextPath, version and
 * documentationPage may be null and count as equal when both sides are null.
 */
package io.toro.martini.ipackage;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.toro.martini.broker.Destination;
import io.toro.martini.endpoint.Endpoint;

import java.net.URI;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Concrete Package value. Its constructor is private and Builder.build is its only caller here, so
 * every instance has passed the required-property check.
 */
final class AutoValue_Package extends Package {

  private final String id;

  private final String name;

  private final String contextPath;

  private final String version;

  private final URI documentationPage;

  private final PackageState stateOnStartup;

  private final Package.Status status;

  private final Set<PackageDependency> dependencies;

  private final List<String> startupServices;

  private final List<String> shutdownServices;

  private final Set<Destination> jmsDestinations;

  private final Set<Endpoint> endpoints;

  /**
   * Pins the Java serialization version, so serialized instances stay readable only while the
   * field layout matches this number.
   */
  private static final long serialVersionUID = -2439258582376417123L;

  /**
   * Stores the arguments without null checks. The non-null guarantee for name, stateOnStartup,
   * status and the five collections comes entirely from Builder.build.
   */
  private AutoValue_Package(
      @Nullable String id,
      String name,
      @Nullable String contextPath,
      @Nullable String version,
      @Nullable URI documentationPage,
      PackageState stateOnStartup,
      Package.Status status,
      Set<PackageDependency> dependencies,
      List<String> startupServices,
      List<String> shutdownServices,
      Set<Destination> jmsDestinations,
      Set<Endpoint> endpoints) {
    this.id = id;
    this.name = name;
    this.contextPath = contextPath;
    this.version = version;
    this.documentationPage = documentationPage;
    this.stateOnStartup = stateOnStartup;
    this.status = status;
    this.dependencies = dependencies;
    this.startupServices = startupServices;
    this.shutdownServices = shutdownServices;
    this.jmsDestinations = jmsDestinations;
    this.endpoints = endpoints;
  }

  @Nullable
  @Override
  @JsonProperty("id")
  public String id() {
    return id;
  }

  @Override
  @JsonProperty("name")
  public String name() {
    return name;
  }

  @Nullable
  @Override
  @JsonProperty("contextPath")
  public String contextPath() {
    return contextPath;
  }

  @Nullable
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
  @JsonProperty("status")
  public Package.Status status() {
    return status;
  }

  /**
   * Written under the JSON key dependsOn rather than dependencies, so any JSON this type reads or
   * writes must use that key.
   */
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
  @JsonProperty("endpoints")
  public Set<Endpoint> endpoints() {
    return endpoints;
  }

  /**
   * Prints every property in declaration order, with absent nullable values shown as the text
   * null, for example id=null.
   */
  @Override
  public String toString() {
    return "Package{"
        + "id=" + id + ", "
        + "name=" + name + ", "
        + "contextPath=" + contextPath + ", "
        + "version=" + version + ", "
        + "documentationPage=" + documentationPage + ", "
        + "stateOnStartup=" + stateOnStartup + ", "
        + "status=" + status + ", "
        + "dependencies=" + dependencies + ", "
        + "startupServices=" + startupServices + ", "
        + "shutdownServices=" + shutdownServices + ", "
        + "jmsDestinations=" + jmsDestinations + ", "
        + "endpoints=" + endpoints
        + "}";
  }

  /**
   * Accepts any Package implementation, not just this class, and reads the other side through its
   * accessors, so equal values built another way still compare equal.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Package) {
      Package that = (Package) o;
      // Nullable properties match when both are null. Required properties call equals directly
      // because the builder has ensured they are non-null on this side.
      return ((this.id == null) ? (that.id() == null) : this.id.equals(that.id()))
           && this.name.equals(that.name())
           && ((this.contextPath == null) ? (that.contextPath() == null) : this.contextPath.equals(that.contextPath()))
           && ((this.version == null) ? (that.version() == null) : this.version.equals(that.version()))
           && ((this.documentationPage == null) ? (that.documentationPage() == null) : this.documentationPage.equals(that.documentationPage()))
           && this.stateOnStartup.equals(that.stateOnStartup())
           && this.status.equals(that.status())
           && this.dependencies.equals(that.dependencies())
           && this.startupServices.equals(that.startupServices())
           && this.shutdownServices.equals(that.shutdownServices())
           && this.jmsDestinations.equals(that.jmsDestinations())
           && this.endpoints.equals(that.endpoints());
    }
    return false;
  }

  /**
   * Folds the properties in the same order as equals. Each step multiplies the running value by
   * 1000003 and XORs in the property's hash, with null adding 0, and int overflow simply wraps.
   * For example, with a null id, the first step gives 1 * 1000003 ^ 0 = 1000003, and name's hash
   * is mixed in after the next multiply. Because it covers exactly the fields equals compares,
   * equal packages get equal hashes.
   */
  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= (id == null) ? 0 : id.hashCode();
    h *= 1000003;
    h ^= name.hashCode();
    h *= 1000003;
    h ^= (contextPath == null) ? 0 : contextPath.hashCode();
    h *= 1000003;
    h ^= (version == null) ? 0 : version.hashCode();
    h *= 1000003;
    h ^= (documentationPage == null) ? 0 : documentationPage.hashCode();
    h *= 1000003;
    h ^= stateOnStartup.hashCode();
    h *= 1000003;
    h ^= status.hashCode();
    h *= 1000003;
    h ^= dependencies.hashCode();
    h *= 1000003;
    h ^= startupServices.hashCode();
    h *= 1000003;
    h ^= shutdownServices.hashCode();
    h *= 1000003;
    h ^= jmsDestinations.hashCode();
    h *= 1000003;
    h ^= endpoints.hashCode();
    return h;
  }

  /**
   * Mutable collector of property values. Fields start null, and setters may be called in any
   * order or repeatedly, with the last value winning; nothing is checked until build.
   */
  static final class Builder extends Package.Builder {
    private String id;
    private String name;
    private String contextPath;
    private String version;
    private URI documentationPage;
    private PackageState stateOnStartup;
    private Package.Status status;
    private Set<PackageDependency> dependencies;
    private List<String> startupServices;
    private List<String> shutdownServices;
    private Set<Destination> jmsDestinations;
    private Set<Endpoint> endpoints;
    Builder() {
    }
    /**
     * Preloads every property from the values returned by an existing Package's accessors, so a
     * caller can change a few and build a new instance.
     */
    Builder(Package source) {
      this.id = source.id();
      this.name = source.name();
      this.contextPath = source.contextPath();
      this.version = source.version();
      this.documentationPage = source.documentationPage();
      this.stateOnStartup = source.stateOnStartup();
      this.status = source.status();
      this.dependencies = source.dependencies();
      this.startupServices = source.startupServices();
      this.shutdownServices = source.shutdownServices();
      this.jmsDestinations = source.jmsDestinations();
      this.endpoints = source.endpoints();
    }
    /**
     * Every setter returns this so calls can chain. Setters marked Nullable accept null, which
     * leaves that property absent in the built package.
     */
    @Override
    public Package.Builder id(@Nullable String id) {
      this.id = id;
      return this;
    }
    @Override
    public Package.Builder name(String name) {
      this.name = name;
      return this;
    }
    @Override
    public Package.Builder contextPath(@Nullable String contextPath) {
      this.contextPath = contextPath;
      return this;
    }
    @Override
    public Package.Builder version(@Nullable String version) {
      this.version = version;
      return this;
    }
    @Override
    public Package.Builder documentationPage(@Nullable URI documentationPage) {
      this.documentationPage = documentationPage;
      return this;
    }
    @Override
    public Package.Builder stateOnStartup(PackageState stateOnStartup) {
      this.stateOnStartup = stateOnStartup;
      return this;
    }
    @Override
    public Package.Builder status(Package.Status status) {
      this.status = status;
      return this;
    }
    @Override
    public Package.Builder dependencies(Set<PackageDependency> dependencies) {
      this.dependencies = dependencies;
      return this;
    }
    @Override
    public Package.Builder startupServices(List<String> startupServices) {
      this.startupServices = startupServices;
      return this;
    }
    @Override
    public Package.Builder shutdownServices(List<String> shutdownServices) {
      this.shutdownServices = shutdownServices;
      return this;
    }
    @Override
    public Package.Builder jmsDestinations(Set<Destination> jmsDestinations) {
      this.jmsDestinations = jmsDestinations;
      return this;
    }
    @Override
    public Package.Builder endpoints(Set<Endpoint> endpoints) {
      this.endpoints = endpoints;
      return this;
    }
    /**
     * Gathers the name of every missing required property before failing, so one exception reports
     * them all. For example, with name and status unset, it throws IllegalStateException with the
     * message "Missing required properties: name status". id, contextPath, version and
     * documentationPage are not checked.
     */
    @Override
    public Package build() {
      String missing = "";
      if (this.name == null) {
        missing += " name";
      }
      if (this.stateOnStartup == null) {
        missing += " stateOnStartup";
      }
      if (this.status == null) {
        missing += " status";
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
      if (this.endpoints == null) {
        missing += " endpoints";
      }
      // Each appended name begins with a space, so the string stays empty exactly when nothing is
      // missing, and the message needs no separator after the colon.
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_Package(
          this.id,
          this.name,
          this.contextPath,
          this.version,
          this.documentationPage,
          this.stateOnStartup,
          this.status,
          this.dependencies,
          this.startupServices,
          this.shutdownServices,
          this.jmsDestinations,
          this.endpoints);
    }
  }

}
