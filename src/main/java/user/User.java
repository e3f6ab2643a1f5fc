package user;

/** A user of the KycRepository contract. */
public class User {
}
