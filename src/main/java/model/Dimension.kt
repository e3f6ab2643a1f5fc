/*
 * Holds a width and a height that callers may change in place.
 */
package model

data class Dimension(var width: Int, var height: Int)
