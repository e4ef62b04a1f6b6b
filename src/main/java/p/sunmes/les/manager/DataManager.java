package p.sunmes.les.manager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import p.sunmes.les.data.Parsable;

/**
 * Reads tab-separated data tables into Parsable records, kept by type and id.
 */
public class DataManager {

    /** Read a table from the local (writable) files first, when it is there. */
    public static boolean useExternalFiles = false;
    /** Read a table from the game's resources. */
    public static boolean useInternalFiles = true;

    private static DataManager instance;

    private final Map<String, Class<? extends Parsable>> tables = new LinkedHashMap<String, Class<? extends Parsable>>();
    private final Map<Class<?>, TreeMap<Integer, Parsable>> records = new HashMap<Class<?>, TreeMap<Integer, Parsable>>();

    public static DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    /** Registers a table; it is read by the next load(). */
    public void register(String path, Class<? extends Parsable> type) {
        tables.put(path, type);
    }

    /**
     * Reads every registered table. The first line that is not blank or a '#' comment names the
     * columns; each further line is one record. A record is kept only if its parse returns true.
     */
    public void load() {
        records.clear();
        for (Map.Entry<String, Class<? extends Parsable>> table : tables.entrySet()) {
            FileHandle file = find(table.getKey());
            if (file != null) {
                read(file.readString("UTF-8"), table.getValue());
            }
        }
    }

    /** The record of that type and id, or null. */
    public <T> T get(Class<T> type, int id) {
        Map<Integer, Parsable> byId = records.get(type);
        return byId == null ? null : type.cast(byId.get(id));
    }

    /** Every record of that type, by ascending id. */
    public <T> List<T> getAll(Class<T> type) {
        List<T> list = new ArrayList<T>();
        Map<Integer, Parsable> byId = records.get(type);
        if (byId != null) {
            for (Parsable record : byId.values()) {
                list.add(type.cast(record));
            }
        }
        return list;
    }

    private FileHandle find(String path) {
        if (useExternalFiles) {
            FileHandle local = Gdx.files.local(path);
            if (local.exists()) {
                return local;
            }
        }
        return useInternalFiles ? ResourceManager.file(path) : null;
    }

    private void read(String text, Class<? extends Parsable> type) {
        String[] keys = null;
        for (String line : text.split("\n")) {
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] cells = line.split("\t", -1);
            if (keys == null) {
                keys = cells;
                continue;
            }
            Map<String, String> args = new HashMap<String, String>();
            for (int i = 0; i < keys.length && i < cells.length; i++) {
                args.put(keys[i].trim(), cells[i]);
            }
            Parsable record;
            try {
                record = ClassReflection.newInstance(type);
            } catch (ReflectionException e) {
                throw new GdxRuntimeException("Cannot create " + type.getName(), e);
            }
            if (record.parse(args)) {
                TreeMap<Integer, Parsable> byId = records.get(type);
                if (byId == null) {
                    byId = new TreeMap<Integer, Parsable>();
                    records.put(type, byId);
                }
                byId.put(record.getId(), record);
            }
        }
    }
}
