/*
 * Checks level-table parsing in two ways: by loading the whole table through the DataManager
 * singleton inside a started GameHarness, and by calling parse directly on hand-built field maps.
 * The record helper fills type, target, move and star with fixed values, so each direct case
 * varies only id, cady and ratio.
 */
package com.evvebex.g.scf.data.level;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evvebex.GameHarness;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import p.sunmes.les.manager.DataManager;

public class LevelConfigTest {

    /**
     * Builds the key/value map that parse reads. A null id leaves the id key out entirely, while
     * cady and ratio are put even when null.
     */
    private static Map<String, String> record(String id, String cady, String ratio) {
        Map<String, String> args = new HashMap<String, String>();
        if (id != null) args.put("id", id);
        args.put("type", "1");
        args.put("target", "1,12;5,12");
        args.put("move", "25");
        args.put("star", "1000,2500,4500");
        args.put("cady", cady);
        args.put("ratio", ratio);
        return args;
    }

    @Test
    public void levelTableLoadsAllNinetySevenLevelsThroughDataManager() {
        GameHarness h = GameHarness.start(true);
        // The harness is disposed in finally, so it is released even when an assertion fails.
        try {
            assertEquals(97, DataManager.getInstance().getAll(LevelConfig.class).size());
            LevelConfig one = DataManager.getInstance().get(LevelConfig.class, 1);
            assertEquals(1, one.getId());
            assertEquals(25, one.getMoveLimit());
            assertEquals(2, one.getTargets().size());
            // Targets are read as int pairs in table order, so index 1 must be the second pair of
            // level one.
            assertArrayEquals(new int[]{5, 12}, one.getTargets().get(1));
            assertArrayEquals(new int[]{1000, 2500, 4500}, one.getStars());
            assertArrayEquals(new int[]{1, 2, 3, 4, 5}, one.getKinds());
            assertArrayEquals(new int[]{1, 1, 1, 1, 1}, one.getRatios());
        } finally {
            h.dispose();
        }
    }

    @Test
    public void parseRefusesARecordWithoutIdOrWithRatiosAndKindsOfDifferentLengths() {
        assertTrue(new LevelConfig().parse(record("7", "1,2,3", "2,1,1")));
        // parse refuses the record both when the id key is missing and when the id is 0.
        assertFalse(new LevelConfig().parse(record(null, "1,2,3", "2,1,1")));
        assertFalse(new LevelConfig().parse(record("0", "1,2,3", "2,1,1")));

        // System.err is swapped for an in-memory buffer so the rejection message can be read
        // afterwards, and the original stream is restored in finally.
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        try {
            assertFalse(new LevelConfig().parse(record("7", "1,2,3", "2,1")));
        } finally {
            System.setErr(err);
        }
        // Three kinds against two ratios is refused, and the printed message must name the
        // record's id in brackets, here [7].
        assertTrue(out.toString().contains("[7]"));
    }
}
