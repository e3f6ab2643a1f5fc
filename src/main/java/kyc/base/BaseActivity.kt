package kyc.base

import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the SDK's own screens: an AppCompatActivity, so they share the support fragment manager,
 * the back dispatcher and the activity-result API.
 */
open class BaseActivity(@LayoutRes contentLayoutId: Int = 0) : AppCompatActivity(contentLayoutId)
