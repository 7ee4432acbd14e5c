package com.emc.brs.auth.common.persistence.model;

import com.emc.brs.auth.common.common.Constants;
import com.emc.brs.auth.common.util.DomainNameComparator;
import com.emc.brs.auth.common.util.UserNameComparator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/**
 * Model class representing an authentication user.
 *
 */
public class AuthUser implements Serializable {

	/**
	 * Fields start as empty strings and an invalid id, so getters return non-null values until a
	 * setter assigns null. Only setDomain turns null into an empty string.
	 */
	private Long _id = Constants.Authc.AUTHC_USER_INVALID_ID;
	private String _name = "";
	private String _domain = "";
	private String _password = "";
	private String _firstName = "";
	private String _lastName = "";
	private String _email = "";
	private String _details = "";
	private String _fullDnName = "";
	private boolean _enabled = false;
	private String _algorithm = "";

	// Assigned groups: each element is a group_id
	private Set<Long /* group_id */> _groups = new HashSet<Long /* group_id */>();

	// user name comparator
	private Comparator<String> _nameComparator = new UserNameComparator();
	
	// domain name comparator
	private Comparator<String> _domainComparator = new DomainNameComparator();
	
	/**
	 * MFA enabled or disabled
	 */
	private boolean _enabledMfa = false;
	

	/* QR Code */
	private boolean qrFlag=false;
	private String qrCode="";
	private String qrSecretKey="";
	private String _enabledMfa_Value="false";
	private String _enabledQR_Value="false";
	public String get_enabledMfa_Value() {
		if(getEnabledMfa()){
			_enabledMfa_Value="true";
		} else {
			_enabledMfa_Value="false";
		}
		return _enabledMfa_Value;
	}
	public String get_enabledQR_Value() {
		if(getQrFlag()){
			_enabledQR_Value="true";
		} else {
			_enabledQR_Value="false";
		}
		return _enabledQR_Value;
	}
	
	/**
	 * Default constructor.
	 */
	protected AuthUser() {
		super();
	}
	
	public AuthUser(Long id) {
		super();
		setId(id);
	}

	public AuthUser(Long id, String name) {
		super();
		setId(id);
		setName(name);
	}

	public AuthUser(Long id, String name, String password) {
		super();
		setId(id);
		setName(name);
		setPassword(password);
	}

	public AuthUser(Long id, String name, String password, String domain) {
		super();
		setId(id);
		setName(name);
		setPassword(password);
		setDomain(domain);
	}

	/**
	 * No id is given, so the id keeps the invalid-id default.
	 */
	public AuthUser(String name, String password, String domain) {
		super();
		setName(name);
		setPassword(password);
		setDomain(domain);
	}

	/**
	 * Copy Constructor.
	 * 
	 * @param other
	 *            resource to copy from.
	 */
	public AuthUser(AuthUser other) {
		super();
		// A null source leaves every field at its default. The group set is passed by reference,
		// so the copy and the source share one set and changes to it show in both.
		if (other != null) {
			setId(other.getId());
			setName(other.getName());
			setDomain(other.getDomain());
			setPassword(other.getPassword());
			setFirstName(other.getFirstName());
			setLastName(other.getLastName());
			setEmail(other.getEmail());
			setDetails(other.getDetails());
			setFullDnName(other.getFullDnName());
			setEnabled(other.getEnabled());
			setEnabledMfa(other.getEnabledMfa());
			setQrCode(other.getQrCode());
			setQrFlag(other.getQrFlag());
			setQrSecretKey(other.getQrSecretKey());
			setGroups(other.getGroups());
			setAlgorithm(other.getAlgorithm());
		}
	}

	/**
	 * Retrieves identifier.
	 * 
	 * @return identifier.
	 */
	public Long getId() {
		return _id;
	}

	/**
	 * Assigns identifier.
	 * 
	 * @param id
	 *            identifier value.
	 */
	public void setId(Long id) {
		_id = id;
	}

	/**
	 * Retrieves name value.
	 * 
	 * @return name value.
	 */
	@JsonProperty("user_name")
	public String getName() {
		return _name;
	}

	/**
	 * Assigns name value.
	 * 
	 * @param name
	 *            value.
	 */
	@JsonProperty("user_name")
	public void setName(String name) {
		_name = name;
	}

	/**
	 * Retrieves user domain value.
	 * 
	 * @return domain value.
	 */
	public String getDomain() {
		return _domain;
	}

	/**
	 * Assigns user domain value.
	 * 
	 * @param domain
	 *            value.
	 */
	public void setDomain(String domain) {
		// An empty domain instead of null lets getDomainName and hashCode call isEmpty and
		// toLowerCase on it.
		if(domain == null) {
			_domain = "";
		} else {
			_domain = domain;
		}
	}
	
	/**
	 * Retrieves Domain name user value.
	 * 
	 * @return domain name value.
	 */
	@JsonIgnore
	public String getDomainName() {
		// Name "user1" with domain "corp" gives "user1@corp". With an empty domain the result is
		// just "user1".
		return getName() + (getDomain().isEmpty() ? "" : "@" + getDomain());
	}
	
	/**
	 * Retrieves password value.
	 * 
	 * @return password value.
	 */
	@JsonProperty("password")
	public String getPassword() {
		return _password;
	}

