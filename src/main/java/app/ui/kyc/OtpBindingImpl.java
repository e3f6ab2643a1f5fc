/*
 * Drives the OTP screen from an OtpViewModel. Three observable fields (loading, resend countdown
 * and OTP text) are registered under ids 0, 1 and 2, and a change to any of them sets a dirty bit.
 * setViewModel and invalidateAll also set bits and request a rebind, so every path ends in
 * executeBindings. That method snapshots and clears the flags under the object lock before it
 * touches any view. Text typed into the OTP field flows back into the model through an inverse
 * listener, and the two buttons reach resendOtp and verifyOtp through OnClickListener ids.
 */
package app.ui.kyc;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import callback.OnClickListener;
import in.torvenor.sdk.kyc.BR;
import res.R;
import viewmodel.OtpViewModel;

public class OtpBindingImpl extends OtpBinding implements OnClickListener.Listener {

    public static final ViewDataBinding.IncludedLayouts includes = null;

    /**
     * Maps the ids of views that have no binding expression to slots 6 to 14 of the bindings
     * array. Slots 0 to 5 hold the bound views: root, OTP input, resend prompt, resend button,
     * submit button and spinner.
     */
    public static final SparseIntArray viewsWithIds;

    /**
     * Pending-change bits, guarded by synchronized(this); the meaning of bits 1 to 16 is listed in
     * executeBindings.
     */
    public long dirtyFlags;

    /**
     * Set as the OTP field's text watcher. On each edit it copies the field text into
     * viewModel.getOtp(), and does nothing when the model or that field is null.
     */
    public InverseBindingListener otpInputAttrChanged;

    public final View.OnClickListener submitClickListener;

    /**
     * Text view in slot 2 that shows the resend prompt; OtpBinding has no public field for it.
     */
    public final MaterialTextView resendPrompt;

