package rest

/** The result of a REST call: ResponseSuccess or ResponseFailure. */
internal sealed interface Response
