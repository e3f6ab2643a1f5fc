/*
 * Two actions, each tied to a fixed lowercase string, readable through the value field or
 * getValue.
 */
package tournament.action;

public enum TournamentAction {
    ContextChoose("context_choose"),
    JoinTournament("join_tournament");

    public final String value;

    TournamentAction(String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }
}
