// Stand-in for the UIDAI RD service apps (finger, iris and face devices): answers their capture and info intents.
package rdservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * in.gov.uidai.rdservice.{fp,iris}.INFO answer RD_SERVICE_INFO. The CAPTURE actions read the
 * PidOptions (PID_OPTIONS, or request for face) and answer PidData (PID_DATA, or response for face)
 * built from its Opts: the counts and types, the format (0 = XML, 1 = protobuf), pidVer, wadh and
 * posh, with a random sample standing in for the scanned biometric. Options that cannot be read
 * get Resp errCode 999.
 */
public class RdServiceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String action = getIntent().getAction();
        String kind = action.split("\\.")[4];
        if (action.endsWith(".INFO")) {
            setResult(RESULT_OK, new Intent().putExtra("RD_SERVICE_INFO",
                    "<RDService status=\"READY\" info=\"Stand-in " + kind + " RD service\">"
                            + "<Interface id=\"CAPTURE\" path=\"in.gov.uidai.rdservice." + kind + ".CAPTURE\"/>"
                            + "<Interface id=\"DEVICEINFO\" path=\"in.gov.uidai.rdservice." + kind + ".INFO\"/></RDService>"));
            finish();
            return;
        }
        boolean face = kind.equals("face");
        String pidData;
        try {
            XmlPullParser opts = Xml.newPullParser();
            opts.setInput(new StringReader(getIntent().getStringExtra(face ? "request" : "PID_OPTIONS")));
            while (opts.next() != XmlPullParser.START_TAG || !opts.getName().equals("Opts")) {
                if (opts.getEventType() == XmlPullParser.END_DOCUMENT) {
                    throw new IllegalArgumentException("no Opts");
                }
            }
            byte[] sample = new byte[64];
            new SecureRandom().nextBytes(sample);
            String bioType = face ? "FID" : kind.equals("iris") ? "IIR" : "FMR";
            String pid = "<Pid ts=\"" + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date())
                    + "\" ver=\"" + value(opts, "pidVer") + "\" wadh=\"" + value(opts, "wadh") + "\"><Bios><Bio type=\""
                    + bioType + "\" posh=\"" + value(opts, "posh") + "\">" + Base64.encodeToString(sample, Base64.NO_WRAP)
                    + "</Bio></Bios></Pid>";
            byte[] sessionKey = new byte[32];
            new SecureRandom().nextBytes(sessionKey);
            // Skey holds the raw random session key and Hmac the plain SHA-256 of the Pid, while a
            // real RD service encrypts the session key with the UIDAI public key and encrypts the
            // hash and the Pid with that session key; Data is the Base64 of the XML Pid even when
            // format is 1 and its type says P.
            pidData = "<PidData><Resp errCode=\"0\" errInfo=\"Capture Success\" fCount=\"" + value(opts, "fCount")
                    + "\" fType=\"" + value(opts, "fType") + "\" iCount=\"" + value(opts, "iCount") + "\" iType=\""
                    + value(opts, "iType") + "\" pCount=\"" + value(opts, "pCount") + "\" nmPoints=\"\" qScore=\"80\"/>"
                    + "<DeviceInfo dpId=\"STANDIN\" rdsId=\"STANDIN." + kind + "\" rdsVer=\"1.0\" mi=\"" + bioType + "\" mc=\"\" dc=\"\"/>"
                    + "<Skey ci=\"" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "\">"
                    + Base64.encodeToString(sessionKey, Base64.NO_WRAP) + "</Skey><Hmac>"
                    + Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(pid.getBytes()), Base64.NO_WRAP)
                    + "</Hmac><Data type=\"" + ("1".equals(value(opts, "format")) ? "P" : "X") + "\">"
                    + Base64.encodeToString(pid.getBytes(), Base64.NO_WRAP) + "</Data></PidData>";
        } catch (Exception e) {
            pidData = "<PidData><Resp errCode=\"999\" errInfo=\"Invalid PidOptions\"/></PidData>";
        }
        setResult(RESULT_OK, new Intent().putExtra(face ? "response" : "PID_DATA", pidData));
        finish();
    }

    private static String value(XmlPullParser opts, String name) {
        String value = opts.getAttributeValue(null, name);
        return value == null ? "" : value;
    }
}
