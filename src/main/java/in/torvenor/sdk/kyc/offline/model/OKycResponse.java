/*
 * A plain mutable bean: fields start null, setters store values as given, and getters return them
 * unchanged.
 */
package in.torvenor.sdk.kyc.offline.model;

import android.net.Uri;

import androidx.annotation.Keep;

/**
 * The offline KYC outcome handed to the host's OKycResponseListener.
 */
@Keep
public class OKycResponse {
    /**
     * Integer rather than int, so an unset code is null, not 0; unboxing a null into an int throws
     * NullPointerException.
     */
    private Integer code;
    private String message;
    private String shareCode;
    /**
     * Holds only a Uri, not the XML content.
     */
    private Uri aadhaarXML;
    private Integer errorCode;

    public Integer getCode() { return code; }
    public void setCode(Integer code) { this.code = code; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getShareCode() { return shareCode; }
    public void setShareCode(String shareCode) { this.shareCode = shareCode; }
    public Uri getAadhaarXML() { return aadhaarXML; }
    public void setAadhaarXML(Uri aadhaarXML) { this.aadhaarXML = aadhaarXML; }
    public Integer getErrorCode() { return errorCode; }
    public void setErrorCode(Integer errorCode) { this.errorCode = errorCode; }
}
