/*
 * Holds the shared view references of a form screen plus the OtpViewModel that a subclass binds to
 * them. The form has a text input, a progress view, a primary and a secondary button, and
 * surrounding layouts. Subclasses resolve the views from the layout and pass them up once through
 * the constructor. The view references are final, while viewModel is a plain field that a
 * subclass's setter replaces before asking for a rebind.
 */
package app.kyc.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import in.torvenor.sdk.gateway.ui.custom.TorvenorCircularProgress;
import viewmodel.OtpViewModel;

/**
 * Base binding for a form with a text input, a progress view and two buttons.
 */
public abstract class KycFormBinding extends ViewDataBinding {

    public final LinearLayoutCompat headerLayout;
    public final LinearLayoutCompat footerLayout;
    public final MaterialButton primaryButton;
    public final MaterialButton secondaryButton;
    public final MaterialTextView captionText;
    public final TorvenorCircularProgress progressIndicator;
    public final TextInputLayout inputLayout;
    public final MaterialTextView titleText;
    public final MaterialTextView subtitleText;
    public final RelativeLayout contentLayout;
    public final TextInputEditText inputField;
    public final NestedScrollView scrollView;
    public final LinearLayoutCompat buttonRow;
    public final LinearLayoutCompat optionRow;
    /**
     * Read by subclasses in executeBindings and in their inverse listeners; when null,
     * OtpEntryBinding treats every value as empty or false.
     */
    public OtpViewModel viewModel;

    /**
     * localFieldCount is handed to ViewDataBinding to size its slots for observed fields. Callers
     * must pass views in this parameter order, which differs from the field order: optionRow comes
     * before contentLayout, and primaryButton before secondaryButton.
     */
    public KycFormBinding(Object component, View root, int localFieldCount, LinearLayoutCompat headerLayout, LinearLayoutCompat footerLayout, MaterialTextView titleText, MaterialTextView subtitleText, MaterialTextView captionText, TorvenorCircularProgress progressIndicator, TextInputEditText inputField, TextInputLayout inputLayout, LinearLayoutCompat optionRow, RelativeLayout contentLayout, MaterialButton primaryButton, MaterialButton secondaryButton, LinearLayoutCompat buttonRow, NestedScrollView scrollView) {
        super(component, root, localFieldCount);
        this.headerLayout = headerLayout;
        this.footerLayout = footerLayout;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.captionText = captionText;
        this.progressIndicator = progressIndicator;
        this.inputField = inputField;
        this.inputLayout = inputLayout;
        this.optionRow = optionRow;
        this.contentLayout = contentLayout;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.buttonRow = buttonRow;
        this.scrollView = scrollView;
    }

}
