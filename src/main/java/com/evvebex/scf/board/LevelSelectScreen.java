/*
 * Builds a two-step world and level picker. The top carousel holds three world covers and a
 * trailing coming-soon cover, and each world also gets its own hidden carousel of level-button
 * pages. Tapping a cover hides the covers, shows that world's carousel at its first page and
 * records the 1-based world in GameState.worldIndex. onBack reverses this, or goes to MenuScreen
 * when the covers are already showing. Tapping an unlocked level stores its number within the
 * world and calls startLevel with the global level number, which opens a new GameBoard. Lock state
 * and stars are read from the save data once, when build runs.
 */
package com.evvebex.scf.board;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.evvebex.ads.AdManager;
import com.evvebex.g.scf.core.GameState;
import com.evvebex.g.scf.core.LayerManager;
import com.evvebex.g.scf.core.SaveManager;
import com.evvebex.g.scf.data.GameConfig;
import com.evvebex.g.scf.data.level.LevelConfig;
import com.evvebex.g.scf.layer.AnalyticsEvent;
import com.evvebex.g.scf.layer.BaseLayer;
import com.evvebex.g.scf.render.ImagePaths;
import com.evvebex.g.scf.render.RenderUtil;
import com.evvebex.g.scf.shop.dialog.DiamondCounter;
import com.evvebex.g.scf.shop.dialog.ItemCarousel;
import p.sunmes.les.callback.Callback;
import p.sunmes.les.listener.CallbackListener;
import p.sunmes.les.manager.DataManager;
import p.sunmes.les.audio.SoundManager;
import p.sunmes.les.util.Assets;
import p.sunmes.les.util.TextUtil;

public final class LevelSelectScreen extends BaseLayer {

    /**
     * One carousel per world, indexed by world number minus one; all start hidden and a cover tap
     * makes exactly one visible.
     */
    ItemCarousel[]  levelPages;
    /**
     * Carousel of world covers; its visibility is what onBack uses to choose between returning to
     * the covers and leaving the screen.
     */
    ItemCarousel    rootPage;

    /**
     * Distance of the title ribbon's top below the top edge: measured from half the height on
     * covers, which are centered on their origin, and from the full height on level pages.
     */
    private float   titleOffset = 190;
    /**
     * How far the title text's top sits below its ribbon's top, so the text overlaps the ribbon by
     * this amount.
     */
    private float   titleGap    = 25;

    private DiamondCounter topBar;

    public LevelSelectScreen() {
    }

