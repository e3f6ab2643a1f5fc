/*
 * Binds an Aadhaar and captcha entry screen two ways to an OtpViewModel. View-model observables
 * report changes through onFieldChange, which sets one bit per slot in mDirtyFlags.
 * executeBindings later snapshots and clears those bits, re-reads only the fields whose masks
 * match, re-registers them and pushes the values to the views. In the other direction, text
 * watchers copy typed text into the view model's fields, and the two buttons route through onClick
 * to the view model or its controller. Bits 0x40 (new view model) and 0x80 (invalidateAll) appear
 * in every mask, so either one forces a full pass.
 */
package app.ui.kyc;

import androidx.databinding.adapters.TextViewBindingAdapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import callback.OnClickListener;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import controller.KycController;

import in.torvenor.sdk.kyc.BR;
import in.torvenor.sdk.kyc.offline.OKycBindingKt;

import res.R;
import viewmodel.OtpViewModel;

public class KycInputBindingImpl extends KycInputBinding implements OnClickListener.Listener {

    /**
     * There are no included layouts, so mapBindings resolves only the views of this layout itself.
     */
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Maps view ids to binding indices 9 to 17 for views without expressions; the constructor
     * casts those slots, and the inputRoot view at 11 becomes rootLayout.
     */
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.scrollView, 9);
        sViewsWithIds.put(R.id.buttonRow, 10);
        sViewsWithIds.put(R.id.inputRoot, 11);
        sViewsWithIds.put(R.id.subtitleText, 12);
        sViewsWithIds.put(R.id.titleText, 13);
        sViewsWithIds.put(R.id.contentLayout, 14);
        sViewsWithIds.put(R.id.hintText, 15);
        sViewsWithIds.put(R.id.errorText, 16);
        sViewsWithIds.put(R.id.helperText, 17);
    }

    /**
     * Bits 0 to 5 mark changed view-model fields, 0x40 a new view model and 0x80 a full
     * invalidate, and the field is guarded by this. It starts as -1, but the constructor's
     * invalidateAll replaces that with 0x80.
     */
    public long mDirtyFlags = -1L;

    public final View.OnClickListener submitClickListener;
    public final View.OnClickListener refreshCaptchaClickListener;

    /* =======================================================
       WATCHERS
       ======================================================= */

    public InverseBindingListener aadhaarWatcher =
            new InverseBindingListener() {
                @Override
                public void onChange() {
                    // Runs on every edit of aadhaarInput and writes the text into the view model's
                    // Aadhaar field; with no view model or a null field, the edit is dropped. The
                    // write marks slot 5 dirty, so the next pass hands the same text back to
                    // TextViewBindingAdapter.setText.
                    String value = TextViewBindingAdapter.getTextString(aadhaarInput);
                    if (viewModel != null) {
                        ObservableField<String> aadhaarField =
                                viewModel.getAadhaarNumber();
                        if (aadhaarField != null) {
                            aadhaarField.set(value);
                        }
                    }
                }
            };

    /**
     * Same as aadhaarWatcher, for the captcha field.
     */
    public InverseBindingListener captchaWatcher =
            new InverseBindingListener() {
                @Override
                public void onChange() {
                    // Its writes mark slot 3 dirty.
                    String value = TextViewBindingAdapter.getTextString(captchaInput);
                    if (viewModel != null) {
                        ObservableField<String> captchaField =
                                viewModel.getCaptchaText();
                        if (captchaField != null) {
                            captchaField.set(value);
                        }
                    }
                }
            };

    /* =======================================================
       CONSTRUCTORS
       ======================================================= */

    public KycInputBindingImpl(
            DataBindingComponent bindingComponent,
            View root) {
        // 18 is the number of binding slots: indices 0 to 8 come from the layout's binding tags,
        // and 9 to 17 come from sViewsWithIds.
        this(bindingComponent, root,
                mapBindings(bindingComponent, root,
                        18, sIncludes, sViewsWithIds));
    }

    public KycInputBindingImpl(
            DataBindingComponent bindingComponent,
            View root,
            Object[] bindings) {

        // 6 is the count of observable slots used by onFieldChange. bindings[0], the tagged root,
        // is stored as headerLayout.
        super(bindingComponent, root, 6,
                (TextInputEditText) bindings[2],
                (TextInputLayout) bindings[1],
                (LinearLayoutCompat) bindings[10],
                (AppCompatImageView) bindings[6],
                (TextInputEditText) bindings[4],
                (TextInputLayout) bindings[3],
                (ConstraintLayout) bindings[11],
                (MaterialTextView) bindings[13],
                (MaterialTextView) bindings[12],
                (LinearLayout) bindings[14],
                (MaterialTextView) bindings[15],
                (MaterialTextView) bindings[16],
                (MaterialTextView) bindings[17],
                (CircularProgressIndicator) bindings[5],
                (MaterialButton) bindings[8],
                (AppCompatImageButton) bindings[7],
                (RelativeLayout) bindings[0],
                (NestedScrollView) bindings[9]
        );

        // These are the tag-located views; their tags are cleared once they are mapped, and
        // setRootTag then attaches this binding to the root.
        aadhaarInput.setTag(null);
        aadhaarLayout.setTag(null);
        captchaImageView.setTag(null);
        captchaInput.setTag(null);
        captchaLayout.setTag(null);
        progressIndicator.setTag(null);
        submitButton.setTag(null);
        refreshCaptchaButton.setTag(null);
        headerLayout.setTag(null);

        setRootTag(root);

        // The id becomes the sourceId in onClick: 2 calls onSubmit, and 1 calls the controller's
        // image button handler: executeBindings gives submitButton id 2, refreshCaptchaButton id 1.
        submitClickListener = new OnClickListener(this, 2);
        refreshCaptchaClickListener = new OnClickListener(this, 1);

        // Schedules the first pass, which attaches the watchers and click listeners and reads
        // every field.
        invalidateAll();
    }

    /* =======================================================
       DIRTY STATE
       ======================================================= */

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs. 0x80 is in every mask in executeBindings, so it alone makes
            // all groups run, and it is the only bit that attaches listeners.
            mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    /* =======================================================
       FIELD OBSERVERS
       ======================================================= */

    @Override
    public boolean onFieldChange(int localFieldId,
                                    Object object,
                                    int fieldId) {
        // Slot meanings come from executeBindings: 0 loading, 1 captcha error, 2 captcha image, 3
        // captcha text, 4 Aadhaar error, 5 Aadhaar number. Each slot sets bit 1 << slot.
        switch (localFieldId) {
            case 0:
                return onChangeViewModelLoading(
                        (ObservableBoolean) object, fieldId);
            case 1:
                return onChangeViewModelCaptchaError(
                        (ObservableField) object, fieldId);
            case 2:
                return onChangeViewModelCaptchaImage(
                        (ObservableField) object, fieldId);
            case 3:
                return onChangeViewModelCaptchaText(
                        (ObservableField) object, fieldId);
            case 4:
                return onChangeViewModelAadhaarError(
                        (ObservableField) object, fieldId);
            case 5:
                return onChangeViewModelAadhaarNumber(
                        (ObservableField) object, fieldId);
        }
        // Unknown slots report no change, so no rebind is requested.
        return false;
    }

    /* =======================================================
       VIEWMODEL
       ======================================================= */

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only BR.viewModel is accepted; other ids return false, telling the caller the variable
        // was not set here.
        if (BR.viewModel == variableId) {
            setViewModel((OtpViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(OtpViewModel viewModel) {
        // The lock covers only the dirty bits. 0x40 is in every mask, so the next pass re-reads
        // and re-registers every field from the new model, or passes null to updateRegistration if
        // the model is null.
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    /* =======================================================
       CALLBACK HANDLING
       ======================================================= */

    @Override
    public final void onClick(int sourceId, View view) {
        // A null view model or controller makes the click do nothing.
        if (sourceId == 2) {
            OtpViewModel viewModel = this.viewModel;
            if (viewModel != null) {
                viewModel.onSubmit();
            }
        } else if (sourceId == 1) {
            OtpViewModel viewModel = this.viewModel;
            if (viewModel != null) {
                KycController handler = viewModel.getController();
                if (handler != null) {
                    handler.onImageButtonClick();
                }
            }
        }
    }

    /* =======================================================
       EXECUTE BINDINGS
       ======================================================= */

    @Override
    public void executeBindings() {

        long dirtyFlags;
        synchronized (this) {
            // Snapshotting and clearing under the lock means changes that arrive during this pass
            // set fresh bits and trigger another pass instead of being lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }

        boolean captchaErrorEnabled = false;
        boolean hasCaptchaImage = false;
        boolean notLoading = false;
        boolean submitEnabled = false;
        // Defaults apply when a group does not run. The view writes below use the same masks, so a
        // default is written only when its group ran.
        int progressVisibility = View.VISIBLE;
        Bitmap captchaBitmap = null;
        String captchaError = null;
        String aadhaarError = null;
        String aadhaarText = null;
        String captchaText = null;

        OtpViewModel viewModel = this.viewModel;

        if ((dirtyFlags & 0xFFL) != 0) {

            // 0xC2 is the captcha error (bit 1) plus new model and invalidate; an empty or null
            // message turns the layout's error state off.
            if ((dirtyFlags & 0xC2L) != 0) {
                ObservableField<String> field =
                        viewModel != null ? viewModel.getCaptchaError() : null;
                updateRegistration(1, field);
                captchaError = field != null ? field.get() : null;
                captchaErrorEnabled = !TextUtils.isEmpty(captchaError);
            }

            // 0xC5 also includes loading bit 0, so a loading change re-reads the image to
            // recompute submitEnabled. The 0xC4 part, which touches the image view and spinner,
            // does not run for it.
            if ((dirtyFlags & 0xC5L) != 0) {
                ObservableField<Bitmap> field =
                        viewModel != null ? viewModel.getCaptchaImage() : null;
                updateRegistration(2, field);
                captchaBitmap = field != null ? field.get() : null;
                hasCaptchaImage = captchaBitmap != null;
                // 0x800 in the local copy gates reading the loading flag below, so loading is only
                // observed while an image is present.
                dirtyFlags |= hasCaptchaImage ? 0x800L : 0x400L;
                if ((dirtyFlags & 0xC4L) != 0) {
                    dirtyFlags |= captchaBitmap == null ? 0x200L : 0x100L;
                    // the spinner stays visible until an image has arrived
                    progressVisibility = captchaBitmap == null ? View.VISIBLE : View.GONE;
                }
            }

            if ((dirtyFlags & 0xC8L) != 0) {
                ObservableField<String> field =
                        viewModel != null ? viewModel.getCaptchaText() : null;
                updateRegistration(3, field);
                captchaText = field != null ? field.get() : null;
            }

            if ((dirtyFlags & 0xD0L) != 0) {
                ObservableField<String> field =
                        viewModel != null ? viewModel.getAadhaarError() : null;
                updateRegistration(4, field);
                aadhaarError = field != null ? field.get() : null;
            }

            if ((dirtyFlags & 0xE0L) != 0) {
                ObservableField<String> field =
                        viewModel != null ? viewModel.getAadhaarNumber() : null;
                updateRegistration(5, field);
                aadhaarText = field != null ? field.get() : null;
            }
        }

        // Example: an image arrives while loading is false. Bit 2 runs the 0xC5 group,
        // hasCaptchaImage is true and 0x800 is set, so notLoading becomes true, the spinner is
        // hidden and submit is enabled. Without an image, loading is not read and submit stays
        // disabled.
        if ((dirtyFlags & 0x800L) != 0) {
            ObservableBoolean loading =
                    viewModel != null ? viewModel.getLoading() : null;
            updateRegistration(0, loading);
            notLoading = !(loading != null ? loading.get() : false);
        }

        // submit is enabled once an image is shown and loading is off
        if ((dirtyFlags & 0xC5L) != 0 && hasCaptchaImage) {
            submitEnabled = notLoading;
        }

        /* -------- TEXTVIEWS -------- */

        if ((dirtyFlags & 0xE0L) != 0) {
            TextViewBindingAdapter.setText(aadhaarInput, aadhaarText);
        }

        // Only invalidateAll sets 0x80, so the watchers and click listeners are attached once.
        // They keep working after view-model changes because they read viewModel when they fire.
        if ((dirtyFlags & 0x80L) != 0) {
            TextViewBindingAdapter.setTextWatcher(aadhaarInput, null, null, null, aadhaarWatcher);
            TextViewBindingAdapter.setTextWatcher(captchaInput, null, null, null, captchaWatcher);
            submitButton.setOnClickListener(submitClickListener);
            refreshCaptchaButton.setOnClickListener(refreshCaptchaClickListener);
        }

        if ((dirtyFlags & 0xD0L) != 0) {
            // The Aadhaar error has no separate enabled flag here, unlike the captcha error below.
            OKycBindingKt.setErrorMessage(aadhaarLayout, aadhaarError);
        }

        if ((dirtyFlags & 0xC4L) != 0) {
            OKycBindingKt.loadImage(captchaImageView, captchaBitmap);
            progressIndicator.setVisibility(progressVisibility);
        }

        if ((dirtyFlags & 0xC8L) != 0) {
            TextViewBindingAdapter.setText(captchaInput, captchaText);
        }

        if ((dirtyFlags & 0xC2L) != 0) {
            // The error state is toggled before the message is set, both from the same
            // captchaError value.
            captchaLayout.setErrorEnabled(captchaErrorEnabled);
            OKycBindingKt.setErrorMessage(captchaLayout, captchaError);
        }

        if ((dirtyFlags & 0xC5L) != 0) {
            submitButton.setEnabled(submitEnabled);
        }
    }

    /* =======================================================
       INTERNAL LISTENERS
       ======================================================= */

    public final boolean onChangeViewModelLoading(
            ObservableBoolean observable, int fieldId) {
        // Only whole-object notifications (BR._all) mark bit 0 dirty and return true, which lets
        // ViewDataBinding request a rebind; other property ids are ignored. The handlers below
        // follow the same pattern for bits 1 to 5.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 1L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeViewModelCaptchaError(
            ObservableField<String> observable, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 2L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeViewModelCaptchaImage(
            ObservableField<String> observable, int fieldId) {
        // Bit 2 drives the image view, the spinner and the submit button.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 4L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeViewModelCaptchaText(
            ObservableField<String> observable, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 8L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeViewModelAadhaarError(
            ObservableField<String> observable, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 16L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeViewModelAadhaarNumber(
            ObservableField<String> observable, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                // Bit 5 is also set by the watcher's own write, which re-runs the 0xE0 group.
                mDirtyFlags |= 32L;
            }
            return true;
        }
        return false;
    }
}
