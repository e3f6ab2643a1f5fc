/*
 * Exposes view ids from the SDK's R class under plain names, so the bindings can look views up
 * without importing R. Each constant mirrors the R id of the same name, so renaming an id in a
 * layout means changing it here as well. The set covers header, subtitle and action texts, icons,
 * images, a list, a divider and a progress bar.
 */
package res;

import com.torvenor.sdk.R;

/**
 * View ids the bindings of this package's callers look up.
 */
public final class ViewIds {
    public static final int headerText = R.id.headerText;
    public static final int actionText = R.id.actionText;
    public static final int recyclerView = R.id.recyclerView;
    public static final int fourthIcon = R.id.fourthIcon;
    public static final int firstIcon = R.id.firstIcon;
    public static final int divider = R.id.divider;
    public static final int rootLayout = R.id.rootLayout;
    public static final int thirdIcon = R.id.thirdIcon;
    public static final int subtitleText = R.id.subtitleText;
    public static final int firstImage = R.id.firstImage;
    public static final int detailsLayout = R.id.detailsLayout;
    public static final int thirdImage = R.id.thirdImage;
    public static final int secondImage = R.id.secondImage;
    public static final int titleText = R.id.titleText;
    public static final int progressBar = R.id.progressBar;
}
