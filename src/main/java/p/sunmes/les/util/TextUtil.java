package p.sunmes.les.util;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import p.sunmes.les.actor.NumberLabel;
import p.sunmes.les.actor.anim.FrameActor;
import p.sunmes.les.core.GameResources;

/**
 * The game's text helpers: formatting, labels in the number and text fonts, the frame animation
 * factory, and the lenient number parsing used by the level table and the maps.
 */
public final class TextUtil {

    private static final Pattern INTEGER = Pattern.compile("-?\\d+");

    public static String format(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }

    /**
     * An empty label in the number font.
     */
    public static NumberLabel numberLabel() {
        return untouchable(new NumberLabel("", style(GameResources.getInstance().getNumberFont())));
    }

    public static Label numberLabel(int value) {
        return untouchable(new NumberLabel(String.valueOf(value), style(GameResources.getInstance().getNumberFont())));
    }

    public static Label numberFontLabel(String text) {
        return untouchable(new Label(text, style(GameResources.getInstance().getNumberFont())));
    }

    public static Label textLabel(String text) {
        return untouchable(new Label(text, style(GameResources.getInstance().getTextFont())));
    }

    /**
     * A one-shot animation of the sheet split into cols x rows frames.
     */
    public static FrameActor frameAnimation(String region, int cols, int rows, float frameDuration) {
        return new FrameActor(Assets.getRegion(region), cols, rows, frameDuration);
    }

    /**
     * The int in s, trimmed; a decimal such as "3.0" gives its whole part. Null, empty or
     * other text gives def.
     */
    public static int parseInt(String s, int def) {
        if (s == null) {
            return def;
        }
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Every int in s, in order; null gives an empty array.
     */
    public static int[] parseInts(String s) {
        List<Integer> values = new ArrayList<Integer>();
        if (s != null) {
            Matcher m = INTEGER.matcher(s);
            while (m.find()) {
                values.add(Integer.valueOf(m.group()));
            }
        }
        int[] result = new int[values.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = values.get(i);
        }
        return result;
    }

    /**
     * The ints in s taken two at a time, e.g. "1,10;82,5" gives {1,10} and {82,5}.
     */
    public static List<int[]> parseIntPairs(String s) {
        int[] values = parseInts(s);
        List<int[]> pairs = new ArrayList<int[]>();
        for (int i = 0; i + 1 < values.length; i += 2) {
            pairs.add(new int[]{values[i], values[i + 1]});
        }
        return pairs;
    }

    /**
     * Labels only show text: a tap on one goes to the button or panel under it.
     */
    private static <T extends Label> T untouchable(T label) {
        label.setTouchable(Touchable.disabled);
        return label;
    }

    private static Label.LabelStyle style(BitmapFont font) {
        return new Label.LabelStyle(font, Color.WHITE);
    }
}
