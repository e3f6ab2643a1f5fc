package state;

/** A stored state value. */
public class StateValue {
}
