/*
 * Parameter bean that adds only its own serialization version id to BaseParam.
 */
package org.springframework.security.core.bean;

public class ExportPublicKeyParam extends BaseParam {
	private static final long serialVersionUID = -5426698349019049149L;

}
