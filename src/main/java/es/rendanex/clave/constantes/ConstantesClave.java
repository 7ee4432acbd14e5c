/*
 * String constants shared by name across the program: dotted keys such as sp.url and
 * attribute.number, the type labels personal, business and legal, plain attribute names such as
 * eIdentifier, and a few literal fragments. The class holds no state or behaviour; each member is
 * a public static String read directly, without an instance.
 */
package es.rendanex.clave.constantes;

public class ConstantesClave {

	public static final String SP_PROPERTIES= "sp.properties";
	
	public static final String SP_QAALEVEL= "sp.qaalevel";
	
	public static final String SP_QAA_PETICION= "sp.qaaPeticion";
	
	public static final String PROVIDER_NAME= "provider.name";
	
	public static final String SP_SECTOR= "sp.sector";
	
	public static final String SP_APLICATION= "sp.aplication";
	
	/**
	 * The number, obligatory number, name and value keys come in three parallel groups: personal
	 * under the attribute prefix, then business and legal, which repeat the same suffixes under
	 * their own prefixes.
	 */
	public static final String PERSONAL_ATTRIBUTE_NUMBER= "attribute.number";
	
	public static final String PERSONAL_OBLIGATORY_NUMBER= "attribute.number.obligatory";
	
	public static final String PERSONAL_ATTRIBUTE_NAME= "attribute.name";
	
	public static final String PERSONAL_ATTRIBUTE_VALUE= "attribute.value";
	
	public static final String PERSONAL_TYPE= "personal";
	
	public static final String SING_ATTRIBUTE= "signedDoc";
	
	public static final String BUSINESS_ATTRIBUTE_NUMBER= "businessAttribute.number";
	
	public static final String BUSINESS_OBLIGATORY_NUMBER= "businessAttribute.number.obligatory";
	
	public static final String BUSINESS_ATTRIBUTE_NAME= "businessAttribute.name";
	
	public static final String BUSINESS_ATTRIBUTE_VALUE= "businessAttribute.value";
	
	public static final String BUSINESS_TYPE= "business";
	
	public static final String LEGAL_ATTRIBUTE_NUMBER= "legalAttribute.number";
	
	public static final String LEGAL_OBLIGATORY_NUMBER= "legalAttribute.number.obligatory";
	
	public static final String LEGAL_ATTRIBUTE_NAME= "legalAttribute.name";
	
	public static final String LEGAL_ATTRIBUTE_VALUE= "legalAttribute.value";
	
	public static final String LEGAL_TYPE= "legal";
	
	public static final String IDP_LIST= "idp.list";
	
	public static final String SP_CONF= "SP";
	
	public static final String CLAVE_URL= "country.url";
	
	public static final String SP_RETURN= "sp.return";
	
	public static final String SP_URL= "sp.url";
	
	public static final String SP_DOMAIN= "sp.domain";
	
	public static final String SP_URL_LOGOUT= "sp.return.logout";
	
	public static final String LOGOUT_CPEPS_URL= "cpeps.logout.url";
	
	public static final String PATH_SAMLENGINE = "sp.path.samlengine";

	
	///// CONSTANTES DE APLICACION

    public static String ATTR_FORCEAUTH = "attribute.forceAuth";
    /**
     * From here down to PARAM_REQUEST_URL the fields are static but not final, so any code can
     * reassign them, and the new value is then seen by every reader of this class.
     */
    public static String ATTR_EIDENTIFIER = "eIdentifier";
    public static String ATTR_GIVENNAME = "givenName";
    public static String ATTR_INHERITEDFAMILYNAME = "inheritedFamilyName";
    public static String ATTR_SURNAME = "surname";
    public static String ATTR_EMAIL = "eMail";
    public static String ATTR_QAA = "citizenQAALevel";
    public static String ATTR_DATEOFBIRTH = "dateOfBirth";
    public static String ATTR_NATIONALITY = "nationalityCode";

    public static String DISPONIBLE = "Available";
    public static String PERSONA_JURIDICA = "attribute.allowLegalPerson";

    public static String PARAM_SESSION_URL = "URL_SERVICIO";
    public static String PARAM_REQUEST_URL = "service";


	
	///CONSTANTES TÉCNICAS
	public static final String SP_QAA_PETICION_S= "S";
	
	/**
	 * Carries its own leading question mark, so it forms a valid query only when appended to a URL
	 * that has no query string yet; for example, base + PARAM_REQUEST_QAA + 3 gives base?qaa=3.
	 */
	public static final String PARAM_REQUEST_QAA = "?qaa=";
	
	
	
}
