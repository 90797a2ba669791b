// Stand-in for the host platform: the session's current org and user, fixed ids.
package kd.bos.context;

public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();

    public static RequestContext get() {
        return CURRENT;
    }

    public long getOrgId() {
        return 100001L;
    }

    public long getCurrUserId() {
        return 1L;
    }
}
