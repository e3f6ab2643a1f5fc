/*
 * Parses an RD service's PidData answer and reads only its Resp element. strict=false makes Simple
 * XML skip every other element and attribute.
 */
package rdresponse;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/** An RD service's capture answer, PidData; only its Resp status is read. */
@Root(name = "PidData", strict = false)
public class PidData {
    /**
     * Resp is required, so a PidData without it fails to parse.
     */
    @Element(name = "Resp")
    private Resp resp;

    public Resp getResp() {
        return resp;
    }

    @Root(name = "Resp", strict = false)
    public static class Resp {
        /**
         * errCode is required on Resp; errInfo may be absent and then stays null.
         */
        @Attribute(name = "errCode")
        private String errCode;
        @Attribute(name = "errInfo", required = false)
        private String errInfo;

        public String getErrCode() {
            return errCode;
        }

        public String getErrInfo() {
            return errInfo;
        }
    }
}
