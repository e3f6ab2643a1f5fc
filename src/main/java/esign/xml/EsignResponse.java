/*
 * Target for Simple XML parsing. Every attribute and element is optional, and strict = false
 * ignores anything without a mapped field, so even a partial answer parses. Callers read only
 * status, errCode and errMsg through getters; the other fields are filled by reflection.
 */
package esign.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

import java.util.List;

/** The ESP's answer, EsignResp: status "1" with the document signatures, or "0" with errCode and errMsg. */
@Root(name = "EsignResp", strict = false)
public class EsignResponse {
    @Attribute(required = false)
    private String ver;
    @Attribute(required = false)
    private String status;
    @Attribute(required = false)
    private String ts;
    @Attribute(required = false)
    private String txn;
    @Attribute(required = false)
    private String resCode;
    @Attribute(required = false)
    private String errCode;
    @Attribute(required = false)
    private String errMsg;
    @Element(name = "UserX509Certificate", required = false)
    private String certificate;
    /**
     * Expects a Signatures wrapper element that holds DocSignature entries. If the wrapper is
     * absent, the list stays null rather than empty.
     */
    @ElementList(name = "Signatures", entry = "DocSignature", required = false)
    private List<DocSignature> signatures;

    public String getStatus() {
        return status;
    }

    public String getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    @Root(name = "DocSignature")
    public static class DocSignature {
        @Attribute(required = false)
        private String id;
        @Attribute(required = false)
        private String sigHashAlgorithm;
        /**
         * The signature value is the element's text content; id and sigHashAlgorithm are its
         * attributes.
         */
        @Text(required = false)
        private String value;
    }
}
