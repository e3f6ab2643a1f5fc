/*
 * Runs in two steps that share apiParams and aspTxn. onCreate reads both from the intent and
 * starts the capture activity. onActivityResult builds a BioSignRequest from the capture's
 * PID_DATA and the intent's extras, then posts it from a worker thread.
 */
package com.torletec.dbsekycapi;

import android.content.Intent;
import android.os.Bundle;

import com.torletec.rdlibrary.ECSBioCaptureActivity;

import esign.ApiParams;
import esign.net.EsignFlowActivity;
import esign.net.EsignProgressDialogManager;
import esign.net.EsignUrls;
import esign.xml.BioSignRequest;
import esign.xml.EsignResponse;

/**
 * Biometric signing for BiometricActivity: captures the finger (the iris for AUTH_MODE 3) through
 * the RD service (ECSBioCaptureActivity), then sends the PID block with Aadhaar_No, CONSENT and the
 * request XML to the ESP's bio request processor. Every exit is RESULT_OK with ERROR and
 * ESIGN_RESPONSE_XML or ESIGN_ERROR_XML.
 */
public class DBSFingerprintCaptureActivity extends EsignFlowActivity {

    public ApiParams apiParams;
    public String aspTxn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiParams = (ApiParams) getIntent().getSerializableExtra("API_PARAMS");
        aspTxn = getIntent().getStringExtra("ASP_TXN");
        Intent capture = new Intent(this, ECSBioCaptureActivity.class);
        // An AUTH_MODE of "3" gives device type "I"; any other value, null included, gives "F".
        capture.putExtra("DEVICETYPE", "3".equals(getIntent().getStringExtra("AUTH_MODE")) ? "I" : "F");
        // Only the exact string "PROD" maps to "P"; anything else, null or lowercase included,
        // gives "PP". The same test picks the URL below.
        capture.putExtra("UIDAIENVIRONMENT", "PROD".equals(apiParams.getEnvironment()) ? "P" : "PP");
        // requestCode is never checked in onActivityResult, so any result reaching it is treated
        // as the capture's.
        startActivityForResult(capture, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent counts as a cancel before resultCode is looked at, so even RESULT_OK
        // without data ends with E998.
        if (data == null) {
            finishWithError(aspTxn, "E998", "Cancel");
            return;
        }
        if (resultCode != RESULT_OK) {
            // The capture's ERROR_MESSAGE is passed on as it is and may be null.
            finishWithError(aspTxn, "E999", data.getStringExtra("ERROR_MESSAGE"));
            return;
        }
        Intent intent = getIntent();
        BioSignRequest request = new BioSignRequest(intent.getStringExtra("Aadhaar_No"),
                intent.getStringExtra("AUTH_MODE"), intent.getStringExtra("CONSENT_LANGUAGE"),
                intent.getStringExtra("CONSENT"), apiParams.getXml(), data.getStringExtra("PID_DATA"));
        String url = "PROD".equals(apiParams.getEnvironment())
                ? EsignUrls.getProdBioProcessorUrl() : EsignUrls.getUatBioProcessorUrl();
        EsignProgressDialogManager.getInstance().showProgress(this, "Signing the document…");
        // When fetchAndParseXml returns null, this thread ends without calling finishWithResponse.
        new Thread(() -> {
            EsignResponse response = (EsignResponse) fetchAndParseXml(this, url, request, aspTxn, EsignResponse.class, true);
            if (response != null) {
                finishWithResponse(aspTxn, response);
            }
        }).start();
    }
}
