/*
 * Holds a name paired with a value, both fixed at construction.
 */
package parcel;

/**
 * A name and its value.
 */
public class BasePair {
    public final String name;
    public final String value;

    public BasePair(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
