package app.account

/** The account an AccountEvent is about. */
data class AccountMeta(val accountId: String)
