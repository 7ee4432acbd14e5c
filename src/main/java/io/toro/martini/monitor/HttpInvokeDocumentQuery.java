/*
 * Holds an immutable query over HTTP invocations, with term sets for URL, remote address, response
 * code, user agent and user platform on top of InvokeDocumentQuery. Each field has a Builder
 * setter that replaces its set and an overload that adds one term, creating the set on first use.
 * Null arguments to either are ignored. build() passes the builder to the constructor, which turns
 * each builder set into a read-only copy through getTerms.
 */
package io.toro.martini.monitor;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class HttpInvokeDocumentQuery extends InvokeDocumentQuery {
	private final Set<Term> url;
	private final Set<Term> remoteAddress;
	private final Set<Term> responseCode;
	private final Set<Term> userAgent;
	private final Set<Term> userPlatform;

	public HttpInvokeDocumentQuery(Builder builder) {
		super(builder);

		this.url = getTerms(builder.url);
		this.remoteAddress = getTerms(builder.remoteAddress);
		this.responseCode = getTerms(builder.responseCode);
		this.userAgent = getTerms(builder.userAgent);
		this.userPlatform = getTerms(builder.userPlatform);
	}

	/**
	 * An unset field becomes an empty set, so the getters never return null. Other sets are copied
	 * in insertion order before wrapping, so terms added to the builder after build() do not show
	 * in the query.
	 */
	private Set<Term> getTerms(Set<Term> terms) {
		if (terms == null) {
			return Collections.emptySet();
		}

		return Collections.unmodifiableSet(new LinkedHashSet<>(terms));
	}

	public Set<Term> getUrl() {
		return url;
	}

	public Set<Term> getRemoteAddress() {
		return remoteAddress;
	}

	public Set<Term> getResponseCode() {
		return responseCode;
	}

	public Set<Term> getUserAgent() {
		return userAgent;
	}

	public Set<Term> getUserPlatform() {
		return userPlatform;
	}

	public static class Builder extends InvokeDocumentQuery.Builder<Builder> {
		private Set<Term> url;
		private Set<Term> remoteAddress;
		private Set<Term> responseCode;
		private Set<Term> userAgent;
		private Set<Term> userPlatform;

		public Builder url(Set<Term> urlsParam) {
			if (urlsParam == null) {
				return this;
			}

			// Replaces terms added earlier through url(Term); calling url(Term) afterwards adds to
			// this new copy, not to the caller's set.
			this.url = new LinkedHashSet<>(urlsParam);
			return this;
		}

		public Builder url(Term urlParam) {
			if (urlParam == null) {
				return this;
			}

			// Lazy creation keeps the field null until a term arrives, which the constructor reads
			// as no URL terms at all.
			if (this.url == null) {
				this.url = new LinkedHashSet<>();
			}

			this.url.add(urlParam);
			return this;
		}

		public Builder remoteAddress(Set<Term> remoteAddressParam) {
			if (remoteAddressParam == null) {
				return this;
			}

			this.remoteAddress = new LinkedHashSet<>(remoteAddressParam);
			return this;
		}

		public Builder remoteAddress(Term remoteAddressParam) {
			if (remoteAddressParam == null) {
				return this;
			}

			if (this.remoteAddress == null) {
				this.remoteAddress = new LinkedHashSet<>();
			}

			this.remoteAddress.add(remoteAddressParam);
			return this;
		}

		public Builder responseCode(Set<Term> responseCode) {
			if (responseCode == null) {
				return this;
			}

			this.responseCode = new LinkedHashSet<>(responseCode);
			return this;
		}

		/**
		 * Adding the same term twice keeps one entry, since the set follows the term's equals.
		 */
		public Builder responseCode(Term responseCode) {
			if (responseCode == null) {
				return this;
			}

			if (this.responseCode == null) {
				this.responseCode = new LinkedHashSet<>();
			}

			this.responseCode.add(responseCode);
			return this;
		}

		public Builder userAgent(Set<Term> userAgent) {
			if (userAgent == null) {
				return this;
			}

			this.userAgent = new LinkedHashSet<>(userAgent);
			return this;
		}

		public Builder userAgent(Term userAgent) {
			if (userAgent == null) {
				return this;
			}

			if (this.userAgent == null) {
				this.userAgent = new LinkedHashSet<>();
			}

			this.userAgent.add(userAgent);
			return this;
		}

		public Builder userPlatform(Set<Term> userPlatform) {
			if (userPlatform == null) {
				return this;
			}

			this.userPlatform = new LinkedHashSet<>(userPlatform);
			return this;
		}

		public Builder userPlatform(Term userPlatform) {
			if (userPlatform == null) {
				return this;
			}

			if (this.userPlatform == null) {
				this.userPlatform = new LinkedHashSet<>();
			}

			this.userPlatform.add(userPlatform);
			return this;
		}

		@Override
		public HttpInvokeDocumentQuery build() {
			return new HttpInvokeDocumentQuery(this);
		}
	}
}
