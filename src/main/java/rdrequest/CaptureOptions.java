/*
 * Models the Opts element of a PidOptions request as optional string attributes filled through
 * setters. Simple XML writes each non-null field as the attribute named in its annotation and
 * leaves null ones out. No getters exist, because serialisation reads the fields directly. Every
 * value is a string, so callers pass numbers already formatted, such as "1".
 */
package rdrequest;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/** The capture options of a PidOptions request (Opts). */
@Root(name = "Opts")
public class CaptureOptions {
    /**
     * Written as fCount; the finger type goes to fType.
     */
    @Attribute(name = "fCount", required = false)
    private String fingerCount;
    @Attribute(name = "fType", required = false)
    private String fingerType;
    /**
     * Iris count and type are written as iCount and iType.
     */
    @Attribute(name = "iCount", required = false)
    private String irisCount;
    @Attribute(name = "iType", required = false)
    private String irisType;
    /**
     * Written as pCount; this attribute is kept here as faceCount.
     */
    @Attribute(name = "pCount", required = false)
    private String faceCount;
    @Attribute(name = "format", required = false)
    private String format;
    /**
     * Written as pidVer.
     */
    @Attribute(name = "pidVer", required = false)
    private String pidVersion;
    /**
     * Held as a string like the other attributes, so any units are whatever the caller writes.
     */
    @Attribute(name = "timeout", required = false)
    private String timeout;
    @Attribute(name = "otp", required = false)
    private String otp;
    @Attribute(name = "wadh", required = false)
    private String wadh;
    @Attribute(name = "posh", required = false)
    private String posh;
    /**
     * Written as env inside Opts; CaptureRequest carries its own env attribute on PidOptions.
     */
    @Attribute(name = "env", required = false)
    private String environment;

    public void setFingerCount(String fingerCount) {
        this.fingerCount = fingerCount;
    }

    public void setFingerType(String fingerType) {
        this.fingerType = fingerType;
    }

    public void setIrisCount(String irisCount) {
        this.irisCount = irisCount;
    }

    public void setIrisType(String irisType) {
        this.irisType = irisType;
    }

    public void setFaceCount(String faceCount) {
        this.faceCount = faceCount;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setPidVersion(String pidVersion) {
        this.pidVersion = pidVersion;
    }

    public void setTimeout(String timeout) {
        this.timeout = timeout;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setWadh(String wadh) {
        this.wadh = wadh;
    }

    public void setPosh(String posh) {
        this.posh = posh;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }
}
