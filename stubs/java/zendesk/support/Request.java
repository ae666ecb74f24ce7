// Stand-in for the Zendesk Support SDK's Request (zendesk.support; not served): one support request.
package zendesk.support;

import java.util.Arrays;
import java.util.List;

public class Request {
    private final String id;
    private final String subject;
    private final List<String> tags;

    public Request(String id, String subject, String... tags) {
        this.id = id;
        this.subject = subject;
        this.tags = Arrays.asList(tags);
    }

    public String getId() { return id; }
    public String getSubject() { return subject; }
    public List<String> getTags() { return tags; }
}
