/*
 * Turns an access token whose text is a SAML 2.0 Response into a queryable admin token. The
 * constructor bootstraps OpenSAML, then parses the XML, requires and verifies a response signature
 * against the given certificates, and keeps one assertion, decrypting it with the given key pairs
 * when it is encrypted. After bootstrapping, any failure in these steps leaves the status INVALID
 * rather than throwing. validateToken then checks the response status code, the assertion time
 * window and the subject confirmation, and stores the result in the shared status field. The
 * getters read the issuer, subject and attributes from that assertion and return null when it is
 * absent.
 */
package com.emc.brs.auth.client.api.impl;

import com.emc.brs.auth.client.api.BRSecurityAdminToken;
import com.emc.brs.auth.client.api.BRSecurityToken;
import com.emc.brs.auth.client.api.BRSecurityTokenStatus;
import com.emc.brs.auth.client.exception.TokenCreationException;
import com.emc.brs.auth.common.admin.saml.impl.DefaultSAMLDecrypter;
import com.emc.brs.auth.common.admin.saml.impl.DefaultSAMLSignatureValidator;
import com.emc.brs.auth.common.admin.util.AssertionAttributeComparator;
import com.emc.brs.auth.common.security.KeyPair;
import com.emc.brs.auth.common.security.X509CertificateCache;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import net.shibboleth.utilities.java.support.xml.BasicParserPool;
import net.shibboleth.utilities.java.support.xml.XMLParserException;

