// Stand-in for the CVL ESP server (esign.provider.example, uatesign.provider.example): signs on loopback the eSign requests it is sent.
package esign.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * ESignRequestProcessor takes the Esign request XML (form parameter msg); ESignBioRequestProcessor
 * takes an EsignBioRequest holding the Aadhaar number, the Esign request and the RD service's
 * PidData. Each InputHash of the request is signed with the server's RSA key and answered in an
 * EsignResp (status 1); a failed capture or a bad number gets status 0, a request that cannot be
 * read gets an Error body.
 */
public final class EspServer {

    private final HttpServer server;
    private final KeyPair keyPair;

    public EspServer() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keyPair = generator.generateKeyPair();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/SimpleKycDemoServerV25/ESignRequestProcessor", exchange -> answer(exchange, false));
        server.createContext("/SimpleKycDemoServerV25/ESignBioRequestProcessor", exchange -> answer(exchange, true));
        server.start();
    }

    /** Points both ESP hosts at this server through torvenor.server.<host>. */
    public EspServer register() {
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("torvenor.server.esign.provider.example", base);
        System.setProperty("torvenor.server.uatesign.provider.example", base);
        return this;
    }

    public void stop() {
        System.clearProperty("torvenor.server.esign.provider.example");
        System.clearProperty("torvenor.server.uatesign.provider.example");
        server.stop(0);
    }

    private void answer(HttpExchange exchange, boolean bio) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String reply;
        try {
            String msg = null;
            for (String pair : body.split("&")) {
                if (pair.startsWith("msg=")) {
                    msg = URLDecoder.decode(pair.substring(4), "UTF-8");
                }
            }
            Element request = parse(msg);
            Element esign = bio ? parse(text(request, "Esign")) : request;
            if (!"Esign".equals(esign.getTagName())) {
                reply = "<Error>Not an eSign request</Error>";
            } else if (bio && !request.getAttribute("aadhaar").matches("\\d{12}|\\d{16}")) {
                reply = failure(esign, "ESP-101", "Invalid Aadhaar number or VID");
            } else if (bio && !"0".equals(child(parse(text(request, "PidData")), "Resp").getAttribute("errCode"))) {
                reply = failure(esign, "ESP-102", "Biometric capture failed");
            } else {
                reply = sign(esign);
            }
        } catch (Exception e) {
            reply = "<Error>Unreadable request</Error>";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + UUID.randomUUID() + "; Path=/SimpleKycDemoServerV25");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String sign(Element esign) throws Exception {
        NodeList hashes = esign.getElementsByTagName("InputHash");
        if (hashes.getLength() == 0) {
            return failure(esign, "ESP-103", "No document hash in the request");
        }
        StringBuilder signatures = new StringBuilder();
        for (int i = 0; i < hashes.getLength(); i++) {
            Element hash = (Element) hashes.item(i);
            Signature signer = Signature.getInstance("SHA256withRSA");
            signer.initSign(keyPair.getPrivate());
            signer.update(hash.getTextContent().trim().getBytes(StandardCharsets.UTF_8));
            signatures.append("<DocSignature id=\"").append(hash.getAttribute("id"))
                    .append("\" sigHashAlgorithm=\"SHA256\">")
                    .append(Base64.getEncoder().encodeToString(signer.sign())).append("</DocSignature>");
        }
        // UserX509Certificate holds only the public key's encoded SubjectPublicKeyInfo, not a
        // certificate, while an ESP's EsignResp carries the signer's X.509 certificate, so a
        // certificate parser on the client cannot read this value.
        return head(esign, "1", "NA", "NA") + "<UserX509Certificate>"
                + Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded())
                + "</UserX509Certificate><Signatures>" + signatures + "</Signatures></EsignResp>";
    }

    private static String failure(Element esign, String errCode, String errMsg) {
        return head(esign, "0", errCode, errMsg) + "</EsignResp>";
    }

    private static String head(Element esign, String status, String errCode, String errMsg) {
        return "<EsignResp ver=\"2.1\" status=\"" + status + "\" ts=\""
                + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()) + "\" txn=\""
                + esign.getAttribute("txn") + "\" resCode=\"" + UUID.randomUUID() + "\" errCode=\""
                + errCode + "\" errMsg=\"" + errMsg + "\">";
    }

    private static Element parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
    }

    private static Element child(Element parent, String name) {
        return (Element) parent.getElementsByTagName(name).item(0);
    }

    private static String text(Element parent, String name) {
        return child(parent, name).getTextContent();
    }
}
