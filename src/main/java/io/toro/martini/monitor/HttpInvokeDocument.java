/*
 * Records one HTTP invocation, adding the request URL, remote address, response code, user agent
 * and user platform to the fields InvokeDocument keeps. Instances are made only through the
 * Builder, either from a package name, service name and URL, or as a copy of an existing document
 * whose fields can then be changed before build().
 */
package io.toro.martini.monitor;

import java.net.URL;
import java.security.Principal;
import java.util.Objects;

public class HttpInvokeDocument extends InvokeDocument {
	private final URL url;
	private final String remoteAddress;
	private final int responseCode;
	private final String userAgent;
	private final String userPlatform;

	protected HttpInvokeDocument(Builder builder) {
		super(builder);

		// The URL is the one required field here: build() throws NullPointerException when the
		// builder was given a null URL, while the other fields may stay null or zero.
		this.url = Objects.requireNonNull(builder.url);
		this.remoteAddress = builder.remoteAddress;
		this.responseCode = builder.responseCode;
		this.userAgent = builder.userAgent;
		this.userPlatform = builder.userPlatform;
	}

	public URL getUrl() {
		return url;
	}

	public String getRemoteAddress() {
		return remoteAddress;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public String getUserPlatform() {
		return userPlatform;
	}
	
	@Override
	public boolean equals(Object o) {
	  if (this == o)
		return true;
	  // Requires the same concrete class and equal inherited state before comparing the HTTP
	  // fields; url.equals can be called directly because the constructor rejects a null URL.
	  if (o == null || getClass() != o.getClass())
		return false;
	  if (!super.equals(o))
		return false;
	  HttpInvokeDocument that = (HttpInvokeDocument) o;
	  return url.equals(that.url) && Objects.equals(remoteAddress, that.remoteAddress)
		  && Objects.equals(responseCode, that.responseCode)
		  && Objects.equals(userAgent, that.userAgent)
		  && Objects.equals(userPlatform, that.userPlatform);
	}

	@Override
	public int hashCode() {
	  return Objects.hash(super.hashCode(), url, remoteAddress, responseCode, userAgent,
		  userPlatform);
	}

	public static class Builder extends InvokeDocument.Builder<Builder> {
		private final URL url;
		private String remoteAddress;
		private int responseCode;
		private String userAgent;
		private String userPlatform;

		public Builder(String packageName, String serviceName, URL url) {
			super(packageName, serviceName);
			this.url = url;
		}

		/**
		 * Starts from the document's HTTP fields, so only the setters called afterwards make the
		 * new document differ.
		 */
		public Builder(HttpInvokeDocument document) {
			super(document);
			this.url = document.url;
			this.remoteAddress = document.remoteAddress;
			this.responseCode = document.responseCode;
			this.userAgent = document.userAgent;
			this.userPlatform = document.userPlatform;
		}

		public Builder remoteAddress(String remoteAddress) {
			this.remoteAddress = remoteAddress;
			return this;
		}

		/**
		 * Stores the principal's name through the inherited user(String) setter; a null principal
		 * leaves the user unchanged.
		 */
		public Builder user(Principal user) {
			if (user != null) {
				user(user.getName());
			}

			return this;
		}

		public Builder responseCode(int responseCode) {
			this.responseCode = responseCode;
			return this;
		}

		public Builder userAgent(String userAgent) {
			this.userAgent = userAgent;
			return this;
		}

		public Builder userPlatform(String userPlatform) {
			this.userPlatform = userPlatform;
			return this;
		}

		public URL getUrl() {
			return url;
		}

		public String getRemoteAddress() {
			return remoteAddress;
		}

		public int getResponseCode() {
			return responseCode;
		}

		public String getUserAgent() {
			return userAgent;
		}

		public String getUserPlatform() {
			return userPlatform;
		}

		@Override
		public HttpInvokeDocument build() {
			return new HttpInvokeDocument(this);
		}
	}
}
