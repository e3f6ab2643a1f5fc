// Stand-in for the NSDL eSign SDK's activity (not served): answers the eSign request it is started with.
package com.nsdl.egov.esignaar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * Started with msg (the eSign request XML), env and returnUrl. A request whose root is Esign comes
 * back with RESULT_OK and signedResponse, an EsignResp for its txn; anything else is RESULT_CANCELED.
 */
public class NsdlEsignActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String msg = getIntent().getStringExtra("msg");
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(msg));
            parser.nextTag();
            if ("Esign".equals(parser.getName())) {
                String response = "<EsignResp ver=\"2.1\" status=\"1\" ts=\"" + parser.getAttributeValue(null, "ts")
                        + "\" txn=\"" + parser.getAttributeValue(null, "txn") + "\" env=\""
                        + getIntent().getStringExtra("env") + "\" errCode=\"NA\" errMsg=\"NA\"></EsignResp>";
                setResult(RESULT_OK, new Intent().putExtra("signedResponse", response));
            } else {
                setResult(RESULT_CANCELED);
            }
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
