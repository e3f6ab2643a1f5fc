/*
 * Describes one installed RD service: its type, package, display name and the INFO answer parsed
 * into ServiceInfo. Instances are filled through setters.
 */
package rdresponse;

/** One installed RD service as reported to the caller of ECSBioInfoActivity. */
public class DeviceSpec {
    private String type;
    private String packageName;
    private String name;
    /**
     * Holds the parsed RDService answer of the device.
     */
    private ServiceInfo deviceInfo;

    public void setType(String type) {
        this.type = type;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ServiceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(ServiceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
