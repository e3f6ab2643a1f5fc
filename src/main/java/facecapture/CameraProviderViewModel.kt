/*
 * Requests the CameraX process provider asynchronously and publishes it through LiveData.
 * Observers receive it once the future completes; a failure is only logged and leaves the LiveData
 * empty.
 */
package facecapture

import android.app.Application
import android.util.Log
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/** Posts the CameraX provider once it is ready. */
class CameraProviderViewModel(application: Application) : AndroidViewModel(application) {
    private val providerLiveData = MutableLiveData<ProcessCameraProvider>()

    fun getProviderLiveData(): LiveData<ProcessCameraProvider> {
        // Until a provider has been posted, each call starts another request. After that, calls
        // return the same LiveData at once.
        if (providerLiveData.value == null) {
            try {
                val future = ProcessCameraProvider.getInstance(getApplication())
                // The listener runs on the main executor, which setting the LiveData value
                // requires. future.get() does not block there because the future has already
                // completed.
                future.addListener({
                    try {
                        providerLiveData.value = future.get()
                    } catch (e: Exception) {
                        Log.e("CameraProvider", "Camera provider unavailable", e)
                    }
                }, ContextCompat.getMainExecutor(getApplication()))
            } catch (e: Exception) {
                Log.e("CameraProvider", "Camera provider unavailable", e)
            }
        }
        return providerLiveData
    }
}
