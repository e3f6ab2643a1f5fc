/*
 * Re-exports view ids from the R class under short names. Most field names equal their R names;
 * only fragmentContainer is shortened, and it points at the UPI nav host container.
 * PennyDropLoaderBindingImpl builds its slot map from progressBar, secondImage, messageText and
 * firstImage here, so renaming one of these changes which view lands in which slot.
 */
package app.res;

import com.torvenor.sdk.R;

/**
 * View ids the UPI bindings look up.
 */
public final class ViewIds {
    public static final int appIcon = R.id.appIcon;
    public static final int fragmentContainer = R.id.torvenor_upi_nav_host_fragment_container;
    public static final int mandateLayout = R.id.mandateLayout;
    public static final int titleText = R.id.titleText;
    public static final int subtitleText = R.id.subtitleText;
    public static final int headingText = R.id.headingText;
    public static final int guideline = R.id.guideline;
    public static final int amountLabel = R.id.amountLabel;
    public static final int dateRangeLabel = R.id.dateRangeLabel;
    public static final int noteText = R.id.noteText;
    public static final int frequencyLabel = R.id.frequencyLabel;
    public static final int upiAppList = R.id.upiAppList;
    public static final int bankIcon = R.id.bankIcon;
    public static final int backIcon = R.id.backIcon;
    public static final int upiIcon = R.id.upiIcon;
    public static final int purposeLabel = R.id.purposeLabel;
    public static final int statusIcon = R.id.statusIcon;
    public static final int bottomLayout = R.id.bottomLayout;
    public static final int thirdImage = R.id.thirdImage;
    public static final int topLayout = R.id.topLayout;
    public static final int secondImage = R.id.secondImage;
    public static final int messageText = R.id.messageText;
    public static final int upiFirstImage = R.id.upiFirstImage;
    public static final int progressBar = R.id.progressBar;
    public static final int firstImage = R.id.firstImage;
}
