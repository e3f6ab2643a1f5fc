package core;

/** A record type that SessionStore implementations exchange. */
public class HeaderRecord {
}
