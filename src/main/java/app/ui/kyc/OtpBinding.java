/*
 * Holds typed references to the views of the OTP entry screen and the OtpViewModel bound to them,
 * for the data-binding framework. The subclass finds each view and passes it to the constructor,
 * which stores it unchanged in a final field. inflate does not inflate anything: it attaches to an
 * existing view through ViewDataBinding.bind with the otp_screens layout and casts the result.
 * setViewModel is abstract; the subclass stores the model and schedules the view refresh.
 */
package app.ui.kyc;

import android.view.View;
import android.widget.RelativeLayout;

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

public abstract class OtpBinding extends ViewDataBinding {

    public final LinearLayoutCompat actionContainer;

    public final LinearLayoutCompat buttonContainer;

    public final LinearLayoutCompat otpContainer;

    public final MaterialTextView descriptionText;

    public final MaterialTextView headingText;

    public final CircularProgressIndicator progressIndicator;

    public final MaterialButton resendButton;

    public final RelativeLayout rootLayout;

    public final NestedScrollView scrollView;

    public final MaterialButton submitButton;

    public final TextInputEditText otpInput;

    public final TextInputLayout otpInputLayout;

    public final MaterialTextView timerText;

    public final LinearLayoutCompat timerContainer;

    /**
     * Current view model; it stays null until setViewModel runs, and the subclass reads it on
     * every rebind and click.
     */
    public OtpViewModel viewModel;

    /**
     * localFieldCount is the number of observable fields the subclass can register for change
     * callbacks; the views arrive already cast and are kept as given.
     */
    public OtpBinding(Object dataBindingComp, View root, int localFieldCount, LinearLayoutCompat otpContainer, LinearLayoutCompat buttonContainer, MaterialTextView headingText, MaterialTextView descriptionText, MaterialTextView timerText, CircularProgressIndicator circularProgressIndicator, TextInputEditText otpInput, TextInputLayout otpInputLayout, LinearLayoutCompat timerContainer, RelativeLayout rootLayout, MaterialButton submitButton, MaterialButton resendButton, LinearLayoutCompat actionContainer, NestedScrollView scrollView) {
        super(dataBindingComp, root, localFieldCount);
        this.otpContainer = otpContainer;
        this.buttonContainer = buttonContainer;
        this.headingText = headingText;
        this.descriptionText = descriptionText;
        this.timerText = timerText;
        this.progressIndicator = circularProgressIndicator;
        this.otpInput = otpInput;
        this.otpInputLayout = otpInputLayout;
        this.timerContainer = timerContainer;
        this.rootLayout = rootLayout;
        this.submitButton = submitButton;
        this.resendButton = resendButton;
        this.actionContainer = actionContainer;
        this.scrollView = scrollView;
    }

    public static OtpBinding inflate(View view) {
        // Uses whatever component DataBindingUtil holds as the default, so binding adapters get
        // that component.
        return inflateInternal(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Attaches to a view already inflated from otp_screens instead of inflating one. comp
     * is passed through to the binding adapters.
     */
    public static OtpBinding inflateInternal(View view, Object comp) {
        return (OtpBinding) ViewDataBinding.bind(comp, view, R.layout.otp_screens);
    }

    /**
     * Implementations must store the model and request a rebind so the views pick up its fields.
     */
    public abstract void setViewModel(OtpViewModel otpViewModel);
}
