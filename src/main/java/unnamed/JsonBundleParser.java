/*
 * Turns a JSON description into an ElementData tree, reading fixed fields, an optional nested
 * block, child elements and a free-form extras object. parseElement unwraps an optional wrapper
 * object, fills scalar fields with opt defaults, then recurses through parseChildren for each
 * object child. Extras go through fillBundle, which copies scalars by Java type and tries array
 * conversions in a fixed order, keeping the first typed array that fits. JSON errors are printed
 * and swallowed, so callers see null or a partly filled result instead of an exception.
 */
package unnamed;

import android.os.Bundle;

import com.ryan.drawable.StringDecoder;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonBundleParser {

  /**
   * Returns null when a JSONException escapes, which here only the wrapper lookup can throw;
   * missing scalar keys give 0 or an empty string through optInt and optString.
   */
  public static ElementData parseElement(JSONObject object) {

    try {
      JSONObject itemTmp = object;
      // When the wrapper key is present, every field below is read from the inner object, and that
      // inner object is what raw keeps.
      if (object.has(StringDecoder.decode(""))) {
        itemTmp = object.getJSONObject(StringDecoder.decode(""));
      }
      final ElementData element = new ElementData();
      element.type = itemTmp.optInt(StringDecoder.decode(""));
      element.name = itemTmp.optString(StringDecoder.decode(""));
      element.index = itemTmp.optInt(StringDecoder.decode(""));
      element.count = itemTmp.optInt(StringDecoder.decode(""));
      // optJSONObject gives null for a missing or non-object value, so element.nested stays unset
      // in either case.
      final JSONObject nestedExtraObject = itemTmp.optJSONObject(StringDecoder.decode(""));
      if (nestedExtraObject != null) {
        final NestedExtras nested = new NestedExtras();
        nested.kind = nestedExtraObject.optInt(StringDecoder.decode(""));
        nested.size = nestedExtraObject.optInt(StringDecoder.decode(""));
        parseNestedExtras(nestedExtraObject, nested);
        element.nested = nested;
      }
      parseChildren(itemTmp, element);
      parseExtras(itemTmp, element);
      element.raw = itemTmp;

      return element;

    } catch (JSONException e) {
      e.printStackTrace();
    }

    return null;
  }

  /**
   * extras are set only when the key is present; if its value is not an object, getJSONObject
   * throws before the Bundle exists, while if fillBundle throws, the partly filled Bundle stays on
   * the element.
   */
  private static void parseExtras(JSONObject obj, ElementData element) {
    if (!obj.has(StringDecoder.decode(""))) {
      return;
    }

    try {
      final JSONObject extrasObj = obj.getJSONObject(StringDecoder.decode(""));

      // fill Bundle content by JSONObject
      element.extras = new Bundle();
      fillBundle(extrasObj, element.extras);

    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  private static void parseNestedExtras(JSONObject nestedObj, NestedExtras nested) {
    if (!nestedObj.has(StringDecoder.decode(""))) {
      return;
    }

    try {
      final JSONObject nestedExtrasObj = nestedObj.getJSONObject(StringDecoder.decode(""));
      nested.bundle = new Bundle();
      fillBundle(nestedExtrasObj, nested.bundle);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Copies each key by the runtime type org.json holds; JSONObject.NULL and nested objects match
   * no branch and are skipped, so the Bundle gets only scalars and flat arrays.
   */
  private static void fillBundle(JSONObject obj, Bundle bundleToFill) throws JSONException {
    final Iterator<String> keys = obj.keys();
    while (keys.hasNext()) {
      String key = keys.next();
      Object value = obj.get(key);
      if (value == null) {
        continue;
      }
      if (value instanceof String) {
        bundleToFill.putString(key, (String) value);
      } else if (value instanceof Integer) {
        bundleToFill.putInt(key, (Integer) value);
      } else if (value instanceof Long) {
        bundleToFill.putLong(key, (Long) value);
      } else if (value instanceof Float) {
        bundleToFill.putFloat(key, (Float) value);
      } else if (value instanceof Double) {
        bundleToFill.putDouble(key, (Double) value);
      } else if (value instanceof Boolean) {
        bundleToFill.putBoolean(key, (Boolean) value);
      } else if (value instanceof JSONArray) {
        final JSONArray jsonArray = ((JSONArray) value);
        String[] strings = toStringArray(jsonArray);
        if (strings != null) {
          bundleToFill.putStringArray(key, strings);
        } else {
          int[] ints = toIntArray(jsonArray);
          if (ints != null) {
            bundleToFill.putIntArray(key, ints);
          } else {
            long[] longs = toLongArray(jsonArray);
            if (longs != null) {
              bundleToFill.putLongArray(key, longs);
            } else {
              float[] floats = toFloatArray(jsonArray);
              if (floats != null) {
                bundleToFill.putFloatArray(key, floats);
              } else {
                double[] doubles = toDoubleArray(jsonArray);
                if (doubles != null) {
                  bundleToFill.putDoubleArray(key, doubles);
                } else {
                  boolean[] booleans = toBooleanArray(jsonArray);
                  if (booleans != null) {
                    bundleToFill.putBooleanArray(key, booleans);
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * A missing, non-array or empty value adds no children; entries that are not objects are
   * skipped, and a child whose parse fails is passed to addChild as null.
   */
  private static void parseChildren(JSONObject parent, ElementData element) {
    final JSONArray childrenArray = parent.optJSONArray(StringDecoder.decode(""));
    if (childrenArray == null || childrenArray.length() <= 0) {
      return;
    }

    for (int i = 0; i < childrenArray.length(); i++) {
      // The try sits inside the loop so one failing entry does not stop the remaining ones.
      try {
        final Object childObj = childrenArray.get(i);
        if (childObj == null) {
          continue;
        }
        if (childObj instanceof JSONObject) {
          element.addChild(parseElement((JSONObject)childObj));
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Scans only until the first String; with none it returns null, letting fillBundle move on to
   * the numeric forms. JSON null slots become null entries.
   */
  private static String[] toStringArray(JSONArray jsonArray) throws JSONException {
    String[] strings = null;
    if (jsonArray != null && jsonArray.length() != 0) {
      for (int i = 0; i < jsonArray.length(); i++) {
        final Object obj = jsonArray.get(i);
        if (obj == null) {
          continue;
        }

        if (obj instanceof String) {
          // An array with any text is kept whole as text: its numbers and other values as their text.
          strings = new String[jsonArray.length()];
          for (int j = 0; j < strings.length; j++) {
            strings[j] = jsonArray.isNull(j) ? null : jsonArray.getString(j);
          }
          return strings;
        }
      }
    }

    return strings;
  }

  /**
   * Allocates on the first Integer and returns null on any other non-null value, so an array of
   * only JSON nulls also yields null; null slots keep 0.
   */
  private static int[] toIntArray(JSONArray jsonArray) throws JSONException {
    int[] ints = null;
    if (jsonArray != null && jsonArray.length() != 0) {
      for (int i = 0; i < jsonArray.length(); i++) {
        final Object obj = jsonArray.get(i);
        if (obj == null) {
          continue;
        }

        if (obj instanceof Integer) {
          if (ints == null) {
            ints = new int[jsonArray.length()];
          }
          ints[i] = (int)obj;
        } else if (obj != JSONObject.NULL) {
          return null;
        }
      }
    }

    return ints;
  }

  /**
   * Integer is accepted alongside Long so an array mixing both sizes, which toIntArray rejects,
   * still becomes long[].
   */
  private static long[] toLongArray(JSONArray jsonArray) throws JSONException {
    long[] longs = null;
    if (jsonArray != null && jsonArray.length() != 0) {
      for (int i = 0; i < jsonArray.length(); i++) {
        final Object obj = jsonArray.get(i);
        if (obj == null) {
          continue;
        }

        if (obj instanceof Long || obj instanceof Integer) {
          if (longs == null) {
            longs = new long[jsonArray.length()];
          }
          longs[i] = ((Number)obj).longValue();
        } else if (obj != JSONObject.NULL) {
          return null;
        }
      }
    }

    return longs;
  }

  private static float[] toFloatArray(JSONArray jsonArray) throws JSONException {
    float[] floats = null;
    if (jsonArray != null && jsonArray.length() != 0) {
      for (int i = 0; i < jsonArray.length(); i++) {
        final Object obj = jsonArray.get(i);
        if (obj == null) {
          continue;
        }

        if (obj instanceof Float) {
          if (floats == null) {
            floats = new float[jsonArray.length()];
          }
          floats[i] = (float)obj;
        } else if (obj != JSONObject.NULL) {
          return null;
        }
      }
    }

    return floats;
  }

  /**
   * Takes any Number, which makes it the catch-all for mixed numeric arrays; every value is
   * widened to double.
   */
  private static double[] toDoubleArray(JSONArray jsonArray) throws JSONException {
    double[] doubles = null;
    if (jsonArray != null && jsonArray.length() != 0) {
      for (int i = 0; i < jsonArray.length(); i++) {
        final Object obj = jsonArray.get(i);
        if (obj == null) {
          continue;
        }

        if (obj instanceof Number) {
          if (doubles == null) {
            doubles = new double[jsonArray.length()];
          }
          doubles[i] = ((Number)obj).doubleValue();
        } else if (obj != JSONObject.NULL) {
          return null;
        }
      }
    }

    return doubles;
  }

  /**
   * Reached only after every other form failed; one non-Boolean, non-null element makes it return
   * null, and the key is left out of the Bundle.
   */
  private static boolean[] toBooleanArray(JSONArray jsonArray) throws JSONException {
    boolean[] booleans = null;
    if (jsonArray != null && jsonArray.length() != 0) {
      for (int i = 0; i < jsonArray.length(); i++) {
        final Object obj = jsonArray.get(i);
        if (obj == null) {
          continue;
        }

        if (obj instanceof Boolean) {
          if (booleans == null) {
            booleans = new boolean[jsonArray.length()];
          }
          booleans[i] = (boolean)obj;
        } else if (obj != JSONObject.NULL) {
          return null;
        }
      }
    }

    return booleans;
  }
}
