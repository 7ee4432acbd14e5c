package com.emc.brs.auth.common.persistence.model;

import com.emc.brs.auth.common.common.Constants;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Model class representing the account options of a user.
 *
 */
public class AuthUserAccountOption implements Serializable {

	/**
	 * Defaults mark the option and its user as not yet assigned through the invalid-id constants.
	 * Both flags start false, with no failed attempts counted.
	 */
	private Long _id = Constants.Authc.AUTHC_USER_ACCOUNT_OPTION_INVALID_ID;
	private Long _userId = Constants.Authc.AUTHC_USER_INVALID_ID;
	private boolean _passwordMustChange = false;
	private boolean _passwordNeverExpires = false;
	private int _noOfFailedLoginAttempts =0;
	/**
	 * Stays null until a failed login time is set. Code reading it must allow for null.
	 */
	private Timestamp _lastFailedLoginAttemptTimestamp = null;
	
	/**
	 * Default constructor.
	 */
	protected AuthUserAccountOption() {
		super();
	}
	
	public AuthUserAccountOption(Long id) {
		super();
		setId(id);
	}

	/**
	 * Copy Constructor.
	 * 
	 * @param other
	 *            resource to copy from.
	 */
	public AuthUserAccountOption(AuthUserAccountOption other) {
		super();
		// A null source leaves every field at its default. The timestamp is passed by reference,
		// not copied.
		if (other != null) {
			setId(other.getId());
			setUserId(other.getUserId());
			setPasswordMustChange(other.getPasswordMustChange());
			setPasswordNeverExpires(other.getPasswordNeverExpires());
			setNoOfFailedLoginAttempts(other.getNoOfFailedLoginAttempts());
			setLastFailedLoginAttempt(other.getLastFailedLoginAttempt());
		}
	}

	/**
	 * Retrieves identifier.
	 * 
	 * @return identifier.
	 */
	@JsonProperty("user_account_option_id")
	public Long getId() {
		return _id;
	}

	/**
	 * Assigns identifier.
	 * 
	 * @param id
	 *            identifier value.
	 */
	@JsonProperty("user_account_option_id")
	public void setId(Long id) {
		_id = id;
	}

	/**
	 * Retrieves user Id.
	 * 
	 * @return user id
	 */
	@JsonProperty("user_account_option_userid")
	public Long getUserId() {
		return _userId;
	}
	
	/**
	 * Assigns user Id.
	 * 
	 * @param userId
	 *            user identifier value.
	 */
	@JsonProperty("user_account_option_userid")
	public void setUserId(Long userId) {	
		_userId = userId;
	}

	/**
	 * Retrieves the Password Must Change value.
	 * 
	 * @return PasswordMustChangeValue.
	 */
	public boolean getPasswordMustChange() {
		return _passwordMustChange;
	}
	/**
	 * Assigns the Password Must Change value.
	 * 
	 * 
	 */
	public void setPasswordMustChange(boolean passwordMustChange) {
		_passwordMustChange = passwordMustChange;
	}
	
	/**
	 * Retrieves the Password Never Expires value.
	 * 
	 * @return PasswordNeverExpires Value.
	 */
	public boolean getPasswordNeverExpires() {
		return _passwordNeverExpires;
	}
	
	/**
	 * Assigns the Password Never Expires value.
	 * 
	 * 
	 */
	public void setPasswordNeverExpires(boolean passwordNeverExpires) {
		_passwordNeverExpires = passwordNeverExpires;
	
	}
	
	public void setNoOfFailedLoginAttempts(int noOfFailedLoginAttempts) {
		_noOfFailedLoginAttempts = noOfFailedLoginAttempts;
	}
	
	public int getNoOfFailedLoginAttempts() {
		return _noOfFailedLoginAttempts;
	}

	public void setLastFailedLoginAttempt(Timestamp lastLoginAttempt){
		_lastFailedLoginAttemptTimestamp = lastLoginAttempt;
	}
	public Timestamp getLastFailedLoginAttempt() {
		return _lastFailedLoginAttemptTimestamp;
	}
    
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash uses the id only, so the id must be non-null whenever the object is hashed or
		// placed in a hash-based collection.
		result = prime * result + getId().hashCode();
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
		AuthUserAccountOption other = (AuthUserAccountOption) obj;		
		// The id and user id must both be equal and non-null on this side, and both password flags
		// must match exactly, before the login-attempt fields are compared; two timestamps compare
		// only when both are set.
		if (!getId().equals(other.getId())) {
			return false;
		}
		if(!getUserId().equals(other.getUserId())) {
			return false;
		}
		if(getPasswordMustChange() != other.getPasswordMustChange()){
			return false;
		}
		if(getPasswordNeverExpires() != other.getPasswordNeverExpires()) {
			return false;
		}
		if(getNoOfFailedLoginAttempts() != other.getNoOfFailedLoginAttempts()) {
			return false;
		}
		if(getLastFailedLoginAttempt() != null && other.getLastFailedLoginAttempt() !=null && !getLastFailedLoginAttempt().equals(other.getLastFailedLoginAttempt())) {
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
		// The id alone is returned, so the user and login data stay out of printed output.
		return getId().toString();
	}

	/**
	 * serial Version UID
	 */
	private static final long serialVersionUID = 1L;
}
