/*
 * Binds a status text and a linear progress indicator to an OtpViewModel. The status message is
 * copied straight to the text. The indicator's visibility comes from a chain of conditions over
 * the captcha image, two loading flags and the current OkycScreen. Five observables each set their
 * own dirtyFlags bit (1 loading, 2 OTP loading, 4 captcha image, 8 screen, 16 status message),
 * with 32 for a new view model and 64 for invalidateAll. executeBindings reads and registers an
 * observable only when the previous condition leaves the result open.
 */
package app.kyc.binding;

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

import in.torvenor.sdk.kyc.BR;
import in.torvenor.sdk.kyc.offline.OkycScreen;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textview.MaterialTextView;

import androidx.databinding.adapters.TextViewBindingAdapter;
import res.R;
import viewmodel.OtpViewModel;

/**
 * Binds the status text to the view model's message and shows the progress
 * indicator depending on the current screen and the view model's flags.
 */
public class ScreenStateBinding extends LoadingBinding {

    public static final ViewDataBinding.IncludedLayouts includes;
    public static final SparseIntArray viewsWithIds;

    /**
     * Root view of the layout, taken from slot 0 and only cleared of its tag.
     */
    public final ConstraintLayout rootLayout4;
    public final MaterialTextView statusText;
    public long dirtyFlags;

