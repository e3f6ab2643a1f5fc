/*
 * Models the CustOpts element as an inline list of Param children.
 */
package rdrequest;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/** The vendor-specific options of a PidOptions request (CustOpts). */
@Root(name = "CustOpts")
public class CustomOptions {
    /**
     * Inline means each Param sits directly under CustOpts with no wrapping list element; a null
     * list writes no Param.
     */
    @ElementList(inline = true, entry = "Param", required = false)
    private List<CustomParam> params;

    public List<CustomParam> getParams() {
        return params;
    }

    public void setParams(List<CustomParam> params) {
        this.params = params;
    }
}
