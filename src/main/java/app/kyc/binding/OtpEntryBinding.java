/*
 * Drives an OTP form from an OtpViewModel in both directions. The OTP field fills the input, and
 * text the user types is written back through otpWatcher. The loading flag, resend countdown and
 * OTP length decide which views show and whether the input and primary button are enabled. Change
 * callbacks set dirtyFlags bits under the lock: 1 for loading, 2 for the countdown, 4 for the OTP
 * text, 8 for a new view model and 16 for invalidateAll. executeBindings snapshots these, reads
 * only the observables whose inputs changed and writes only the affected views.
 */
package app.kyc.binding;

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

import in.torvenor.sdk.kyc.BR;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import in.torvenor.sdk.gateway.ui.custom.TorvenorCircularProgress;
import androidx.databinding.adapters.TextViewBindingAdapter;
import res.R;
import viewmodel.OtpViewModel;

/**
 * Binds the OTP input, the resend countdown text and the button and progress
 * states to the view model.
 */
public class OtpEntryBinding extends KycFormBinding {

    public static final ViewDataBinding.IncludedLayouts includes;
    public static final SparseIntArray viewsWithIds;

    /**
     * Shows the resend countdown or prompt; KycFormBinding has no such view, so it is resolved
     * here from slot 2.
     */
    public final MaterialTextView resendText;
    /**
     * Attached to the input only on passes with bit 16, so typing updates the view model's OTP
     * field.
     */
    public InverseBindingListener otpWatcher;
    public long dirtyFlags;

