/*
 * Binds the share-code screen to an OtpViewModel. The code text and the loading flag are
 * registered as observable fields 0 and 1. Changes to them, a new view model or invalidateAll set
 * dirty bits, which executeBindings then applies to the views. No text watcher is attached, so the
 * code field only receives text from the model. The submit button calls submitCode through
 * OnClickListener.
 */
package app.ui.kyc;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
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

public class ResendOtpBindingImpl extends ResendOtpBinding implements OnClickListener.Listener {

    public static final ViewDataBinding.IncludedLayouts includes = null;

    /**
     * Id-only views fill slots 4 to 11; slots 0 to 3 hold the root, the code input, the submit
     * button and the spinner.
     */
    public static final SparseIntArray viewsWithIds;

    /**
     * Pending bits, guarded by synchronized(this); their meanings are listed in executeBindings.
     */
    public long dirtyFlags;

    public final RelativeLayout rootLayout;

    public final View.OnClickListener submitClickListener;
    static {
        SparseIntArray sparseArray = new SparseIntArray();
        viewsWithIds = sparseArray;
        sparseArray.put(R.id.scrollView, 4);
        sparseArray.put(R.id.footerContainer, 5);
        sparseArray.put(R.id.codeInputLayout, 6);
        sparseArray.put(R.id.formContainer, 7);
        sparseArray.put(R.id.titleText, 8);
        sparseArray.put(R.id.subtitleText, 9);
        sparseArray.put(R.id.hintText, 10);
        sparseArray.put(R.id.headerContainer, 11);
    }

    public ResendOtpBindingImpl(DataBindingComponent bindingComp, View root) {
        this(bindingComp, root, ViewDataBinding.mapBindings(bindingComp, root, 12, includes, viewsWithIds));
    }
    public ResendOtpBindingImpl(DataBindingComponent bindingComp, View root, Object[] bindings) {
        // 2 is the number of observable fields registered, under ids 0 and 1.
        super(bindingComp, root, 2, (LinearLayoutCompat) bindings[11], (LinearLayoutCompat) bindings[7], (MaterialTextView) bindings[8], (MaterialTextView) bindings[9], (MaterialTextView) bindings[10], (CircularProgressIndicator) bindings[3], (MaterialButton) bindings[2], (TextInputEditText) bindings[1], (TextInputLayout) bindings[6], (LinearLayoutCompat) bindings[5], (NestedScrollView) bindings[4]);
        // invalidateAll at the end of the constructor replaces this with 8.
        this.dirtyFlags = -1;
        this.progressIndicator.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.submitButton.setTag(null);
        this.shareCodeInput.setTag(null);
        setRootTag(root);
        this.submitClickListener = new OnClickListener(this, 1);
        invalidateAll();
    }


    @Override
    public boolean onFieldChange(int fieldId, Object obj, int bindingId) {
        if (fieldId != 0) {
            if (fieldId != 1) {
                return false;
            }
            return onChangeViewModelLoading((ObservableBoolean) obj, bindingId);
        }
        return onChangeViewModelCode((ObservableField) obj, bindingId);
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
            this.dirtyFlags |= 4;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    /**
     * This and the code handler below mark their bit only for BR._all, the id of a whole-field
     * change.
     */
    public final boolean onChangeViewModelLoading(ObservableBoolean loading, int propertyId) {
        if (propertyId == BR._all) {
            synchronized (this) {
                this.dirtyFlags |= 2;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeViewModelCode(ObservableField code, int propertyId) {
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
        OtpViewModel otpViewModel = this.viewModel;
        if (otpViewModel != null) {
            otpViewModel.submitCode();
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
        ObservableBoolean loadingField = null;
        String codeValue = null;
        int progressVisibility = View.VISIBLE;
        boolean codeComplete;
        int submitVisibility;
        // Dirty bits: 1 code text, 2 loading, 4 view model, 8 full rebind
        if ((dirty & 15) != 0) {
            // Mask 13 covers code, view model and full rebind; mask 14 covers loading, view model
            // and full rebind.
            if ((dirty & 13) != 0) {
                ObservableField codeField;
                if (otpViewModel != null) {
                    codeField = otpViewModel.getShareCode();
                } else {
                    codeField = null;
                }
                updateRegistration(0, codeField);
                if (codeField != null) {
                    codeValue = (String) codeField.get();
                } else {
                    codeValue = null;
                }
                // Complete only at exactly four characters: null and "123" give false, "1234"
                // gives true.
                codeComplete = (codeValue != null ? codeValue.length() : 0) == 4;
            } else {
                codeValue = null;
                codeComplete = false;
            }
            long loadingDirty = dirty & 14;
            if (loadingDirty != 0) {
                if (otpViewModel != null) {
                    loadingField = otpViewModel.getLoading();
                }
                updateRegistration(1, loadingField);
                boolean loading;
                if (loadingField != null) {
                    loading = loadingField.get();
                } else {
                    loading = false;
                }
                if (loadingDirty != 0) {
                    if (loading) {
                        dirty |= 32 | 128;
                    } else {
                        dirty |= 16 | 64;
                    }
                }
                // Loading true shows the spinner and hides submit; false, or no loading field at
                // all, does the reverse.
                progressVisibility = loading ? View.VISIBLE : View.GONE;
                submitVisibility = loading ? View.GONE : View.VISIBLE;
            } else {
                // progressVisibility keeps its VISIBLE default here, but the views are only
                // updated under mask 14, which is clear in this branch.
                submitVisibility = View.VISIBLE;
            }
        } else {
            submitVisibility = View.VISIBLE;
            codeComplete = false;
        }
        if ((dirty & 14) != 0) {
            this.progressIndicator.setVisibility(progressVisibility);
            this.submitButton.setVisibility(submitVisibility);
        }
        if ((dirty & 13) != 0) {
            // Whether submit is enabled depends only on the code length; while loading, the button
            // is hidden instead.
            this.submitButton.setEnabled(codeComplete);
            TextViewBindingAdapter.setText(this.shareCodeInput, codeValue);
        }
        // The click listener is attached only on a full rebind.
        if ((dirty & 8) != 0) {
            this.submitButton.setOnClickListener(this.submitClickListener);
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
            // Sets 8 instead of OR-ing it, because a full pass covers every other bit.
            this.dirtyFlags = 8;
        }
        requestRebind();
    }
}
