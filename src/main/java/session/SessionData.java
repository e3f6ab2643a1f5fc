package session;

/** The data of the current session. */
public class SessionData {
}
