/*
 * Keeps a one-button form in step with an OtpViewModel. The share-code text fills the input and
 * enables the primary button only at exactly four characters. The loading flag swaps the button
 * for the progress view. Each change path sets a bit in dirtyFlags under the object's lock: 1 for
 * the text field, 2 for the loading flag, 4 for a new view model and 8 for invalidateAll.
 * requestRebind later leads to executeBindings, which snapshots and clears those bits and
 * refreshes only the views they touch, re-fetching and re-registering the observables from the
 * current view model.
 */
package app.kyc.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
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
 * Binds the four-character code input and the loading state to the view model.
 */
public class ConsentBinding extends PanFormBinding {

    public static final ViewDataBinding.IncludedLayouts includes;
    /**
     * Maps the layout ids of views this binding exposes but never updates to their slots in the
     * array mapBindings fills; slots 0 to 3 hold the tagged views this class binds itself.
     */
    public static final SparseIntArray viewsWithIds;

    /**
     * Pending-update bits that executeBindings reads and clears; any non-zero value means a rebind
     * is owed.
     */
    public long dirtyFlags;

    static {
        includes = null;
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.scrollView, 4);
        viewsWithIds.put(R.id.panButtonRow, 5);
        viewsWithIds.put(R.id.panInputLayout, 6);
        viewsWithIds.put(R.id.footerLayout, 7);
        viewsWithIds.put(R.id.titleText, 8);
        viewsWithIds.put(R.id.subtitleText, 9);
        viewsWithIds.put(R.id.captionText, 10);
        viewsWithIds.put(R.id.headerLayout, 11);
    }

    public ConsentBinding(DataBindingComponent component, View root) {
        // Twelve slots cover indices 0 to 11: the four tagged views plus the eight ids listed in
        // viewsWithIds.
        this(component, root, ViewDataBinding.mapBindings(component, root, 12, includes, viewsWithIds));
    }

    public ConsentBinding(DataBindingComponent component, View root, Object[] bindings) {
        // Passes 2 as the count of observed fields, matching local ids 0 (share code) and 1
        // (loading) used by updateRegistration; the array indices must follow the parameter order
        // of PanFormBinding's constructor, which differs from its field order.
        super(component, root, 2, (LinearLayoutCompat) bindings[11],
                (LinearLayoutCompat) bindings[7],
                (MaterialTextView) bindings[8],
                (MaterialTextView) bindings[9],
                (MaterialTextView) bindings[10],
                (TorvenorCircularProgress) bindings[3],
                (MaterialButton) bindings[2],
                (TextInputEditText) bindings[1],
                (TextInputLayout) bindings[6],
                (LinearLayoutCompat) bindings[5],
                (RelativeLayout) bindings[0],
                (NestedScrollView) bindings[4]);
        dirtyFlags = -1L;
        // Clears the tags that mapBindings used to locate the bound views.
        progressIndicator.setTag(null);
        primaryButton.setTag(null);
        inputField.setTag(null);
        contentLayout.setTag(null);
        setRootTag(root);
        // Sets dirtyFlags to 8 so the first executeBindings fills every bound view.
        invalidateAll();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeViewModelText((ObservableField) object, fieldId);
            case 1:
                return onChangeViewModelEnabled((ObservableBoolean) object, fieldId);
            default:
                return false;
        }
    }

    public final boolean onChangeViewModelEnabled(ObservableBoolean field, int fieldId) {
        // Only whole-value notifications (BR._all, which ObservableBoolean.set sends) mark the
        // loading bit; other property ids return false and trigger nothing.
        if (fieldId == BR._all) {
            synchronized (this) {
                dirtyFlags |= 2L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeViewModelText(ObservableField field, int fieldId) {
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
        // Snapshot and clear under the lock, so a change that arrives during the pass sets a fresh
        // bit and is handled by the next pass.
        synchronized (this) {
            flags = dirtyFlags;
            dirtyFlags = 0L;
        }

        ObservableField textField = null;
        ObservableBoolean loadingFlag = null;

        String text = null;
        int progressVisibility = View.VISIBLE;
        int primaryVisibility = View.VISIBLE;

        boolean enablePrimary = false;
        int inputLength = 0;

        OtpViewModel viewModel = this.viewModel;

        // 15 covers all four bits; 13 means text, view model or full refresh, and 14 means
        // loading, view model or full refresh.
        if ((flags & 15L) != 0L) {
            if ((flags & 13L) != 0L) {
                textField = viewModel != null ? viewModel.getShareCode() : null;
                updateRegistration(0, textField);
                // A null view model or field gives null text and length 0, so the button is
                // disabled; "AB12" has length 4 and enables it, while three or five characters
                // disable it.
                text = textField != null ? (String) textField.get() : null;
                inputLength = text != null ? text.length() : 0;
                enablePrimary = inputLength == 4;
            }

            if ((flags & 14L) != 0L) {
                loadingFlag = viewModel != null ? viewModel.getLoading() : null;
                updateRegistration(1, loadingFlag);
                boolean loading = loadingFlag != null ? loadingFlag.get() : false;

                if ((flags & 14L) != 0L) {
                    flags |= loading ? 160L : 80L;
                }

                // With loading true the progress view shows and the button is GONE, and the
                // reverse when false; a missing flag counts as not loading.
                progressVisibility = loading ? View.VISIBLE : View.GONE;
                primaryVisibility = loading ? View.GONE : View.VISIBLE;
            }
        }

        // Views are written only when their bits are set, so a text-only change never touches
        // visibility.
        if ((flags & 14L) != 0L) {
            progressIndicator.setVisibility(progressVisibility);
            primaryButton.setVisibility(primaryVisibility);
        }

        if ((flags & 13L) != 0L) {
            primaryButton.setEnabled(enablePrimary);
            TextViewBindingAdapter.setText(inputField, text);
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
            // Bit 4 lies in both 13 and 14, so a new view model refreshes both view groups.
            dirtyFlags |= 4L;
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
            // Assigns rather than ORs: 8 alone is enough because both update groups test for it.
            dirtyFlags = 8L;
        }
        requestRebind();
    }
}
