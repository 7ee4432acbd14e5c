/*
 * Stand-in for the STORK SAML engine (no registry serves it), with the members that 001_org calls.
 * It parses the SAML 2 response with OpenSAML 2, refuses it unless its signature verifies against
 * the identity provider certificate named in the configuration, and reads the status and the
 * attributes of its assertions. Configuration: <path>/SamlEngine.properties, key
 * "<name>.idp.certificate" (a PEM file, relative to <path>). OpenSAML is bootstrapped once, and
 * one engine is kept for each name and path.
 */
package eu.stork.peps.auth.engine;

import eu.stork.peps.auth.commons.IPersonalAttributeList;
import eu.stork.peps.auth.commons.PersonalAttribute;
import eu.stork.peps.auth.commons.STORKAuthnResponse;
import eu.stork.peps.exceptions.STORKSAMLEngineException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import org.opensaml.DefaultBootstrap;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Attribute;
import org.opensaml.saml2.core.AttributeStatement;
import org.opensaml.saml2.core.Response;
import org.opensaml.saml2.core.StatusCode;
import org.opensaml.security.SAMLSignatureProfileValidator;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.parse.BasicParserPool;
import org.opensaml.xml.schema.XSAny;
import org.opensaml.xml.schema.XSString;
import org.opensaml.xml.security.x509.BasicX509Credential;
import org.opensaml.xml.signature.SignatureValidator;
import org.w3c.dom.Element;

public final class STORKSAMLEngine {

    private static final Map<String, STORKSAMLEngine> INSTANCES = new HashMap<>();

    private final BasicX509Credential idpCredential;
    private final BasicParserPool parserPool = new BasicParserPool();

    private STORKSAMLEngine(X509Certificate idpCertificate) {
        idpCredential = new BasicX509Credential();
        idpCredential.setEntityCertificate(idpCertificate);
        parserPool.setNamespaceAware(true);
    }

    public static synchronized STORKSAMLEngine getInstance(String name, String path) throws STORKSAMLEngineException {
        STORKSAMLEngine engine = INSTANCES.get(name + "@" + path);
        if (engine == null) {
            engine = create(name, path);
            INSTANCES.put(name + "@" + path, engine);
        }
        return engine;
    }

    private static STORKSAMLEngine create(String name, String path) throws STORKSAMLEngineException {
        try {
            if (INSTANCES.isEmpty()) {
                DefaultBootstrap.bootstrap();
            }
            Properties configuration = new Properties();
            try (InputStream in = Files.newInputStream(Paths.get(path, "SamlEngine.properties"))) {
                configuration.load(in);
            }
            String certificate = configuration.getProperty(name + ".idp.certificate");
            if (certificate == null) {
                throw new STORKSAMLEngineException("No " + name + ".idp.certificate in " + path);
            }
            try (InputStream in = Files.newInputStream(Paths.get(path).resolve(certificate))) {
                return new STORKSAMLEngine((X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in));
            }
        } catch (STORKSAMLEngineException e) {
            throw e;
        } catch (Exception e) {
            throw new STORKSAMLEngineException("Cannot configure the SAML engine from " + path, e);
        }
    }

    public STORKAuthnResponse validateSTORKAuthnResponse(byte[] token, String userIP) throws STORKSAMLEngineException {
        Response response;
        try {
            Element element = parserPool.parse(new ByteArrayInputStream(token)).getDocumentElement();
            response = (Response) Configuration.getUnmarshallerFactory().getUnmarshaller(element).unmarshall(element);
            if (response.getSignature() == null) {
                throw new STORKSAMLEngineException("The response is not signed");
            }
            new SAMLSignatureProfileValidator().validate(response.getSignature());
            new SignatureValidator(idpCredential).validate(response.getSignature());
        } catch (STORKSAMLEngineException e) {
            throw e;
        } catch (Exception e) {
            throw new STORKSAMLEngineException("Invalid SAML response: " + e.getMessage(), e);
        }

        String status = response.getStatus().getStatusCode().getValue();
        String message = response.getStatus().getStatusMessage() == null ? status
                : response.getStatus().getStatusMessage().getMessage();
        List<PersonalAttribute> attributes = new ArrayList<>();
        for (Assertion assertion : response.getAssertions()) {
            for (AttributeStatement statement : assertion.getAttributeStatements()) {
                for (Attribute attribute : statement.getAttributes()) {
                    String name = attribute.getName().substring(attribute.getName().lastIndexOf('/') + 1);
                    attributes.add(new PersonalAttribute(name, attribute.getAttributeValues().stream()
                            .map(STORKSAMLEngine::text).collect(Collectors.toList())));
                }
            }
        }
        IPersonalAttributeList list = () -> attributes;
        return new STORKAuthnResponse(!StatusCode.SUCCESS_URI.equals(status), message, response.getAssertions(), list);
    }

    private static String text(XMLObject value) {
        if (value instanceof XSString) {
            return ((XSString) value).getValue();
        }
        return value instanceof XSAny ? ((XSAny) value).getTextContent() : null;
    }
}
