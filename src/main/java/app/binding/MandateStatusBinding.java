/*
 * Binds a mandate status screen to a UpiViewModel and a UpiDataResponse: it fills the mandate
 * texts and switches the visibility of the loader, cancel row, header, separator, details and
 * footer groups and an included status layout. Setters and observable callbacks OR bits into
 * mDirtyFlags under the object lock and request a rebind. executeBindings snapshots and clears
 * those bits, then derives each visibility from the API status in the view model's response
 * LiveData, its processing flag and whether the response status is "partial". The status and
 * loader includes are invalidated, given the lifecycle owner and executed along with this binding.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.callbacks.ActionClickListener;
import network.ApiStatus;
import app.res.Layouts;
import app.res.ViewIds;
import app.upi.ui.UpiViewModel;

import com.torvenor.digioupi.BR;
import com.torvenor.digioupi.data.model.UpiDataResponse;
import com.torvenor.digioupi.data.remote.ApiResponse;

/**
 * Binds the mandate status screen. Dirty bits 0x1 response LiveData, 0x2 header processing, 0x4 loader
 * include, 0x8 status include, 0x10 processing flag, 0x40 upiResponse, 0x80 viewModel, 0x100 full
 * invalidation. Bits from 0x200 up only record which side of a condition was taken in
 * executeBindings.
 */
public class MandateStatusBinding extends UpiListBinding implements ActionClickListener.ActionClickHandler {
    
    public static final IncludedLayouts includedLayouts;
    public static final SparseIntArray sViewsWithIds;
    
    static {
        // The binding array has 29 slots; the view in slot 1 (rootLayout) contains two includes,
        // with the status layout bound into slot 12 and the loader into slot 13.
        includedLayouts = new ViewDataBinding.IncludedLayouts(29);
        includedLayouts.setIncludes(1,
                new String[]{"torvenor_status_layout", "torvenor_loader"},
                new int[]{12, 13},
                new int[]{Layouts.statusLayout, Layouts.loaderLayout});
        // Views that have an id but no binding expression are found by id and placed at the slot
        // given here, for example the app list at slot 23 and the status icon at slot 28.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.mandateLayout, 14);
        sViewsWithIds.put(ViewIds.titleText, 15);
        sViewsWithIds.put(ViewIds.subtitleText, 16);
        sViewsWithIds.put(ViewIds.headingText, 17);
        sViewsWithIds.put(ViewIds.guideline, 18);
        sViewsWithIds.put(ViewIds.amountLabel, 19);
        sViewsWithIds.put(ViewIds.dateRangeLabel, 20);
        sViewsWithIds.put(ViewIds.noteText, 21);
        sViewsWithIds.put(ViewIds.frequencyLabel, 22);
        sViewsWithIds.put(ViewIds.upiAppList, 23);
        sViewsWithIds.put(ViewIds.bankIcon, 24);
        sViewsWithIds.put(ViewIds.backIcon, 25);
        sViewsWithIds.put(ViewIds.upiIcon, 26);
        sViewsWithIds.put(ViewIds.purposeLabel, 27);
        sViewsWithIds.put(ViewIds.statusIcon, 28);
    }
    
    public final ConstraintLayout rootLayout;
    public final View.OnClickListener clickListener;
    public final Group detailsGroup;
    public final Group footerGroup;
    public final ScrollView scrollView;
    public final AppCompatTextView dateRangeText;
    public final AppCompatTextView frequencyText;
    
    /**
     * Guarded by the object's monitor: setters and callbacks OR bits in, and executeBindings takes
     * and clears them.
     */
    public long mDirtyFlags;
    
    public MandateStatusBinding(DataBindingComponent bindComponent, View root) {
        // mapBindings walks the view tree using the include table and the id map, and returns the
        // filled 29-slot array that the other constructor casts into fields.
        this(bindComponent, root, mapBindings(bindComponent, root, 29, includedLayouts, sViewsWithIds));
    }
    
