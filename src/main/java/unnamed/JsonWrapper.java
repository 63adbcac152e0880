/*
 * Holds a raw JSONObject and parses it into a model only when asked, caching one model at a time;
 * asking for a different model class replaces the cached one, and a failed parse leaves the cached
 * model as it was.
 */
package unnamed;

import org.json.JSONObject;

public class JsonWrapper {

  private JSONObject json;
  private JsonModel model;

  public static JsonWrapper fromJson(JSONObject json) {
    JsonWrapper wrapper = new JsonWrapper();
    wrapper.json = json;
    return wrapper;
  }

  public <T extends JsonModel> T getModel(Class<T> cls) {
    if (!cls.isInstance(model)) {
      try {
        T obj = cls.newInstance();
        obj.parseJSON(json);
        model = obj;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return (T) model;
  }
}
