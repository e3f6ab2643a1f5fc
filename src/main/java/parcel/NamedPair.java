/*
 * Passes a name and value string straight to the BasePair constructor.
 */
package parcel;

public class NamedPair extends BasePair {
    public NamedPair(String name, String value) {
        super(name, value);
    }
}
