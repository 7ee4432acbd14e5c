/*
 * Stand-in for the STORK SAML engine (no registry serves it): the attributes of a response.
 */
package eu.stork.peps.auth.commons;

import java.util.Collection;

public interface IPersonalAttributeList {

    Collection<PersonalAttribute> values();
}
