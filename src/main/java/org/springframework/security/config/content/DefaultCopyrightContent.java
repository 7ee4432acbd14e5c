package org.springframework.security.config.content;

import de.schlichtherle.license.LicenseContent;

/**
 * Licence content with the version, owner and user that DefaultCopyrightManager requires. The
 * public no-arg constructor and setters let XMLDecoder restore it.
 */
public class DefaultCopyrightContent extends LicenseContent {
	private static final long serialVersionUID = 1L;

	private String version;
	private String ower;
	private String user;

	public DefaultCopyrightContent() {
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getOwer() {
		return ower;
	}

	public void setOwer(String ower) {
		this.ower = ower;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}
}
