package prefs;

/** Stored settings handed out by the storage contracts. */
public class Settings {
}
