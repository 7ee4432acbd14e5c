/*
 * Parameter bean that adds only its own serialization version id to BaseParam.
 */
package org.springframework.security.core.bean;

public class ImportPublicKeyParam extends BaseParam {


	private static final long serialVersionUID = 6836776738708691462L;

}
