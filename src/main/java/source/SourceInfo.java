package source;

/** Where a session came from. */
public class SourceInfo {
}
