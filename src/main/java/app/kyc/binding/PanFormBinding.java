/*
 * Holds the view references of a one-button form screen, along with the OtpViewModel that a
 * subclass binds to them. The form has a text input, a progress view and surrounding layouts.
 * Subclasses such as ConsentBinding resolve the views from the layout and pass them up once. The
 * view references are final, while viewModel is a plain field that the subclass's setter replaces
 * before requesting a rebind.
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
 * Base binding for a form with a text input, a progress view and one button.
 */
public abstract class PanFormBinding extends ViewDataBinding {

    public final LinearLayoutCompat headerLayout;
    public final LinearLayoutCompat footerLayout;
    public final MaterialButton primaryButton;
    public final MaterialTextView captionText;
    public final TorvenorCircularProgress progressIndicator;
    public final TextInputLayout inputLayout;
    public final MaterialTextView titleText;
    public final MaterialTextView subtitleText;
    public final RelativeLayout contentLayout;
    public final TextInputEditText inputField;
    public final NestedScrollView scrollView;
    public final LinearLayoutCompat buttonRow;
    /**
     * Read by subclasses during executeBindings; ConsentBinding treats a null value as empty text
     * and not loading.
     */
    public OtpViewModel viewModel;

    /**
     * fieldCount goes to ViewDataBinding to size its slots for observed fields. Callers must pass
     * views in this parameter order, where primaryButton comes before inputField and buttonRow
     * before contentLayout, unlike the field order.
     */
    public PanFormBinding(Object component, View root, int fieldCount, LinearLayoutCompat headerLayout, LinearLayoutCompat footerLayout, MaterialTextView titleText, MaterialTextView subtitleText, MaterialTextView captionText, TorvenorCircularProgress progressIndicator, MaterialButton primaryButton, TextInputEditText inputField, TextInputLayout inputLayout, LinearLayoutCompat buttonRow, RelativeLayout contentLayout, NestedScrollView scrollView) {
        super(component, root, fieldCount);
        this.headerLayout = headerLayout;
        this.footerLayout = footerLayout;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.captionText = captionText;
        this.progressIndicator = progressIndicator;
        this.primaryButton = primaryButton;
        this.inputField = inputField;
        this.inputLayout = inputLayout;
        this.buttonRow = buttonRow;
        this.contentLayout = contentLayout;
        this.scrollView = scrollView;
    }
}
