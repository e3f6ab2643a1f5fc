/*
 * Extracts the first number from free text and parses it in the device locale, giving null when
 * nothing parses.
 */
package util

import java.text.NumberFormat
import java.text.ParseException
import java.util.Locale

object ValueParser {

    /**
     * The number in a price-like string ("$1,299.50", "12 USD"), read in the device locale; null
     * when the string holds no number.
     */
    @JvmStatic
    fun parseValue(value: String): Double? {
        // Takes the first run starting with a digit, with an optional sign; "Rs 1,299.50" yields
        // "1,299.50", while "free" has no digit and returns null here.
        val number = Regex("[-+]?[0-9][0-9.,]*").find(value)?.value ?: return null
        return try {
            // Grouping and decimal marks follow the default locale, so the same text can give
            // different values on different devices.
            NumberFormat.getNumberInstance(Locale.getDefault()).parse(number)?.toDouble()
        } catch (e: ParseException) {
            null
        }
    }
}
