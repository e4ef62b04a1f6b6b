/*
 * Draws a test layer with a black background, a large label and a sprite spinning inside a
 * rotating group. A MirrorActor copy of that sprite sits below the center and rotates the other
 * way. Back pops the layer off LayerManager.
 */
package com.evvebex.scf.board;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.evvebex.g.scf.core.LayerManager;
import com.evvebex.g.scf.layer.BaseLayer;
import com.evvebex.g.scf.render.ImagePaths;
import com.evvebex.g.scf.render.RenderUtil;
import com.evvebex.game.scene.effects.MirrorActor;
import p.sunmes.les.util.Assets;
import p.sunmes.les.util.TextUtil;

public final class TestScreen extends BaseLayer {

    /**
     * Draws the first sugarImages region at its own size, passing its own rotation field to
     * drawActorRegion rather than the actor's getRotation value.
     */
    final class RotatingSprite extends Actor {
        /**
         * Advanced by an action in build and reset to 0 once it passes 1.
         */
        float rotation;
        private TextureRegion texture = Assets.getRegion(ImagePaths.sugarImages[0]);

        public RotatingSprite() {
            setSize(texture.getRegionWidth(), texture.getRegionHeight());
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            RenderUtil.drawActorRegion(batch, parentAlpha, texture, this, getX(), getY(), getWidth(), getHeight(), rotation);
        }
    }

    @Override
    public void build() {

        Image bg = Assets.createBlankImage();
        bg.setColor(Color.BLACK);
        addActor(bg);

        Label label = TextUtil.textLabel("TEST LAYER");
        addActor(label);
        label.setPosition(0.f, getHeight(), Align.top | Align.left);
        label.setFontScale(2.f);

        RotatingSprite rs = new RotatingSprite();
        // Adds the frame delta on each act and wraps past 1, e.g. 0.98 plus 0.03 gives 1.01 and
        // then 0; returning false keeps the action running forever.
        rs.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                RotatingSprite rs = (RotatingSprite)target;
                rs.rotation += delta;
                if(rs.rotation > 1.f) {
                    rs.rotation = 0.f;
                }
                return false;
            }
        });

        // The group keeps its default transform, so its rotation of 60 degrees per 0.9 s turns its
        // children with it.
        Group spinner = new Group();
        addActor(spinner);
        spinner.addActor(rs);
        spinner.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(60.0f, .9f)));
        spinner.setPosition(getWidth()/2.f, getHeight()/2.f, Align.center);
        // Centering the sprite on the group's origin makes the group's rotation turn it about its
        // own middle; debug flags it for scene2d outlines.
        rs.setPosition(0,0, Align.center);
        rs.debug();

        MirrorActor mirror = new MirrorActor(rs);
        addActor(mirror);
        // Centered horizontally one mirror height below the screen middle, spinning -60 degrees
        // per 0.5 s.
        mirror.setPosition(getWidth()/2.f, getHeight()/2.f - mirror.getHeight() , Align.center);
        mirror.debug();
        mirror.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(-60.f, .5f)));

    }

    @Override
    protected boolean onBack() {
        LayerManager.pop(this);
        return false;
    }

    @Override
    public void dispose() {

    }

}
