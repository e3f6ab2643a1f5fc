package com.solsavik.sdk.dynamic_link;

import androidx.annotation.Keep;

/**
 * The link payload of a DynamicLinkResponse. No field of it is read yet, so Moshi skips its keys.
 */
@Keep
public final class LinkData {
}
