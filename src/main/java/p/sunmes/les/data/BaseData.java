/*
 * Converts four map shapes to and from flat JSON objects: string or integer keys to ints, integer
 * keys to Data holding a float, and string keys to strings. Each read walks the sibling chain from
 * the given child through next, keying by the child's name; each write adds one named child per
 * entry, so its output, once its first child is taken, feeds the matching read.
 */
package p.sunmes.les.data;

import com.badlogic.gdx.utils.JsonValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of saved data, with helpers that turn its maps into JSON objects and back. Each read* takes
 * the first child of such an object (what JsonValue.getChild(name) returns; null reads as empty).
 */
public abstract class BaseData {

    public static Map<String, Integer> readCounters(JsonValue first) {
        Map<String, Integer> map = new HashMap<String, Integer>();
        // A repeated name overwrites the earlier entry, since put replaces it.
        for (JsonValue v = first; v != null; v = v.next) {
            map.put(v.name, v.asInt());
        }
        return map;
    }

    public static Map<Integer, Integer> readCounts(JsonValue first) {
        Map<Integer, Integer> map = new HashMap<Integer, Integer>();
        for (JsonValue v = first; v != null; v = v.next) {
            // Integer.parseInt throws NumberFormatException on a name that is not a decimal
            // integer.
            map.put(Integer.parseInt(v.name), v.asInt());
        }
        return map;
    }

    public static Map<Integer, Data> readDataById(JsonValue first) {
        Map<Integer, Data> map = new HashMap<Integer, Data>();
        for (JsonValue v = first; v != null; v = v.next) {
            Data data = new Data();
            // Only the float crosses over; Data gets nothing else from the JSON.
            data.setValue(v.asFloat());
            map.put(Integer.parseInt(v.name), data);
        }
        return map;
    }

    public static Map<String, String> readLabels(JsonValue first) {
        Map<String, String> map = new HashMap<String, String>();
        for (JsonValue v = first; v != null; v = v.next) {
            map.put(v.name, v.asString());
        }
        return map;
    }

    public static JsonValue writeCounters(Map<String, Integer> map) {
        JsonValue json = new JsonValue(JsonValue.ValueType.object);
        for (Map.Entry<String, Integer> e : map.entrySet()) {
            // Children follow the map's iteration order, so key order in the output need not be
            // stable.
            json.addChild(e.getKey(), new JsonValue(e.getValue()));
        }
        return json;
    }

    public static JsonValue writeCounts(Map<Integer, Integer> map) {
        JsonValue json = new JsonValue(JsonValue.ValueType.object);
        for (Map.Entry<Integer, Integer> e : map.entrySet()) {
            // Keys become decimal strings, e.g. 7 becomes "7", which readCounts parses back.
            json.addChild(String.valueOf(e.getKey()), new JsonValue(e.getValue()));
        }
        return json;
    }

    public static JsonValue writeDataById(Map<Integer, Data> map) {
        JsonValue json = new JsonValue(JsonValue.ValueType.object);
        for (Map.Entry<Integer, Data> e : map.entrySet()) {
            json.addChild(String.valueOf(e.getKey()), new JsonValue(e.getValue().getValue()));
        }
        return json;
    }

    public static JsonValue writeLabels(Map<String, String> map) {
        JsonValue json = new JsonValue(JsonValue.ValueType.object);
        for (Map.Entry<String, String> e : map.entrySet()) {
            json.addChild(e.getKey(), new JsonValue(e.getValue()));
        }
        return json;
    }
}
