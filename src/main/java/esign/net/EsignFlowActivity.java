/*
 * Ends an e-sign flow and hands the outcome back to the calling activity. fetchAndParseXml turns a
 * request into XML, posts it to a processor URL and parses the reply into the given class; on any
 * failure it calls finishWithError and returns null. Both finish paths dismiss the shared progress
 * dialog on the UI thread, set RESULT_OK with an ERROR extra, and close the activity. A static
 * field keeps the live instance so other code can reach it.
 */
package esign.net;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import esign.res.EsignErrorMessages;
import kyc.base.BaseActivity;
import esign.xml.EsignResponse;
import esign.xml.EsignXmlMapper;

public class EsignFlowActivity extends BaseActivity {

    public static EsignFlowActivity instance;

    /** The flow activity created last (set in onCreate, cleared when it is destroyed), or null when there is none. */
    public static synchronized EsignFlowActivity getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    public void onDestroy() {
        // The field is cleared only while it still points to this object, so a newer flow activity
        // created before this one is destroyed stays registered.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Builds an EsignResp element with status 0, a local-time timestamp, a random UUID as resCode
     * and the escaped txn, errCode and errMsg. It returns that XML as ESIGN_ERROR_XML with ERROR
     * true. The result code is still RESULT_OK, so callers tell failure apart only by the ERROR
     * extra. A null argument appears as the text null in its attribute.
     */
    public void finishWithError(final String txn, final String errCode, final String errMsg) {
        runOnUiThread(() -> {
            // Dismiss progress
            EsignProgressDialogManager.getInstance().dismissProgress();

            DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            String resCode = UUID.randomUUID().toString();
            String esignErrorXml = "<EsignResp" +
                    " status=\"0\"" +
                    " ts=\"" + format.format(new Date()) + "\"" +
                    " txn=\"" + escapeXml(txn) + "\"" +
                    " resCode=\"" + resCode + "\"" +
                    " errCode=\"" + escapeXml(errCode) + "\"" +
                    " errMsg=\"" + escapeXml(errMsg) + "\"" +
                    "></EsignResp>";

            Intent returnIntent = new Intent();
            Bundle extras = new Bundle();
            extras.putBoolean("ERROR", true);
            extras.putString("ESIGN_ERROR_XML", esignErrorXml);
            returnIntent.putExtras(extras);
            setResult(RESULT_OK, returnIntent);

            // Close the activity
            finish();
        });
    }

    /**
     * Ends with the ESP's answer: status "1" gives RESULT_OK with ERROR false and the answer in
     * ESIGN_RESPONSE_XML; any other status is finished as an error with the ESP's errCode and errMsg.
     */
    public void finishWithResponse(final String txn, EsignResponse response) {
        if (!"1".equals(response.getStatus())) {
            finishWithError(txn, response.getErrCode(), response.getErrMsg());
            return;
        }
        final String responseXml;
        try {
            // Serialisation runs on the calling thread, so a failure here can still be sent
            // through finishWithError as E999. Only the dialog and result handling run on the UI
            // thread.
            responseXml = EsignXmlMapper.toXml(response);
        } catch (Exception e) {
            finishWithError(txn, "E999", getString(EsignErrorMessages.genericError));
            return;
        }
        runOnUiThread(() -> {
            EsignProgressDialogManager.getInstance().dismissProgress();
            Intent returnIntent = new Intent();
            returnIntent.putExtra("ERROR", false);
            returnIntent.putExtra("ESIGN_RESPONSE_XML", responseXml);
            setResult(RESULT_OK, returnIntent);
            finish();
        });
    }

    /**
     * With addDeclaration true, arg is an object serialised by EsignXmlMapper. Otherwise arg must
     * already be the XML string, and a non-String arg ends the flow with E999. Codes used: XML001
     * when the request can't be built, Error for a failed post or an error reply, XML002 when the
     * reply can't be parsed into clazz, and E999 for anything else.
     */
    public Object fetchAndParseXml(Context context, String processorUrl, Object arg, String txn, Class clazz, boolean addDeclaration) {
        String xml;
        if (addDeclaration) {
            try {
                xml = EsignXmlMapper.toXml(arg);
            } catch (Exception e) {
                // If reading the request-build message itself throws, the flow falls back to the
                // generic E999 message.
                try {
                    finishWithError(txn, "XML001", context.getString(EsignErrorMessages.requestBuildError));
                    return null;
                } catch (Exception e2) {
                    finishWithError(txn, "E999", context.getString(EsignErrorMessages.genericError));
                    return null;
                }
            }
        } else {
            try {
                xml = (String) arg;
            } catch (Exception e) {
                finishWithError(txn, "E999", context.getString(EsignErrorMessages.genericError));
                return null;
            }
        }

        try {
            String resp;
            try {
                resp = EsignHttpClient.post(processorUrl, context.getString(EsignErrorMessages.requestParam), xml);
            } catch (Exception e) {
                finishWithError(txn, "Error", context.getString(EsignErrorMessages.requestFailedError));
                return null;
            }

            // A reply such as <Error>Timeout</Error> counts as a failure: extractError yields
            // Timeout, which becomes errMsg.
            if (resp.startsWith("<Error>")) {
                String error = EsignUrls.extractError(resp);
                finishWithError(txn, "Error", error);
                return null;
            }

            try {
                return EsignXmlMapper.fromXml(clazz, resp);
            } catch (Exception e) {
                finishWithError(txn, "XML002", context.getString(EsignErrorMessages.responseParseError));
                return null;
            }
        } catch (Exception e) {
            // Catches anything the inner handlers don't, such as startsWith on a null reply, and
            // reports it as E999.
            finishWithError(txn, "E999", context.getString(EsignErrorMessages.genericError));
            return null;
        }
    }

    // Escapes a value for use inside an XML attribute.
    private static String escapeXml(String value) {
        // A null value is returned as null. & is replaced first so the ampersands in later
        // entities are not escaped again; a<b becomes a&lt;b.
        if (value == null) {
            return null;
        }
        return value.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");
    }
}
