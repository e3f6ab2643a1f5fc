/*
 * Runs one biometric capture through an installed RD service app and hands the result back to the
 * activity that started this one. onCreate copies the launch extras into the public fields, then
 * queues either the face path or the fingerprint/iris path on the main thread. Both paths build a
 * CaptureRequest, serialize it to XML with Simple XML, and start the service with a request code.
 * onActivityResult uses that code to pick which extra holds the returned PID XML. The activity
 * ends through finishWithPidData or finishWithError, which set the result code and extras the
 * caller reads.
 */
package com.torletec.rdlibrary;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import org.simpleframework.xml.stream.Format;
import org.simpleframework.xml.stream.Verbosity;

import rdrequest.CaptureOptions;
import rdrequest.CaptureRequest;
import rdrequest.CustomOptions;
import rdrequest.CustomParam;
import rdrequest.Demographics;

import rdresponse.PidData;

import java.io.StringReader;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.simpleframework.xml.Serializer;

import org.simpleframework.xml.core.Persister;

public class ECSBioCaptureActivity extends Activity {

    /**
     * Only "K" makes either capture path compute and send a Wadh hash; any other value leaves Wadh
     * out of the options.
     */
    public String operation="K";
    public String deviceType="F"; // "F", "I" or "FACE"
    /**
     * Set in onCreate only when DEVICETYPE is supplied, and true exactly when that value equals
     * "FACE"; this flag alone decides which capture path runs.
     */
    public boolean faceDevice=false;
    /**
     * bioCount and bioType become the finger or iris count and type; the face path ignores both
     * and sends a fixed face count of "1".
     */
    public String bioCount="1";
    public String bioType="0";
    public String format="0";
    public String pidVersion="2.0";
    public String timeout="10000";
    public String posh = "UNKNOWN";
    public String uidaiEnvironment = "P";
    /**
     * When non-null, this value is sent as the OTP option and also counts as the "O" factor when
     * the Wadh is built.
     */
    public String otp = null;
    /**
     * Only parsed as a check before sending; the request itself always carries an empty
     * Demographics element.
     */
    public String demoXml = null;
    public String kycVersion = "2.5";
    public boolean localRecordEnabled = true;
    public boolean dedupEnabled = true;
    public boolean pfrEnabled = true;
    /**
     * Raw list read from the CUSTPOTS extra and cast item by item to CustomParam; the face path
     * appends txnId and language entries to this same list.
     */
    public List customOptions = null;
    /**
     * Filled only by the face path, either from an existing txnId option or from a new random
     * UUID.
     */
    public String transactionId = null;
    public String language = null;

    /**
     * Narrows the finger/iris intent to one package at launch; the face path does not use it.
     */
    public String targetPackageName = null;

    /**
     * A caller-supplied Base64 Wadh is used unchanged by the finger/iris path. When this is null,
     * that path generates one and stores it here, so later calls reuse it. The face path always
     * computes its own.
     */
    public String wadh = null;

    /**
     * FINGER_REQUEST_CODE tags both fingerprint and iris captures. onActivityResult reads PID_DATA
     * for it and "response" for FACE_REQUEST_CODE.
     */
    public static int FINGER_REQUEST_CODE = 1;
    public static int FACE_REQUEST_CODE = 3;
    public static int ERROR_RESULT_CODE = -999;

    /**
     * Builds the text kycVersion + Ra + four Y/N flags and returns its 32-byte SHA-256 digest. Ra
     * lists the chosen factors in the fixed order F, I, O, P. It throws instead of hashing when no
     * factor is chosen or consent is false. Example: version "2.5", finger only, all three flags
     * true gives "2.5FYYYY"; callers encode the digest as Base64 without wrapping, which gives 44
     * characters.
     */
    public final byte[] generateWadh(String kycVersion,
                                 boolean finger,
                                 boolean iris,
                                 boolean otp,
                                 boolean face,
                                 boolean consent,
                                 boolean localRecord,
                                 boolean dedup,
                                 boolean pfr) throws Exception {
        String ra = "";
        if (finger) {
            ra += "F";
        }
        if (iris) {
            ra += "I";
        }
        if (otp) {
            ra += "O";
        }
        if (face) {
            ra += "P";
        }
        if (ra.isEmpty() )
            throw new Exception("Invalid value for Ra for generating Wadh");

        if (! consent)
            throw new Exception("Invalid Resident consent");

        // The consent letter is always "Y" at this point, because false has already thrown.
        String wadhStr = kycVersion + ra + (consent ? "Y" : "N") + (localRecord ? "Y" : "N") + (dedup ? "Y" : "N") + (pfr ? "Y" : "N");

        MessageDigest hash = MessageDigest.getInstance("SHA-256");
        hash.reset();
        return hash.digest(wadhStr.getBytes());

    }

