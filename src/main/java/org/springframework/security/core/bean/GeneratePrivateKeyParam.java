/*
 * Parameter bean for generating a key pair: the constructor takes the password and issuer name,
 * while algorithm, key size and validity keep their defaults unless a setter changes them.
 */
package org.springframework.security.core.bean;

public class GeneratePrivateKeyParam extends BaseParam {
	private static final long serialVersionUID = 1852770312711950337L;

	private String keyalg = "RSA";//算法 ,可选 默认RSA
	/**
	 * Key length handed on with keyalg; 1024 applies whenever setKeysize is never called.
	 */
	private int keysize = 1024;//密钥长度
	private int validity = 7300;//证书有效期,天 可选 7300(20年)
	private String keypass;//口令
	private String dname;//证书发布者信息 格式:cn=..., ou=..., o=...

	/**
	 * Both values are stored as given with no null or format check, so a malformed dname is only
	 * caught by whatever later uses it.
	 */
	public GeneratePrivateKeyParam(String keypass, String dname) {
		this.keypass = keypass;
		this.dname = dname;
	}

	public final String getKeyalg() {
		return keyalg;
	}

	public final void setKeyalg(String keyalg) {
		this.keyalg = keyalg;
	}

	public final int getKeysize() {
		return keysize;
	}

	public final void setKeysize(int keysize) {
		this.keysize = keysize;
	}

	public final int getValidity() {
		return validity;
	}

	public final void setValidity(int validity) {
		this.validity = validity;
	}

	public final String getKeypass() {
		return keypass;
	}

	public final void setKeypass(String keypass) {
		this.keypass = keypass;
	}

	public final String getDname() {
		return dname;
	}

	public final void setDname(String dname) {
		this.dname = dname;
	}

}