    public MandateStatusBinding(DataBindingComponent bindComponent, View root, Object[] bindings) {
        // 5 is the number of observable slots, matching localFieldId 0 to 4 in onFieldChange. Each
        // cast index must match the static tables; for example, slot 13 must be the loader
        // include.
        super(bindComponent, root, 5, (ConstraintLayout) bindings[14], (ConstraintLayout) bindings[9], (LoaderBinding) bindings[13], (UpiDataBinding) bindings[12], (ImageView) bindings[6], (Guideline) bindings[18], (AppCompatImageView) bindings[25], (AppCompatImageView) bindings[28], (AppCompatImageView) bindings[26], (AppCompatImageView) bindings[24], (RecyclerView) bindings[23], (AppCompatTextView) bindings[19], (AppCompatTextView) bindings[22], (AppCompatTextView) bindings[2], (AppCompatTextView) bindings[15], (AppCompatTextView) bindings[20], (AppCompatTextView) bindings[16], (AppCompatTextView) bindings[4], (AppCompatTextView) bindings[7], (AppCompatTextView) bindings[27], (AppCompatTextView) bindings[21], (AppCompatTextView) bindings[17], (View) bindings[8]);
        // The -1 lasts only until invalidateAll at the end of the constructor sets 0x100.
        this.mDirtyFlags = -1;

        this.headerLayout.setTag(null);
        // Ties each include to this binding as its containing parent.
        this.setContainedBinding(this.loaderLayout);
        this.setContainedBinding(this.statusLayout);
        this.cancelLayout.setTag(null);
        this.scrollView = (ScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[1];
        this.rootLayout.setTag(null);
        this.detailsGroup = (Group) bindings[10];
        this.detailsGroup.setTag(null);
        this.footerGroup = (Group) bindings[11];
        this.footerGroup.setTag(null);
        this.dateRangeText = (AppCompatTextView) bindings[3];
        this.dateRangeText.setTag(null);
        this.frequencyText = (AppCompatTextView) bindings[5];
        this.frequencyText.setTag(null);
        this.purposeText.setTag(null);
        this.descriptionText.setTag(null);
        this.amountText.setTag(null);
        this.separatorView.setTag(null);
        this.setRootTag(root);
        // A single listener with id 1 serves the cancel row; onClick does not check the id.
        this.clickListener = new ActionClickListener(this, 1);
        // The full-invalidation bit makes the first executeBindings write every view.
        this.invalidateAll();
    }
    
    @Override
    public boolean hasPendingBindings() {
        // Own bits are checked first, then each include, so a change pending only in an include
        // still counts.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (statusLayout.hasPendingBindings()) {
            return true;
        }
        if (loaderLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }
    
    @Override
    public void invalidateAll() {
        // Assigns rather than ORs, because 0x100 is in each input mask (0x1d1, 0x1d3, 0x181,
        // 0x1c3, 0x140). The includes are invalidated too, and then one rebind is requested.
        synchronized (this) {
            mDirtyFlags = 256;
        }
        statusLayout.invalidateAll();
        loaderLayout.invalidateAll();
        requestRebind();
    }
    
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeResponseLiveData((LiveData) object, fieldId);
            case 1:
                return onChangeHeaderProcessing((ObservableBoolean) object, fieldId);
            case 2:
                return onChangeLoaderLayout((LoaderBinding) object, fieldId);
            case 3:
                return onChangeStatusLayout((UpiDataBinding) object, fieldId);
            case 4:
                return onChangeProcessing((ObservableBoolean) object, fieldId);
        }
        return false;
    }
    
    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        statusLayout.setLifecycleOwner(lifecycleOwner);
        loaderLayout.setLifecycleOwner(lifecycleOwner);
    }
    
    @Override
    public void setUpiResponse(UpiDataResponse response) {
        // Bit 0x40 falls in the 0x140 text mask and the 0x1d1 visibility mask, so a new response
        // refreshes both the texts and the partial-status checks.
        upiResponse = response;
        synchronized (this) {
            mDirtyFlags |= 64;
        }
        notifyPropertyChanged(BR.upiresponse);
        super.requestRebind();
    }
    
    @Override
    public void setViewModel(UpiViewModel viewModel) {
        // Bit 0x80 makes executeBindings fetch the response LiveData and processing field again
        // and move their registrations to the new view model.
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 128;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }
    
    /**
     * Each onChange handler marks its bit only for a whole-object change (BR._all); returning true
     * tells the library to schedule a rebind.
     */
    public final boolean onChangeLoaderLayout(LoaderBinding loaderBinding, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 4;
                return true;
            }
        }
        return false;
    }
    
    public final boolean onChangeStatusLayout(UpiDataBinding response, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 8;
                return true;
            }
        }
        return false;
    }
    
    @Override
    public final void onClick(int id, View view) {
        // The view model is read at click time; with none set, the tap does nothing.
        UpiViewModel viewModel = this.viewModel;
        if (viewModel != null) {
            viewModel.cancel();
        }
    }
    
    public final boolean onChangeResponseLiveData(LiveData response, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 1;
                return true;
            }
        }
        return false;
    }
    
    public final boolean onChangeProcessing(ObservableBoolean processingField, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 16;
                return true;
            }
        }
        return false;
    }
    
    public final boolean onChangeHeaderProcessing(ObservableBoolean headerProcessingField, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 2;
                return true;
            }
        }
        return false;
    }
    
    @Override
    public void executeBindings() {
        // Works on a local copy cleared under the lock, so bits ORed below never reach the field,
        // and a setter called during the run schedules a fresh pass.
        long mDirtyFlags;
        synchronized (this) {
            mDirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        UpiDataResponse response = this.upiResponse;
        UpiViewModel mViewModel = this.viewModel;
        // 0x1d1 selects invalidation, viewModel, upiResponse, processing flag and LiveData. It
        // leaves out the header processing bit 0x2.
        long dirtyDetails = mDirtyFlags & 0x1d1L;
        String amount;
        String authorization;
        String dateRange;
        String frequency;
        String purpose;
        boolean isPartial;
        String status;
        if (dirtyDetails != 0L) {
            // Mandate details shown on screen, built from the UPI response
            if ((mDirtyFlags & 0x140L) != 0L) {
                String finalCollectionDate;
                String serviceProviderName;
                String firstCollectionDate;
                Double maximumAmount;
                if (response != null) {
                    finalCollectionDate = response.getFinal_collection_date();
                    serviceProviderName = response.getService_provider_name();
                    frequency = response.getFrequency();
                    purpose = response.getPurpose();
                    firstCollectionDate = response.getFirst_collection_date();
                    maximumAmount = response.getMaximum_amount();
                } else {
                    maximumAmount = null;
                    firstCollectionDate = null;
                    finalCollectionDate = null;
                    serviceProviderName = null;
                    frequency = null;
                    purpose = null;
                }
                String authorizationStart = "I here by authorize " + serviceProviderName;
                String dateRangeStart = firstCollectionDate + " - ";
                // Concatenation turns null into the text null: a missing response gives ₹null,
                // while a maximum of 500.0 gives ₹500.0.
                amount = "\u20b9" + maximumAmount;
                authorization = authorizationStart + " to Debit my Bank account, as per the mentioned mandate and UPI debits.";
                dateRange = dateRangeStart + finalCollectionDate;
            } else {
                authorization = null;
                dateRange = null;
                amount = null;
                frequency = null;
                purpose = null;
            }
            // Status is read whenever any 0x1d1 bit is dirty, not only on a new response, because
            // isPartial feeds showDetails when only the LiveData or the processing flag changed.
            if (response != null) {
                status = response.getStatus();
            } else {
                status = null;
            }
            if (status != null) {
                // Exact, case-sensitive match; any other value, or null, counts as not partial.
                isPartial = status.equals("partial");
            } else {
                isPartial = false;
            }
        } else {
            isPartial = false;
            authorization = null;
            dateRange = null;
            amount = null;
            status = null;
            frequency = null;
            purpose = null;
        }

        boolean isError;
        boolean notLoading;
        boolean isLoading;
        ApiStatus apiStatus;
        int cancelVisibility;
        int detailsVisibility;
        boolean processing;
        int loaderVisibility;
        // Unlike the details mask, this one includes 0x2, so a header-only change still recomputes
        // isLoading and loadingOrError from the current API status.
        if ((mDirtyFlags & 0x1d3L) != 0L) {
            LiveData<?> responseLiveData;
            if (mViewModel != null) {
                responseLiveData = mViewModel.getResponse();
            } else {
                responseLiveData = null;
            }
            // Slot 0 now tracks the current view model's LiveData; a new value calls
            // onChangeResponseLiveData, which sets bit 0x1.
            updateLiveDataRegistration(0, responseLiveData);
            ApiResponse apiResponse;
            if (responseLiveData != null) {
                apiResponse = (ApiResponse) responseLiveData.getValue();
            } else {
                apiResponse = null;
            }
            if (apiResponse != null) {
                apiStatus = apiResponse.getStatus();
            } else {
                apiStatus = null;
            }
            boolean isSuccess;
            // A null status counts as not loading, not an error and not a success.
            if (dirtyDetails != 0L) {
                isError = apiStatus == ApiStatus.ERROR;
                notLoading = apiStatus != ApiStatus.LOADING;
                isSuccess = apiStatus == ApiStatus.SUCCESS;
                if (dirtyDetails != 0L) {
                    mDirtyFlags |= isError ? 0x40000000L : 0x20000000L;
                }
            } else {
                isSuccess = false;
                isError = false;
                notLoading = false;
            }
            isLoading = apiStatus == ApiStatus.LOADING;
            if ((mDirtyFlags & 0x181L) != 0L) {
                mDirtyFlags |= isLoading ? 16778240L : 8389120L;
            }
            if ((mDirtyFlags & 0x1d3L) != 0L) {
                mDirtyFlags |= isLoading ? 0x40000L : 0x20000L;
            }
            if ((mDirtyFlags & 0x181L) != 0L) {
                // Loading hides the cancel row and shows the loader, so exactly one of the two is
                // visible.
                cancelVisibility = isLoading ? 8 : 0;
                // 8 is View.GONE and 0 is View.VISIBLE, as elsewhere in this method.
                loaderVisibility = isLoading ? 0 : 8;
            } else {
                cancelVisibility = 0;
                loaderVisibility = 0;
            }
            long dirtyProcessing = mDirtyFlags & 0x1d1L;
            if (dirtyProcessing != 0L) {
                ObservableBoolean processingField;
                if (mViewModel != null) {
                    processingField = mViewModel.getProcessing();
                } else {
                    processingField = null;
                }
                // Slot 4 watches the processing field, so toggling it sets 0x10 and recomputes
                // details, status and footer.
                updateRegistration(4, processingField);
                if (processingField != null) {
                    processing = processingField.get();
                } else {
                    processing = false;
                }
                // The details group is shown only for a successful, idle, partial mandate
                boolean showDetails = isSuccess & !processing & isPartial;
                if (dirtyProcessing != 0L) {
                    mDirtyFlags |= showDetails ? 67108864L : 33554432L;
                }
                detailsVisibility = showDetails ? 0 : 8;
            } else {
                detailsVisibility = 0;
                processing = false;
            }
        } else {
            cancelVisibility = 0;
            apiStatus = null;
            isLoading = false;
            loaderVisibility = 0;
            detailsVisibility = 0;
            isError = false;
            notLoading = false;
            processing = false;
        }
        // Bit 0x20000 means not loading. isError is recomputed here so loadingOrError is right
        // even when only the header processing bit 0x2 is dirty and the earlier step was skipped.
        if ((mDirtyFlags & 0x20000L) != 0L) {
            isError = apiStatus == ApiStatus.ERROR;
            if ((mDirtyFlags & 0x1d1L) != 0L) {
                mDirtyFlags |= isError ? 0x40000000L : 0x20000000L;
            }
        }
        boolean loadingOrError;
        if ((mDirtyFlags & 0x1d3L) != 0L) {
            // Example: a LOADING or ERROR status makes this true, which later hides the header and
            // blocks the footer.
            loadingOrError = isLoading ? true : isError;
            if ((mDirtyFlags & 0x1d1L) != 0L) {
                mDirtyFlags |= loadingOrError ? 16384L : 8192L;
            }
            if ((mDirtyFlags & 0x1c3L) != 0L) {
                mDirtyFlags |= loadingOrError ? 0x100000L : 0x80000L;
            }
        } else {
            loadingOrError = false;
        }
        boolean headerBlocked;
        // 0x80000 is set only when the status is neither loading nor error, so the processing
        // field is read for the header, and registered in slot 1, only in that state; otherwise
        // the header is blocked regardless.
        if ((mDirtyFlags & 0x80000L) != 0L) {
            ObservableBoolean headerProcessingField;
            if (mViewModel != null) {
                headerProcessingField = mViewModel.getProcessing();
            } else {
                headerProcessingField = null;
            }
            updateRegistration(1, headerProcessingField);
            if (headerProcessingField != null) {
                headerBlocked = headerProcessingField.get();
            } else {
                headerBlocked = false;
            }
        } else {
            headerBlocked = false;
        }
        long dirtyFooter = mDirtyFlags & 0x1d1L;
        boolean blocked;
        if (dirtyFooter != 0L) {
            // The footer is blocked by loading, error or processing. An error then forces
            // processing to true, so with a non-loading ERROR status the status layout is shown.
            blocked = loadingOrError ? true : processing;
            if (isError) {
                processing = true;
            }
            if (dirtyFooter != 0L) {
                mDirtyFlags |= blocked ? 4194304L : 2097152L;
            }
            if ((mDirtyFlags & 0x1d1L) != 0L) {
                mDirtyFlags |= processing ? 65536L : 32768L;
            }
        } else {
            blocked = false;
            processing = false;
        }
        long dirtyHeader = mDirtyFlags & 0x1c3L;
        if (dirtyHeader != 0L) {
            // Loading or error hides the header whatever the processing flag says.
            if (loadingOrError) {
                headerBlocked = true;
            }
            if (dirtyHeader != 0L) {
                mDirtyFlags |= headerBlocked ? 4096L : 2048L;
            }
        } else {
            headerBlocked = false;
        }
        boolean hideFooter;
        boolean notPartial;
        // 0x208800 joins the false branches of blocked (0x200000), processing (0x8000) and
        // headerBlocked (0x800): the partial status matters only when one of them left the result
        // open. The status is re-read because on a header-only pass the first block left it null.
        if ((0x208800L & mDirtyFlags) != 0L) {
            if (response != null) {
                status = response.getStatus();
            }
            // Falls back to isPartial when the response or its status is null.
            boolean partial = status != null ? status.equals("partial") : isPartial;
            // The footer starts hidden and is revealed below only when nothing blocks it.
            hideFooter = true;
            notPartial = !partial;
        } else {
            hideFooter = true;
            notPartial = false;
        }
        long dirtyHeaderVisibility = mDirtyFlags & 0x1c3L;
        int headerVisibility;
        // Example: a SUCCESS status, not processing, with status partial gives headerBlocked and
        // notPartial both false, so the header and separator become visible.
        if (dirtyHeaderVisibility != 0L) {
            boolean hideHeader;
            if (headerBlocked) {
                hideHeader = true;
            } else {
                hideHeader = notPartial;
            }
            if (dirtyHeaderVisibility != 0L) {
                mDirtyFlags |= hideHeader ? 268435456L : 134217728L;
            }
            if (hideHeader) {
                headerVisibility = 8;
            } else {
                headerVisibility = 0;
            }
        } else {
            headerVisibility = 0;
        }
        long dirtyStatusVisibility = mDirtyFlags & 0x1d1L;
        int footerVisibility;
        int statusVisibility;
        // Traced cases: SUCCESS, partial and not processing shows the footer and hides the status
        // layout; a non-partial SUCCESS hides the footer and shows the status layout; ERROR hides
        // the footer and shows the status layout; LOADING hides both because notLoading is false.
        if (dirtyStatusVisibility != 0L) {
            boolean processingOrNotPartial = processing ? true : notPartial;
            if (!blocked) {
                hideFooter = notPartial;
            }
            if (dirtyStatusVisibility != 0L) {
                mDirtyFlags |= hideFooter ? 4294967296L : 2147483648L;
            }
            boolean showStatus = notLoading & processingOrNotPartial;
            footerVisibility = hideFooter ? 8 : 0;
            if ((mDirtyFlags & 0x1d1L) != 0L) {
                mDirtyFlags |= showStatus ? 17179869184L : 8589934592L;
            }
            if (!showStatus) {
                statusVisibility = 8;
            } else {
                statusVisibility = 0;
            }
        } else {
            footerVisibility = 0;
            statusVisibility = 0;
        }

        // Each view is written only when one of its input bits is dirty, so these masks must stay
        // in step with the ones used to compute the values above.
        if ((mDirtyFlags & 0x1c3L) != 0L) {
            headerLayout.setVisibility(headerVisibility);
            this.separatorView.setVisibility(headerVisibility);
        }
        if ((mDirtyFlags & 0x181L) != 0L) {
            loaderLayout.getRoot().setVisibility(loaderVisibility);
            cancelLayout.setVisibility(cancelVisibility);
        }
        if ((0x1d1L & mDirtyFlags) != 0L) {
            statusLayout.getRoot().setVisibility(statusVisibility);
            detailsGroup.setVisibility(detailsVisibility);
            footerGroup.setVisibility(footerVisibility);
        }
        // The cancel listener needs attaching only on full invalidation.
        if ((0x100L & mDirtyFlags) != 0L) {
            cancelLayout.setOnClickListener(clickListener);
        }

        // Texts use the same 0x140 mask as the strings built above; outside that mask those
        // strings are null and are not written.
        if ((mDirtyFlags & 0x140L) != 0L) {
            TextViewBindingAdapter.setText(this.dateRangeText, dateRange);
            TextViewBindingAdapter.setText(this.frequencyText, frequency);
            TextViewBindingAdapter.setText(this.purposeText, purpose);
            TextViewBindingAdapter.setText(this.descriptionText, authorization);
            TextViewBindingAdapter.setText(this.amountText, amount);
        }

        // The includes run after this binding's own views, so their pending changes are flushed in
        // the same pass.
        executeBindingsOn(statusLayout);
        executeBindingsOn(loaderLayout);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((UpiViewModel) variable);
        } else if (BR.upiresponse == variableId) {
            setUpiResponse((UpiDataResponse) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }
}
