// Stand-in for the Zendesk Support SDK's new-request screen (zendesk.support.request; not served): showing
// it files the request with its subject and tags, as the user sending the form would.
package zendesk.support.request;

import android.content.Context;
import zendesk.support.Request;
import zendesk.support.Support;

public class RequestActivity {
    /** The request the last show() filed. */
    public static Request lastShown;

    public static Builder builder() { return new Builder(); }

    public static class Builder {
        private String subject;
        private String[] tags = new String[0];

        public Builder withRequestSubject(String subject) { this.subject = subject; return this; }
        public Builder withTags(String... tags) { this.tags = tags; return this; }

        public void show(Context context) {
            if (Support.INSTANCE.provider() == null) return;
            lastShown = Support.INSTANCE.provider().requestProvider().createRequest(subject, tags);
        }
    }
}
