/*
 * Writes an OptOutActivitiesConfig as a list of activity class names plus one boolean flag. It
 * reads the config back with an index-driven loop that accepts fields in any order. Names are
 * turned back into classes once the structure is fully read.
 */
package serializers

import config.OptOutActivitiesConfig
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure

/**
 * Classes cannot be encoded, so the opt-out activities are stored by class name and loaded again
 * by name; a name whose class is gone is dropped.
 */
object OptOutActivitiesSerializer : KSerializer<OptOutActivitiesConfig> {

    private val namesSerializer = ListSerializer(String.serializer())

    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("com.moengage.core.config.OptOutActivitiesConfig") {
            element("optOutActivities", namesSerializer.descriptor)
            element<Boolean>("isShowInAppInNewActivityEnabled")
        }

    override fun serialize(encoder: Encoder, value: OptOutActivitiesConfig) {
        encoder.encodeStructure(descriptor) {
            // A null opt-out set is written as an empty list, so after a round trip it comes back
            // as an empty set.
            encodeSerializableElement(descriptor, 0, namesSerializer, value.optOutActivities.orEmpty().map { it.name })
            encodeBooleanElement(descriptor, 1, value.isShowInAppInNewActivityEnabled)
        }
    }

    /**
     * The suppression covers the cast to Class<Any> below. That cast is unchecked, so it never
     * fails at runtime; only Class.forName itself can fail for a name.
     */
    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): OptOutActivitiesConfig {
        var names = emptyList<String>()
        // A missing flag decodes as false and a missing list as no classes. For example, an empty
        // structure gives an empty set with isShowInAppInNewActivityEnabled false.
        var showInNewActivity = false
        decoder.decodeStructure(descriptor) {
            while (true) {
                when (val index = decodeElementIndex(descriptor)) {
                    0 -> names = decodeSerializableElement(descriptor, 0, namesSerializer)
                    1 -> showInNewActivity = decodeBooleanElement(descriptor, 1)
                    // Reaching DECODE_DONE is the only way out of the loop. Any other unexpected
                    // index throws through error below.
                    CompositeDecoder.DECODE_DONE -> break
                    else -> error("Unexpected index $index")
                }
            }
        }
        // Duplicate names collapse into one class through toSet. A name whose lookup throws is
        // dropped silently rather than failing the decode.
        val classes = names.mapNotNull { runCatching { Class.forName(it) as Class<Any> }.getOrNull() }.toSet()
        return OptOutActivitiesConfig(classes, showInNewActivity)
    }
}