    @Override
    public void build() {
        Image background = Assets.createImage("xpic/XG-changjin-di.jpg");
        addActor(background);
        RenderUtil.fitToScreen(background);

        Image backBtn = Assets.createImage("dialog/XG-fanhui.png");
        addActor(backBtn);
        final LevelSelectScreen ls = this;
        backBtn.addListener(new CallbackListener(new Callback() {
            @Override
            public void call(Object object) {
                ls.back();
            }
        }));

        topBar = new DiamondCounter();
        addActor(topBar);
        topBar.alignToCorner();

        // Align.left makes x the left edge and y the vertical center, so the button's middle sits
        // 5 below the top bar's middle; this runs after alignToCorner so the bar's position is
        // already final.
        backBtn.setPosition(20.f, topBar.getY() + topBar.getHeight()/2.f - 5.f, Align.left);


        rootPage = new ItemCarousel();
        addActor(rootPage);
        rootPage.setDotSpacing(25.f);
        rootPage.setZIndex(1);

        rootPage.setSpacing(getWidth());

        rootPage.getDotRow().moveBy(0,200);

        final String[] paths = ImagePaths.changjingImages;

        levelPages = new ItemCarousel[3];

        float vPad = 35;
        float padL = 70;

        // World w owns global levels (w-1)*48+1 to w*48, e.g. world 2 covers 49 to 96.
        int levelsPerWorld = 48;

        for(int i=0; i<3; i++) {
            Group worldCover = new Group();
            worldCover.setTransform(false);

            Image bg = Assets.createImage(ImagePaths.changjingImages[i]);

            worldCover.addActor(bg);
            // The cover image is centered on the group's origin, which is why the ribbon below is
            // placed at x 0 and half the height rather than from a screen corner.
            bg.setPosition(0.f, 0.f, Align.center);

            Image bgTitle = Assets.createImage("dialog/biaoti-caidai.png");
            worldCover.addActor(bgTitle);
            bgTitle.setPosition(0,  getHeight()/2.f - titleOffset, Align.top);

            Image titleText = Assets.createImage(ImagePaths.guankaTextImages[i]);
            worldCover.addActor(titleText);
            float x = bgTitle.getX() + bgTitle.getWidth()/2.f;
            float y = bgTitle.getY();
            // Centers the title text horizontally on the ribbon, with its top titleGap below the
            // ribbon's top.
            titleText.setPosition(x, y + bgTitle.getHeight() - titleGap, Align.top);

            // The 1-based world number rides on the cover image so the listener can read it back
            // from the tapped actor.
            bg.setUserObject(i+1);
            bg.addListener(new CallbackListener(new Callback() {
                @Override
                public void call(Object object) {
                    Actor actor = (Actor)object;
                    Integer i = (Integer)actor.getUserObject();

                    // Every level carousel is hidden first so that only the tapped world's one is
                    // left visible, and it is reset to page 0 so it never reopens on the page last
                    // viewed.
                    for(int j=0; j<levelPages.length; j++) {
                        levelPages[j].setVisible(false);
                    }
                    rootPage.setVisible(false);
                    levelPages[i-1].setVisible(true);
                    levelPages[i-1].scrollTo(0);
                    // Stored 1-based to match the user object, e.g. the third cover sets
                    // worldIndex 3 and shows levelPages[2].
                    GameState.worldIndex = i;
                }
            }));


            rootPage.addItem(worldCover);

            final int world = i+1;
            ItemCarousel ic = new ItemCarousel();
            ic.setDotSpacing(25.f);
            ic.setSpacing(getWidth());
            addActor(ic);

            ic.setZIndex(1);

            Image titleBg = Assets.createImage("dialog/biaoti-caidai.png");
            ic.addActor(titleBg);
            // Level-page decorations use layer coordinates instead: centered at half the width,
            // with the top titleOffset below the top edge.
            titleBg.setPosition(getWidth()/2, getHeight() - titleOffset, Align.top);

            titleText = Assets.createImage("dialog/XG-levelselect.png");
            ic.addActor(titleText);
            titleText.setPosition(titleBg.getX() + titleBg.getWidth()/2.f, titleBg.getY() + titleBg.getHeight() - titleGap, Align.top);


            Assets.passThroughTouch(titleText);
            Assets.passThroughTouch(titleBg);

            ic.getItemRow().moveBy(0, -60);

            ic.getDotRow().moveBy(0,100);


            levelPages[i] = ic;

            int firstLevelOfWorld = (world-1) * levelsPerWorld + 1;

            // Clamped to the number of LevelConfig entries, so the last world can hold fewer than
            // 48 levels; e.g. with 120 configs world 3 spans 97 to 120, which is 24 levels.
            int lastLevelOfWorld = Math.min(DataManager.getInstance().getAll(LevelConfig.class).size(), firstLevelOfWorld + levelsPerWorld - 1);
            int levelCount       = (lastLevelOfWorld - firstLevelOfWorld + 1);

            TextureRegion levelBtnTextureRegion = Assets.getRegion(ImagePaths.guankaDiImages[0]);

            // Grid steps come from the first guankaDiImages region for every world, locked buttons
            // included.
            float incrementX = levelBtnTextureRegion.getRegionWidth() + padL;
            float incrementY = levelBtnTextureRegion.getRegionHeight() + vPad;
            // Full grid size of 3 columns and 4 rows, with padding only between buttons; used to
            // center the grid on the page origin.
            float pageWidth = levelBtnTextureRegion.getRegionWidth() * 3 + 2 * padL;
            float pageHeight = levelBtnTextureRegion.getRegionHeight() * 4 + 3 * vPad;

            // each page holds a 3 x 4 grid of level buttons
            int pageCount = levelCount / (3*4) + (levelCount % (3*4) == 0 ? 0 : 1);
            // pageCount is levelCount over 12 rounded up, e.g. 24 levels give 2 full pages and 30
            // give 3 with 6 buttons on the last; each page is one Group added to the world's
            // carousel.
            for(int j=0; j<pageCount; j++) {

                Group group = new Group();
                group.setTransform(false);
                ic.addItem(group);

                for(int k=1; k<=3*4; k++) {
                    // Global level for slot k of page j, e.g. world 2, page 1, slot 3 gives
                    // 1*12+49+2 = 63; the break ends the last page after the world's final level.
                    int level = j * (3*4) + firstLevelOfWorld + k - 1;
                    if(level > lastLevelOfWorld)
                        break;

                    final int levelOfWorld = level - firstLevelOfWorld + 1;

                    // k runs from 1 to 12, so k % 13 is k itself and modK is the 0-based slot from
                    // 0 to 11.
                    int modK = k % (3*4 + 1) - 1;

                    int col = modK % 3;
                    // Rows count down from 3 because y grows upward, so slot 0 lands top-left and
                    // slot 11 bottom-right; e.g. modK 4 gives col 1, row 2.
                    int row = 3 - modK / 3;

                    // GameConfig.unlockAll overrides the star check, and level 1 is never locked.
                    boolean unlockAll = GameConfig.unlockAll;

                    // a level is open once the previous one has at least one star
                    boolean locked = !unlockAll && level != 1 && SaveManager.getData().getStars(level-1) <= 0;

                    Image levelBtnTexture = null;
                    if(locked) {
                        levelBtnTexture = Assets.createImage("dialog/XG-weijiesuo.png");
                    } else {
                        levelBtnTexture = Assets.createImage(ImagePaths.guankaDiImages[world-1]);
                    }
                    group.addActor(levelBtnTexture);
                    // Positions are relative to the page group's origin, so the grid is centered;
                    // e.g. col 2 starts at 2*incrementX - pageWidth/2, which is pageWidth/2 minus
                    // one button width.
                    levelBtnTexture.setPosition(col * incrementX - pageWidth/2, row * incrementY - pageHeight/2);

                    int rating = 0;

                    // A locked slot gets only the locked image, with no number, stars or listener,
                    // so tapping it does nothing.
                    if(!locked) {

                        // Shows the number within the world, not the global level, e.g. global 63
                        // in world 2 shows 15.
                        Label levelBtnText = TextUtil.numberLabel(levelOfWorld);
                        Assets.passThroughTouch(levelBtnText);
                        group.addActor(levelBtnText);
                        levelBtnText.setPosition(
                                levelBtnTexture.getX() + levelBtnTexture.getWidth()/2.f,
                                levelBtnTexture.getY() + levelBtnTexture.getHeight()/2.f,
                                Align.center);
                        levelBtnText.setAlignment(Align.center);
                        // The global level rides on the image and is what startLevel receives,
                        // while the captured levelOfWorld goes to GameState first.
                        levelBtnTexture.setUserObject(level);

                        levelBtnTexture.addListener(new CallbackListener(new Callback() {
                            @Override
                            public void call(Object object) {
                                Actor actor = (Actor)object;
                                GameState.levelOfWorld = levelOfWorld;
                                LevelSelectScreen.startLevel((Integer)actor.getUserObject());
                            }

                        }));

                        Image[] stars = new Image[3];
                        // Stars come from the save; the first rating images are filled and the
                        // rest empty, so a rating of 2 shows two filled stars and one empty.
                        rating = SaveManager.getData().getStars(level);
                        for( int l=0; l<3; l++) {
                            Image star = null;
                            if(l < rating) {
                                star = Assets.createImage("dialog/JM-xingxing.png");
                            } else {
                                star = Assets.createImage("dialog/JM-xingxin2.png");
                            }
                            group.addActor(star);
                            Assets.passThroughTouch(star);
                            stars[l] = star;

                            star.setSize(50.f, 50.f);
                            // A centered origin makes the later rotation and 0.9 scale turn and
                            // shrink each star about its middle.
                            star.setOrigin(Align.center);
                            star.setScaling(Scaling.fit);

                        }

                        float bx = levelBtnTexture.getX() + levelBtnTexture.getWidth()/2.f;
                        float by = levelBtnTexture.getY();
                        // The middle star is centered on the button's bottom edge; the outer two
                        // sit 40 to each side and 5 higher, tilted 15 degrees and slightly
                        // smaller, forming an arc.
                        stars[1].setPosition(bx, by, Align.center);
                        stars[0].setPosition(bx - 40, by + 5, Align.center);
                        stars[0].setRotation(15);
                        stars[0].setScale(.9f);
                        stars[2].setPosition(bx + 40, by + 5, Align.center);
                        stars[2].setRotation(-15);
                        stars[2].setScale(.9f);

                        // stars[2] was added last and so is on top; raising the middle star one
                        // above it draws it over both neighbours.
                        stars[1].setZIndex(stars[2].getZIndex() + 1);
                    }

                }

            }

            // Each world carousel starts at its first page and hidden until its cover is tapped.
            ic.scrollTo(0);

            ic.setVisible(false);


        }

            // A fourth cover goes after the three worlds; it has no listener, so tapping it
            // changes nothing.
            Group comingSoonCover = new Group();
            comingSoonCover.setTransform(false);

            Image bg = Assets.createImage("dialog/XG-changjin3.png");
            comingSoonCover.addActor(bg);
            bg.setPosition(0.f, 0.f, Align.center);

            Image bgTitle = Assets.createImage("dialog/biaoti-caidai.png");
            comingSoonCover.addActor(bgTitle);
            bgTitle.setPosition(0,  getHeight()/2.f - titleOffset, Align.top);

            Image titleText = Assets.createImage("dialog/XG-conmingsoon-zi.png");
            comingSoonCover.addActor(titleText);
            float x = bgTitle.getX() + bgTitle.getWidth()/2.f;
            float y = bgTitle.getY();
            titleText.setPosition(x, y + bgTitle.getHeight() - titleGap, Align.top);

            rootPage.addItem(comingSoonCover);

        rootPage.scrollTo(0);

        AdManager.hideBanner();
        AdManager.showExitAd();

        SoundManager.getInstance().playMusic("mfx/candyMainBgm_1.mp3");
    }

    @Override
    protected void onEvent(AnalyticsEvent evt) {
        super.onEvent(evt);
        // Code 101 shows the diamond top bar and 100 hides it; other codes only reach the base
        // handler.
        if(101 == evt.code) {
            topBar.setVisible(true);
        }
        else if(100 == evt.code) {
            topBar.setVisible(false);
        }
    }

    /**
     * Clears the test-level flag and stores the global level as GameState.stageIndex before
     * switching to a new GameBoard; callers set GameState.levelOfWorld beforehand.
     */
    protected static void startLevel(Integer level) {
        GameConfig.testLevel = false;
        GameState.stageIndex = level;
        LayerManager.transitionTo(new GameBoard());
    }

    @Override
    protected boolean onBack() {
        // Back from a world's level pages returns to the covers; only back from the covers leaves
        // for MenuScreen.
        if(rootPage.isVisible()) {
            LayerManager.transitionTo(new MenuScreen());
        } else {
            for(int j=0; j<levelPages.length; j++) {
                levelPages[j].setVisible(false);
            }
            rootPage.setVisible(true);
        }
        return false;
    }

    @Override
    public void dispose() {

    }

}
