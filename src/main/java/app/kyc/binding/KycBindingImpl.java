/*
 * Binds an OtpViewModel to the two-input screen. The first input and its layout show
 * getAadhaarNumber and getAadhaarError, and the second pair shows getCaptchaText and
 * getCaptchaError. The image view shows getCaptchaImage, with the progress indicator visible until
 * an image arrives, and the submit button is enabled only when an image is present and getLoading
 * is false. Each of six observables owns one bit of dirtyFlags: a change sets that bit, and
 * executeBindings snapshots and clears the flags, then reruns only the sections whose masks
 * intersect them. User edits flow back through two inverse listeners, and the close button calls
 * the controller.
 */
package app.kyc.binding;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

import in.torvenor.sdk.kyc.BR;
import in.torvenor.sdk.kyc.offline.OKycBindingKt;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import in.torvenor.sdk.gateway.ui.custom.TorvenorCircularProgress;
import res.R;
import callback.OnClickListener;
import androidx.databinding.adapters.TextViewBindingAdapter;
import viewmodel.OtpViewModel;

public class KycBindingImpl extends KycBinding implements OnClickListener.Listener {

    /**
     * There are no included sub-layouts, so mapBindings receives null for them.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        // Lists views that have an id but no binding expression; mapBindings puts each one at the
        // given array slot (9 through 17), after slots 0 to 8, which hold the root and the views
        // bound below.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.scrollView, 9);
        sViewsWithIds.put(R.id.actionsLayout, 10);
        sViewsWithIds.put(R.id.rootLayout, 11);
        sViewsWithIds.put(R.id.descriptionText, 12);
        sViewsWithIds.put(R.id.titleText, 13);
        sViewsWithIds.put(R.id.bottomLayout, 14);
        sViewsWithIds.put(R.id.errorText, 15);
        sViewsWithIds.put(R.id.labelText, 16);
        sViewsWithIds.put(R.id.valueText, 17);
    }

    @NonNull
    public final View.OnClickListener onClickListener;
    /**
     * Runs from the text watcher on firstInput after each user edit and stores the text into
     * getAadhaarNumber, whose change then sets bit 0x20 and schedules a rebind. If viewModel or
     * the field is null, the edit is dropped.
     */
    public InverseBindingListener firstInputandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // writes the edited text back into the view model
            String input_secondEditTextandroidTextGetText =
                    TextViewBindingAdapter.getTextString(firstInput);
            OtpViewModel _firstInput = viewModel;
            ObservableField<String> inputFirst = null;
            if (_firstInput != null) {
                inputFirst = _firstInput.getAadhaarNumber();
                if (inputFirst != null) {
                    inputFirst.set(input_secondEditTextandroidTextGetText);
                }
            }
        }
    };
    /**
     * Works like the listener above, but for secondInput and getCaptchaText, whose change sets bit
     * 0x8.
     */
    public InverseBindingListener secondInputandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // writes the edited text back into the view model
            String input_secondEditTextandroidTextGetText =
                    TextViewBindingAdapter.getTextString(secondInput);
            OtpViewModel _firstInput = viewModel;
            ObservableField<String> inputSecond = null;
            if (_firstInput != null) {
                inputSecond = _firstInput.getCaptchaText();
                if (inputSecond != null) {
                    inputSecond.set(input_secondEditTextandroidTextGetText);
                }
            }
        }
    };
    /**
     * Bits: 0x1 getLoading, 0x2 getCaptchaError, 0x4 getCaptchaImage, 0x8 getCaptchaText, 0x10
     * getAadhaarError, 0x20 getAadhaarNumber, 0x40 a new view model, 0x80 full invalidation. Bits
     * 0x100 to 0x800 are set only in the local copy inside executeBindings. The initial -1 is
     * overwritten with 0x80 by the constructor's invalidateAll call.
     */
    public long dirtyFlags = -1L;

    public KycBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Finds 18 views under root (the tagged ones and those listed in sViewsWithIds) and passes
        // the array to the next constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }

    public KycBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The value 6 is the number of observable slots and matches the ids 0 to 5 used by
        // updateRegistration and onFieldChange. Slot 0 of the view array is the root
        // contentLayout.
        super(bindingComponent, root, 6
                , (TextInputEditText)bindings[2]
                , (TextInputLayout)bindings[1]
                , (LinearLayoutCompat)bindings[10]
                , (AppCompatImageView)bindings[6]
                , (TextInputEditText)bindings[4]
                , (TextInputLayout)bindings[3]
                , (ConstraintLayout)bindings[11]
                , (MaterialTextView)bindings[13]
                , (MaterialTextView)bindings[12]
                , (LinearLayout)bindings[14]
                , (MaterialTextView)bindings[15]
                , (MaterialTextView)bindings[16]
                , (MaterialTextView)bindings[17]
                , (TorvenorCircularProgress) bindings[5]
                , (MaterialButton)bindings[8]
                , (AppCompatImageButton)bindings[7]
                , (RelativeLayout)bindings[0]
                , (NestedScrollView) bindings[9]
        );
        // The tags on these views served only to locate them in mapBindings and are cleared now;
        // setRootTag then ties the root view to this binding so the binding can be retrieved from
        // the view.
        this.firstInput.setTag(null);
        this.firstInputLayout.setTag(null);
        this.imageView.setTag(null);
        this.secondInput.setTag(null);
        this.secondInputLayout.setTag(null);
        this.progressIndicator.setTag(null);
        this.submitButton.setTag(null);
        this.closeButton.setTag(null);
        this.contentLayout.setTag(null);
        setRootTag(root);
        // listeners
        onClickListener = new OnClickListener(this, 1);
        // invalidate all
        invalidateAll();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            // Slots map as follows: 0 getLoading, 1 getCaptchaError, 2 getCaptchaImage, 3
            // getCaptchaText, 4 getAadhaarError, 5 getAadhaarNumber.
            case 0: return onChangeViewModelTitle((ObservableBoolean) object
                    , fieldId);
            case 1: return onChangeViewModelProgress((ObservableField<String>) object
                    , fieldId);
            case 2: return onChangeViewModelEnabled((ObservableField<Bitmap>) object
                    , fieldId);
            case 3: return onChangeViewModelBody((ObservableField<String>) object
                    , fieldId);
            case 4: return onChangeViewModelInfo((ObservableField<String>) object
                    , fieldId);
            case 5: return onChangeViewModelState((ObservableField<String>) object
                    , fieldId);
        }
        return false;
    }

    public final boolean onChangeViewModelState(ObservableField<String> viewModelState, int fieldId) {
        // Only a whole-object change (BR._all), which ObservableField.set reports, marks the bit;
        // any other field id returns false and nothing is rebound.
        if (fieldId == BR._all) {
            synchronized (this) {
                dirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeViewModelInfo(ObservableField<String> viewModelInfo, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeViewModelBody(ObservableField<String> viewModelBody, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeViewModelEnabled(ObservableField<Bitmap> viewModelEnabled, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeViewModelProgress(ObservableField<String> viewModelProgress, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    /**
     * executeBindings, hasPendingBindings, setViewModel and invalidateAll hold the same lock, so
     * this OR cannot be lost between another method's read and clear.
     */
    public final boolean onChangeViewModelTitle(ObservableBoolean viewModelTitle, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void onClick(int sourceId, View callbackArg_0) {
        OtpViewModel _firstInput = viewModel;
        if (_firstInput != null) {
            _firstInput.getController().onImageButtonClick();
        }
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        boolean viewModelPartVisible;
        boolean viewModelIsReadyToSend;
        boolean titleIsEmpty;
        int viewModelProgressViewVISIBLEViewVISIBLEGONE;
        String input_secondInputLayouterrorValue;
        Bitmap input_secondImageViewViewModelImageObjectViewModelImageNull;
        String input_secondEditTextandroidTextViewModelInputSecond;
        String input_secondInputLayouterrorViewModelInputSecondErrorMessage;
        String input_secondEditTextandroidTextViewModelInputFirst;
        // Copies and zeroes the flags in one locked step, so a change marked during this pass sets
        // fresh bits and triggers a later pass instead of being lost.
        synchronized (this) {
            // clear dirty flags
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Read once, so every section in this pass uses the same model; each getter below falls
        // back to null when the model is null.
        OtpViewModel _firstInput = viewModel;
        // If none of the low eight bits is set, every later mask check also fails, so the defaults
        // in the else branch are never written to views.
        if ((dirtyFlags & (0xffL)) != 0) {

            // Runs on a captchaError change (0x2), a new model (0x40) or full invalidation (0x80).
            // updateRegistration moves slot 1's listener to the current observable, dropping the
            // one from an earlier model.
            if ((dirtyFlags & (0xc2L)) != 0) {
                final ObservableField<String> observableInfo =
                        _firstInput != null ? _firstInput.getCaptchaError() : null;
                updateRegistration(1, observableInfo);

                input_secondInputLayouterrorValue =
                        observableInfo != null ? observableInfo.get() : null;
                // True when the error text has at least one character: "Wrong" gives true, while
                // null or "" gives false. This value turns the second layout's error display on or
                // off below.
                titleIsEmpty = !TextUtils.isEmpty(input_secondInputLayouterrorValue);
            } else {
                input_secondInputLayouterrorValue = null;
                titleIsEmpty = false;
            }

            // The mask includes 0x1, so a getLoading change also rereads the image, because
            // whether getLoading is consulted at all depends on the image being present.
            if ((dirtyFlags & (0xc5L)) != 0) {
                final ObservableField<Bitmap> observableImage =
                        _firstInput != null ? _firstInput.getCaptchaImage() : null;
                updateRegistration(2, observableImage);

                input_secondImageViewViewModelImageObjectViewModelImageNull =
                        observableImage != null ? observableImage.get() : null;
                viewModelIsReadyToSend =
                        input_secondImageViewViewModelImageObjectViewModelImageNull != null;
                if ((dirtyFlags & (0xc5L)) != 0) {
                    if (viewModelIsReadyToSend) {
                        // Derived bit 0x800 (image present) gates the getLoading read further
                        // down; 0x400 marks that no image is present.
                        dirtyFlags |= 0x800L;
                    } else {
                        dirtyFlags |= 0x400L;
                    }
                }

                // Only an image change, a new model or invalidation reach this branch. A
                // getLoading change alone (0x1) skips it, leaving the image view and progress
                // indicator untouched.
                if ((dirtyFlags & (0xc4L)) != 0) {
                    viewModelPartVisible =
                            input_secondImageViewViewModelImageObjectViewModelImageNull == null;
                    if ((dirtyFlags & (0xc4L)) != 0) {
                        if (viewModelPartVisible) {
                            dirtyFlags |= 0x200L;
                        } else {
                            dirtyFlags |= 0x100L;
                        }
                    }

                    // progress is shown while no image is loaded
                    viewModelProgressViewVISIBLEViewVISIBLEGONE =
                            viewModelPartVisible ? View.VISIBLE :
                                    View.GONE;
                } else {
                    viewModelPartVisible = false;
                    viewModelProgressViewVISIBLEViewVISIBLEGONE = 0;
                }
            } else {
                viewModelPartVisible = false;
                viewModelIsReadyToSend = false;
                input_secondImageViewViewModelImageObjectViewModelImageNull = null;
                viewModelProgressViewVISIBLEViewVISIBLEGONE = 0;
            }

            // Slot 3 is read on a captchaText change, a new model or invalidation, and supplies
            // secondInput's text.
            if ((dirtyFlags & (0xc8L)) != 0) {
                final ObservableField<String> observableInputSecond =
                        _firstInput != null ? _firstInput.getCaptchaText() : null;
                updateRegistration(3, observableInputSecond);

                input_secondEditTextandroidTextViewModelInputSecond =
                        observableInputSecond != null ? observableInputSecond.get() : null;
            } else {
                input_secondEditTextandroidTextViewModelInputSecond = null;
            }

            // Slot 4 supplies firstInputLayout's error message (mask 0xd0 = 0x10 | 0x40 | 0x80).
            if ((dirtyFlags & (0xd0L)) != 0) {
                final ObservableField<String> observableInputLayoutSecond =
                    _firstInput != null ? _firstInput.getAadhaarError() : null;
                updateRegistration(4, observableInputLayoutSecond);

                input_secondInputLayouterrorViewModelInputSecondErrorMessage =
                        observableInputLayoutSecond != null ? observableInputLayoutSecond.get() : null;
            } else {
                input_secondInputLayouterrorViewModelInputSecondErrorMessage = null;
            }

            // Slot 5 supplies firstInput's text.
            if ((dirtyFlags & (0xe0L)) != 0) {
                final ObservableField<String> observableInputFirst =
                        _firstInput != null ? _firstInput.getAadhaarNumber() : null;
                updateRegistration(5, observableInputFirst);

                input_secondEditTextandroidTextViewModelInputFirst =
                        observableInputFirst != null ? observableInputFirst.get() : null;
            } else {
                input_secondEditTextandroidTextViewModelInputFirst = null;
            }
        } else {
            viewModelPartVisible = false;
            titleIsEmpty = false;
            viewModelIsReadyToSend = false;
            viewModelProgressViewVISIBLEViewVISIBLEGONE = 0;
            input_secondInputLayouterrorValue = null;
            input_secondInputLayouterrorViewModelInputSecondErrorMessage = null;
            input_secondEditTextandroidTextViewModelInputSecond = null;
            input_secondEditTextandroidTextViewModelInputFirst = null;
            input_secondImageViewViewModelImageObjectViewModelImageNull = null;
        }
        // Starts as false, so with no image the button stays disabled.
        boolean viewModelIsReadyToSendButtonEnableViewModelIsReadyToSend = false;
        // getLoading is read, and slot 0 registered, only when an image exists. For example, an
        // image with loading true gives false, and an image with loading false gives true.
        if ((dirtyFlags & (0x800L)) != 0) {
            final ObservableBoolean observableIsReadyToSend =
                _firstInput != null ? _firstInput.getLoading() : null;
            updateRegistration(0, observableIsReadyToSend);

            final boolean isViewModelIsReadyToSend =
                    observableIsReadyToSend != null ? observableIsReadyToSend.get() : false;

            viewModelIsReadyToSendButtonEnableViewModelIsReadyToSend =
                    !isViewModelIsReadyToSend;
        }

        if ((dirtyFlags & (0xc5L)) != 0) {
            // the button is enabled only when an image is present and the flag is not set
            viewModelIsReadyToSendButtonEnableViewModelIsReadyToSend =
                    viewModelIsReadyToSend ? viewModelIsReadyToSendButtonEnableViewModelIsReadyToSend : false;
        }

        // TextViewBindingAdapter.setText leaves the view alone when the text is unchanged, so text
        // just written back by the inverse listener does not reset the field or loop.
        if ((dirtyFlags & (0xe0L)) != 0) {
            TextViewBindingAdapter.setText(firstInput,
                    input_secondEditTextandroidTextViewModelInputFirst);
        }

        // Runs only on full invalidation (0x80). The watchers and click listener are attached once
        // rather than on every model change, because they read viewModel when an event fires.
        if ((dirtyFlags & (0x80L)) != 0) {
            TextViewBindingAdapter.setTextWatcher(firstInput
                    , null
                    , null
                    , null
                    , firstInputandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(secondInput
                    , null
                    , null
                    , null
                    , secondInputandroidTextAttrChanged);
            this.closeButton.setOnClickListener(onClickListener);
        }

        if ((dirtyFlags & (0xd0L)) != 0) {
            // A null message, such as when no view model is set, is passed to
            // OKycBindingKt.setErrorMessage unchanged.
            OKycBindingKt.setErrorMessage(firstInputLayout,
                    input_secondInputLayouterrorViewModelInputSecondErrorMessage);
        }

        // The image view and progress indicator are updated together from the same captchaImage
        // value.
        if ((dirtyFlags & (0xc4L)) != 0) {
            OKycBindingKt.loadImage(imageView,
                    input_secondImageViewViewModelImageObjectViewModelImageNull);
            this.progressIndicator.setVisibility(viewModelProgressViewVISIBLEViewVISIBLEGONE);
        }

        if ((dirtyFlags & (0xc8L)) != 0) {
            TextViewBindingAdapter.setText(secondInput,
                    input_secondEditTextandroidTextViewModelInputSecond);
        }

        if ((dirtyFlags & (0xc2L)) != 0) {
            // The error display is switched on exactly when the captcha error text is non-empty,
            // before the message itself is set.
            this.secondInputLayout.setErrorEnabled(titleIsEmpty);
            OKycBindingKt.setErrorMessage(secondInputLayout,
                    input_secondInputLayouterrorValue);
        }

        if ((dirtyFlags & (0xc5L)) != 0) {
            // Recomputed on an image change, a loading change, a new model or invalidation (0xc5).
            // For example, an image with loading false enables the button, and no image disables
            // it.
            this.submitButton.setEnabled(viewModelIsReadyToSendButtonEnableViewModelIsReadyToSend);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only the viewModel variable is recognised; any other id returns false and its value is
        // ignored.
        if (BR.viewModel == variableId) {
            setViewModel((OtpViewModel) variable);
            return true;
        }
        return false;
    }

    /**
     * Sets 0x40, which intersects every section mask except the listener one, so all values are
     * reread and each slot is re-registered to the new model's observables; passing null leaves
     * every value null or false.
     */
    public void setViewModel(OtpViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True while any bit remains set; executeBindings zeroes the bits.
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 0x80L;
        }
        requestRebind();
    }
}
