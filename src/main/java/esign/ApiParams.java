/*
 * Mutable holder of two strings, both null until their setters run. Because it is Serializable, it
 * can be put into an Intent as an extra.
 */
package esign;

import java.io.Serializable;

/** What ESignActivity is started with: the eSign request XML and the ESP environment ("PROD" or "UAT"). */
public class ApiParams implements Serializable {
    private String xml;
    private String environment;

    public String getXml() {
        return xml;
    }

    public void setXml(String xml) {
        this.xml = xml;
    }

    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }
}