    static {
        includes = null;
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.scrollView, 6);
        viewsWithIds.put(R.id.otpOptionRow, 7);
        viewsWithIds.put(R.id.otpInputLayout, 8);
        viewsWithIds.put(R.id.otpButtonRow, 9);
        viewsWithIds.put(R.id.footerLayout, 10);
        viewsWithIds.put(R.id.titleText, 11);
        viewsWithIds.put(R.id.subtitleText, 12);
        viewsWithIds.put(R.id.captionText, 13);
        viewsWithIds.put(R.id.headerLayout, 14);
    }

    public OtpEntryBinding(DataBindingComponent component, View root) {
        // Fifteen slots: six tagged views at 0 to 5 and the nine ids in viewsWithIds at 6 to 14.
        this(component, root, ViewDataBinding.mapBindings(component, root, 15, includes, viewsWithIds));
    }

    public OtpEntryBinding(DataBindingComponent component, View root, Object[] bindings) {
        // Three observed fields: local id 0 for the OTP loading flag, 1 for the resend countdown
        // and 2 for the OTP text.
        super(component, root, 3, (LinearLayoutCompat) bindings[14],
                (LinearLayoutCompat) bindings[10],
                (MaterialTextView) bindings[11],
                (MaterialTextView) bindings[12],
                (MaterialTextView) bindings[13],
                (TorvenorCircularProgress) bindings[5],
                (TextInputEditText) bindings[1],
                (TextInputLayout) bindings[8],
                (LinearLayoutCompat) bindings[7],
                (RelativeLayout) bindings[0],
                (MaterialButton) bindings[4],
                (MaterialButton) bindings[3],
                (LinearLayoutCompat) bindings[9],
                (NestedScrollView) bindings[6]);
        // Writes the edited text back into the view model's OTP field.
        this.otpWatcher = new InverseBindingListener() {
            @Override
            public void onChange() {
                String value = TextViewBindingAdapter.getTextString(OtpEntryBinding.this.inputField);
                OtpViewModel model = OtpEntryBinding.this.viewModel;
                // When the view model or its OTP field is null, the typed text is dropped and not
                // kept anywhere.
                if (model == null) {
                    return;
                }
                ObservableField field = model.getOtp();
                if (field == null) {
                    return;
                }
                field.set(value);
            }
        };
        this.dirtyFlags = -1L;
        this.progressIndicator.setTag(null);
        this.resendText = (MaterialTextView) bindings[2];
        this.resendText.setTag(null);
        this.inputField.setTag(null);
        this.contentLayout.setTag(null);
        this.primaryButton.setTag(null);
        this.secondaryButton.setTag(null);
        setRootTag(root);
        // Runs after otpWatcher and resendText are set, because the first pass uses bit 16 to
        // attach the watcher.
        invalidateAll();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local id 2 is the OTP text field registered in executeBindings, despite its handler's
        // name, and it sets bit 4.
        switch (localFieldId) {
            case 0:
                return onChangeViewModelLoading((ObservableBoolean) object, fieldId);
            case 1:
                return onChangeViewModelTimer((ObservableInt) object, fieldId);
            case 2:
                return onChangeViewModelResendText((ObservableField) object, fieldId);
            default:
                return false;
        }
    }

    public final boolean onChangeViewModelResendText(ObservableField field, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                dirtyFlags |= 4L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeViewModelTimer(ObservableInt field, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                dirtyFlags |= 2L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeViewModelLoading(ObservableBoolean field, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                dirtyFlags |= 1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long flags;
        synchronized (this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        ObservableBoolean loadingFlag = null;
        ObservableInt timerSeconds = null;
        ObservableField otpTextField = null;

        boolean loading = false;
        boolean inputEnabled = false;
        boolean timerElapsed = false;
        int progressVisibility = View.VISIBLE;
        int secondsLeft = 0;
        int otpTextLength = 0;

        boolean otpComplete = false;
        boolean togglePrimaryEnabled = false;
        String resendMessage = null;

        String otpText = null;
        int primaryButtonVisibility = View.VISIBLE;
        int secondaryButtonVisibility = View.VISIBLE;

        OtpViewModel viewModel = this.viewModel;

        // 25 means loading, view model or full refresh; 26 means countdown, view model or full
        // refresh; 29 means OTP text, loading, view model or full refresh, because button
        // enablement needs both; 28 is the same without loading.
        if ((flags & 31L) != 0L) {
            if ((flags & 25L) != 0L) {
                loadingFlag = viewModel != null ? viewModel.getOtpLoading() : null;
                updateRegistration(0, loadingFlag);
                loading = loadingFlag != null ? loadingFlag.get() : false;

                if ((flags & 25L) != 0L) {
                    flags |= loading ? 20480L : 10240L;
                }

                progressVisibility = loading ? View.VISIBLE : View.GONE;
                primaryButtonVisibility = loading ? View.GONE : View.VISIBLE;
                // The input is locked while a request is loading.
                inputEnabled = !loading;
            }

            if ((flags & 26L) != 0L) {
                timerSeconds = viewModel != null ? viewModel.getResendCountdown() : null;
                updateRegistration(1, timerSeconds);
                secondsLeft = timerSeconds != null ? timerSeconds.get() : 0;

                // Only a negative count counts as elapsed. 30 gives "Resend in 30 seconds", 0
                // still gives "Resend in 0 seconds" with the secondary button hidden, and -1 gives
                // the bare prompt with the secondary button shown.
                timerElapsed = secondsLeft < 0;
                if ((flags & 26L) != 0L) {
                    // Bit 32 marks the countdown case and is what the message block below tests.
                    flags |= timerElapsed ? 1088L : 544L;
                }

                secondaryButtonVisibility = timerElapsed ? View.VISIBLE : View.GONE;
            }

            if ((flags & 29L) != 0L) {
                otpTextField = viewModel != null ? viewModel.getOtp() : null;
                updateRegistration(2, otpTextField);
                otpText = otpTextField != null ? (String) otpTextField.get() : null;
                otpTextLength = otpText != null ? otpText.length() : 0;
                // Exactly six characters mark the OTP as complete and set bit 256; null text
                // counts as length 0.
                otpComplete = otpTextLength == 6;

                if ((flags & 29L) != 0L) {
                    flags |= otpComplete ? 256L : 128L;
                }
            }
        }

        if ((flags & 32L) != 0L) {
            resendMessage = "Didn't get OTP? Resend in " + secondsLeft;
            resendMessage = resendMessage + " seconds";
        }

        // When the OTP is complete, the loading flag is read again, because a pass set off only by
        // text (bit 4) skipped the loading block and would leave inputEnabled false. For example,
        // typing the sixth digit while loading is false yields inputEnabled true and an enabled
        // button.
        if ((flags & 256L) != 0L) {
            loadingFlag = viewModel != null ? viewModel.getOtpLoading() : loadingFlag;
            updateRegistration(0, loadingFlag);
            loading = loadingFlag != null ? loadingFlag.get() : loading;

            if ((flags & 25L) != 0L) {
                flags |= loading ? 20480L : 10240L;
            }

            inputEnabled = !loading;
        }

        if ((flags & 26L) != 0L) {
            // On an elapsed countdown, the short prompt replaces the countdown text.
            if (timerElapsed) {
                resendMessage = "Didn't get OTP? ";
            }
        } else {
            resendMessage = null;
        }

        // Without a complete OTP, togglePrimaryEnabled stays false, so the button is disabled
        // whatever the loading state.
        if ((flags & 29L) != 0L && otpComplete) {
            togglePrimaryEnabled = inputEnabled;
        }

        if ((flags & 25L) != 0L) {
            this.progressIndicator.setVisibility(progressVisibility);
            this.inputField.setEnabled(inputEnabled);
            this.primaryButton.setVisibility(primaryButtonVisibility);
        }

        if ((flags & 26L) != 0L) {
            TextViewBindingAdapter.setText(this.resendText, resendMessage);
            this.secondaryButton.setVisibility(secondaryButtonVisibility);
        }

        if ((flags & 28L) != 0L) {
            // Rewrites the input from the model; TextViewBindingAdapter.setText skips text equal
            // to what is shown, so the write-back from otpWatcher does not loop back into the
            // view.
            TextViewBindingAdapter.setText(this.inputField, otpText);
        }

        if ((flags & 16L) != 0L) {
            // Only passes with bit 16 (construction or invalidateAll) attach the watcher, and
            // setTextWatcher replaces any watcher attached before.
            TextViewBindingAdapter.setTextWatcher(this.inputField, null, null, null, this.otpWatcher);
        }

        if ((flags & 29L) != 0L) {
            this.primaryButton.setEnabled(togglePrimaryEnabled);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.viewModel == variableId) {
            setViewModel((OtpViewModel) variable);
            return true;
        }
        return false;
    }

    public void setViewModel(OtpViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // Bit 8 lies in every group mask, so a new view model refreshes all views and
            // re-registers its observables.
            dirtyFlags |= 8L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 16 also lies in every group mask, and it also reattaches otpWatcher.
            dirtyFlags = 16L;
        }
        requestRebind();
    }
}