	/**
	 * Assigns password value.
	 * 
	 * @param password
	 *            value.
	 */
	@JsonProperty("password")
	public void setPassword(String password) {
		_password = password;
	}

	/**
	 * Retrieves the First Name value.
	 * 
	 * @return _firstName
	 */
	public String getFirstName() {
		return _firstName;
	}

	/**
	 * Assigns the First Name value.
	 * 
	 * @param firstName
	 */
	public void setFirstName(String firstName) {
		_firstName = firstName;
	}

	/**
	 * Retrieves the Last Name value.
	 * 
	 * @return _lastName
	 */
	public String getLastName() {
		return _lastName;
	}

	/**
	 * Assigns the Last Name value.
	 * 
	 * @param lastName
	 */
	public void setLastName(String lastName) {
		_lastName = lastName;
	}

	/**
	 * Retrieves the Email Account value.
	 * 
	 * @return _email
	 */
	public String getEmail() {
		return _email;
	}

	/**
	 * Assigns the Email Account value.
	 * 
	 * @param email
	 */
	public void setEmail(String email) {
		_email = email;
	}

	/**
	 * Retrieves the Details value.
	 * 
	 * @return details
	 */
	public String getDetails() {
		return _details;
	}

	/**
	 * Assigns the Details value.
	 * 
	 * @param details
	 */
	public void setDetails(String details) {
		_details = details;
	}

	/**
	 * Retrieves the Full DN Name.
	 * 
	 * @return _fullDnName
	 */
	public String getFullDnName() {
		return _fullDnName;
	}

	/**
	 * Sets the Full DN Name.
	 * 
	 * @param fullDnName
	 */
	public void setFullDnName(String fullDnName) {
		_fullDnName = fullDnName;
	}

	/**
	 * Retrieves _enabled value.
	 * 
	 * @return _enabled
	 */
	public boolean getEnabled() {
		return _enabled;
	}

	/**
	 * Enables or disables a user.
	 * 
	 * @param enabled
	 */
	public void setEnabled(boolean enabled) {
		_enabled = enabled;
	}
	
	/**
	 * Retrieves password hashing algorithm value.
	 * 
	 * @return password hashing algorithm value.
	 */
	public String getAlgorithm() {
		return _algorithm;
	}

	/**
	 * Assigns password hashing algorithm value.
	 * 
	 * @param algorithm
	 *            value.
	 */
	public void setAlgorithm(String algorithm) {
		_algorithm = algorithm;
	}

	/**
	 * Retrieves _groups list.
	 * 
	 * @return _groups list
	 */
	public Set<Long /* group_id */> getGroups() {
		// A null set, for example after setGroups(null), is replaced with a new empty set. The
		// getter therefore never returns null, and equals can compare groups directly.
		if (_groups == null) {
			_groups = new HashSet<Long /* group_id */>();
		}
		return _groups;
	}

	/**
	 * Assigns _groups list.
	 * 
	 * @param groups
	 *            list.
	 */
	public void setGroups(Set<Long /* group_id */> groups) {
		_groups = groups;
	}

	/**
	 * Retrieves _mfa boolean flag
	 * 
	 * @return true if MFA is enabled, otherwise false.
	 */
	public boolean getEnabledMfa() {
		return _enabledMfa;
	}

	/**
	 * Sets MFA enabled or disabled.
	 * 
	 * @param enabledMfa
	 */
	public void setEnabledMfa(boolean enabledMfa) {
		_enabledMfa = enabledMfa;
	}

	public boolean getQrFlag() {
		return qrFlag;
	}

	public void setQrFlag(boolean qrFlag) {
		this.qrFlag = qrFlag;
	}

	public String getQrCode() {
		return qrCode;
	}

	public void setQrCode(String qrCode) {
		this.qrCode = qrCode;
	}

	public String getQrSecretKey() {
		return qrSecretKey;
	}

	public void setQrSecretKey(String qrSecretKey) {
		this.qrSecretKey = qrSecretKey;
	}

	@Override
	public int hashCode() {
		// Only the lower-cased name@domain feeds the hash. Id and groups are left out, so two
		// users that differ only in those hash alike.
		final int prime = 31;
		int result = 1;
		result = prime * result + getDomainName().toLowerCase().hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AuthUser other = (AuthUser) obj;
		// Users are equal only when the ids are equal, the names and domains match under their
		// comparators, and the group sets are equal. The copy constructor carries the MFA, QR,
		// password and profile fields, but equals ignores them.
		if (!getId().equals(other.getId())) {
			return false;
		}
		if (_nameComparator.compare(getName(), other.getName()) != 0) {
			return false;
		}
		if (_domainComparator.compare(getDomain(), other.getDomain()) != 0) {
			return false;
		}
		if (!getGroups().equals(other.getGroups())) {
			return false;
		}
		return true;
	}

	/**
	 * Returns string presentation of this object.
	 * 
	 * @return string presentation of this object.
	 */
	@Override
	public String toString() {
		// Only the name is returned, so password and QR secret do not appear where the user is
		// printed.
		return getName();
	}

	/**
	 * serial Version UID
	 */
	private static final long serialVersionUID = 1L;
}
