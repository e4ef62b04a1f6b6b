package p.sunmes.les.actor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * A bar that shows a value in [0, 1] as the filled part of its region, from the left (Horizon) or
 * from the bottom (Vertical), and eases toward a new value.
 */
public class HpBar extends Actor {

    public enum BarType {
        Horizon, Vertical
    }

    private final TextureRegion region;
    private final TextureRegion part = new TextureRegion();
    private final BarType type;
    private float speed = 0.1f;
    private float value, shown;

    public HpBar(TextureRegion region, BarType type) {
        this.region = region;
        this.type = type;
        setSize(region.getRegionWidth(), region.getRegionHeight());
    }

    /** The fraction of the remaining gap closed every 1/60 s. */
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /** Sets the value; immediate shows it at once instead of easing to it. */
    public void setValue(float value, boolean immediate) {
        this.value = value;
        if (immediate) {
            shown = value;
        }
    }

    public void animateTo(float value) {
        this.value = value;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (shown != value) {
            shown += (value - shown) * (1 - (float) Math.pow(1 - MathUtils.clamp(speed, 0, 1), delta * 60));
            if (Math.abs(value - shown) < 0.001f) {
                shown = value;
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        float fill = MathUtils.clamp(shown, 0, 1);
        if (fill <= 0) {
            return;
        }
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        part.setRegion(region);
        if (type == BarType.Horizon) {
            part.setU2(region.getU() + (region.getU2() - region.getU()) * fill);
            batch.draw(part, getX(), getY(), getWidth() * fill, getHeight());
        } else {
            part.setV(region.getV2() + (region.getV() - region.getV2()) * fill);
            batch.draw(part, getX(), getY(), getWidth(), getHeight() * fill);
        }
    }
}
