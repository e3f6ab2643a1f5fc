package records;

/** A stored record type of the session and KYC storage contracts. */
public class DataEvent {
}
