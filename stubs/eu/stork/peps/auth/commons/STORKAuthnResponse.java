/*
 * Stand-in for the STORK SAML engine (no registry serves it): a checked authentication response,
 * with its status, assertions and personal attributes.
 */
package eu.stork.peps.auth.commons;

import java.util.List;

import org.opensaml.saml2.core.Assertion;

public class STORKAuthnResponse {

    private final boolean fail;
    private final String message;
    private final List<Assertion> assertions;
    private final IPersonalAttributeList personalAttributeList;

    public STORKAuthnResponse(boolean fail, String message, List<Assertion> assertions,
                              IPersonalAttributeList personalAttributeList) {
        this.fail = fail;
        this.message = message;
        this.assertions = assertions;
        this.personalAttributeList = personalAttributeList;
    }

    /**
     * True when the identity provider answered with a status other than success.
     */
    public boolean isFail() {
        return fail;
    }

    public String getMessage() {
        return message;
    }

    public List<Assertion> getAssertions() {
        return assertions;
    }

    public IPersonalAttributeList getPersonalAttributeList() {
        return personalAttributeList;
    }
}
