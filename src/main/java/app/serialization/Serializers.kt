/*
 * Wraps the built-in serializers of kotlinx.serialization in named functions, so callers get a
 * KSerializer for primitives, unsigned types, primitive arrays, Duration, Unit, Nothing, lists and
 * maps without calling the library's builtins directly. Most are one-line delegations, and many
 * are extensions on a type's companion, so they are called as Int.serializerOfInt(). Only
 * makeNullable adds logic of its own.
 */
package app.serialization

import kotlinx.serialization.KSerializer

import kotlin.UByte
import kotlin.UInt
import kotlin.ULong
import kotlin.UShort
import kotlin.Unit
import kotlin.time.Duration

import kotlinx.serialization.builtins.BooleanArraySerializer
import kotlinx.serialization.builtins.ByteArraySerializer
import kotlinx.serialization.builtins.CharArraySerializer
import kotlinx.serialization.builtins.DoubleArraySerializer
import kotlinx.serialization.builtins.FloatArraySerializer
import kotlinx.serialization.builtins.IntArraySerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.LongArraySerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.NothingSerializer
import kotlinx.serialization.builtins.ShortArraySerializer
import kotlinx.serialization.builtins.UByteArraySerializer
import kotlinx.serialization.builtins.UIntArraySerializer
import kotlinx.serialization.builtins.ULongArraySerializer
import kotlinx.serialization.builtins.UShortArraySerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer

/**
 * Duration is written in its ISO-8601 string form by the library's serializer.
 */
public fun Duration.Companion.serializerOfDuration(): KSerializer<Duration> {
    return Duration.serializer()
}

/**
 * Nothing has no instances, so this serializer can only stand in as a type argument, never encode
 * a real value.
 */
public fun serializerOfNothing(): KSerializer<Nothing> = NothingSerializer()

public fun serializerOfCharArray(): KSerializer<CharArray> = CharArraySerializer()

public fun serializerOfIntArray(): KSerializer<IntArray> = IntArraySerializer()

public fun serializerOfLongArray(): KSerializer<LongArray> = LongArraySerializer()

public fun serializerOfByteArray(): KSerializer<ByteArray> = ByteArraySerializer()

public fun serializerOfBooleanArray(): KSerializer<BooleanArray> = BooleanArraySerializer()

public fun serializerOfDoubleArray(): KSerializer<DoubleArray> = DoubleArraySerializer()

public fun serializerOfFloatArray(): KSerializer<FloatArray> = FloatArraySerializer()

public fun serializerOfShortArray(): KSerializer<ShortArray> = ShortArraySerializer()

/**
 * The unsigned array types are experimental in Kotlin, so each of these four functions needs this
 * opt-in.
 */
@OptIn(ExperimentalUnsignedTypes::class)
public fun serializerOfUByteArray(): KSerializer<UByteArray> = UByteArraySerializer()

@OptIn(ExperimentalUnsignedTypes::class)
public fun serializerOfUIntArray(): KSerializer<UIntArray> = UIntArraySerializer()

@OptIn(ExperimentalUnsignedTypes::class)
public fun serializerOfULongArray(): KSerializer<ULongArray> = ULongArraySerializer()

@OptIn(ExperimentalUnsignedTypes::class)
public fun serializerOfUShortArray(): KSerializer<UShortArray> = UShortArraySerializer()

/**
 * Wraps only when the descriptor is not already nullable, so calling this on a nullable serializer
 * returns it unchanged instead of nesting a second null layer; the cast in that branch is
 * unchecked.
 */
public fun <T : Any> KSerializer<T>.makeNullable(): KSerializer<T?> =
        if (!descriptor.isNullable) this.nullable else this as KSerializer<T?>

public fun UByte.Companion.serializerOfUByte(): KSerializer<UByte> {
    return UByte.serializer()
}

public fun UInt.Companion.serializerOfUInt(): KSerializer<UInt> {
    return UInt.serializer()
}

public fun ULong.Companion.serializerOfULong(): KSerializer<ULong> {
    return ULong.serializer()
}

public fun UShort.Companion.serializerOfUShort(): KSerializer<UShort> {
    return UShort.serializer()
}

/**
 * Unit is an object with no companion, so this extends Unit itself and is called as
 * Unit.serializerOfUnit().
 */
public fun Unit.serializerOfUnit(): KSerializer<Unit> {
    return Unit.serializer()
}

public fun Boolean.Companion.serializerOfBoolean(): KSerializer<Boolean> = Boolean.serializer()

public fun Byte.Companion.serializerOfByte(): KSerializer<Byte> = Byte.serializer()

public fun Char.Companion.serializerOfChar(): KSerializer<Char> = Char.serializer()

public fun Double.Companion.serializerOfDouble(): KSerializer<Double> = Double.serializer()

public fun Float.Companion.serializerOfFloat(): KSerializer<Float> = Float.serializer()

public fun Int.Companion.serializerOfInt(): KSerializer<Int> = Int.serializer()

public fun Long.Companion.serializerOfLong(): KSerializer<Long> = Long.serializer()

public fun Short.Companion.serializerOfShort(): KSerializer<Short> = Short.serializer()

public fun String.Companion.serializerOfString(): KSerializer<String> = String.serializer()

/**
 * Elements are bounded by Any, so a list of nullable elements cannot be described through this
 * function.
 */
public fun <T : Any> listSerializerOf(
  elementSerializer: KSerializer<T>
): KSerializer<List<T>> = ListSerializer(elementSerializer)

/**
 * Keys and values are both bounded by Any, so neither can be a nullable type here.
 */
public fun <K : Any, V : Any> mapSerializerOf(
  keySerializer: KSerializer<K>,
  valueSerializer: KSerializer<V>
): KSerializer<Map<K, V>> = MapSerializer(keySerializer, valueSerializer)
