/*
 * Holds typed references to the share-code screen's views and the OtpViewModel bound to them. The
 * constructor stores each view that the subclass passes in. inflate attaches to an existing view
 * from share_code_screens using the default binding component, and setViewModel is left to the
 * subclass.
 */
package app.ui.kyc;

import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import res.R;
import viewmodel.OtpViewModel;

public abstract class ResendOtpBinding extends ViewDataBinding {

    public final LinearLayoutCompat headerContainer;

    public final MaterialButton submitButton;

    public final TextInputLayout codeInputLayout;

    public final CircularProgressIndicator progressIndicator;

    public final LinearLayoutCompat formContainer;

    public final TextInputEditText shareCodeInput;

    public final MaterialTextView hintText;

    public final NestedScrollView scrollView;

    public final MaterialTextView subtitleText;

    public final MaterialTextView titleText;

    public final LinearLayoutCompat footerContainer;

    /**
     * Null until setViewModel runs; the subclass reads it when it rebinds and when submit is
     * clicked.
     */
    public OtpViewModel viewModel;

    /**
     * localFieldCount is how many observable fields the subclass may register; the views are
     * stored as given.
     */
    public ResendOtpBinding(Object dataBindingComp, View root, int localFieldCount, LinearLayoutCompat headerContainer, LinearLayoutCompat formContainer, MaterialTextView titleText, MaterialTextView subtitleText, MaterialTextView hintText, CircularProgressIndicator progressIndicator, MaterialButton submitButton, TextInputEditText shareCodeInput, TextInputLayout codeInputLayout, LinearLayoutCompat footerContainer, NestedScrollView scrollView) {
        super(dataBindingComp, root, localFieldCount);
        this.headerContainer = headerContainer;
        this.formContainer = formContainer;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.hintText = hintText;
        this.progressIndicator = progressIndicator;
        this.submitButton = submitButton;
        this.shareCodeInput = shareCodeInput;
        this.codeInputLayout = codeInputLayout;
        this.footerContainer = footerContainer;
        this.scrollView = scrollView;
    }

    public static ResendOtpBinding inflate(View view) {
        // Binds with the component DataBindingUtil holds as the default.
        return inflateInternal(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Attaches to a view already inflated from share_code_screens instead of inflating one.
     */
    public static ResendOtpBinding inflateInternal(View view, Object comp) {
        return (ResendOtpBinding) ViewDataBinding.bind(comp, view, R.layout.share_code_screens);
    }

    /**
     * Implementations store the model and request a rebind.
     */
    public abstract void setViewModel(OtpViewModel otpViewModel);
}
