// Stand-in for the Zendesk Support SDK's ProviderStore (zendesk.support; not served).
package zendesk.support;

public class ProviderStore {
    private final RequestProvider requestProvider = new RequestProvider();
    public RequestProvider requestProvider() { return requestProvider; }
}
