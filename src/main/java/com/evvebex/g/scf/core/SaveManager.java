/*
 * Holds the player's progress in a lazily created singleton and stores it as one JSON object in
 * local storage. getData loads the file the first time and then returns the same object;
 * getItemData and getSharedData hand out live entries of its dataById map, so changes to them are
 * written by the next save. save writes every field under the same short keys that load reads.
 */
package com.evvebex.g.scf.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.evvebex.g.scf.data.GameConfig;
import com.evvebex.g.scf.data.ProgressData;
import com.evvebex.g.scf.data.types.ItemType;

import p.sunmes.les.data.Data;

public final class SaveManager {
    private ProgressData data;

    private static SaveManager instance;

    private static SaveManager getInstance() {
        if (instance == null) {
            instance = new SaveManager();
        }
        return instance;
    }

    public static ProgressData getData() {
        SaveManager saveManager = getInstance();
        // The first call loads; later calls return the cached object without reading the file
        // again.
        return saveManager.data != null ? saveManager.data : saveManager.load();
    }

    /**
     * Expects getData to have run already, since getOrCreate reads the data field directly.
     */
    public static Data getItemData(ItemType itemType) {
        return getInstance().getOrCreate(itemType.getItemId());
    }

    /**
     * Same map as getItemData, keyed by the diamond item id from GameConfig.
     */
    public static Data getSharedData() {
        return getInstance().getOrCreate(GameConfig.diamondItemId);
    }

    private static String getSavePath() {
        return String.format("%s/%s", Gdx.files.getLocalStoragePath(), "/save.js" + ".dat");
    }

    /**
     * With no file, or text that fails to parse or is not a JSON object, the result is a fresh
     * ProgressData; otherwise the file's maps are merged into it with putAll.
     */
    private ProgressData load() {
        if (data == null) {
            data = new ProgressData();
        }
        FileHandle file = Gdx.files.absolute(getSavePath());
        if (file.exists()) {
            String text = file.readString("UTF-8");
            JsonReader jsonReader = new JsonReader();
            JsonValue jsonValue = null;
            try {
                jsonValue = jsonReader.parse(text);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (jsonValue != null && jsonValue.isObject()) {
                ProgressData progress = data;
                // These short keys must match the ones written in save(). "lr" is read with
                // readCounts into levelStars, just like "il".
                JsonValue achievesJson = jsonValue.getChild("achieves");
                JsonValue ilJson = jsonValue.getChild("il");
                JsonValue isJson = jsonValue.getChild("is");
                JsonValue lrJson = jsonValue.getChild("lr");
                JsonValue rdsJson = jsonValue.getChild("rds");
                progress.counters.putAll(ProgressData.readCounters(achievesJson));
                progress.counts.putAll(ProgressData.readCounts(ilJson));
                progress.dataById.putAll(ProgressData.readDataById(isJson));
                progress.levelStars.putAll(ProgressData.readCounts(lrJson));
                progress.labels.putAll(ProgressData.readLabels(rdsJson));
                progress.rated = jsonValue.getBoolean("isr");
                progress.soundEnabled = jsonValue.getBoolean("iss");
                progress.musicEnabled = jsonValue.getBoolean("ism");
                progress.isnaFlag = jsonValue.getBoolean("isna");
            }
        }
        return data;
    }

    private Data getOrCreate(int itemId) {
        ProgressData progress = data;
        // An id seen for the first time gets an empty Data stored in the map, so later calls and
        // save() see the same instance.
        Data d = progress.dataById.get(itemId);
        if (d == null) {
            d = new Data();
            progress.dataById.put(itemId, d);
        }
        return d;
    }

    /**
     * Needs data to be set by getData first; the file is overwritten, not appended to.
     */
    public static void save() {
        ProgressData data = getInstance().data;
        JsonValue json = new JsonValue(JsonValue.ValueType.object);
        json.addChild("achieves", ProgressData.writeCounters(data.counters));
        json.addChild("il", ProgressData.writeCounts(data.counts));
        json.addChild("is", ProgressData.writeDataById(data.dataById));
        json.addChild("lr", ProgressData.writeCounts(data.levelStars));
        json.addChild("rds", ProgressData.writeLabels(data.labels));
        json.addChild("isr", new JsonValue(data.rated));
        json.addChild("iss", new JsonValue(data.soundEnabled));
        json.addChild("ism", new JsonValue(data.musicEnabled));
        json.addChild("isna", new JsonValue(data.isnaFlag));
        String text = json.toJson(JsonWriter.OutputType.json);
        Gdx.files.absolute(getSavePath())
                .writeString(text, false, "UTF-8");
    }
}
