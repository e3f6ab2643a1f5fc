/*
 * Holds the sorted-array search that IntKeyMap's get uses to find a key.
 */
package app.util.containers

object ContainerHelpers {
    /**
     * Binary search over the first [size] entries of the ascending [array]: the index of [value],
     * or the bitwise complement of the index where it would be inserted.
     */
    @JvmStatic
    fun binarySearch(array: IntArray, size: Int, value: Int): Int {
        var lo = 0
        var hi = size - 1
        while (lo <= hi) {
            // ushr treats the sum as unsigned, so the midpoint stays correct even when lo + hi
            // overflows Int.
            val mid = (lo + hi) ushr 1
            val midVal = array[mid]
            when {
                midVal < value -> lo = mid + 1
                midVal > value -> hi = mid - 1
                else -> return mid
            }
        }
        // For example, with [2, 5, 9], size 3 and value 7, lo ends at 2 and the result is -3; with
        // size 0 the result is -1.
        return lo.inv()
    }
}
