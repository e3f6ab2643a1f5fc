package requests;

/** The context a request is built with (SessionStore.buildContext). */
public class RequestContext {
}
