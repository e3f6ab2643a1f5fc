/*
 * Wraps the fragment container layout. inflate builds the view tree and passes it to bind. bind
 * finds the required FragmentContainerView child and pairs it with the root ConstraintLayout, so
 * callers get both views without looking them up again.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

import app.res.UpiLayouts;
import app.res.ViewIds;
import androidx.viewbinding.ViewBindings;

public final class FragmentContainerBinding {

    public final ConstraintLayout rootView;
    public final FragmentContainerView fragmentContainer;

    public FragmentContainerBinding(ConstraintLayout rootView, FragmentContainerView fragmentContainer) {
        this.rootView = rootView;
        this.fragmentContainer = fragmentContainer;
    }

    public static FragmentContainerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The layout is always inflated detached and then added by hand, so a parent given only for
     * layout params is not attached. The parent must be non-null when attachToParent is true.
     */
    public static FragmentContainerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(UpiLayouts.fragmentContainerLayout, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Fails at once with the resource name of the missing ID. The root view must itself be a
     * ConstraintLayout, or the cast throws.
     */
    public static FragmentContainerBinding bind(View view) {
        FragmentContainerView fragmentContainer = (FragmentContainerView) ViewBindings.findChildViewById(view, ViewIds.fragmentContainer);
        if (fragmentContainer == null) {
            String missingId = view.getResources().getResourceName(ViewIds.fragmentContainer);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return new FragmentContainerBinding((ConstraintLayout) view, fragmentContainer);
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }
}
