/*
 * Lets an implementer expose a rectangle giving its bounds.
 */
package drawing;

import android.graphics.Rect;

public interface HasBounds {
  Rect getBounds();
}
