/*
 * Parses an RDService INFO answer. It ignores unknown content and exposes only the info attribute.
 */
package rdresponse;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/** An RD service's INFO answer, RDService. */
@Root(name = "RDService", strict = false)
public class ServiceInfo {
    @Attribute(name = "status", required = false)
    private String status;
    /**
     * Absent in the XML, info stays null.
     */
    @Attribute(name = "info", required = false)
    private String info;

    public String getInfo() {
        return info;
    }
}
