package sls.client;

/**
 * One request to an SLS logstore.
 */
public abstract class Request {
    public final String project;
    public final String store;

    protected Request(String project, String store) {
        this.project = project;
        this.store = store;
    }

    /** The JSON LogGroup sent as the body. */
    public abstract String getBody();
}
