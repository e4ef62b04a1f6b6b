/*
 * Keeps a stack of screen layers inside one group on the shared stage, with the last element of
 * layers as the top. init must run first: it empties the stage, creates the group and hooks the
 * back key. push and pop keep the list and the group's children in step, and pop disposes what it
 * removes. transitionTo uses disposeAll behind a black fade to replace every layer with one new
 * layer.
 */
package com.evvebex.g.scf.core;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.SnapshotArray;

import com.evvebex.g.scf.layer.AnalyticsEvent;
import com.evvebex.g.scf.layer.BaseLayer;

import p.sunmes.les.action.Task;
import p.sunmes.les.manager.ResourceManager;
import p.sunmes.les.manager.StageManager;
import p.sunmes.les.util.Assets;

/**
 * 管理页面显示
 */

public final class LayerManager {

    public static SnapshotArray<BaseLayer> layers  = new SnapshotArray<BaseLayer>();

    private static Group layerGroup;

    /**
     * 注册返回键
     */
    private static InputListener backKeyListener = new InputListener() {

        // Asks layers from the top down, and the first layer whose onBackKey returns false ends
        // the search and consumes the key; when every layer returns true, or the key is neither
        // BACK nor ESCAPE, the event is not handled.
        public boolean keyDown(InputEvent event, int keycode) {
            if (event.getKeyCode() == Input.Keys.BACK || event.getKeyCode() == Input.Keys.ESCAPE) {
                for (int i = layers.size - 1; i >= 0; i--) {
                    if (!layers.get(i).onBackKey()) {
                        return true;
                    }
                }
            }
            return false;
        }
    };

    /**
     * 初始化层管理器
     */
    public static void init() {
        // The list is emptied without disposing its layers.
        layers.clear();
        StageManager.stage.clear();
        layerGroup = new Group();
        layerGroup.setTransform(false);

        // The sign is registered only once under this key, so disposing resources later runs
        // disposeAll however often init is called.
        if (ResourceManager.getInstance().getDisposable("LayerM_Dispose_Sign") == null ){
            final Disposable sign = new Disposable() {
                public void dispose () {
                    disposeAll();
                }
            };
            ResourceManager.getInstance().addDisposable("LayerM_Dispose_Sign", sign);
        }

        StageManager.stage.addActor(layerGroup);
        // stage.clear() above also drops the root's listeners, so the back key listener is added
        // again on each init.
        StageManager.stage.addListener(backKeyListener);
    }

    public static void disposeAll() {
        while (layers.size > 0) {
            // Each pop removes the bottom layer, so the loop ends once every layer has been popped
            // and disposed.
            pop(layers.first());
        }
        System.gc();
    }

    public static BaseLayer push(BaseLayer layer) {
        // Identity check: pushing a layer already in the stack leaves its position unchanged, but
        // it still gets onShow again.
        if (!layers.contains(layer, true)) {
            layers.add(layer);
            layerGroup.addActor(layer);
        }
        layer.onShow();
        return layer;
    }

    public static void broadcast(AnalyticsEvent event) {
        for (BaseLayer layer : layers) {
            layer.onEvent(event);
        }
    }

    /**
     * 获取前台显示层
     */
    public static BaseLayer peek() {
        return layers.size == 0 ? null : layers.get(layers.size - 1);
    }

    /**
     * A layer not in the stack is ignored; otherwise it leaves the list and the group and is then
     * disposed.
     */
    public static void pop(BaseLayer layer) {
        if (layers.contains(layer, true)) {
            layers.removeValue(layer, true);
            layerGroup.removeActor(layer);
            layer.dispose();
        }
    }

    /**
     * The returned actor is not on the stage yet; its task runs only after the caller adds it, and
     * the actor then removes itself.
     */
    public static Actor runThenRemove(Task task) {
        Actor actor = new Actor();
        actor.addAction(Actions.sequence(task, Actions.removeActor()));
        return actor;
    }

    /**
     * The first black image is added to the stage itself, not to layerGroup, so it survives
     * disposeAll. It fades in over 0.2 seconds, the swap happens at full black, and a second
     * opaque image added above the new layer fades out over another 0.2 seconds.
     */
    public static void transitionTo(final BaseLayer layer) {
        Image image = Assets.createBlankImage();
        image.setColor(Color.BLACK);
        image.getColor().a = 0; // 刚刚加入舞台时透明度为0
        StageManager.stage.addActor(image);

        final float transitionTime = 0.2f;
        image.addAction(Actions.sequence(Actions.fadeIn(transitionTime), new Task() {
            @Override public void run() {
                disposeAll(); // 需要释放所有层
                push(layer);
                Image image = Assets.createBlankImage();
                image.setColor(Color.BLACK);
                StageManager.stage.addActor(image);
                image.addAction(
                        Actions.sequence(Actions.fadeOut(transitionTime), Actions.removeActor()));
            }
        }, Actions.removeActor()));
    }
}