    /**
     * Serializes a Simple-annotated object into a string. A write failure is printed and rethrown,
     * so callers can end the activity with its message.
     */
    public final String toXml (Object obj)
            throws Exception {
        StringWriter writer = new StringWriter();
        // Both capture paths rely on this output when they patch its self-closing empty tags by
        // plain string replacement.
        Serializer serializer = new Persister(new Format(0, Verbosity.LOW));
        try {
            serializer.write(obj,writer);
        } catch ( Exception e) {
            e.printStackTrace();
            throw e;
        }
        return writer.toString();
    }

    /**
     * Parses xmlString into a new instance of objectClass. The false flag turns strict mode off,
     * so elements or attributes the class does not map are skipped instead of failing; malformed
     * XML still throws.
     */
    public final Object fromXml (Class objectClass, String xmlString) throws Exception {
        Persister serializer = new Persister();
        return serializer.read(objectClass,new StringReader(xmlString),false);
    }

    /**
     * Returns ERROR_RESULT_CODE with the message under ERROR_MESSAGE and closes the activity.
     * Callers return right after, because finish does not stop the current method.
     */
    public final void finishWithError(String errorMsg){
        Intent intent = new Intent();
        Bundle args = new Bundle();
        args.putString("ERROR_MESSAGE", errorMsg);
        intent.putExtras(args);
        setResult(ERROR_RESULT_CODE, intent);
        finish();
    }

