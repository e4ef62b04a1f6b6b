package com.evvebex.scf.board;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.evvebex.GameHarness;
import com.evvebex.g.scf.core.GameState;
import com.evvebex.g.scf.core.LayerManager;
import com.evvebex.g.scf.data.step.ActionStep;
import com.evvebex.g.scf.dialogs.RewardDialog;
import com.evvebex.scf.element.ColorBombElem;
import com.evvebex.scf.element.Elem;
import com.evvebex.scf.element.ElemBox;


import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** A game at the menu, levels started as the level select starts them, and board set-up helpers. */
public abstract class BoardTestBase {
    static GameHarness h;
    GameBoard b;

    @BeforeClass
    public static void startGame() {
        h = GameHarness.startAtMenu();
    }

    @AfterClass
    public static void stopGame() {
        h.dispose();
    }

    /** Starts level n with a fixed seed; runs it until idle unless the level-start dialog holds it. */
    GameBoard level(int n) {
        Object old = LayerManager.peek();
        MathUtils.random.setSeed(n);
        LevelSelectScreen.startLevel(n);
        h.runUntil(() -> LayerManager.peek() != old && LayerManager.peek() instanceof GameBoard, 10);
        h.step(0.5f);
        b = (GameBoard) LayerManager.peek();
        if (!b.busy) {
            idle();
        }
        return b;
    }

    RewardDialog dialog() {
        return (RewardDialog) find(b, a -> a instanceof RewardDialog).get(0);
    }

    /** Taps the level-start dialog's start button and runs the round's first steps. */
    void tapStart() {
        List<Actor> buttons = find(dialog(), a -> a instanceof Image && a.getListeners().size > 0);
        h.tap(buttons.get(buttons.size() - 1));
        idle();
    }

    /** A candy cleared by a match at (x, y), as the last clear of its cascade. */
    void clearAt(int x, int y) {
        b.clearElement(put(x, y, new ColorBombElem(6)), true);
        b.clearedElems.clear();
    }

    void idle() {
        h.runUntil(() -> b.rootAction.finished && !b.busy, 30);
    }

    /** Queues a step on the board and runs until idle. */
    void run(ActionStep step) {
        b.rootAction.addStep(step);
        idle();
    }

    Elem at(int x, int y) {
        return b.cells[x][y].getElem();
    }

    <T extends Elem> T put(int x, int y, T e) {
        ElemBox c = b.cells[x][y];
        if (c.getElem() != null) {
            c.getElem().remove();
        }
        c.setElem(e);
        if (e != null) {
            b.elementGroup.addActor(e);
            e.setPosition(c.getX() + c.getWidth() / 2, c.getY() + c.getHeight() / 2, Align.center);
        }
        return e;
    }

    /** Rows from the top row yTop down; a digit puts a candy of that colour at x0 + column, '.' keeps the cell. */
    void paint(int x0, int yTop, String... rows) {
        for (int i = 0; i < rows.length; i++) {
            for (int j = 0; j < rows[i].length(); j++) {
                char c = rows[i].charAt(j);
                if (c != '.') {
                    put(x0 + j, yTop - i, new ColorBombElem(c - '0'));
                }
            }
        }
    }

    /**
     * Every candy becomes colour (x + 2y) % 5 + 1, a board with no line and no move; colour 6 at
     * (5,0), (6,0) and (7,1) then gives it one move, so it is not reshuffled. Obstacles stay.
     */
    void calm() {
        for (int x = 0; x < b.columns; x++) {
            for (int y = 0; y < b.rows; y++) {
                if (b.cells[x][y] != null && at(x, y) instanceof ColorBombElem) {
                    put(x, y, new ColorBombElem((x + 2 * y) % 5 + 1));
                }
            }
        }
        paint(5, 1, "..6", "66");
    }

    void drag(int x1, int y1, int x2, int y2) {
        h.drag(b.cells[x1][y1], b.cells[x2][y2]);
    }

    static boolean gone(Actor a) {
        return a.getParent() == null;
    }

    int moves() {
        return GameState.moves.getIntValue();
    }

    /** The atlas name of an image's region, or "". */
    static String name(Actor a) {
        if (a instanceof Image && ((Image) a).getDrawable() instanceof TextureRegionDrawable) {
            Object r = ((TextureRegionDrawable) ((Image) a).getDrawable()).getRegion();
            return r instanceof TextureAtlas.AtlasRegion ? ((TextureAtlas.AtlasRegion) r).name : "";
        }
        return "";
    }

    static List<Actor> find(Group g, Predicate<Actor> p) {
        List<Actor> out = new ArrayList<>();
        for (Actor a : g.getChildren()) {
            if (p.test(a)) {
                out.add(a);
            }
            if (a instanceof Group) {
                out.addAll(find((Group) a, p));
            }
        }
        return out;
    }

    static int count(Group g, String image) {
        return find(g, a -> image.equals(name(a))).size();
    }

    /** The remaining counts shown on the target bar, in target order. */
    List<String> targetBar() {
        List<String> out = new ArrayList<>();
        for (Actor a : find(b.itemBarGroup, a -> a instanceof Label)) {
            out.add(((Label) a).getText().toString());
        }
        return out;
    }
}
