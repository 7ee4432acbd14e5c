package org.springframework.security.core.bean;

import java.io.Serializable;

/**
 * Key-tool settings shared by every parameter bean: the key store, its password and the alias.
 */
public class BaseParam implements Serializable {
	private static final long serialVersionUID = 1L;

	private String alias;//别名
	private String storepass;//密钥库口令
	private String keystore;//密钥库文件

	public final String getAlias() {
		return alias;
	}

	public final void setAlias(String alias) {
		this.alias = alias;
	}

	public final String getStorepass() {
		return storepass;
	}

	public final void setStorepass(String storepass) {
		this.storepass = storepass;
	}

	public final String getKeystore() {
		return keystore;
	}

	public final void setKeystore(String keystore) {
		this.keystore = keystore;
	}
}