    /**
     * A capture whose Resp errCode is "0" goes back to the caller with RESULT_OK and the PID XML under
     * PID_DATA (for face too); any other errCode is an error with the service's errInfo.
     */
    public final void finishWithPidData(PidData pid, String pidXml) {
        if (!"0".equals(pid.getResp().getErrCode())) {
            finishWithError(pid.getResp().getErrInfo());
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("PID_DATA", pidXml);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * These static helpers let the task queued in onCreate read the mode and start a path through
     * an explicit activity reference.
     */
    public static boolean isFaceDevice(ECSBioCaptureActivity activity) {
        return activity.faceDevice;
    }

    public static void dispatchFaceCapture(ECSBioCaptureActivity activity) {
        activity.startFaceCapture();
    }

    public static void dispatchFingerOrIrisCapture(ECSBioCaptureActivity activity) {
        activity.startFingerOrIrisCapture();
    }

    /**
     * Picks the service action and the count/type setters from deviceType, then checks that some
     * installed activity answers that action. It fills the capture options, Wadh and custom
     * options, wraps them in a CaptureRequest and starts the service with FINGER_REQUEST_CODE.
     * Example: deviceType "I" with bioCount "1" starts the iris action with iris count 1 and a
     * Wadh over Ra "I".
     */
    public final void startFingerOrIrisCapture() {

        CaptureOptions pidOptions =  new CaptureOptions();
        Intent intent = null;
        String deviceName;
        boolean iris = false;
        if (deviceType.equals("F")) {
            deviceName = "Fingerprint";
            intent = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
            pidOptions.setFingerCount(bioCount);
            pidOptions.setFingerType(bioType);
        } else if (deviceType.equals("I")) {
            deviceName = "Iris";
            intent = new Intent("in.gov.uidai.rdservice.iris.CAPTURE");
            pidOptions.setIrisCount(bioCount);
            pidOptions.setIrisType(bioType);
            iris = true;
        } else {
            finishWithError("Invalid Device Type specified. Supported values are I for Iris or F for Fingerprint or FACE for Face Authentication");
            return;
        }

        // The check counts matching apps from every package; targetPackageName is applied only
        // later, when the intent is launched.
        List list = getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0) {
            // Setting the options

            pidOptions.setFormat(this.format);
            pidOptions.setPidVersion(this.pidVersion);
            pidOptions.setTimeout(this.timeout);
            pidOptions.setPosh(this.posh);
            pidOptions.setEnvironment(this.uidaiEnvironment);

            if (this.otp != null) {
                pidOptions.setOtp(this.otp);
            }

            if (operation.equals("K")) {
                if (wadh == null) {
                    try {
                        // For finger, Ra is "F", or "FO" with an OTP; for iris it is "I". Consent
                        // is passed as true and one of finger or iris is always set, so neither
                        // check in generateWadh throws here.
                        wadh = Base64.encodeToString(generateWadh(kycVersion, !iris, iris, (otp != null), false, true,
                                localRecordEnabled, dedupEnabled, pfrEnabled), Base64.NO_WRAP);
                    } catch (Exception excWadh) {
                        excWadh.printStackTrace();
                    }
                }
                pidOptions.setWadh(wadh);
            }

            // CustOpts is always present, even when empty, and gets the caller's items in list
            // order; an item that is not a CustomParam fails the cast.
            CustomOptions custOpts =  new CustomOptions();
            custOpts.setParams(new ArrayList<>());

            // Adding Custom Options if any
            if (this.customOptions != null) {
                Iterator itCust = this.customOptions.iterator();
                while (itCust.hasNext()) {
                    CustomParam custOption =  (CustomParam) itCust.next();
                    custOpts.getParams().add(custOption);
                }
            }

            if (this.demoXml != null) {
                if (!this.demoXml.isEmpty()) {
                   try {

                        // Only the success of this parse matters here: text that Demographics
                        // cannot read ends the capture with an error before any request is sent.
                        fromXml(Demographics.class, this.demoXml);
                    } catch (Exception e) {
                        finishWithError("Invalid Demographic XML specified");
                        return;
                    }
                }
            }

            CaptureRequest rdReq =  new CaptureRequest();
            // On this path the environment goes inside the options; the face path sets it on the
            // request itself.
            rdReq.setVersion("1.0");
            rdReq.setOptions(pidOptions);
            rdReq.setCustomOptions(custOpts);
            rdReq.setDemographics(new Demographics());


            String optsToSend = "";
            try {
                optsToSend = toXml(rdReq);
            } catch (Exception e) {
                finishWithError(e.getMessage());
                return;
            }

            // Sending the PID Options
            optsToSend = optsToSend.replace("<CustOpts/>","<CustOpts></CustOpts>");
            // Together with the previous replace, this turns the self-closing CustOpts and Demo
            // tags into explicit start and end tags; other empty elements keep their self-closing
            // form.
            optsToSend = optsToSend.replace("<Demo/>","<Demo></Demo>");
            // Finger and iris services receive the request XML under the PID_OPTIONS extra.
            intent.putExtra("PID_OPTIONS", optsToSend);

            if (this.targetPackageName != null) {
                intent.setPackage(this.targetPackageName);
            }

            startActivityForResult(intent, FINGER_REQUEST_CODE);
        } else {
            finishWithError(deviceName + " Support not available. Please install and configure RD Services for your device from google playstore");
        }
    }

    /**
     * Makes sure customOptions holds a txnId entry and appends a language entry, then builds face
     * options with face count "1" and a Wadh over Ra "P", or "OP" with an OTP. The XML is sent
     * under the "request" extra with FACE_REQUEST_CODE. Unlike the finger path, the
     * installed-service check comes after the XML is built, and neither targetPackageName nor the
     * wadh field is used.
     */
    public final void startFaceCapture() {

        if (this.customOptions == null) {
            this.customOptions = new ArrayList<>();
        }

        // Check transaction ID
        boolean txnIdFound = false;

        if (this.customOptions != null) {
            Iterator itCust = this.customOptions.iterator();
            while (itCust.hasNext()) {
                CustomParam custOption = (CustomParam) itCust.next();
                // The first entry named txnId wins, and its value becomes transactionId.
                if (custOption.getName().equals("txnId")) {
                    txnIdFound = true;
                    this.transactionId = custOption.getValue();
                    break;
                }
            }
        }

        if (! txnIdFound) {
            // Without a txnId, a random UUID string becomes the transaction id and is appended to
            // the shared list, so it is also sent in CustOpts.
            this.transactionId = UUID.randomUUID().toString();
            CustomParam txnOption =  new CustomParam();
            txnOption.setName("txnId");
            txnOption.setValue(this.transactionId);
            this.customOptions.add(txnOption);

        }

        // Specify language
        CustomParam languageOption = new CustomParam();
        languageOption.setName("language");
        languageOption.setValue(this.language);
        this.customOptions.add(languageOption);

        CaptureOptions pidOptions =  new CaptureOptions();
        Intent intent =new Intent("in.gov.uidai.rdservice.face.CAPTURE");

        pidOptions.setFormat(this.format);
        pidOptions.setPidVersion(this.pidVersion);
        pidOptions.setTimeout(this.timeout);
        pidOptions.setPosh(this.posh);
        pidOptions.setFaceCount("1");
        if (this.otp != null) {
            pidOptions.setOtp(this.otp);
        }
        if (operation.equals("K")) {
            String encodedWadh = null;
            try {
                // Example: version "2.5", an OTP and all three flags true hash the text
                // "2.5OPYYYY".
                encodedWadh = Base64.encodeToString(generateWadh(kycVersion, false, false, (otp != null), true, true,
                        localRecordEnabled, dedupEnabled, pfrEnabled), Base64.NO_WRAP);
            } catch (Exception excWadh){
                excWadh.printStackTrace();
            }
            pidOptions.setWadh(encodedWadh);
        }

        CustomOptions custOpts =  new CustomOptions();
        custOpts.setParams(new ArrayList<>());

        // Adding Custom Options if any
        if (this.customOptions != null) {
            Iterator itCust = this.customOptions.iterator();
            while (itCust.hasNext()) {
                CustomParam custOption =  (CustomParam) itCust.next();
                custOpts.getParams().add(custOption);
            }
        }

        if (this.demoXml != null) {
            if (!this.demoXml.isEmpty()) {


                try {
                    fromXml(Demographics.class, this.demoXml);
                } catch (Exception e) {
                    finishWithError("Invalid Demographic XML specified");
                    return;
                }
            }
        }


        CaptureRequest rdReq = new CaptureRequest();
        rdReq.setVersion("1.0");
        // The environment sits on the request here, not inside the options as on the finger path.
        rdReq.setEnvironment(this.uidaiEnvironment);
        rdReq.setOptions(pidOptions);
        rdReq.setCustomOptions(custOpts);
        rdReq.setDemographics(new Demographics());


        String optsToSend = "";
        try {
            optsToSend = toXml(rdReq);
        } catch (Exception e) {
            finishWithError(e.getMessage());
            return;
        }

        // Sending the PID Options
        optsToSend = optsToSend.replace("<CustOpts/>","<CustOpts></CustOpts>");
        optsToSend = optsToSend.replace("<Demo/>","<Demo></Demo>");

        // Face services read the request XML from the "request" extra, not from PID_OPTIONS.
        intent.putExtra("request", optsToSend);
        if (getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
            finishWithError("Face Support not available. Please install the Face RD app from google playstore");
            return;
        }
        startActivityForResult(intent, FACE_REQUEST_CODE);

    }


    /**
     * Routes a service result by request code: PID_DATA for finger or iris, "response" for face.
     * Each is parsed into PidData and passed with the raw XML to finishWithPidData. A parse
     * exception's message becomes the error. Any result code other than RESULT_OK becomes "RD
     * Service Error. Code : " plus that code, e.g. "Code : 0" for a cancelled capture.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String errMsg;
        if (resultCode == Activity.RESULT_OK) {
            try {
                if (requestCode == FINGER_REQUEST_CODE) {
                    String pidData = data.getStringExtra("PID_DATA");
                    if (pidData != null) {
                        Log.e("***DBG***", "PID_DATA length: " + pidData.length());
                        finishWithPidData((PidData) fromXml(PidData.class, pidData), pidData);
                        return;
                    }
                    finishWithError("Unable to capture fingerprint. pidData is Null");
                    return;
                }
                if (requestCode == FACE_REQUEST_CODE) {
                    String pidData = data.getStringExtra("response");
                    if (pidData != null) {
                        finishWithPidData((PidData) fromXml(PidData.class, pidData), pidData);
                        return;
                    }
                    finishWithError("Unable to capture face. pidOption is Null");
                    return;
                }
                // A RESULT_OK for any other request code returns without setting a result.
                return;
            } catch (Exception e) {
                e.printStackTrace();
                errMsg = e.getMessage();
            }
        } else {
            errMsg = "RD Service Error. Code : " + resultCode;
        }

        finishWithError(errMsg);

    }

    /**
     * Copies each present launch extra over its field default, then queues the chosen capture
     * path. Most extras are read with getSerializable and cast, so each must arrive as the
     * matching String, Boolean or List; PACKAGE_NAME and WADH are read as plain strings.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            if (bundle.containsKey("OPERATION")) {this.operation = (String) bundle.getSerializable("OPERATION");}
            if (bundle.containsKey("DEVICETYPE")) {
                this.deviceType = (String) bundle.getSerializable("DEVICETYPE");
                this.faceDevice = this.deviceType.equals("FACE");
            }
            if (bundle.containsKey("BCOUNT")) {this.bioCount = (String) bundle.getSerializable("BCOUNT");}
            if (bundle.containsKey("BTYPE")) {this.bioType = (String) bundle.getSerializable("BTYPE");}
            if (bundle.containsKey("FORMAT")) {this.format = (String) bundle.getSerializable("FORMAT");}
            if (bundle.containsKey("PIDVER")) {this.pidVersion = (String) bundle.getSerializable("PIDVER");}
            if (bundle.containsKey("KYCVER")) {this.kycVersion  = (String) bundle.getSerializable("KYCVER");}

            if (bundle.containsKey("TIMEOUT")) {this.timeout = (String) bundle.getSerializable("TIMEOUT");}
            if (bundle.containsKey("POSH")) {this.posh = (String) bundle.getSerializable("POSH");}
            if (bundle.containsKey("UIDAIENVIRONMENT")) {this.uidaiEnvironment  = (String) bundle.getSerializable("UIDAIENVIRONMENT");}
            if (bundle.containsKey("OTP")) {this.otp = (String) bundle.getSerializable("OTP");}
            if (bundle.containsKey("DEMOXML")) {this.demoXml = (String) bundle.getSerializable("DEMOXML");}

            if (bundle.containsKey("LR")) { this.localRecordEnabled = (Boolean) bundle.getSerializable("LR"); }
            if (bundle.containsKey("DE")) { this.dedupEnabled = (Boolean) bundle.getSerializable("DE"); }
            if (bundle.containsKey("PFR")) { this.pfrEnabled = (Boolean) bundle.getSerializable("PFR"); }

            if (bundle.containsKey("CUSTPOTS")) { this.customOptions = (List) bundle.getSerializable("CUSTPOTS"); }

            // LANGUAGE falls back to "en" only when extras exist; with no extras at all, language
            // stays null.
            if (bundle.containsKey("LANGUAGE")) {this.language = (String) bundle.getSerializable("LANGUAGE");} else { this.language = "en"; }

            if (bundle.containsKey("PACKAGE_NAME")) { this.targetPackageName = bundle.getString("PACKAGE_NAME"); }

            if (bundle.containsKey("WADH")) { this.wadh = bundle.getString("WADH"); }

        }

        // The background thread only posts back to the main thread, so the capture starts as a
        // queued main-thread task rather than inside onCreate.
        Thread thread = new Thread() {
            @Override
            public void run() {
                ECSBioCaptureActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFaceDevice(ECSBioCaptureActivity.this)) {
                            dispatchFaceCapture(ECSBioCaptureActivity.this);
                        } else {
                            dispatchFingerOrIrisCapture(ECSBioCaptureActivity.this);
                        }
                    }
                });
            }
        };
        thread.start();

    }
}