    public final View.OnClickListener resendClickListener;
    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        viewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.scrollView, 6);
        sparseIntArray.put(R.id.timerContainer, 7);
        sparseIntArray.put(R.id.otpInputLayout, 8);
        sparseIntArray.put(R.id.actionContainer, 9);
        sparseIntArray.put(R.id.formContainer, 10);
        sparseIntArray.put(R.id.titleText, 11);
        sparseIntArray.put(R.id.subtitleText, 12);
        sparseIntArray.put(R.id.hintText, 13);
        sparseIntArray.put(R.id.headerContainer, 14);
    }

    public OtpBindingImpl(DataBindingComponent bindingComp, View root) {
        // Fills a 15-slot array with the layout's views; the second constructor then picks each
        // view out by slot index.
        this(bindingComp, root, ViewDataBinding.mapBindings(bindingComp, root, 15, includes, viewsWithIds));
    }
    public OtpBindingImpl(DataBindingComponent bindingComp, View root, Object[] bindings) {
        // 3 is the count of observable fields that executeBindings registers, under ids 0 to 2.
        super(bindingComp, root, 3, (LinearLayoutCompat) bindings[14], (LinearLayoutCompat) bindings[10], (MaterialTextView) bindings[11], (MaterialTextView) bindings[12], (MaterialTextView) bindings[13], (CircularProgressIndicator) bindings[5], (TextInputEditText) bindings[1], (TextInputLayout) bindings[8], (LinearLayoutCompat) bindings[7], (RelativeLayout) bindings[0], (MaterialButton) bindings[4], (MaterialButton) bindings[3], (LinearLayoutCompat) bindings[9], (NestedScrollView) bindings[6]);
        this.otpInputAttrChanged = new InverseBindingListener() {
            @Override
            public void onChange() {
                String bindingTo = TextViewBindingAdapter.getTextString(OtpBindingImpl.this.otpInput);
                OtpViewModel otpViewModel = OtpBindingImpl.this.viewModel;
                if (otpViewModel != null) {
                    ObservableField otpText = otpViewModel.getOtp();
                    if (otpText != null) {
                        // If this changes the value, the field notifies this binding, which sets
                        // bit 4 and writes the text back into the input on the next pass.
                        otpText.set(bindingTo);
                    }
                }
            }
        };
        // invalidateAll at the end of the constructor overwrites this with 16.
        this.dirtyFlags = -1;
        this.progressIndicator.setTag(null);
        this.resendPrompt = (MaterialTextView) bindings[2];
        this.resendPrompt.setTag(null);
        this.otpInput.setTag(null);
        this.rootLayout.setTag(null);
        this.submitButton.setTag(null);
        this.resendButton.setTag(null);
        setRootTag(root);
        // Ids 2 and 1 are the listenerId values that onClick switches on.
        this.submitClickListener = new OnClickListener(this, 2);
        this.resendClickListener = new OnClickListener(this, 1);
        // Sets bit 16 so the first pass reads every field and attaches the text watcher and click
        // listeners.
        invalidateAll();
    }


    @Override
    public boolean onFieldChange(int fieldId, Object obj, int bindingId) {
        if (fieldId != 0) {
            if (fieldId != 1) {
                if (fieldId != 2) {
                    return false;
                }
                return onChangeViewModelOtp((ObservableField) obj, bindingId);
            }
            return onChangeViewModelCountdown((ObservableInt) obj, bindingId);
        }
        return onChangeViewModelLoading((ObservableBoolean) obj, bindingId);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.viewModel == variableId) {
            setViewModel((OtpViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(OtpViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            this.dirtyFlags |= 8;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    /**
     * Like the two handlers below, this marks its bit and returns true only for BR._all, which
     * reports a whole-field change; other property ids are ignored.
     */
    public final boolean onChangeViewModelOtp(ObservableField otp, int propertyId) {
        if (propertyId == BR._all) {
            synchronized (this) {
                this.dirtyFlags |= 4;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeViewModelCountdown(ObservableInt countdown, int propertyId) {
        if (propertyId == BR._all) {
            synchronized (this) {
                this.dirtyFlags |= 2;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeViewModelLoading(ObservableBoolean loading, int propertyId) {
        if (propertyId == BR._all) {
            synchronized (this) {
                this.dirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void onClick(int listenerId, View view) {
        if (listenerId != 1) {
            if (listenerId == 2) {
                OtpViewModel otpViewModel = this.viewModel;
                if (otpViewModel != null) {
                    otpViewModel.verifyOtp();
                }
            }
        } else {
            OtpViewModel otpViewModel = this.viewModel;
            if (otpViewModel != null) {
                otpViewModel.resendOtp();
            }
        }
    }

    @Override
    public void executeBindings() {
        long dirty;
        synchronized (this) {
            dirty = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        OtpViewModel otpViewModel = this.viewModel;
        boolean submitEnabled = false;
        ObservableBoolean loadingField;
        boolean loading;
        int progressVisibility;
        int countdown;
        boolean countdownFinished;
        String otpValue;
        boolean otpComplete;
        int resendVisibility;
        int submitVisibility;
        boolean inputEnabled;
        // Dirty bits: 1 loading, 2 countdown, 4 OTP text, 8 view model, 16 full rebind
        if ((dirty & 31) != 0) {
            long loadingDirty = dirty & 25;
            resendVisibility = View.GONE;
            if (loadingDirty != 0) {
                if (otpViewModel != null) {
                    loadingField = otpViewModel.getOtpLoading();
                } else {
                    loadingField = null;
                }
                // Registering under id 0 moves the change callback onto the current loading field,
                // or drops it when that field is null.
                updateRegistration(0, loadingField);
                // A missing view model or missing field counts as not loading.
                loading = loadingField != null ? loadingField.get() : false;
                if (loadingDirty != 0) {
                    if (loading) {
                        dirty |= 4096 | 16384;
                    } else {
                        dirty |= 2048 | 8192;
                    }
                }
                // While loading, the spinner shows, submit is hidden and the OTP field is
                // disabled; loading true gives VISIBLE, GONE and false.
                progressVisibility = loading ? View.VISIBLE : View.GONE;
                submitVisibility = loading ? View.GONE : View.VISIBLE;
                inputEnabled = !loading;
            } else {
                // These defaults reach no view directly, because the views they feed are updated
                // under the same mask. inputEnabled only feeds submitEnabled, and the 256 step
                // below reloads it in that case.
                loading = false;
                progressVisibility = View.VISIBLE;
                submitVisibility = View.VISIBLE;
                inputEnabled = false;
                loadingField = null;
            }
            long countdownDirty = dirty & 26;
            if (countdownDirty != 0) {
                ObservableInt countdownField;
                if (otpViewModel != null) {
                    countdownField = otpViewModel.getResendCountdown();
                } else {
                    countdownField = null;
                }
                updateRegistration(1, countdownField);
                countdown = countdownField != null ? countdownField.get() : 0;
                // Only a negative countdown counts as finished: 0 still gives the waiting text,
                // while -1 shows the resend button.
                countdownFinished = countdown < 0;
                if (countdownDirty != 0) {
                    if (countdownFinished) {
                        dirty |= 64 | 1024;
                    } else {
                        // Bit 32 marks the waiting case, for which the countdown text is built
                        // after this block.
                        dirty |= 32 | 512;
                    }
                }
                if (countdownFinished) {
                    resendVisibility = View.VISIBLE;
                }
            } else {
                countdown = 0;
                countdownFinished = false;
                resendVisibility = View.VISIBLE;
            }
            long otpDirty = dirty & 29;
            if (otpDirty != 0) {
                ObservableField otpField;
                if (otpViewModel != null) {
                    otpField = otpViewModel.getOtp();
                } else {
                    otpField = null;
                }
                updateRegistration(2, otpField);
                otpValue = otpField != null ? (String) otpField.get() : null;
                // Complete only at exactly six characters. Null counts as length 0, so null,
                // "12345" and "1234567" all leave this false.
                otpComplete = (otpValue != null ? otpValue.length() : 0) == 6;
                if (otpDirty != 0) {
                    if (otpComplete) {
                        // Bit 256 tells the step below to read loading even when bit 1 was not
                        // set.
                        dirty |= 256;
                    } else {
                        dirty |= 128;
                    }
                }
            } else {
                otpComplete = false;
                otpValue = null;
            }
        } else {
            loading = false;
            progressVisibility = View.VISIBLE;
            otpComplete = false;
            resendVisibility = View.VISIBLE;
            countdown = 0;
            countdownFinished = false;
            submitVisibility = View.VISIBLE;
            inputEnabled = false;
            loadingField = null;
            otpValue = null;
        }
        // With bit 32 set and a countdown of 30, this yields "Didn't get OTP? Resend in 30
        // seconds".
        String resendText = (dirty & 32) != 0 ? "Didn't get OTP? Resend in ".concat(String.valueOf(countdown)).concat(" seconds") : null;
        // When only the OTP text changed, loading was not read above. Reading it here lets
        // submitEnabled reflect the current loading state.
        if ((dirty & 256) != 0) {
            if (otpViewModel != null) {
                loadingField = otpViewModel.getOtpLoading();
            }
            updateRegistration(0, loadingField);
            if (loadingField != null) {
                loading = loadingField.get();
            }
            if ((dirty & 25) != 0) {
                if (loading) {
                    dirty |= 4096 | 16384;
                } else {
                    dirty |= 2048 | 8192;
                }
            }
            inputEnabled = !loading;
        }
        // A finished countdown swaps in the short prompt. With no countdown-related bit set, the
        // text is null and the prompt is left untouched.
        long countdownChanged = dirty & 26;
        if (countdownChanged != 0) {
            if (countdownFinished) {
                resendText = "Didn't get OTP? ";
            }
        } else {
            resendText = null;
        }
        long otpChanged = dirty & 29;
        // Submit is enabled only for a six-character OTP while not loading; every other case
        // leaves it false.
        if (otpChanged != 0 && otpComplete) {
            submitEnabled = inputEnabled;
        }
        if ((dirty & 25) != 0) {
            this.progressIndicator.setVisibility(progressVisibility);
            this.otpInput.setEnabled(inputEnabled);
            this.submitButton.setVisibility(submitVisibility);
        }
        if (countdownChanged != 0) {
            TextViewBindingAdapter.setText(this.resendPrompt, resendText);
            this.resendButton.setVisibility(resendVisibility);
        }
        // Mask 28 (OTP text, view model, full rebind) writes the model's text into the field, so
        // an edit that comes back through bit 4 rewrites the field with the same text.
        if ((dirty & 28) != 0) {
            TextViewBindingAdapter.setText(this.otpInput, otpValue);
        }
        // Listeners are attached only on a full rebind, since they do not depend on which view
        // model is set.
        if ((dirty & 16) != 0) {
            TextViewBindingAdapter.setTextWatcher(this.otpInput, null, null, null, this.otpInputAttrChanged);
            this.submitButton.setOnClickListener(this.submitClickListener);
            this.resendButton.setOnClickListener(this.resendClickListener);
        }
        if (otpChanged != 0) {
            this.submitButton.setEnabled(submitEnabled);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces all bits with 16 instead of OR-ing it in, because a full rebind covers
            // every other bit.
            this.dirtyFlags = 16;
        }
        requestRebind();
    }
}
