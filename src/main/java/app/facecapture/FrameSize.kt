/*
 * Holds a frame's width, height and rotation, assembled through a fluent Builder. Constructing it
 * throws NullPointerException if any of the three was never set.
 */
package app.facecapture

class FrameSize private constructor(builder: Builder) {
  val width: Int
  val height: Int
  val rotation: Int

  init {
    width = builder.width!!
    height = builder.height!!
    rotation = builder.rotation!!
  }

  /**
   * Being a data class, two builders holding the same three values compare equal.
   */
  data class Builder(
    var width: Int? = null,
    var height: Int? = null,
    var rotation: Int? = null
  ) {

    fun setWidth(width: Int): Builder {
      this.width = width
      return this
    }

    fun setHeight(height: Int): Builder {
      this.height = height
      return this
    }

    fun setRotation(rotation: Int): Builder {
      this.rotation = rotation
      return this
    }

    fun build(): FrameSize {
      return FrameSize(this)
    }


  }
}