    static {
        includes = null;
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.secondFragmentContainer, 3);
        viewsWithIds.put(R.id.containerLayout, 4);
        viewsWithIds.put(R.id.labelText, 5);
        viewsWithIds.put(R.id.fragmentContainer, 6);
    }

    public ScreenStateBinding(DataBindingComponent component, View root) {
        // Seven slots: three tagged views at 0 to 2 and the four ids in viewsWithIds at 3 to 6.
        this(component, root, ViewDataBinding.mapBindings(component, root, 7, includes, viewsWithIds));
    }

    public ScreenStateBinding(DataBindingComponent component, View root, Object[] bindings) {
        // Declares five observed fields; the progress indicator at slot 2 and the four id-mapped
        // views go to LoadingBinding, while the root and status text are kept here.
        super(component, root, 5, (FragmentContainerView) bindings[6],
                (MaterialTextView) bindings[5],
                (LinearProgressIndicator) bindings[2],
                (RelativeLayout) bindings[4],
                (FragmentContainerView) bindings[3]);
        dirtyFlags = -1L;
        rootLayout4 = (ConstraintLayout) bindings[0];
        rootLayout4.setTag(null);
        statusText = (MaterialTextView) bindings[1];
        statusText.setTag(null);
        progressIndicator.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Unknown local ids leave lane at 0 and report no change.
        int lane = 0;
        switch (localFieldId) {
            case 0:
                lane = onChangeViewModelVisible((ObservableBoolean) object, fieldId) ? 1 : 0;
                break;
            case 1:
                lane = onChangeViewModelFlag((ObservableBoolean) object, fieldId) ? 1 : 0;
                break;
            case 2:
                lane = onChangeViewModelSubtitle((ObservableField) object, fieldId) ? 1 : 0;
                break;
            case 3:
                lane = onChangeViewModelButton((ObservableField) object, fieldId) ? 1 : 0;
                break;
            case 4:
                lane = onChangeViewModelMessage((ObservableField) object, fieldId) ? 1 : 0;
                break;
        }
        return lane != 0;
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
            // Bit 32 lies in both group masks, so a new view model refreshes the text and the
            // indicator.
            dirtyFlags |= 32L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    public final boolean onChangeViewModelSubtitle(ObservableField field, int fieldId) {
        // Reacts only to whole-value notifications; other property ids return false.
        if (fieldId == BR._all) {
            synchronized (this) {
                dirtyFlags |= 4L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeViewModelButton(ObservableField field, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                dirtyFlags |= 8L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeViewModelMessage(ObservableField field, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                dirtyFlags |= 16L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeViewModelVisible(ObservableBoolean field, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                dirtyFlags |= 1L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeViewModelFlag(ObservableBoolean field, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                dirtyFlags |= 2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirty;
        synchronized (this) {
            dirty = dirtyFlags;
            dirtyFlags = 0L;
        }

        ObservableField subtitleField = null;
        ObservableField messageField = null;
        ObservableField screenField = null;
        ObservableBoolean flagField = null;
        ObservableBoolean visibleField = null;

        Bitmap logo = null;
        boolean bitmapMissing = false;
        String message = null;
        boolean visible = false;
        boolean aadhaarVisible = false;
        boolean otpVisible = false;
        OkycScreen screen = null;
        int statusVisibility = View.VISIBLE;
        boolean scanVisible = false;

        OtpViewModel model = viewModel;

        // 127 covers every bit; 111 is everything except the message bit, and 112 means message,
        // view model or full refresh.
        if ((dirty & 127L) != 0L) {
            if ((dirty & 111L) != 0L) {
                subtitleField = model != null ? model.getCaptchaImage() : null;
                updateRegistration(2, subtitleField);
                logo = subtitleField != null ? (Bitmap) subtitleField.get() : null;

                // A present captcha image sets bit 32768, the only case in which the loading flag
                // is read next.
                bitmapMissing = logo == null;
                if ((dirty & 111L) != 0L) {
                    dirty |= bitmapMissing ? 65536L : 32768L;
                }
            }

            if ((dirty & 112L) != 0L) {
                messageField = model != null ? model.getStatusMessage() : null;
                updateRegistration(4, messageField);
                message = messageField != null ? (String) messageField.get() : null;
            }
        }

        if ((dirty & 32768L) != 0L) {
            visibleField = model != null ? model.getLoading() : null;
            updateRegistration(0, visibleField);
            visible = visibleField != null ? visibleField.get() : false;
        }

        if ((dirty & 111L) != 0L) {
            // True when no captcha image exists or loading is set; a true result sets bit 1024,
            // which leads to the screen check.
            boolean loading = bitmapMissing || visible;
            if ((dirty & 111L) != 0L) {
                dirty |= loading ? 1024L : 512L;
            }
            visible = loading;
        }

        if ((dirty & 1024L) != 0L) {
            screenField = model != null ? model.getScreen() : null;
            updateRegistration(3, screenField);
            screen = screenField != null ? (OkycScreen) screenField.get() : null;
            aadhaarVisible = screen == OkycScreen.AADHAAR;
        }

        if ((dirty & 111L) != 0L) {
            // The indicator is due on the AADHAAR screen only while the captcha is missing or
            // loading; otherwise bit 128 moves on to the OTP check.
            aadhaarVisible = visible && aadhaarVisible;
            if ((dirty & 111L) != 0L) {
                dirty |= aadhaarVisible ? 256L : 128L;
            }
        }

        if ((dirty & 128L) != 0L) {
            screenField = model != null ? model.getScreen() : screenField;
            updateRegistration(3, screenField);
            // Reads the screen again, falling back to the value read above when the view model is
            // null.
            otpVisible = (screenField != null ? (OkycScreen) screenField.get() : screen) == OkycScreen.OTP;
            if ((dirty & 128L) != 0L) {
                dirty |= otpVisible ? 16384L : 8192L;
            }
        }

        if ((dirty & 16384L) != 0L) {
            flagField = model != null ? model.getOtpLoading() : null;
            updateRegistration(1, flagField);
            // On the OTP screen, the OTP loading flag alone decides.
            scanVisible = flagField != null ? flagField.get() : false;
        }

        // Off the OTP path the OTP loading flag must not count, so scanVisible is reset.
        if ((dirty & 128L) == 0L || !otpVisible) {
            scanVisible = false;
        }

        if ((dirty & 111L) != 0L) {
            scanVisible = aadhaarVisible || scanVisible;
            if ((dirty & 111L) != 0L) {
                dirty |= scanVisible ? 4096L : 2048L;
            }
            // AADHAAR with no captcha image shows the indicator, and AADHAAR with an image and
            // loading false hides it. OTP with OTP loading true shows it whatever the captcha, and
            // any other screen hides it.
            statusVisibility = scanVisible ? View.VISIBLE : View.GONE;
        }

        if ((dirty & 112L) != 0L) {
            // A null message from a missing view model or field is passed on unchanged.
            TextViewBindingAdapter.setText(statusText, message);
        }

        if ((dirty & 111L) != 0L) {
            progressIndicator.setVisibility(statusVisibility);
        }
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
            // Bit 64 alone is enough, as it lies in both 111 and 112.
            dirtyFlags = 64L;
        }
        requestRebind();
    }
}
