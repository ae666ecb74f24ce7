// Stand-in for the Zendesk Support SDK's entry point (zendesk.support; not served): a provider store
// exists once Support is initialised with an initialised Zendesk.
package zendesk.support;

import zendesk.core.Zendesk;

public enum Support {
    INSTANCE;

    private ProviderStore providerStore;

    public void init(Zendesk zendesk) {
        if (zendesk.isInitialized() && providerStore == null) providerStore = new ProviderStore();
    }

    public ProviderStore provider() { return providerStore; }
}
