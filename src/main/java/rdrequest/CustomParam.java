/*
 * Models one Param element as a name/value attribute pair, with plain getters and setters. Both
 * attributes are optional, so a null field is left out of the XML.
 */
package rdrequest;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

import java.io.Serializable;

/** One custom option, Param name/value. */
@Root(name = "Param")
public class CustomParam implements Serializable {
    /**
     * Written and read as the name attribute of Param.
     */
    @Attribute(name = "name", required = false)
    private String name;
    @Attribute(name = "value", required = false)
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
