/*
 * Collects an Aadhaar number or 16-digit VID and the user's consent, then hands them with the
 * incoming eSign parameters to a fingerprint capture screen and relays that screen's outcome to
 * the caller. onCreate reads API_PARAMS, ASP_TXN and AUTH_MODE from the launching intent, binds
 * the views, fills the header from the request XML, and wires the input watcher and the buttons.
 * The submit card stays disabled until the input passes the text watcher (or validationRunnable,
 * when posted); a tap runs startFingerprintCapture, which starts the capture activity with request
 * code 1. Each exit path here sets RESULT_OK and finishes: errors carry ERROR true and an XML
 * string under ESIGN_ERROR_XML, and success carries ERROR false and ESIGN_RESPONSE_XML.
 */
package com.torletec.dbsekycapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import esign.ApiParams;
import esign.xml.EsignXmlMapper;

import esign.net.AadhaarValidator;
import esign.net.EsignDialogHelper;

import com.google.android.material.textfield.TextInputEditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class BiometricActivity extends kyc.base.BaseActivity {

   public Spinner languageSpinner;
    /**
     * Bound to the looper of the thread that constructs the activity; validationRunnable reposts
     * itself here.
     */
    public Handler handler = new Handler();
    public TextView errorView, aspIdView, timestampView, txnView;
    public TextInputEditText aadhaarInput;
    public CheckBox consentCheckBox;
   public CardView submitCard;
    public CheckBox aadhaarCheckBox;
    public ApiParams apiParams;
    /**
     * authMode is forwarded unchanged to the capture screen, and consentText is sent there as the
     * CONSENT extra.
     */
    public String consentText,authMode;
    /**
     * Stays null until onCreate reads ASP_TXN, and is written as the txn attribute of every error
     * response built by returnErrorResponse.
     */
    public String aspTxn;
    /**
     * Holds the consent wording with an opening authorization clause; consentText, which lacks
     * that clause, is the wording actually sent to the capture screen.
     */
    public final ArrayList<String >  consentTexts=new ArrayList<>();



    /**
     * Polling check of the submit card, based on isInputValid, for when it is posted to handler.
     */
    public final Runnable validationRunnable = new Runnable() {
        @Override
        public void run() {

            if (isInputValid()) {
                submitCard.setCardBackgroundColor(getResources().getColor(db.ColorRes.buttonEnabled));
                submitCard.setClickable(true);
                submitCard.setEnabled(true);
                ((TextView) findViewById(db.ViewIds.submitLabel)).setTextColor(Color.WHITE);
            } else {


                // Disables only when the validator rejects the number, so a number that passes the
                // validator but has the box unchecked leaves the card as the text watcher last set
                // it.
                if (!AadhaarValidator.isValid(aadhaarInput.getText().toString())) {
                    submitCard.setCardBackgroundColor(getResources().getColor(db.ColorRes.buttonDisabled));
                    submitCard.setClickable(false);
                    submitCard.setEnabled(false);
                    ((TextView) findViewById(db.ViewIds.submitLabel)).setTextColor(Color.WHITE);

                }

            }
            // Reposts after either branch, so the loop keeps running until it is removed from
            // handler.
            handler.postDelayed(this, 200); // re-check every 1/5 sec
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the capture started in startFingerprintCapture. A null result for it
        // ends this activity with a "Null Data" error.
        if (requestCode == 1) {
            if (data != null) {

                // The capture screen reported an error; its XML is passed through to the caller
                // unchanged.
                if (data.getBooleanExtra("ERROR", false)) {
                    returnErrorXml(data.getStringExtra("ESIGN_ERROR_XML"));
                } else {
                    Intent returnIntent = new Intent();
                    Bundle bundle = new Bundle();

                    bundle.putBoolean("ERROR", false);
                    // Forwards the capture screen's response XML under the same key.
                    bundle.putSerializable("ESIGN_RESPONSE_XML", data.getStringExtra("ESIGN_RESPONSE_XML"));


                    returnIntent.putExtras(bundle);
                    // RESULT_OK is set on both success and error, so the caller must read the
                    // ERROR extra to tell them apart.
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                }
            } else {
                returnErrorResponse(aspTxn, "Error-", "Null Data");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super; returnErrorResponse finishes the activity with E998, the same code
        // the cancel button sends.
        returnErrorResponse(aspTxn, "E998", "Cancel");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(db.LayoutRes.activityBiometric);

        Bundle extras = getIntent().getExtras();

        // With no extras, aspTxn is still null, so string concatenation writes the text null into
        // the txn attribute; onCreate then skips all view setup.
        if (extras == null) {
            returnErrorResponse(aspTxn, "E014", "Null Data");
        } else {
            // Each key is optional, but populateHeader dereferences apiParams, so a missing
            // API_PARAMS extra leaves it null and that call fails.
            if (extras.containsKey("API_PARAMS"))
                apiParams = (ApiParams) extras.getSerializable("API_PARAMS");
            if (extras.containsKey("ASP_TXN"))
                aspTxn = extras.getString("ASP_TXN");
            if (extras.containsKey("AUTH_MODE"))
                authMode = extras.getString("AUTH_MODE");



            // Must run before every view access below, since all view fields start out null.
            bindViews();
            submitCard.setCardBackgroundColor(getResources().getColor(db.ColorRes.buttonDisabled));
            submitCard.setClickable(false);
            submitCard.setEnabled(false);
            ((TextView) findViewById(db.ViewIds.submitLabel)).setTextColor(Color.WHITE);
            populateHeader();
            setupListeners();


            aadhaarInput.addTextChangedListener(new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @SuppressLint("SetTextI18n")
                @Override
                public void afterTextChanged(Editable s) {

                        // Only surrounding spaces are trimmed; hyphens stay in and count toward
                        // the 12 or 16 length.
                        String input = s.toString().trim();

                        // Zero or one character clears the message but leaves the card in whatever
                        // state it was last set to.
                        if (input.length() > 1) {

                            if (input.length() == 12 || input.length() == 16) {
                                // For 12 characters this needs the validator to pass; 16
                                // characters get through this test and meet the next one, which
                                // needs the validator too, so both lengths must pass
                                // AadhaarValidator.isValid to enable the card.
                                if (AadhaarValidator.isValid(input) || input.length() != 12) {

                                    if (AadhaarValidator.isValid(input) || input.length() != 16) {
                                        errorView.setText("");

                                        submitCard.setCardBackgroundColor(getResources().getColor(db.ColorRes.buttonEnabled));
                                        submitCard.setClickable(true);
                                        submitCard.setEnabled(true);
                                    } else {
                                        //validate button disAble

                                        submitCard.setCardBackgroundColor(getResources().getColor(db.ColorRes.buttonDisabled));
                                        submitCard.setClickable(false);
                                        submitCard.setEnabled(false);
                                        // Reached by 16 characters that the validator rejects.
                                        errorView.setText("Aadhaar number validation failed. Please recheck the entered VID or Aadhaar number");
                                    }

                                } else {
                                    //validate button disAble
                                    errorView.setText("Aadhaar number validation failed. Please recheck the entered VID or Aadhaar number");
                                    submitCard.setCardBackgroundColor(getResources().getColor(db.ColorRes.buttonDisabled));
                                    submitCard.setClickable(false);
                                    submitCard.setEnabled(false);
                                }
                            } else {
                                //validate button disAble

                                submitCard.setCardBackgroundColor(getResources().getColor(db.ColorRes.buttonDisabled));
                                submitCard.setClickable(false);
                                submitCard.setEnabled(false);
                                // For example 13 characters, or 14 with two hyphens, land here.
                                errorView.setText("Please enter 12 digit Aadhaar number or 16 digit VID");
                            }
                            ((TextView) findViewById(db.ViewIds.submitLabel)).setTextColor(Color.WHITE);
                        } else {
                            errorView.setText("");
                        }

                    }
            });

           consentText="1. Use my Aadhaar / Virtual ID details (as applicable) for the purpose of eSign of documents requested using CVL eSign to authenticate my identity through the Aadhaar based e-KYC services of UIDAI.2. Authenticate my Aadhaar / Virtual ID through OTP or Biometric for authenticating my identity through the Aadhaar Authentication system for obtaining my e-KYC through Aadhaar based e-KYC services of UIDAI and use my Photo and Demographic details (Name, Gender, Date of Birth and Address) for the purpose of eSign of documents requested using CVL eSign.3. I understand that Security and confidentiality of personal identity data provided, for the purpose of Aadhaar based authentication is ensured by CVL and the data will be stored by CVL till such time as mentioned in guidelines from UIDAI from time to time.";
           consentTexts.add( " I hereby authorize CDSL Ventures Limited (CVL) to 1. Use my Aadhaar / Virtual ID details (as applicable) for the purpose of eSign of documents requested using CVL eSign to authenticate my identity through the Aadhaar based e-KYC services of UIDAI.2. Authenticate my Aadhaar / Virtual ID through OTP or Biometric for authenticating my identity through the Aadhaar Authentication system for obtaining my e-KYC through Aadhaar based e-KYC services of UIDAI and use my Photo and Demographic details (Name, Gender, Date of Birth and Address) for the purpose of eSign of documents requested using CVL eSign.3. I understand that Security and confidentiality of personal identity data provided, for the purpose of Aadhaar based authentication is ensured by CVL and the data will be stored by CVL till such time as mentioned in guidelines from UIDAI from time to time.");


        // Only one language is offered, matching the fixed CONSENT_LANGUAGE value sent in
        // startFingerprintCapture.
        String[] languages = { "English"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_dropdown_item, languages);
        languageSpinner.setAdapter(adapter);
        languageSpinner.setSelection(0);


        // Keeps the card off until the text watcher accepts the input.
        submitCard.setEnabled(false);
        submitCard.setClickable(false);

        /* values from bundle
        1- api param
        2- ASP_TXN
        3- AUTH_MODE
        */
        }
    }

    /**
     * Turns the request's ts value into the header's display form in the device locale.
     * parse(String) reads from the start and ignores trailing text, so anything after the seconds
     * is dropped; text that does not match the pattern yields "Invalid Timestamp" in the header.
     */
    public String formatTimestamp(String apiTimestamp) {
        SimpleDateFormat apiFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        SimpleDateFormat displayFormat = new SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault());

        try {
            // Parse the API timestamp string
            Date date = apiFormat.parse(apiTimestamp);
            // Format the date to the desired display format
            return displayFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return "Invalid Timestamp";
        }
    }
    public final void startFingerprintCapture() {


       // Hyphens are removed but spaces are not trimmed, so a space-padded number fails the length
       // check.
       String aadhaar = aadhaarInput.getText().toString().replace("-","");

        // Checks run in order of length, then AadhaarValidator, then consent; the first failure
        // shows a dialog and nothing is launched.
        if(!(aadhaar.length()==12 || aadhaar.length()==16)){
            EsignDialogHelper.showErrorDialog(this, "Invalid Aadhaar / VID number!");
            return;

        }
       if (!AadhaarValidator.isValid(aadhaar)) {
            EsignDialogHelper.showErrorDialog(this, "Invalid Aadhaar / VID number!");
            return;
        }
        if (!consentCheckBox.isChecked()) {
            EsignDialogHelper.showErrorDialog(this, "Please Select Consent");
            return;
        }
        Intent intent = new Intent(this, DBSFingerprintCaptureActivity.class);
        intent.putExtra("Aadhaar_No", aadhaar);
        intent.putExtra("API_PARAMS", apiParams);
        intent.putExtra("CONSENT", consentText);
        intent.putExtra("ASP_TXN", aspTxn);
        intent.putExtra("CONSENT_LANGUAGE", "ENGLISH");
        intent.putExtra("AUTH_MODE", authMode);

        // Request code 1 is the only code onActivityResult handles.
        startActivityForResult(intent, 1);
    }


    /**
     * Requires apiParams and the bound views; reads the ts, aspId and txn attributes from the
     * request XML into the three header fields.
     */
    public final void populateHeader() {
        String xml = apiParams.getXml();
        String formattedTimestamp = formatTimestamp(EsignXmlMapper.getValue(xml, "ts"));
        String aspId = EsignXmlMapper.getValue(xml, "aspId");
        String txn = EsignXmlMapper.getValue(xml, "txn");

        aspIdView.setText(aspId);
        txnView.setText(txn);
        timestampView.setText(formattedTimestamp);
    }

    /**
     * Strips hyphens and accepts exactly 12 or 16 characters with aadhaarCheckBox ticked; unlike
     * the text watcher, it does not call AadhaarValidator.
     */
    public boolean isInputValid() {
        if (aadhaarInput != null) {
            String input = aadhaarInput.getText().toString().replace("-","");

            if (input.length() == 12 && aadhaarCheckBox.isChecked()) {
                return true;
            }
            if(input.length() == 16 && aadhaarCheckBox.isChecked()){
                return true;
            }
        }
        return false;
    }

    public final void setupListeners() {
        submitCard.setOnClickListener(v -> startFingerprintCapture());
        // Cancel takes the same path as the back button.
        findViewById(db.ViewIds.cancelButton).setOnClickListener(v -> returnErrorResponse(aspTxn, "E998", "Cancel"));
    }

    /**
     * Builds a failure EsignResp with status 0. The ts value is local device time with no zone in
     * the text, resCode is a fresh random UUID on each call, and all values are inserted into the
     * XML as given.
     */
    public final void returnErrorResponse(String txn, String errCode, String errMsg) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        String resCode = java.util.UUID.randomUUID().toString();


        String respXml = "<EsignResp status=\"0\" ts=\"" + inputFormat.format(new Date()) + "\" txn=\"" + txn + "\" resCode=\"" + resCode + "\" errCode=\"" + errCode + "\" errMsg=\"" + errMsg + "\"></EsignResp>";

        Intent returnIntent = new Intent();
        Bundle bundle = new Bundle();

        bundle.putBoolean("ERROR", true);
        bundle.putString("ESIGN_ERROR_XML", respXml);

        returnIntent.putExtras(bundle);
        // Finishing here hands the error bundle to the activity that started this one.
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }


    /**
     * Wraps an error XML received from the capture screen without changing it, using the same keys
     * as returnErrorResponse.
     */
    public final void returnErrorXml(String data) {
        Intent returnIntent = new Intent();
        Bundle bundle = new Bundle();

        bundle.putBoolean("ERROR", true);
        bundle.putString("ESIGN_ERROR_XML", data);

        returnIntent.putExtras(bundle);
        setResult(Activity.RESULT_OK, returnIntent);

        finish();
    }

    public final void bindViews() {

        languageSpinner=findViewById(db.ViewIds.languageSpinner);
        errorView = findViewById(db.ViewIds.errorText);
        aspIdView = findViewById(db.ViewIds.aspIdText);
        timestampView = findViewById(db.ViewIds.timestampText);
        txnView = findViewById(db.ViewIds.txnText);
        aadhaarInput = findViewById(db.ViewIds.aadhaarInput);
        consentCheckBox = findViewById(db.ViewIds.consentCheckBox);
        submitCard = findViewById(db.ViewIds.submitCard);
        // Looks up the same view id as consentCheckBox, so both fields refer to one checkbox.
        aadhaarCheckBox = findViewById(db.ViewIds.consentCheckBox);
    }
}
