/*
 * Extends the license library's manager so that DefaultCopyrightContent must carry version, ower
 * and user before the standard validation runs, while other content goes straight to the standard
 * checks.
 */
package org.springframework.security.core.manager;

import de.schlichtherle.license.LicenseContent;
import de.schlichtherle.license.LicenseContentException;
import de.schlichtherle.license.LicenseManager;
import de.schlichtherle.license.LicenseParam;

import org.springframework.security.config.content.DefaultCopyrightContent;

public class DefaultCopyrightManager extends LicenseManager {

	public DefaultCopyrightManager(LicenseParam param) {
		super(param);
	}

	/**
	 * Because the method is synchronized, concurrent calls on one manager are checked one at a
	 * time.
	 */
	@Override
	protected synchronized void validate(LicenseContent content) throws LicenseContentException {
		if (!(content instanceof DefaultCopyrightContent)) {
			super.validate(content);
		} else {
			// 校验授权内容的必填字段
			DefaultCopyrightContent licenseContent = (DefaultCopyrightContent) content;
			String version = licenseContent.getVersion();
			String ower = licenseContent.getOwer();
			String user = licenseContent.getUser();
			// A null in any of the three fields fails at once, so super.validate runs only when
			// all are set; empty strings still pass this check.
			if (version == null || ower == null || user == null) {
				throw new LicenseContentException( " illegal  copyright "  );
			}
			super.validate(licenseContent);
		}

	}
}
