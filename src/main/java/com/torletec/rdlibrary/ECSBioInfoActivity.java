/*
 * Asks each installed fingerprint and iris RD service for its device information and returns the
 * collected answers to the caller as JSON. onCreate reads the logging flag and starts one info
 * request per matching package. Each request is keyed in deviceInfos by a counter value that also
 * forms its request code. onActivityResult fills the matching DeviceSpec from the returned service
 * XML and decrements pendingRequests. When the count reaches zero, sendDeviceInfosToCaller returns
 * the specs that received info; if no service of either kind is installed, the activity finishes
 * with an error at once.
 */
package com.torletec.rdlibrary;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;

import rdresponse.DeviceSpec;
import rdresponse.ServiceInfo;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.simpleframework.xml.core.Persister;

public class ECSBioInfoActivity extends Activity {

    /**
     * Request codes are this base plus a deviceInfos key, e.g. 101 for the first request;
     * onActivityResult subtracts it to find the entry.
     */
    public static int DEVICE_INFO_REQUEST_BASE = 100;
    public static int ERROR_RESULT_CODE = -999;

    /**
     * Keys are Integer counter values and values are DeviceSpec objects. Entries stay even when no
     * info arrives and are filtered out at send time.
     */
    public HashMap deviceInfos = new HashMap();
    /**
     * Incremented once per launched request and decremented once per answer branch. It is never
     * reset, so keys stay distinct within one activity instance.
     */
    public AtomicInteger pendingRequests = new AtomicInteger(0);
    public boolean logEnabled = false;


    /**
     * Example: two fingerprint services and one iris service give keys 1, 2 and 3 and request
     * codes 101 to 103, typed FMR, FMR and IIR. The error fires only when neither query matched;
     * otherwise the activity waits for results.
     */
    public final void requestDeviceInfos() {
        int numFinger = queryAndRequestDeviceInfo("in.gov.uidai.rdservice.fp.INFO", "FMR");
        int numIris = queryAndRequestDeviceInfo("in.gov.uidai.rdservice.iris.INFO", "IIR");

        if (logEnabled) {
            Log.e("***DBG***", "Number of Requests: " + pendingRequests.get());
        }
        if ((numFinger==0) && (numIris==0) ) {
            finishWithError("No Fingerprint or Iris RD Services installed on this device");
        }
    }

