/*
 * Chooses the signing path from the request XML. txn and AuthMode are read out of apiParams' XML.
 * OTP requests are posted from a worker thread and finished with the parsed response; all others
 * go to BiometricActivity. txn is kept in a field so that the cancel in onActivityResult can
 * report it.
 */
package com.torletec.dbsekycapi;

import android.content.Intent;
import android.os.Bundle;

import esign.ApiParams;
import esign.net.EsignFlowActivity;
import esign.net.EsignProgressDialogManager;
import esign.net.EsignUrls;
import esign.xml.EsignResponse;
import esign.xml.EsignXmlMapper;

/**
 * The CVL ESP: started with API_PARAMS (the eSign request XML and the environment, "PROD" or "UAT").
 * An OTP request (AuthMode 1) is sent to the ESP's request processor from here; any other goes
 * through BiometricActivity. Every exit is RESULT_OK with ERROR and ESIGN_RESPONSE_XML or
 * ESIGN_ERROR_XML.
 */
public class ESignActivity extends EsignFlowActivity {

    /** Read by EsignDependencyCheck: the class is present. */
    public static int presenceFlag = 1;

    public ApiParams apiParams;
    public String txn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiParams = (ApiParams) getIntent().getSerializableExtra("API_PARAMS");
        // Missing params or XML finish at once with E014 and a null txn, because txn has not been
        // read yet.
        if (apiParams == null || apiParams.getXml() == null) {
            finishWithError(null, "E014", "Null Data");
            return;
        }
        String xml = apiParams.getXml();
        txn = EsignXmlMapper.getValue(xml, "txn");
        String authMode = EsignXmlMapper.getValue(xml, "AuthMode");
        // "1".equals sends a missing (null) AuthMode down the biometric path.
        if ("1".equals(authMode)) {
            String url = "PROD".equals(apiParams.getEnvironment())
                    ? EsignUrls.getProdRequestProcessorUrl() : EsignUrls.getUatRequestProcessorUrl();
            EsignProgressDialogManager.getInstance().showProgress(this, "Signing the document…");
            new Thread(() -> {
                EsignResponse response = (EsignResponse) fetchAndParseXml(this, url, xml, txn, EsignResponse.class, false);
                if (response != null) {
                    finishWithResponse(txn, response);
                }
            }).start();
        } else {
            // The extras use the same keys DBSFingerprintCaptureActivity reads: API_PARAMS,
            // ASP_TXN and AUTH_MODE.
            Intent intent = new Intent(this, BiometricActivity.class);
            intent.putExtra("API_PARAMS", apiParams);
            intent.putExtra("ASP_TXN", txn);
            intent.putExtra("AUTH_MODE", authMode);
            startActivityForResult(intent, 1);
        }
    }

    /** BiometricActivity's answer is handed on as it is; closing it without one is a cancel. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            finishWithError(txn, "E998", "Cancel");
            return;
        }
        // RESULT_OK is set whatever the child's resultCode was, so callers learn the outcome only
        // from the extras.
        setResult(RESULT_OK, data);
        finish();
    }
}
