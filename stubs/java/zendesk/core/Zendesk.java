// Stand-in for the Zendesk core SDK (zendesk.core; not served by the registry): holds the account URL
// and ids it is initialised with.
package zendesk.core;

import android.content.Context;

public enum Zendesk {
    INSTANCE;

    private String url;
    private String appId;
    private String clientId;

    /**
     * The context is ignored in this stub, unlike Zendesk's own init, which needs it.
     */
    public void init(Context context, String url, String appId, String clientId) {
        this.url = url;
        this.appId = appId;
        this.clientId = clientId;
    }

    public boolean isInitialized() { return url != null && appId != null && clientId != null; }

    public String getUrl() { return url; }
}
