/*
 * Sets up the game on p.sunmes.les.BaseGame. initialize configures a 720x1280 world, GameResources
 * loading options and fonts, then builds the Stage on a SpriteBatch shared with GameResources.
 * initScreens starts LayerManager with a LoadingLayer and adds F1/F2 debug keys. loadData
 * registers the level table and then loads it, and onDispose releases every layer.
 */
package com.evvebex.game.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.evvebex.g.scf.core.LayerManager;
import com.evvebex.g.scf.data.GameConfig;
import com.evvebex.g.scf.data.level.LevelConfig;
import com.evvebex.scf.board.GameBoard;
import com.evvebex.scf.board.LoadingLayer;
import com.evvebex.scf.board.TestScreen;

import p.sunmes.les.util.Assets;
import p.sunmes.les.manager.DataManager;
import p.sunmes.les.core.GameResources;
import p.sunmes.les.core.GameStage;

public final class MainGame extends p.sunmes.les.BaseGame {

    @Override
    protected final void initialize() {
        // The ExtendViewport below keeps at least this 720x1280 area visible and stretches one
        // axis to the screen's aspect ratio: on a 1080x2400 screen the scale is 1.5, so about
        // 720x1600 world units show.
        worldWidth = 720f;
        worldHeight = 1280f;
        GameResources.useAtlas = true;
        GameResources.atlasPath  = "PAK/pack.png.atlas";
        GameResources.autoLoad = true;
        GameResources.debugMode = false;
        GameResources.resourceDir = "resource";
        GameResources.logLoading = false;
        GameResources.compressTextures = false;
        GameResources.cellWidth = 48;
        GameResources.cellHeight = 48;


        // The GameResources settings above are assigned before these fonts are read through
        // GameResources.getFile.
        GameResources.getInstance().setNumberFont( new BitmapFont( GameResources.getFile("font/shuzitongyong.fnt") ) );
        GameResources.getInstance().setTextFont( new BitmapFont( GameResources.getFile("font/miaoshuwenzi.fnt") ) );
        // Linear filtering keeps the glyphs smooth when the viewport scales the text.
        GameResources.getInstance().getNumberFont().getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        GameResources.getInstance().getTextFont().getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        //设置Assets属性
        Assets.textureFilter = Texture.TextureFilter.Linear;

        //开启捕获返回键事件
        Gdx.input.setCatchBackKey(true);
        // One batch is used by the stage and also handed to GameResources, so both draw through
        // it.
        SpriteBatch batch = new SpriteBatch();
        stage = new Stage(new ExtendViewport(worldWidth, worldHeight), batch);
        GameResources.getInstance().setBatch(batch);
    }

    /**初始化主屏幕*/
    @Override
    protected final void initScreens() {
        //初始化屏幕管理器
        LayerManager.init();

        // 启动画面
        LayerManager.push(new LoadingLayer());

        GameStage.overlay.setVisible(false);

        // Key listener on the root. F1 pushes a TestScreen unless one is already on top,
        // and F2 starts a debug GameBoard. Returning false leaves the event unhandled for other
        // listeners.
        GameStage.root.addListener( new InputListener(){
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                switch (keycode) {
                    case Input.Keys.F1:
                       if(LayerManager.peek() instanceof TestScreen) {
                       }else{
                           LayerManager.push(new TestScreen());
                       }
                       break;
                    case Input.Keys.F2:
                        // The test flag is set before the GameBoard is constructed and
                        // transitioned to.
                        GameConfig.testLevel=true;
                        LayerManager.transitionTo(new GameBoard());
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public final void loadData() {
        // Levels come from internal files only, and the level file is registered before load is
        // called.
        DataManager.useInternalFiles = true;
        DataManager.useExternalFiles = false;
        DataManager.getInstance().register("data/level.txt", LevelConfig.class);
        DataManager.getInstance().load();
    }

    @Override
    public final void onDispose() {
        LayerManager.disposeAll();
    }
}
