// Stand-in for the mobile operator's servers (stubs/operator, see README "Stand-ins"): not the operator's software.
package operator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Small helpers over org.json for building and walking the stand-in's data. */
final class Json {

  private Json() {
  }

  /** An object from key/value pairs: obj("a", 1, "b", "x"). Null values are left out. */
  static JSONObject obj(Object... pairs) {
    JSONObject o = new JSONObject();
    for (int i = 0; i < pairs.length; i += 2) {
      put(o, (String) pairs[i], pairs[i + 1]);
    }
    return o;
  }

  static JSONObject put(JSONObject o, String key, Object value) {
    try {
      return o.put(key, value);
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
  }

  static JSONArray arr(Object... values) {
    JSONArray a = new JSONArray();
    for (Object v : values) {
      a.put(v);
    }
    return a;
  }

  /** The array under key, created empty when absent. */
  static JSONArray list(JSONObject o, String key) {
    JSONArray a = o.optJSONArray(key);
    if (a == null) {
      a = new JSONArray();
      put(o, key, a);
    }
    return a;
  }

  /** The object under key, created empty when absent. */
  static JSONObject child(JSONObject o, String key) {
    JSONObject c = o.optJSONObject(key);
    if (c == null) {
      c = new JSONObject();
      put(o, key, c);
    }
    return c;
  }

  /** The objects of an array (null array: none). */
  static List<JSONObject> objects(JSONArray a) {
    List<JSONObject> list = new ArrayList<>();
    for (int i = 0; a != null && i < a.length(); i++) {
      JSONObject o = a.optJSONObject(i);
      if (o != null) {
        list.add(o);
      }
    }
    return list;
  }

  static List<String> strings(JSONArray a) {
    List<String> list = new ArrayList<>();
    for (int i = 0; a != null && i < a.length(); i++) {
      list.add(a.optString(i));
    }
    return list;
  }

  static boolean contains(JSONArray a, String value) {
    return strings(a).contains(value);
  }

  /** Removes the array's elements for which the test holds; returns how many went. */
  static int removeIf(JSONArray a, java.util.function.Predicate<JSONObject> test) {
    int removed = 0;
    for (int i = a.length() - 1; i >= 0; i--) {
      JSONObject o = a.optJSONObject(i);
      if (o != null && test.test(o)) {
        a.remove(i);
        removed++;
      }
    }
    return removed;
  }

  /** A deep copy. */
  static JSONObject copy(JSONObject o) {
    try {
      return new JSONObject(o.toString());
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
  }

  /** A copy without the given keys. */
  static JSONObject without(JSONObject o, String... keys) {
    JSONObject c = copy(o);
    for (String k : keys) {
      c.remove(k);
    }
    return c;
  }

  static List<String> keys(JSONObject o) {
    List<String> list = new ArrayList<>();
    for (Iterator<String> it = o.keys(); it.hasNext(); ) {
      list.add(it.next());
    }
    return list;
  }

  static JSONObject parse(String text) {
    try {
      return new JSONObject(text);
    } catch (JSONException e) {
      throw new Reply(400, obj("status", 400, "message", "body is not a JSON object"));
    }
  }
}
