/*
 * Binding adapters map the layout attributes "error" and "bitmap" onto a TextInputLayout's error
 * text and an ImageView's image.
 */
package `in`.torvenor.sdk.kyc.offline

import android.graphics.Bitmap
import android.widget.ImageView
import androidx.annotation.Keep
import androidx.databinding.BindingAdapter
import com.google.android.material.textfield.TextInputLayout

@Keep
@BindingAdapter("error")
fun setErrorMessage(view: TextInputLayout, errorMessage: String?) {
    // A null message clears the shown error.
    view.error = errorMessage
}

@BindingAdapter("bitmap")
@Keep
fun loadImage(imageView: ImageView, bitmap: Bitmap?) {
    imageView.setImageBitmap(bitmap)
}
