/*
 * The layout direction of a parent container, and the rating icon shapes, of which STAR is the
 * only one.
 */
package enums

enum class ParentOrientation {
    VERTICAL,
    HORIZONTAL
}

enum class RatingIcon {
    STAR
}
