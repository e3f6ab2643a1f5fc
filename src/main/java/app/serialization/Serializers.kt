package app.serialization

import kotlinx.serialization.KSerializer

import kotlin.UByte
import kotlin.UInt
import kotlin.ULong
import kotlin.UShort
import kotlin.Unit
import kotlin.time.Duration

import kotlinx.serialization.internal.ArrayListSerializer
import kotlinx.serialization.internal.BooleanArraySerializer
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.ByteArraySerializer
import kotlinx.serialization.internal.ByteSerializer
import kotlinx.serialization.internal.CharArraySerializer
import kotlinx.serialization.internal.CharSerializer
import kotlinx.serialization.internal.DoubleArraySerializer
import kotlinx.serialization.internal.DoubleSerializer
import kotlinx.serialization.internal.DurationSerializer
import kotlinx.serialization.internal.FloatArraySerializer
import kotlinx.serialization.internal.FloatSerializer
import kotlinx.serialization.internal.IntArraySerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.LinkedHashMapSerializer
import kotlinx.serialization.internal.LongArraySerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.NothingSerializer
import kotlinx.serialization.internal.NullableSerializer
import kotlinx.serialization.internal.ShortArraySerializer
import kotlinx.serialization.internal.ShortSerializer
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.internal.UByteArraySerializer
import kotlinx.serialization.internal.UByteSerializer
import kotlinx.serialization.internal.UIntArraySerializer
import kotlinx.serialization.internal.UIntSerializer
import kotlinx.serialization.internal.ULongArraySerializer
import kotlinx.serialization.internal.ULongSerializer
import kotlinx.serialization.internal.UShortArraySerializer
import kotlinx.serialization.internal.UShortSerializer
import kotlinx.serialization.internal.UnitSerializer

/**
 * This is an extension on Duration.Companion, so callers write Duration.serializerOfDuration().
 */
public fun Duration.Companion.serializerOfDuration(): KSerializer<Duration> {
    return DurationSerializer
}

/**
 * Nothing has no values, so this serializer never actually encodes or decodes one.
 */
public fun serializerOfNothing(): KSerializer<Nothing> = NothingSerializer

/**
 * Each of these returns the same shared serializer object on every call, so a call allocates
 * nothing.
 */
public fun serializerOfCharArray(): KSerializer<CharArray> = CharArraySerializer

public fun serializerOfIntArray(): KSerializer<IntArray> = IntArraySerializer

public fun serializerOfLongArray(): KSerializer<LongArray> = LongArraySerializer

public fun serializerOfByteArray(): KSerializer<ByteArray> = ByteArraySerializer

public fun serializerOfBooleanArray(): KSerializer<BooleanArray> = BooleanArraySerializer

public fun serializerOfDoubleArray(): KSerializer<DoubleArray> = DoubleArraySerializer

public fun serializerOfFloatArray(): KSerializer<FloatArray> = FloatArraySerializer

public fun serializerOfShortArray(): KSerializer<ShortArray> = ShortArraySerializer

public fun serializerOfUByteArray(): KSerializer<UByteArray> = UByteArraySerializer

public fun serializerOfUIntArray(): KSerializer<UIntArray> = UIntArraySerializer

public fun serializerOfULongArray(): KSerializer<ULongArray> = ULongArraySerializer

public fun serializerOfUShortArray(): KSerializer<UShortArray> = UShortArraySerializer

/**
 * It wraps only when the descriptor is not already nullable, so a serializer is never wrapped
 * twice. The unchecked cast relies on a nullable descriptor meaning the serializer already accepts
 * null.
 */
public fun <T : Any> KSerializer<T>.makeNullable(): KSerializer<T?> =
        if (!descriptor.isNullable) NullableSerializer(this) else this as KSerializer<T?>

/**
 * The unsigned serializers are extensions on the companions, matching the signed ones below.
 */
public fun UByte.Companion.serializerOfUByte(): KSerializer<UByte> {
    return UByteSerializer
}

public fun UInt.Companion.serializerOfUInt(): KSerializer<UInt> {
    return UIntSerializer
}

public fun ULong.Companion.serializerOfULong(): KSerializer<ULong> {
    return ULongSerializer
}

public fun UShort.Companion.serializerOfUShort(): KSerializer<UShort> {
    return UShortSerializer
}

/**
 * Unit has no companion, so this extends the Unit object itself; call it as
 * Unit.serializerOfUnit().
 */
public fun Unit.serializerOfUnit(): KSerializer<Unit> {
    return UnitSerializer
}

public fun Boolean.Companion.serializerOfBoolean(): KSerializer<Boolean> = BooleanSerializer

public fun Byte.Companion.serializerOfByte(): KSerializer<Byte> = ByteSerializer

public fun Char.Companion.serializerOfChar(): KSerializer<Char> = CharSerializer

public fun Double.Companion.serializerOfDouble(): KSerializer<Double> = DoubleSerializer

public fun Float.Companion.serializerOfFloat(): KSerializer<Float> = FloatSerializer

public fun Int.Companion.serializerOfInt(): KSerializer<Int> = IntSerializer

public fun Long.Companion.serializerOfLong(): KSerializer<Long> = LongSerializer

public fun Short.Companion.serializerOfShort(): KSerializer<Short> = ShortSerializer

public fun String.Companion.serializerOfString(): KSerializer<String> = StringSerializer

/**
 * Decoding produces an ArrayList. Because of the T : Any bound, elements are non-null; pass
 * elementSerializer.makeNullable() when nullable elements are needed.
 */
public fun <T : Any> listSerializerOf(
  elementSerializer: KSerializer<T>
): KSerializer<List<T>> = ArrayListSerializer(elementSerializer)

/**
 * A LinkedHashMap keeps entries in decoded order. Keys and values are non-null under these bounds.
 */
public fun <K : Any, V : Any> mapSerializerOf(
  keySerializer: KSerializer<K>,
  valueSerializer: KSerializer<V>
): KSerializer<Map<K, V>> = LinkedHashMapSerializer(keySerializer, valueSerializer)
