/*
 * Writes a TrackingConfig as a four-field structure: two flags, a list of class names and a nested
 * screen-name config. It reads the config back from the same structure. serialize writes the
 * fields in index order. deserialize accepts indices in any order and keeps a default for any
 * field that is absent. Names are turned back into classes only after the structure has been fully
 * read.
 */
package serializer

import config.ScreenNameTrackingConfig
import config.TrackingConfig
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
object TrackingConfigSerializer : KSerializer<TrackingConfig> {

    private val namesSerializer = ListSerializer(String.serializer())

    /**
     * Elements 0 to 3 here are the indices that serialize and deserialize use, so reordering or
     * inserting elements changes which field each encoded value lands in.
     */
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("com.moengage.core.config.TrackingConfig") {
            element<Boolean>("isCarrierTrackingEnabled")
            element<Boolean>("isDeviceAttributeTrackingEnabled")
            element("optOutActivities", namesSerializer.descriptor)
            element("screenNameTrackingConfig", ScreenNameTrackingConfig.serializer().descriptor)
        }

    override fun serialize(encoder: Encoder, value: TrackingConfig) {
        encoder.encodeStructure(descriptor) {
            encodeBooleanElement(descriptor, 0, value.isCarrierTrackingEnabled)
            encodeBooleanElement(descriptor, 1, value.isDeviceAttributeTrackingEnabled)
            // A null opt-out set is written as an empty list, so after a round trip it comes back
            // as an empty set, not null.
            encodeSerializableElement(descriptor, 2, namesSerializer, value.optOutActivities.orEmpty().map { it.name })
            encodeSerializableElement(descriptor, 3, ScreenNameTrackingConfig.serializer(), value.screenNameTrackingConfig)
        }
    }

    override fun deserialize(decoder: Decoder): TrackingConfig {
        // These are the values used when a field is missing from the input. For example, input
        // holding only isCarrierTrackingEnabled = false decodes with carrier false, device
        // attributes true, no opt-out classes and the default screen-name config.
        var carrier = true
        var deviceAttributes = true
        var names = emptyList<String>()
        var screenNames = ScreenNameTrackingConfig.defaultConfig()
        decoder.decodeStructure(descriptor) {
            while (true) {
                // Any index other than 0 to 3 or DECODE_DONE reaches error and throws
                // IllegalStateException.
                when (val index = decodeElementIndex(descriptor)) {
                    0 -> carrier = decodeBooleanElement(descriptor, 0)
                    1 -> deviceAttributes = decodeBooleanElement(descriptor, 1)
                    2 -> names = decodeSerializableElement(descriptor, 2, namesSerializer)
                    3 -> screenNames = decodeSerializableElement(descriptor, 3, ScreenNameTrackingConfig.serializer())
                    CompositeDecoder.DECODE_DONE -> break
                    else -> error("Unexpected index $index")
                }
            }
        }
        // Class.forName throws for an unknown name, runCatching turns that into null and
        // mapNotNull drops it, while toSet collapses repeats. For example, ["a.B", "a.B",
        // "x.Gone"] with only a.B loadable yields {a.B}.
        val classes = names.mapNotNull { runCatching { Class.forName(it) }.getOrNull() }.toSet()
        return TrackingConfig(carrier, deviceAttributes, classes, screenNames)
    }
}
