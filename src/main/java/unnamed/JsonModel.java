package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/** A remote-config model that fills itself from its JSON. */
public interface JsonModel {

    void parseJSON(JSONObject json) throws JSONException;
}