    /**
     * Keeps only specs whose device info was set, converts them to a JSON array with Gson under
     * DEVICE_INFOS, and finishes with RESULT_OK. When no service answered usefully, the array is
     * empty rather than an error.
     */
    public final void sendDeviceInfosToCaller() {
        
        if (logEnabled) {
            Log.e("***DBG***", "Processing ProcessDeviceInfoCompletion - Num DeviceInfos = " + deviceInfos.values().size());
        }
        // The list order follows HashMap iteration, not the order in which requests were started.
        List deviceInfoList = new ArrayList();
        Iterator itInfo = deviceInfos.values().iterator();
        while (itInfo.hasNext()) {
            DeviceSpec deviceInfo = (DeviceSpec) itInfo.next();

            if (logEnabled) {
                Log.e("***DBG***", "Processing ProcessDeviceInfoCompletion - " + deviceInfo.getName());
            }

            if (deviceInfo.getDeviceInfo() == null) {
                if (logEnabled) {
                    Log.e("***DBG***", "Processing ProcessDeviceInfoCompletion - " + deviceInfo.getName() + " - DeviceInfo is NULL");
                }
            } else {
                deviceInfoList.add(deviceInfo);
            }
        }

        if (logEnabled) {
            Log.e("***DBG***", "ProcessDeviceInfoCompletion - Serializing DeviceInfos");
        }

        try {
            if (logEnabled) {
                String jsonDeviceInfo = (new Gson()).toJson(deviceInfoList);
                Log.e("***DBG***", "ProcessDeviceInfoCompletion - DeviceInfos is " + jsonDeviceInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = new Intent();
        Bundle args = new Bundle();


        args.putString("DEVICE_INFOS", (new Gson()).toJson(deviceInfoList));
        intent.putExtras(args);
        setResult(Activity.RESULT_OK, intent);
        finish();
        if (logEnabled) {
            Log.e("***DBG***", "ProcessDeviceInfoCompletion - DeviceInfos sent to calling app");
        }
    }

    /**
     * Starts one explicit request per package that answers the action, tags each spec with type
     * and package, and returns how many requests were started.
     */
    public final int queryAndRequestDeviceInfo(String action, String type) {

        Intent intent = new Intent(action);
        List list = getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
            ResolveInfo resolveInfo = (ResolveInfo) iterator.next();
            // The intent is rebuilt for each package, so each launch targets only that one
            // package.
            intent = new Intent(action);
            intent.setPackage(resolveInfo.activityInfo.packageName);

            // Add to the hash map
            Integer reqCode = pendingRequests.incrementAndGet();
            DeviceSpec deviceInfo = new DeviceSpec();
            deviceInfo.setType(type);
            deviceInfo.setPackageName(resolveInfo.activityInfo.packageName);
            deviceInfos.put(reqCode, deviceInfo);
            if (logEnabled) {
                Log.e("***DBG***", "Calling getDeviceInfo on package " + resolveInfo.activityInfo.packageName);
            }
            startActivityForResult(intent, DEVICE_INFO_REQUEST_BASE + reqCode);
        }
        return list.size();
    }

    public final Object fromXml (Class objectClass, String xmlString) throws Exception {
        Persister serializer = new Persister();
        return serializer.read(objectClass,new StringReader(xmlString),false);
    }

    public final void finishWithError(String errorMsg){
        Intent intent = new Intent();
        Bundle args = new Bundle();
        args.putString("ERROR_MESSAGE", errorMsg);
        intent.putExtras(args);
        setResult(ERROR_RESULT_CODE, intent);
        finish();
    }

    /**
     * Each branch below decrements the pending count, and the answer that brings it to zero
     * triggers the send. A cancelled, empty or unparseable answer leaves its spec without device
     * info, so that spec is dropped later.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (logEnabled) {
            Log.e("***DBG***", "OnActivityResult - requestCode: " + requestCode + ", resultCode: " + resultCode);

        }
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK) {
            Integer numPending = pendingRequests.decrementAndGet();
            if (logEnabled) {
                Log.e("***DBG***", "Number of Requests pending: " + pendingRequests.get());
            }
            if (numPending.intValue() == 0) {
                sendDeviceInfosToCaller();
            }
            return;
        }

        try {
            String serviceInfoXML = data.getStringExtra("RD_SERVICE_INFO");
            if (serviceInfoXML == null) {
                if (logEnabled) {
                    Log.e("***DBG***", "OnActivityResult - serviceInfoXML is NULL");
                }
                Integer numPending = pendingRequests.decrementAndGet();
                if (logEnabled) {
                    Log.e("***DBG***", "Number of Requests pending: " + pendingRequests.get());
                }
                if (numPending.intValue() == 0) {
                    sendDeviceInfosToCaller();
                }
                return;
            }
            if (logEnabled) {
                Log.e("***DBG***", "OnActivityResult - serviceInfoXML: " + serviceInfoXML);
            }

            ServiceInfo serviceInfo = (ServiceInfo) fromXml(ServiceInfo.class, serviceInfoXML);
            // requestCode minus the base is an int that autoboxes to an Integer, which matches the
            // key stored when the request was launched.
            DeviceSpec deviceInfo = (DeviceSpec) deviceInfos.get(requestCode - DEVICE_INFO_REQUEST_BASE);
            deviceInfo.setName(serviceInfo.getInfo());
            deviceInfo.setDeviceInfo(serviceInfo);
            Integer numPending = pendingRequests.decrementAndGet();
            if (numPending.intValue() == 0) {
                sendDeviceInfosToCaller();
            }

        } catch (Exception e) {
            e.printStackTrace();

            Integer numPending = pendingRequests.decrementAndGet();
            if (logEnabled) {
                Log.e("***DBG***", "Number of Requests pending: " + pendingRequests.get());
            }
            if (numPending.intValue() == 0) {
                sendDeviceInfosToCaller();
            }
        }
    }

    /**
     * Only the LOG extra is read; the info requests start directly inside onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            if (bundle.containsKey("LOG")) { this.logEnabled = bundle.getBoolean("LOG"); }
        }

        requestDeviceInfos();
    }
}
