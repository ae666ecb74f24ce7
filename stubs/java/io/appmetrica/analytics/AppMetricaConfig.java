// Stand-in for AppMetrica's AppMetricaConfig (io.appmetrica.analytics; not served): the API key to activate with.
package io.appmetrica.analytics;

public final class AppMetricaConfig {
    final String apiKey;

    private AppMetricaConfig(String apiKey) { this.apiKey = apiKey; }

    public static Builder newConfigBuilder(String apiKey) { return new Builder(apiKey); }

    public static final class Builder {
        private final String apiKey;
        Builder(String apiKey) { this.apiKey = apiKey; }
        public AppMetricaConfig build() { return new AppMetricaConfig(apiKey); }
    }
}
