/*
 * Exposes the views of an Aadhaar and captcha entry screen as final fields, and gives callers a
 * typed binding from an inflated root view. The constructor takes views a subclass has already
 * located and passes the root and the count of observed fields on to ViewDataBinding. setViewModel
 * is left abstract so that the concrete binding can mark its state dirty and schedule a rebind.
 * Both bind overloads end in the same ViewDataBinding.bind call.
 */
package app.ui.kyc;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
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

/**
 * Holds direct references to the views of the aadhaar_screens layout, plus the view model that
 * drives them.
 */
public abstract class KycInputBinding extends ViewDataBinding {

    /**
     * Two-way: the concrete binding copies this field's text into the view model's Aadhaar number
     * on each edit, and sets the text back from that field.
     */
    public final TextInputEditText aadhaarInput;

    public final TextInputLayout aadhaarLayout;

    public final LinearLayoutCompat buttonRow;

    public final AppCompatImageView captchaImageView;

    /**
     * Two-way like aadhaarInput, tied to the view model's captcha text.
     */
    public final TextInputEditText captchaInput;

    public final TextInputLayout captchaLayout;

    public final ConstraintLayout rootLayout;

    public final MaterialTextView titleText;

    public final MaterialTextView subtitleText;

    public final LinearLayout contentLayout;

    public final MaterialTextView hintText;

    public final MaterialTextView errorText;

    public final MaterialTextView helperText;

    /**
     * Visible while no captcha image is present, and hidden once one arrives.
     */
    public final CircularProgressIndicator progressIndicator;

    /**
     * Enabled only while a captcha image is present and loading is off; clicks call the view
     * model's onSubmit.
     */
    public final MaterialButton submitButton;

    /**
     * Clicks are passed to the view model's controller.
     */
    public final AppCompatImageButton refreshCaptchaButton;

    public final RelativeLayout headerLayout;

    public final NestedScrollView scrollView;

    /**
     * Read when bindings run and when clicks or edits arrive; while it is null, those actions do
     * nothing.
     */
    public OtpViewModel viewModel;

    /**
     * _localFieldCount is the number of observable slots the subclass registers, and
     * KycInputBindingImpl passes 6. Each view argument must already be cast from its binding slot.
     */
    public KycInputBinding(Object _bindingComponent, View _root, int _localFieldCount,
                              TextInputEditText aadhaarInput,
                              TextInputLayout aadhaarLayout,
                              LinearLayoutCompat buttonRow,
                              AppCompatImageView captchaImageView,
                              TextInputEditText captchaInput,
                              TextInputLayout captchaLayout,
                              ConstraintLayout rootLayout,
                              MaterialTextView titleText,
                              MaterialTextView subtitleText,
                              LinearLayout contentLayout,
                              MaterialTextView hintText,
                              MaterialTextView errorText,
                              MaterialTextView helperText,
                              CircularProgressIndicator progressIndicator,
                              MaterialButton submitButton,
                              AppCompatImageButton refreshCaptchaButton,
                              RelativeLayout headerLayout,
                              NestedScrollView scrollView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.aadhaarInput = aadhaarInput;
        this.aadhaarLayout = aadhaarLayout;
        this.buttonRow = buttonRow;
        this.captchaImageView = captchaImageView;
        this.captchaInput = captchaInput;
        this.captchaLayout = captchaLayout;
        this.rootLayout = rootLayout;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.contentLayout = contentLayout;
        this.hintText = hintText;
        this.errorText = errorText;
        this.helperText = helperText;
        this.progressIndicator = progressIndicator;
        this.submitButton = submitButton;
        this.refreshCaptchaButton = refreshCaptchaButton;
        this.headerLayout = headerLayout;
        this.scrollView = scrollView;
    }

    /**
     * Implementations store the model, mark it dirty and request a rebind so that every field is
     * read again.
     */
    public abstract void setViewModel(OtpViewModel viewModel);

    public static KycInputBinding bind(View view) {
        // Uses DataBindingUtil's default component, then follows the same cast path as the
        // two-argument form.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The view must be the root of the aadhaar_screens layout, because the result is cast to
     * this type.
     */
    public static KycInputBinding bind(View view, Object component) {
        return (KycInputBinding)
                ViewDataBinding.bind(component, view,
                        R.layout.aadhaar_screens);
    }
}
