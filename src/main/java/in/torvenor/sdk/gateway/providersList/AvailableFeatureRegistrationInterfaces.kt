/*
 * Finds the feature modules present at run time by reflection, without referring to their classes
 * directly. The first read of allFeaturesInterfacesList instantiates every listed class that
 * loads, and getFeatureInterfaceForModuleType then searches that list.
 */
package `in`.torvenor.sdk.gateway.providersList

import `in`.torvenor.sdk.gateway.enums.ModuleType
import `in`.torvenor.sdk.gateway.interfaces.FeatureRegistrationInterface

/**
 * The modules this build holds. Each module registers its FeatureRegistrationInterface by class
 * name (one line below); a module that is not in the build is skipped.
 */
object AvailableFeatureRegistrationInterfaces {
    /**
     * Fully qualified names; each class needs an accessible no-argument constructor, otherwise the
     * reflective call throws and it is skipped.
     */
    private val providerClassNames = listOf(
        "com.torvenor.digioupi.provider.UpiSdkProviderInterfaceImpl",
        "com.torvenor.esignMandate.provider.EsignMandateSdkProviderInterfaceImpl",
        "com.torvenor.kyc_offline.provider.OfflineKycSdkProviderInterfaceImpl",
        "com.torvenor.kyc_ml.provider.MlCameraSdkProviderInterfaceImpl",
        "com.torvenor.esignotp.provider.EsignOtpSdkProviderInterfaceImpl",
        "com.torvenor.esignbiometric.provider.EsignBiometricSdkProviderInterfaceImpl",
        "com.torvenor.kyc_native_camera.provider.NativeCameraSdkProviderInterfaceImpl",
    )

    /**
     * lazy runs the reflection once, synchronized by default, and caches the resulting list.
     */
    val allFeaturesInterfacesList: Collection<FeatureRegistrationInterface> by lazy {
        providerClassNames.mapNotNull { className ->
            try {
                Class.forName(className).getDeclaredConstructor().newInstance() as FeatureRegistrationInterface
            } catch (e: ReflectiveOperationException) {
                null
            }
        }
    }

    /**
     * Returns the first module in list order whose type matches, or null when no loaded module has
     * that type.
     */
    fun getFeatureInterfaceForModuleType(type: ModuleType): FeatureRegistrationInterface? =
        allFeaturesInterfacesList.firstOrNull { it.getModuleType() == type }
}
