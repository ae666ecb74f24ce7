// Stand-in for the Zendesk Support SDK's RequestProvider (zendesk.support; not served): the user's
// requests, kept in memory for the account Support was initialised with.
package zendesk.support;

import com.zendesk.service.ZendeskCallback;
import java.util.ArrayList;
import java.util.List;

public class RequestProvider {
    private final List<Request> requests = new ArrayList<>();

    /**
     * This stub answers at once on the calling thread, unlike Zendesk's, which loads the requests
     * over the network and answers later.
     */
    public void getAllRequests(ZendeskCallback<List<Request>> callback) {
        callback.onSuccess(new ArrayList<>(requests));
    }

    /** What the new-request screen does when the user sends it. */
    public Request createRequest(String subject, String... tags) {
        Request request = new Request(String.valueOf(requests.size() + 1), subject, tags);
        requests.add(request);
        return request;
    }
}
