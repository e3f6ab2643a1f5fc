/*
 * Immutable request object that Simple XML serializes: the signer fields become attributes of the
 * root element and the text fields become child elements. Optional fields may be null, but the
 * required ones must be set before writing.
 */
package esign.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/** What the ESP's bio request processor is sent: the signer, the consent, the eSign request and the PID block. */
@Root(name = "EsignBioRequest")
public class BioSignRequest {
    /**
     * authMode and consentLanguage are optional and left out of the root element when null.
     */
    @Attribute(name = "aadhaar")
    private final String aadhaar;
    @Attribute(name = "authMode", required = false)
    private final String authMode;
    @Attribute(name = "consentLanguage", required = false)
    private final String consentLanguage;
    @Element(name = "Consent", data = true, required = false)
    private final String consent;
    /**
     * data = true wraps the content in CDATA, as for Consent and PidData, so the embedded XML
     * stays text rather than being parsed as nested elements.
     */
    @Element(name = "Esign", data = true)
    private final String esignXml;
    @Element(name = "PidData", data = true)
    private final String pidXml;

    public BioSignRequest(String aadhaar, String authMode, String consentLanguage, String consent,
                          String esignXml, String pidXml) {
        this.aadhaar = aadhaar;
        this.authMode = authMode;
        this.consentLanguage = consentLanguage;
        this.consent = consent;
        this.esignXml = esignXml;
        this.pidXml = pidXml;
    }
}
