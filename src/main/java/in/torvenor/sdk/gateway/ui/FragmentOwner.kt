/*
 * Exposes the fragment itself as its own owner.
 */
package `in`.torvenor.sdk.gateway.ui

import androidx.fragment.app.Fragment

fun Fragment.fragmentOwner(): Fragment = this