import org.opensaml.core.config.InitializationException;
import org.opensaml.core.config.InitializationService;
import org.opensaml.core.xml.XMLObject;
import org.opensaml.core.xml.config.GlobalParserPoolInitializer;
import org.opensaml.core.xml.config.XMLObjectProviderRegistrySupport;
import org.opensaml.core.xml.io.Unmarshaller;
import org.opensaml.core.xml.io.UnmarshallerFactory;
import org.opensaml.core.xml.io.UnmarshallingException;
import org.opensaml.core.xml.schema.XSString;
import org.opensaml.saml.config.impl.SAMLConfigurationInitializer;
import org.opensaml.saml.config.impl.XMLObjectProviderInitializer;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.Attribute;
import org.opensaml.saml.saml2.core.AttributeStatement;
import org.opensaml.saml.saml2.core.EncryptedAssertion;
import org.opensaml.saml.saml2.core.Response;
import org.opensaml.saml.saml2.core.SubjectConfirmation;
import org.opensaml.saml.saml2.core.SubjectConfirmationData;
import org.opensaml.xmlsec.config.DecryptionParserPoolInitializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DefaultBRSecurityAdminToken
    extends DefaultBRSecurityToken
    implements BRSecurityAdminToken
{
    /**
     * Guarded by the synchronized doBootstrap and set only after every initializer has succeeded,
     * so a failed bootstrap is tried again on the next construction.
     */
    private static boolean _opensamlBootstrap = false;

    /**
     * Starts INVALID and becomes VALID only at the end of a successful constructor. validateToken
     * overwrites it, so once a check fails, later calls return that stored status without checking
     * again.
     */
    private BRSecurityTokenStatus _tokenStatus = BRSecurityTokenStatus.INVALID;

    private Response _response = null;

    private Assertion _assertion = null;

    private EncryptedAssertion _encryptedAssertion = null;

    /**
     * The assertion that validation and every getter read: the decrypted encrypted assertion if
     * there is one, otherwise the plain one.
     */
    private Assertion _decryptedAssertion = null;

    /**
     * Decides which attribute names count as equal in getAttributeValueList; a result of 0 means a
     * match.
     */
    private Comparator<String> _attributeComparator = new AssertionAttributeComparator();

    public DefaultBRSecurityAdminToken(BRSecurityToken token,
                                       List<X509CertificateCache> servCertList,
                                       List<KeyPair> keyPairList) throws TokenCreationException
    {
        // The cast requires the passed token to be a DefaultBRSecurityToken, and this happens
        // outside the try, so a ClassCastException escapes the constructor. That token's
        // access-token text is the XML parsed below.
        super(((DefaultBRSecurityToken) token).getAccessToken());

        // Opensaml needs to be bootstrapped once and only once before doing
        // any XML parsing.
        doBootstrap();

        try
        {
            BasicParserPool parser = new BasicParserPool();
            // Namespace awareness lets OpenSAML find unmarshallers by namespace-qualified element
            // names.
            parser.setNamespaceAware(true);
            parser.initialize();

            ByteArrayInputStream inputStream =
                new ByteArrayInputStream(this.getAccessToken().getToken().getBytes(
                                             "UTF-8"));
            Document document = parser.parse(inputStream);

            Element element = document.getDocumentElement();
            UnmarshallerFactory unmarshallerFactory =
                XMLObjectProviderRegistrySupport.getUnmarshallerFactory();
            Unmarshaller unmarshaller = unmarshallerFactory
                .getUnmarshaller(element);

            XMLObject responseXmlObject = unmarshaller.unmarshall(element);
            if (responseXmlObject == null)
                throw new TokenCreationException("Failed to unmarshall token");

            // Any root element that does not unmarshal to a Response fails this cast, and the
            // RuntimeException handler below turns that into INVALID.
            _response = (Response) responseXmlObject;
            // Thrown exceptions such as this one are caught by the generic Exception handler
            // below, so they only set INVALID and never reach the caller.
            if (!_response.isSigned())
                throw new TokenCreationException("Token is not signed");

            // Only the first plain assertion and the first encrypted assertion are kept; any
            // others are ignored.
            if (_response.getAssertions() != null &&
                _response.getAssertions().size() > 0)
            {
                _assertion = _response.getAssertions().get(0);
            }

            if (_response.getEncryptedAssertions() != null &&
                _response.getEncryptedAssertions().size() > 0)
            {
                _encryptedAssertion = _response.getEncryptedAssertions().get(0);
            }

            DefaultSAMLSignatureValidator validator =
                new DefaultSAMLSignatureValidator();
            validator.setTrustedX509CertificateList(servCertList);
            // Runs before any decryption. Nothing is read back from the call, so only an exception
            // from it stops the token becoming VALID.
            validator.verifyResponseSignature(_response);

            // When a response carries both kinds, the encrypted assertion takes precedence over
            // the plain one.
            if (_encryptedAssertion != null)
            {
                DefaultSAMLDecrypter decrypter = new DefaultSAMLDecrypter();
                decrypter.setTrustedKeyPairList(keyPairList);
                _decryptedAssertion = decrypter.decrypt(_encryptedAssertion);
            }
            else
            {
                _decryptedAssertion = _assertion;
            }

            // Reached with null when the response has no assertion of either kind, or when the
            // decrypter returns null.
            if (_decryptedAssertion == null)
                throw new TokenCreationException("Failed to obtain assertion");

            // At this point, the response signature has been verified and
            // the assertion has been obtained.
            _tokenStatus = BRSecurityTokenStatus.VALID;
        }
        catch (XMLParserException e)
        {
            // All four handlers do the same thing. Failures after bootstrapping therefore never
            // propagate, and the caller must read the status through validateToken.
            _tokenStatus = BRSecurityTokenStatus.INVALID;
        }
        catch (UnmarshallingException e)
        {
            _tokenStatus = BRSecurityTokenStatus.INVALID;
        }
        catch (RuntimeException e)
        {
            _tokenStatus = BRSecurityTokenStatus.INVALID;
        }
        catch (Exception e)
        {
            _tokenStatus = BRSecurityTokenStatus.INVALID;
        }
    }

    // This method does the following
    //
    // 1. Validate the response status
    // 2. Validate the assertion conditions and subject confirmation times
    @Override
    public BRSecurityTokenStatus validateToken()
    {
        // Checks run only while the status is VALID: the response status first, then the
        // assertion. The first failure is stored, so a non-Success response yields INVALID_STATUS
        // without its times ever being checked. A VALID token is rechecked on each call and can
        // turn EXPIRED as time passes.
        if (_tokenStatus == BRSecurityTokenStatus.VALID)
        {
            _tokenStatus = validateResponse(_response);
            if (_tokenStatus == BRSecurityTokenStatus.VALID)
                _tokenStatus = validateAssertion(_decryptedAssertion);
        }

        return _tokenStatus;
    }

    @Override
    public String getIssuer()
    {
        // Null when there is no assertion or when it has no Issuer element.
        if (_decryptedAssertion != null && _decryptedAssertion.getIssuer() != null)
            return _decryptedAssertion.getIssuer().getValue();

        return null;
    }

    @Override
    public String getSubject()
    {
        // Null unless there is an assertion with a Subject that has a NameID.
        if (_decryptedAssertion != null && _decryptedAssertion.getSubject() != null &&
            _decryptedAssertion.getSubject().getNameID() != null)
        {
            return _decryptedAssertion.getSubject().getNameID().getValue();
        }

        return null;
    }

    @Override
    public String getAttributeValue(String attrName)
    {
        List<String> attributeValueList = getAttributeValueList(attrName);
        // Null both for an unknown attribute and for a matched attribute none of whose values is
        // an XSString, because the list is then null or empty.
        if (attributeValueList != null &&
            attributeValueList.isEmpty() == false)
        {
            return attributeValueList.get(0);
        }

        return null;
    }

    @Override
    public List<String> getAttributeValueList(String attrName)
    {
        // Only the first attribute statement is searched, and only its first attribute whose name
        // matches. The result is null when there are no statements, no match, or the match has no
        // values. It is an empty list when the values exist but none is an XSString, because
        // non-string values are skipped.
        if (_decryptedAssertion != null &&
            _decryptedAssertion.getAttributeStatements() != null)
        {
            ArrayList<String> result = null;
           
            if (! _decryptedAssertion.getAttributeStatements().isEmpty())
            {
                Iterator<Attribute> itor =
                     _decryptedAssertion.getAttributeStatements().get(0).
                     getAttributes().iterator();
                
                Attribute attr = null;
                while (itor.hasNext())
                {   
                    attr = itor.next();
                    
                    if (_attributeComparator.compare(attr.getName(),
                                                     attrName) == 0)
                    {
                        if (attr.getAttributeValues() != null &&
                            attr.getAttributeValues().isEmpty() == false)
                        {
                            result = new ArrayList<String>();
                            for (XMLObject value : attr.getAttributeValues())
                            {
                                if (value instanceof XSString)
                                {
                                    result.add(((XSString) value).getValue());
                                }
                            }
                        }

                        // Stops at the first matching name even if that attribute gave no values,
                        // so a later attribute with the same name is never examined.
                        break;
                    }
                }
            }
   
            return result;
        }

        return null;
    }

    @Override
    public String dump()
    {
        if (_decryptedAssertion != null)
        {
            StringBuilder result = new StringBuilder();
    
            // Covers every attribute statement, unlike getAttributeValueList. Each line is the
            // attribute name followed directly by the value list's toString, with no separator.
            for (AttributeStatement as :
                 _decryptedAssertion.getAttributeStatements())
            {
                for (Attribute a : as.getAttributes())
                {
                    result.append(a.getName() + a.getAttributeValues().
                                  toString() + "\n");
                }
            }
            
            return result.toString();
        }

        return null;
    }

    public BRSecurityTokenStatus validateResponse(Response response)
    {
        if (response != null)
        {
            // VALID only when the top-level status code equals the SAML success URI. A missing
            // status or status code gives INVALID_STATUS, and a null response gives INVALID.
            if (response.getStatus() != null &&
                response.getStatus().getStatusCode() != null &&
                "urn:oasis:names:tc:SAML:2.0:status:Success".equals(response.getStatus().getStatusCode().getValue()))
            {
                return BRSecurityTokenStatus.VALID;
            }

            return BRSecurityTokenStatus.INVALID_STATUS;
        }

        return BRSecurityTokenStatus.INVALID;
    }

    protected BRSecurityTokenStatus validateAssertion(Assertion assertion)
    {
        // Check time first.
        if (assertion != null)
        {
            // Both time bounds are required: a missing Conditions element is INVALID, a missing
            // NotBefore counts as NOT_YET_VALID, and a missing NotOnOrAfter counts as EXPIRED. The
            // comparisons use the current clock with no skew allowance, so NotBefore one second in
            // the future yields NOT_YET_VALID.
            if (assertion.getConditions() == null)
                return BRSecurityTokenStatus.INVALID;

            if (assertion.getConditions().getNotBefore() == null ||
                assertion.getConditions().getNotBefore().isAfterNow())
            {
                return BRSecurityTokenStatus.NOT_YET_VALID;
            }

            if (assertion.getConditions().getNotOnOrAfter() == null ||
                assertion.getConditions().getNotOnOrAfter().isBeforeNow())
            {
                return BRSecurityTokenStatus.EXPIRED;
            }

            return validateAssertionSubject(assertion);
        }

        return BRSecurityTokenStatus.INVALID;
    }

    protected BRSecurityTokenStatus validateAssertionSubject(Assertion assertion)
    {
        if (assertion != null)
        {
            // Requires a NameID and at least one subject confirmation. Only the first confirmation
            // is checked, and its data must have both time bounds, judged by the same rules as the
            // conditions.
            if (assertion.getSubject() == null ||
                assertion.getSubject().getNameID() == null ||
                assertion.getSubject().getSubjectConfirmations() == null || 
                assertion.getSubject().getSubjectConfirmations().size() == 0)
            {
                return BRSecurityTokenStatus.INVALID;
            }

            SubjectConfirmation subjectConfirmation =
                assertion.getSubject().getSubjectConfirmations().get(0);

            if (subjectConfirmation == null)
                return BRSecurityTokenStatus.INVALID;

            SubjectConfirmationData subjectConfirmationData =
                subjectConfirmation.getSubjectConfirmationData();

            if (subjectConfirmationData == null)
                return BRSecurityTokenStatus.INVALID;

            if (subjectConfirmationData.getNotBefore() == null ||
                subjectConfirmationData.getNotBefore().isAfterNow())
            {
                return BRSecurityTokenStatus.NOT_YET_VALID;
            }

            if (subjectConfirmationData.getNotOnOrAfter() == null ||
                subjectConfirmationData.getNotOnOrAfter().isBeforeNow())
            {
                return BRSecurityTokenStatus.EXPIRED;
            }

            return BRSecurityTokenStatus.VALID;
        }

        return BRSecurityTokenStatus.INVALID;
    }
    
    /**
     * Runs the OpenSAML initializers once per JVM, with the flag set last; synchronized, so one
     * thread runs them and the others see the flag. An InitializationException becomes a
     * TokenCreationException carrying only its message.
     */
    public static synchronized void doBootstrap() throws TokenCreationException
    {
        if (_opensamlBootstrap == false)
        {
            try
            {
                InitializationService.initialize();
                SAMLConfigurationInitializer samlConfigurationInitializer =
                    new SAMLConfigurationInitializer();
                samlConfigurationInitializer.init();
                XMLObjectProviderInitializer xmlObjectProviderInitializer =
                    new XMLObjectProviderInitializer();
                xmlObjectProviderInitializer.init();
                org.opensaml.core.xml.config.XMLObjectProviderInitializer
                    coreXmlObjectProviderInitializer =
                    new org.opensaml.core.xml.config.XMLObjectProviderInitializer();
                coreXmlObjectProviderInitializer.init();
                GlobalParserPoolInitializer globalParserPoolInitializer =
                    new GlobalParserPoolInitializer();
                globalParserPoolInitializer.init();
                org.opensaml.xmlsec.config.impl.XMLObjectProviderInitializer
                    xmlSecXmlObjectProviderInitializer =
                    new org.opensaml.xmlsec.config.impl.XMLObjectProviderInitializer();
                xmlSecXmlObjectProviderInitializer.init();
                DecryptionParserPoolInitializer decryptionParserPoolInitializer =
                    new DecryptionParserPoolInitializer();
                decryptionParserPoolInitializer.init();

                _opensamlBootstrap = true;
            }
            catch (InitializationException e)
            {
                throw new TokenCreationException(e.getMessage());
            }
        }
    }
}
