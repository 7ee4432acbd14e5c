/*
 * Stand-in for the Clave identity provider (a sign-in service that is not rebuilt here). A plain
 * HTTP server on localhost: GET / shows a form for the user's data, POST /login signs a SAML 2
 * response with its key (stubs/clave/idp.key, whose certificate stubs/clave/idp.crt the STORK
 * engine stand-in trusts) and posts it back to the program as SAMLResponse, with isLegalPerson
 * when the form says the user is a legal person.
 * Start: java -cp "$(cat target/cp.txt):target/classes" clave.stub.ClaveIdpStub [port [returnUrl]]
 */
package clave.stub;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.xml.namespace.QName;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.joda.time.DateTime;
import org.opensaml.DefaultBootstrap;
import org.opensaml.common.SAMLVersion;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Attribute;
import org.opensaml.saml2.core.AttributeStatement;
import org.opensaml.saml2.core.AttributeValue;
import org.opensaml.saml2.core.Issuer;
import org.opensaml.saml2.core.Response;
import org.opensaml.saml2.core.Status;
import org.opensaml.saml2.core.StatusCode;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.schema.XSString;
import org.opensaml.xml.security.credential.BasicCredential;
import org.opensaml.xml.signature.Signature;
import org.opensaml.xml.signature.SignatureConstants;
import org.opensaml.xml.signature.Signer;
import org.opensaml.xml.util.XMLHelper;

public class ClaveIdpStub {

    /** The attributes the form asks for, by their STORK names. */
    private static final String[] ATTRIBUTES = {"eIdentifier", "givenName", "surname", "inheritedFamilyName",
            "eMail", "citizenQAALevel", "dateOfBirth", "nationalityCode"};

    private static boolean bootstrapped;

    private final PrivateKey key;
    private final String returnUrl;
    private final HttpServer server;

    public ClaveIdpStub(int port, String returnUrl, PrivateKey key) throws IOException {
        this.key = key;
        this.returnUrl = returnUrl;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/login", this::login);
        server.createContext("/", this::form);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9091;
        String returnUrl = args.length > 1 ? args[1] : "http://localhost:8080/filtering";
        new ClaveIdpStub(port, returnUrl, readKey("stubs/clave/idp.key"));
        System.out.println("Clave IdP stand-in on http://127.0.0.1:" + port + "/, posting back to " + returnUrl);
    }

    public void stop() {
        server.stop(0);
    }

    public static PrivateKey readKey(String pemFile) throws Exception {
        String pem = new String(Files.readAllBytes(Paths.get(pemFile)), StandardCharsets.US_ASCII)
                .replaceAll("-----[A-Z ]+-----", "");
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(pem)));
    }

    /**
     * A signed SAML 2 response with the given status and one assertion holding the attributes, in
     * the Base64 form that is posted as SAMLResponse.
     */
    public static String samlResponse(PrivateKey key, String destination, String statusCode,
                                      Map<String, String> attributes) throws Exception {
        bootstrap();
        Response response = build(Response.DEFAULT_ELEMENT_NAME);
        response.setID("_" + UUID.randomUUID());
        response.setVersion(SAMLVersion.VERSION_20);
        response.setIssueInstant(new DateTime());
        response.setDestination(destination);
        response.setIssuer(issuer());
        Status status = build(Status.DEFAULT_ELEMENT_NAME);
        StatusCode code = build(StatusCode.DEFAULT_ELEMENT_NAME);
        code.setValue(statusCode);
        status.setStatusCode(code);
        response.setStatus(status);

        Assertion assertion = build(Assertion.DEFAULT_ELEMENT_NAME);
        assertion.setID("_" + UUID.randomUUID());
        assertion.setVersion(SAMLVersion.VERSION_20);
        assertion.setIssueInstant(new DateTime());
        assertion.setIssuer(issuer());
        AttributeStatement statement = build(AttributeStatement.DEFAULT_ELEMENT_NAME);
        attributes.forEach((name, value) -> {
            Attribute attribute = build(Attribute.DEFAULT_ELEMENT_NAME);
            attribute.setName("http://www.stork.gov.eu/1.0/" + name);
            XSString text = (XSString) Configuration.getBuilderFactory().getBuilder(XSString.TYPE_NAME)
                    .buildObject(AttributeValue.DEFAULT_ELEMENT_NAME, XSString.TYPE_NAME);
            text.setValue(value);
            attribute.getAttributeValues().add(text);
            statement.getAttributes().add(attribute);
        });
        assertion.getAttributeStatements().add(statement);
        response.getAssertions().add(assertion);

        BasicCredential credential = new BasicCredential();
        credential.setPrivateKey(key);
        Signature signature = build(Signature.DEFAULT_ELEMENT_NAME);
        signature.setSigningCredential(credential);
        signature.setSignatureAlgorithm(SignatureConstants.ALGO_ID_SIGNATURE_RSA_SHA256);
        signature.setCanonicalizationAlgorithm(SignatureConstants.ALGO_ID_C14N_EXCL_OMIT_COMMENTS);
        response.setSignature(signature);
        Configuration.getMarshallerFactory().getMarshaller(response).marshall(response);
        Signer.signObject(signature);
        return Base64.getEncoder().encodeToString(
                XMLHelper.nodeToString(response.getDOM()).getBytes(StandardCharsets.UTF_8));
    }

    private static synchronized void bootstrap() throws Exception {
        if (!bootstrapped) {
            DefaultBootstrap.bootstrap();
            bootstrapped = true;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T build(QName name) {
        return (T) Configuration.getBuilderFactory().getBuilder(name).buildObject(name);
    }

    private static Issuer issuer() {
        Issuer issuer = build(Issuer.DEFAULT_ELEMENT_NAME);
        issuer.setValue("clave-idp-stand-in");
        return issuer;
    }

    private void form(HttpExchange exchange) throws IOException {
        StringBuilder html = new StringBuilder("<h1>Clave (stand-in)</h1><form method='post' action='/login'>");
        for (String name : ATTRIBUTES) {
            html.append("<p>").append(name).append(" <input name='").append(name).append("'></p>");
        }
        html.append("<p><label><input type='checkbox' name='isLegalPerson' value='true'> legal person</label></p>")
                .append("<p><label><input type='checkbox' name='fail'> refuse (failed status)</label></p>")
                .append("<button>Sign in</button></form>");
        send(exchange, 200, html.toString());
    }

    private void login(HttpExchange exchange) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && !kv[1].isEmpty()) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        String status = form.remove("fail") == null ? StatusCode.SUCCESS_URI : StatusCode.RESPONDER_URI;
        String legalPerson = form.remove("isLegalPerson");
        try {
            String saml = samlResponse(key, returnUrl, status, form);
            send(exchange, 200, "<form method='post' action='" + returnUrl + "'>"
                    + "<input type='hidden' name='SAMLResponse' value='" + saml + "'>"
                    + (legalPerson == null ? "" : "<input type='hidden' name='isLegalPerson' value='true'>")
                    + "<button>Continue</button></form><script>document.forms[0].submit()</script>");
        } catch (Exception e) {
            send(exchange, 500, "Cannot sign: " + e);
        }
    }

    private static void send(HttpExchange exchange, int status, String html) throws IOException {
        byte[] body = html.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
