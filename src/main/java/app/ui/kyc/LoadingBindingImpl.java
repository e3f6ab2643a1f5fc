/*
 * Drives a host screen's status text and linear progress bar from an OtpViewModel through data
 * binding. Observable changes set bits in mDirtyFlags. executeBindings snapshots those bits,
 * re-reads only the affected view-model fields, re-registers them in slots 0 to 4 and writes the
 * views. The progress bar's visibility comes from a chain of derived bits: whether a captcha image
 * exists, the loading flag, which OkycScreen is current, and the OTP loading flag.
 */
package app.ui.kyc;

import androidx.databinding.adapters.TextViewBindingAdapter;

import android.graphics.Bitmap;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textview.MaterialTextView;

import in.torvenor.sdk.kyc.BR;
import in.torvenor.sdk.kyc.offline.OkycScreen;

import res.R;
import viewmodel.OtpViewModel;

public class LoadingBindingImpl extends LoadingBinding {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Binding indices 3 to 6 are for views found by id; indices 0 to 2 are tagged views.
     */
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.secondaryContainer, 3);
        sViewsWithIds.put(R.id.topBar, 4);
        sViewsWithIds.put(R.id.screenTitle, 5);
        sViewsWithIds.put(R.id.fragmentContainer, 6);
    }

    /**
     * Bits 0x1 to 0x10 mark slots 0 to 4, 0x20 a new view model and 0x40 a full invalidate; higher
     * bits are set only in executeBindings' local copy. The constructor replaces the initial value
     * with 0x40.
     */
    public long mDirtyFlags = -1L;

    public LoadingBindingImpl(
            DataBindingComponent bindingComponent,
            View root) {

        // 7 slots: tagged views at 0 to 2 and id-mapped views at 3 to 6.
        this(bindingComponent, root,
                mapBindings(bindingComponent, root,
                        7, sIncludes, sViewsWithIds));
    }

    public LoadingBindingImpl(
            DataBindingComponent bindingComponent,
            View root,
            Object[] bindings) {

        // 5 observable slots. Field topBar receives bindings[4]. The root
        // ConstraintLayout is bindings[0] and is kept in rootLayout.
        super(bindingComponent, root, 5,
                (FragmentContainerView) bindings[6],
                (MaterialTextView) bindings[5],
                (LinearProgressIndicator) bindings[2],
                (RelativeLayout) bindings[4],
                (FragmentContainerView) bindings[3]);

        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);

        // The message is written to statusText (index 1), not to screenTitle.
        this.statusText = (MaterialTextView) bindings[1];
        this.statusText.setTag(null);

        // progressBar is bindings[2], the third tagged view, and its tag is cleared like the
        // others.
        this.progressBar.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    /**
     * Held only by this class, and assigned from bindings[0] and bindings[1] in the constructor.
     */
    public final ConstraintLayout rootLayout;
    public final MaterialTextView statusText;

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x40 is in both view masks, 0x6F and 0x70, so this bit alone rewrites both the
            // status text and the bar.
            mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(
            int localFieldId,
            Object object,
            int fieldId) {

        // Slots, as used in executeBindings: 0 loading, 1 OTP loading, 2 captcha image, 3 screen,
        // 4 status message.
        switch (localFieldId) {

            case 0:
                return onChangeViewModelVisible(
                        (ObservableBoolean) object, fieldId);

            case 1:
                return onChangeViewModelBusy(
                        (ObservableBoolean) object, fieldId);

            case 2:
                return onChangeViewModelProgress(
                        (ObservableField) object, fieldId);

            case 3:
                return onChangeViewModelScreen(
                        (ObservableField) object, fieldId);

            case 4:
                return onChangeViewModelMessage(
                        (ObservableField) object, fieldId);
        }

        return false;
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
        // 0x20 is in both masks, so the next pass re-reads every field from the new model.
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    public final boolean onChangeViewModelVisible(
            ObservableBoolean observable,
            int fieldId) {

        // Only BR._all notifications set the bit and return true, so a rebind is requested; the
        // four handlers below do the same for bits 0x2 to 0x10.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeViewModelBusy(
            ObservableBoolean observable,
            int fieldId) {

        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeViewModelProgress(
            ObservableField observable,
            int fieldId) {

        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeViewModelScreen(
            ObservableField observable,
            int fieldId) {

        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeViewModelMessage(
            ObservableField observable,
            int fieldId) {

        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {

        long dirtyFlags;
        synchronized (this) {
            // Clearing under the lock means changes made during the pass start a new one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        boolean backDrop = false;
        ObservableField viewModelScreen = null;
        String messageValue = null;
        OkycScreen screenValue = null;
        boolean visibleValue = false;
        boolean isScreen1 = false;
        boolean flagA = false;
        boolean busyValue = false;
        int progressBarVisibility = View.VISIBLE;

        OtpViewModel model = viewModel;

        /* ---------- PROGRESS ---------- */
        if ((dirtyFlags & 0x7FL) != 0) {

            // 0x6F is every source except the message, since all of them feed the bar's
            // visibility.
            long progFlags = dirtyFlags & 0x6FL;
            if (progFlags != 0) {
                ObservableField progressFlag =
                        (model != null) ? model.getCaptchaImage() : null;
                updateRegistration(2, progressFlag);
                Bitmap progressValue =
                        (progressFlag != null) ? (Bitmap) progressFlag.get() : null;
                // backDrop is true while no captcha image exists; the loading flag is consulted,
                // through 0x8000, only when there is an image.
                backDrop = (progressValue == null);
                dirtyFlags |= backDrop
                        ? 0x10000L
                        : 0x8000L;
            }

            // Message group, 0x70: only bit 0x10, a new model or an invalidate rewrites
            // statusText.
            if ((dirtyFlags & 0x70L) != 0) {
                ObservableField titleFlag =
                        (model != null) ? model.getStatusMessage() : null;
                updateRegistration(4, titleFlag);
                messageValue =
                        (titleFlag != null) ? (String) titleFlag.get() : null;
            }
        }

        /* ---------- VISIBLE ---------- */
        if ((dirtyFlags & 0x8000L) != 0) {

            ObservableBoolean visibleFlag =
                    (model != null) ? model.getLoading() : null;
            updateRegistration(0, visibleFlag);
            visibleValue =
                    (visibleFlag != null) ? visibleFlag.get() : false;
        }

        // no image yet counts as loading
        if ((dirtyFlags & 0x6FL) != 0) {
            // visibleValue ends up true when there is no image or loading is on, and 0x400 then
            // gates reading the screen.
            if (backDrop) {
                visibleValue = true;
            }
            if (visibleValue) {
                dirtyFlags |= 0x400L;
            } else {
                dirtyFlags |= 0x200L;
            }
        } else {
            // With no 0x6F bit set, the bar is left as it is and these derived values are not
            // used.
            visibleValue = false;
        }

        /* ---------- SCREEN ---------- */
        if ((dirtyFlags & 0x400L) != 0) {

            viewModelScreen =
                    (model != null) ? model.getScreen() : null;
            updateRegistration(3, viewModelScreen);
            screenValue =
                    (viewModelScreen != null)
                            ? (OkycScreen) viewModelScreen.get()
                            : null;

            // The screen is read here only when visibleValue is true, so isScreen1 means loading
            // on the AADHAAR screen.
            isScreen1 =
                    screenValue == OkycScreen.AADHAAR;
        }

        if ((dirtyFlags & 0x6FL) != 0) {
            if (!visibleValue) {
                isScreen1 = false;
            }
            if (isScreen1) {
                dirtyFlags |= 0x100L;
            } else {
                dirtyFlags |= 0x80L;
            }
        } else {
            isScreen1 = false;
        }

        // 0x80 means the Aadhaar-loading case does not hold. The screen is read again here, and
        // screenValue is used if the model supplies no field.
        if ((dirtyFlags & 0x80L) != 0) {

            if (model != null) {
                viewModelScreen = model.getScreen();
            }
            updateRegistration(3, viewModelScreen);

            OkycScreen scr =
                    (viewModelScreen != null)
                            ? (OkycScreen) viewModelScreen.get()
                            : screenValue;

            flagA =
                    scr == OkycScreen.OTP;

            if (flagA) {
                dirtyFlags |= 0x4000L;
            } else {
                dirtyFlags |= 0x2000L;
            }
        }

        // OTP loading is observed only while the screen is OTP and the Aadhaar-loading case does
        // not hold.
        if ((dirtyFlags & 0x4000L) != 0) {

            ObservableBoolean busyFlag =
                    (model != null) ? model.getOtpLoading() : null;
            updateRegistration(1, busyFlag);
            busyValue =
                    (busyFlag != null) ? busyFlag.get() : false;
        }

        // busyValue is kept only on the OTP branch.
        if ((dirtyFlags & 0x80L) == 0 || !flagA) {
            busyValue = false;
        }

        // the bar shows while the Aadhaar screen loads or while the OTP screen is busy
        if ((dirtyFlags & 0x6FL) != 0) {
            if (isScreen1) {
                busyValue = true;
            }
            if (busyValue) {
                dirtyFlags |= 0x1000L;
            } else {
                dirtyFlags |= 0x800L;
            }

            // Example: image present, loading false, screen OTP, OTP loading true gives
            // visibleValue false, isScreen1 false, flagA true, busyValue true, so the bar is
            // VISIBLE. With no image on the AADHAAR screen, isScreen1 is true and the bar shows
            // without OTP loading being read.
            progressBarVisibility =
                    busyValue
                            ? View.VISIBLE
                            : View.GONE;
        }

        if ((dirtyFlags & 0x70L) != 0) {
            // A missing model or field gives null text.
            TextViewBindingAdapter.setText(statusText, messageValue);
        }

        if ((dirtyFlags & 0x6FL) != 0) {
            progressBar.setVisibility(progressBarVisibility);
        }
    }
}
