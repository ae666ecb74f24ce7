// Stand-in for the Zendesk Support SDK's request-list screen (zendesk.support.requestlist; not served):
// showing it loads the user's requests, which it keeps as the list on screen.
package zendesk.support.requestlist;

import android.content.Context;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;
import java.util.List;
import zendesk.support.Request;
import zendesk.support.Support;

public class RequestListActivity {
    /** The requests the last show() listed. */
    public static List<Request> lastShown;

    public static Builder builder() { return new Builder(); }

    public static class Builder {
        public void show(Context context) {
            if (Support.INSTANCE.provider() == null) return;
            Support.INSTANCE.provider().requestProvider().getAllRequests(new ZendeskCallback<List<Request>>() {
                @Override public void onSuccess(List<Request> result) { lastShown = result; }
                @Override public void onError(ErrorResponse errorResponse) { }
            });
        }
    }
}
