package unnamed;

/** A self-served ad that passed its checks, ready to show. */
public class ParsedResponse {
    public final ResponseData data;

    public ParsedResponse(ResponseData data) {
        this.data = data;
    }
}
