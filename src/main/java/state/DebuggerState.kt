/*
 * The three states a debugger can be in: loading, enabled or disabled.
 */
package state

enum class DebuggerState {
    LOADING,
    ENABLED,
    DISABLED
}
