/*
 * Models the PidOptions root of a capture request: ver and env attributes plus optional Opts,
 * CustOpts and Demo children. Setters fill the parts, and Simple XML writes only the non-null
 * ones. The child classes define the inner content.
 */
package rdrequest;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/** The UIDAI RD-service request, PidOptions. */
@Root(name = "PidOptions")
public class CaptureRequest {
    /**
     * Written as ver on the root element.
     */
    @Attribute(name = "ver", required = false)
    private String version;
    @Attribute(name = "env", required = false)
    private String environment;
    /**
     * Left null, no Opts element is written at all.
     */
    @Element(name = "Opts", required = false)
    private CaptureOptions options;
    @Element(name = "CustOpts", required = false)
    private CustomOptions customOptions;
    @Element(name = "Demo", required = false)
    private Demographics demographics;

    public void setVersion(String version) {
        this.version = version;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public void setOptions(CaptureOptions options) {
        this.options = options;
    }

    public void setCustomOptions(CustomOptions customOptions) {
        this.customOptions = customOptions;
    }

    public void setDemographics(Demographics demographics) {
        this.demographics = demographics;
    }
}
