/*
 * Maps one Region to another; each implementation defines the mapping.
 */
package drawing;

import android.graphics.Region;

public interface Transformer {

    Region transform(Region input);
}
