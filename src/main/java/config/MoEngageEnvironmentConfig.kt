/*
 * Wraps one environment value so it can be serialized with kotlinx.serialization; getDefault uses
 * the environment type's DEFAULT member.
 */
package config

import com.moengage.core.model.environment.MoEngageEnvironment
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName fixes the name kotlinx.serialization records for this type, so that name does not
 * follow this class's package.
 */
@Serializable
@SerialName("com.moengage.core.config.MoEngageEnvironmentConfig")
class MoEngageEnvironmentConfig(
    val environment: MoEngageEnvironment
) {
    override fun toString(): String {
        return "MoEngageEnvironmentConfig(environment=$environment)"
    }

    companion object {
        fun getDefault() = MoEngageEnvironmentConfig(MoEngageEnvironment.DEFAULT)
    }

}
