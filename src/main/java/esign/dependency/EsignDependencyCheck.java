/*
 * Checks at runtime that three required dependencies can be loaded. It returns false when all
 * load, or logs a hint and returns true at the first one missing.
 */
package esign.dependency;

import android.util.Log;

import com.torletec.dbsekycapi.ESignActivity;

import okhttp3.OkHttp;

public abstract class EsignDependencyCheck {

    public static final boolean isEsignDependencyMissing() {
        String errorMessage = "Please import cvl dependency in your project";
        // errorMessage is set before each probe, so the log names the dependency whose class
        // failed to load.
        try {
            int i = ESignActivity.presenceFlag;
            errorMessage = "Please import nsdl dependency in your project";
            Class.forName("com.nsdl.egov.esignaar.NsdlEsignActivity");

            errorMessage = "Please import okhttp3 dependency in your project";
            OkHttp okHttp = OkHttp.INSTANCE;

            return false;
        } catch (ClassNotFoundException | NoClassDefFoundError e) {
            Log.d("EsignOtpImport", errorMessage);
            return true;
        }
    }
}
