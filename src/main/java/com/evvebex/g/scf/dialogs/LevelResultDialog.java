/*
 * Shows the end-of-level result dialog for a won level. The constructor lays out every actor once,
 * reading the level number, target ids and target counts from GameState at that moment. open()
 * plays the win music and pops in the check mark, then runs finishCallback either directly or by
 * handing it to the ad manager. That callback counts the score up, overlays sparkles on stars
 * whose thresholds are passed and pops in the three buttons. Each button ignores taps while it
 * still has actions, then updates GameState where needed and switches screens.
 */
package com.evvebex.g.scf.dialogs;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.evvebex.ads.AdManager;
import com.evvebex.scf.board.GameBoard;
import com.evvebex.scf.board.LevelSelectScreen;
import com.evvebex.g.scf.core.GameState;
import com.evvebex.g.scf.core.LayerManager;
import com.evvebex.g.scf.data.GameConfig;
import com.evvebex.g.scf.data.level.LevelConfig;
import com.evvebex.promo.AdPanel;
import p.sunmes.les.action.Task;
import p.sunmes.les.callback.Callback;
import p.sunmes.les.callback.VoidCallback;
import p.sunmes.les.listener.CallbackListener;
import p.sunmes.les.manager.DataManager;
import p.sunmes.les.audio.SoundManager;
import p.sunmes.les.util.Assets;
import p.sunmes.les.util.TextUtil;

/**
 * The constructor does all the layout; open() clears adGroup before refilling it, so calling
 * open() again does not stack ad icons.
 */
public final class LevelResultDialog
    extends BaseDialog
{
    /**
     * Index 0 is the left star, 1 the middle star and 2 the right star, as placed in the
     * constructor.
     */
    Image[] stars  = new Image[3];
    Label scoreLabel;
    Image returnButton;
    Image retryButton;
    Image nextButton;
    private Image checkIcon;
    
    /**
     * Adds the sparkle for star 0 at once, while the sparkles for stars 1 and 2 are added by the
     * counting action as the running score passes their thresholds.
     */
    private VoidCallback finishCallback = new VoidCallback(){
        @Override
        public final void call(){
            AdManager.showBanner();
            // Counts the score up from 0 to the full score over one second of accumulated frame time.
            // With a score of 500, the label shows 250 after 0.5 s. Returning true ends the action.
            scoreLabel.addAction(new Action(){
                // Clamped to 1, so it is both the elapsed time and the fraction of the score
                // shown.
                private float         elapsed         = 0;
                // These flags make sure each sparkle is added once, even though the running score
                // stays above its threshold on later frames.
                private boolean middleStarShown = false;
                private boolean rightStarShown  = false;
                
                @Override
                public final boolean act(float delta){
                    boolean isFinished = true;
                    elapsed += delta;
                    if(elapsed > 1.0f) elapsed = 1.0f;
                    int score = (int)(GameState.score * elapsed);
                    // The running score is truncated and compared strictly. With a score of 500
                    // and a threshold of 300, the star appears once (int)(500 * elapsed) reaches
                    // 301, at about 0.602 s.
                    if(score > GameState.starScores[1] && !middleStarShown){
                        middleStarShown = true;
                        Image star = stars[1];
                        Image sparkle = Assets.createImage("dialog/JM-xingxing.png");
                        sparkle.setPosition(star.getX(), star.getY());
                        sparkle.setOrigin(Align.center);
                        sparkle.setScale(star.getScaleX(), star.getScaleY());
                        sparkle.setRotation(star.getRotation());
                        // The sparkle starts at scale 1.1 and shrinks over 0.2 s to the star's own
                        // scale, for example 0.85 for the side stars, so it settles onto the star.
                        sparkle.setScale(1.1f);
                        sparkle.addAction(Actions.scaleTo(star.getScaleX(), star.getScaleY(), 0.2f, Interpolation.circleIn));
                        // Added to content after the stars, so it draws above them.
                        content.addActor(sparkle);
                    }else if(score > GameState.starScores[2] && !rightStarShown){
                        rightStarShown = true;
                        Image star = stars[2];
                        Image sparkle = Assets.createImage("dialog/JM-xingxing.png");
                        sparkle.setPosition(star.getX(), star.getY());
                        sparkle.setOrigin(Align.center);
                        sparkle.setScale(star.getScaleX(), star.getScaleY());
                        sparkle.setRotation(star.getRotation());
                        sparkle.setScale(1.1f);
                        sparkle.addAction(Actions.scaleTo(star.getScaleX(), star.getScaleY(), 0.2f, Interpolation.circleIn));
                        content.addActor(sparkle);
                    }
                    scoreLabel.setText(String.valueOf(score));
                    // On the frame where elapsed is clamped to exactly 1, the label shows the full
                    // score. The buttons then pop in with delays of 0, 0.3 and 0.6 s. Each
                    // squashes to 0.8×1.2, then 1.1×0.9, then 1.0 over 0.45 s, so the next button
                    // settles 1.05 s later.
                    if(elapsed >= 1.0f){
                        returnButton.addAction(Actions.sequence(Actions.delay(0.0f), Actions.visible(true), Actions.scaleTo(0.80f, 1.20f, 0.2f), Actions.scaleTo(1.10f, 0.90f, 0.15f), Actions.scaleTo(1.0f, 1.0f, 0.1f)));
                        retryButton.addAction(Actions.sequence(Actions.delay(0.3f), Actions.visible(true), Actions.scaleTo(0.80f, 1.20f, 0.2f), Actions.scaleTo(1.10f, 0.90f, 0.15f), Actions.scaleTo(1.0f, 1.0f, 0.1f)));
                        nextButton.addAction(Actions.sequence(Actions.delay(0.6f), Actions.visible(true), Actions.scaleTo(0.80f, 1.20f, 0.2f), Actions.scaleTo(1.10f, 0.90f, 0.15f), Actions.scaleTo(1.0f, 1.0f, 0.1f)));
                    }else{
                        isFinished = false;
                    }
                    // Returning false keeps the action running on the next frame; returning true
                    // lets scene2d remove it.
                    return isFinished;
                }
            });
            // The first star is judged on the full score at once rather than on the running
            // score. A score equal to the threshold earns no star.
            if(GameState.score > GameState.starScores[0]){
                Image star = stars[0];
                Image sparkle = Assets.createImage("dialog/JM-xingxing.png");
                sparkle.setPosition(star.getX(), star.getY());
                sparkle.setOrigin(Align.center);
                sparkle.setScale(star.getScaleX(), star.getScaleY());
                sparkle.setRotation(star.getRotation());
                sparkle.setScale(1.1f);
                sparkle.addAction(Actions.scaleTo(star.getScaleX(), star.getScaleY(), 0.2f, Interpolation.circleIn));
                content.addActor(sparkle);
            }
        }
    };
    /**
     * Holds the in-game icon ads and is refilled on each open().
     */
    private Group adGroup;
    
    public LevelResultDialog(){
        Image light = Assets.createImage("dialog/JM-diguang.png");
        content.addActor(light);
        panel = Assets.createImage("xpic/JM-tongyong-di.png");
        content.addActor(panel);
        // The panel's centre is 50 units above the dialog's centre; the other actors are
        // positioned from the panel's edges.
        panel.setPosition(getWidth() / 2, getHeight() / 2 + 50, Align.center);

        // The light is centred 100 below the panel top and is added first, so it draws behind the
        // panel.
        light.setPosition(getWidth() / 2, panel.getY() + panel.getHeight() - 100.00f, Align.center);
        light.setOrigin(Align.center);
        // Runs forever: a full turn every 4 seconds.
        light.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(360, 4)));
        Image youWin = Assets.createImage("dialog/JM-shengli-zi.png");
        content.addActor(youWin);
        youWin.setPosition(getWidth() / 2, panel.getY() + panel.getHeight() - 40.0f, Align.top);
        
        // The level number is fixed when the dialog is built; a later change to levelOfWorld does
        // not update this label.
        Label label = TextUtil.textLabel(TextUtil.format("Level: %d", GameState.levelOfWorld));
        content.addActor(label);
        label.setAlignment(Align.top);
        label.setPosition(getWidth() / 2, youWin.getY() - 20.0f, Align.top);

        Group targetGroup = new Group();
        content.addActor(targetGroup);
        targetGroup.setSize(345.0f, 85.0f);
        // The group is centred 20 units left of the middle, with its top at the level label's
        // bottom edge (getY is the bottom edge).
        targetGroup.setPosition(getWidth() / 2 - 20.0f, label.getY(), Align.top);
        // an even number of targets adds a slot and shifts the icons by half a slot
        int evenShift;
        if(GameState.targetIds.length % 2 == 0){
            evenShift = 1;
        }else{
            evenShift = 0;
        }
        // With three targets the slot width is 345 / 4 = 86.25, giving icon centres at 86.25,
        // 172.5 and 258.75. With two targets it is also 345 / 4; the centres 86.25 and 172.5 then
        // shift by 43.125 to 129.375 and 215.625, which keeps the pair balanced.
        float slotWidth = targetGroup.getWidth() / (evenShift + (GameState.targetIds.length + 1));
        for(int i = 0; i < GameState.targetIds.length; i++){
            Image targetIcon = GameBoard.createTargetIcon(GameState.targetIds[i]);
            targetIcon.setSize(75, 75);
            targetIcon.setScaling(Scaling.fit);
            targetGroup.addActor(targetIcon);

            // Icons start at slot 1, not 0, so the leftmost slot stays as a margin.
            targetIcon.setPosition((i + 1) * slotWidth, targetGroup.getHeight() / 2, Align.center);
            if(evenShift != 0){
                targetIcon.moveBy(slotWidth / 2.00f, 0);
            }

            Label countLabel = TextUtil.numberFontLabel("999");
            countLabel.setFontScale(0.65f);
            targetGroup.addActor(countLabel);
            countLabel.setAlignment(Align.bottomRight);
            // The count's bottom-right corner sits 10 units right of the icon and 4 units below
            // it.
            countLabel.setPosition(targetIcon.getX() + targetIcon.getWidth() + 10, targetIcon.getY() - 4, Align.bottomRight);
            // targetCounts is indexed with the same i, so it needs at least as many entries as
            // targetIds.
            countLabel.setText(String.valueOf(GameState.targetCounts[i]));
        }
        checkIcon = Assets.createImage("dialog/JM-duihao.png");
        content.addActor(checkIcon);
        // The check mark is centred on the right edge of the target row; scale 0 hides it until
        // open() animates it.
        checkIcon.setPosition(targetGroup.getX() + targetGroup.getWidth(), targetGroup.getY() + targetGroup.getHeight() / 2, Align.center);
        checkIcon.setOrigin(Align.center);
        checkIcon.setScale(0.0f);
        

        Image uiPanel = Assets.createImage("dialog/JM-svore-di.png");
        content.addActor(uiPanel);
        // The top of the score panel is placed 20 units below the target row.
        uiPanel.setPosition(getWidth() / 2, uiPanelTop(targetGroup), Align.top);


        Label scoreTitle = TextUtil.textLabel("Score:");
        content.addActor(scoreTitle);
        scoreTitle.setAlignment(Align.left);
        scoreTitle.setFontScale(0.8f);
        scoreTitle.setPosition(uiPanel.getX() + 55, uiPanel.getY() + uiPanel.getHeight()/2, Align.left);

        scoreLabel = TextUtil.numberFontLabel("0");
        scoreLabel.setWidth(200f);
        content.addActor(scoreLabel);
        scoreLabel.setAlignment(Align.center);
        // The score label's left edge starts where the title text ends, and its digits are centred
        // within a 200-unit width.
        scoreLabel.setPosition(scoreTitle.getWidth() + scoreTitle.getX(), uiPanel.getY() + uiPanel.getHeight()/2, Align.left);

        returnButton = Assets.createImage("dialog/JM-fanhuizhujiem-anniu.png");
        retryButton = Assets.createImage("dialog/JM-chongwan-anniu.png");
        nextButton = Assets.createImage("dialog/JM-xiayiguan-anniu.png");
        // Actors added later draw on top, so returnButton draws above the other two buttons.
        content.addActor(nextButton);
        content.addActor(retryButton);
        content.addActor(returnButton);
        retryButton.setPosition(getWidth() / 2, uiPanel.getY() - 20, Align.top);
        // The return and next buttons sit 15 units to each side of the retry button and 15 units
        // higher.
        returnButton.setPosition(retryButton.getX() - 15 - returnButton.getWidth(), retryButton.getY() + 15);
        nextButton.setPosition(retryButton.getX() + retryButton.getWidth() + 15 , returnButton.getY());


        for(int i = 0; i < this.stars.length; i++){
            Image star = Assets.createImage("dialog/JM-xingxin2.png");
            stars[i] = star;
            content.addActor(star);
            star.setOrigin(Align.center);
        }

        // The middle star's bottom is 5 units above the panel top. The side stars sit 30 units out
        // to each side and 30 units lower, scaled to 0.85 and tilted outward by ±30°.
        stars[1].setPosition(getWidth() / 2, panel.getY() + panel.getHeight() + 5, Align.bottom);
        stars[0].setPosition(stars[1].getX() - 30 - stars[0].getWidth(), stars[1].getY() - 30);
        stars[2].setPosition(stars[1].getX() + 30 + stars[1].getWidth(), stars[0].getY());
        stars[0].setScale(0.85f);
        stars[0].setRotation(30.0f);
        stars[2].setScale(0.85f);
        stars[2].setRotation(-30.0f);
        
        
        retryButton.setOrigin(Align.center);
        // Hidden and at scale 0 until the pop-in sequence in finishCallback makes them visible.
        retryButton.setVisible(false);
        retryButton.setScale(0.0f);
        returnButton.setOrigin(Align.center);
        returnButton.setVisible(false);
        returnButton.setScale(0.0f);
        nextButton.setOrigin(Align.center);
        nextButton.setVisible(false);
        nextButton.setScale(0.0f);
        retryButton.addListener(new CallbackListener(new Callback(){
            @Override
            public final void call(Object data){
                // While the pop-in actions are still running, hasActions() is true, so early taps
                // are ignored.
                if(!retryButton.hasActions()) {
                    AdManager.sendRetryLevel(GameState.stageIndex);
                    LayerManager.transitionTo(new GameBoard());
                }
            }
        }));

        returnButton.addListener(new CallbackListener(new Callback(){
            @Override
            public final void call(Object data){
                if(!returnButton.hasActions()) LayerManager.transitionTo(new LevelSelectScreen());
            }
        }));
        
        nextButton.addListener(new CallbackListener(new Callback(){
            @Override
            public final void call(Object data){
                if(!nextButton.hasActions()){
                    GameConfig.testLevel = false;
                    // The stage advances only while stageIndex is below the number of LevelConfig
                    // entries; otherwise the same stage is loaded again. levelOfWorld is
                    // pre-incremented and wraps, so 48 becomes 49 and is then reset to 1.
                    if(GameState.stageIndex < DataManager.getInstance().getAll(LevelConfig.class).size()){
                        GameState.stageIndex++;
                        if(++GameState.levelOfWorld > 48) GameState.levelOfWorld = 1;
                    }
                    LayerManager.transitionTo(new GameBoard());
                }
            }
        }));
        adGroup = new Group();
        adGroup.setTransform(false);
        content.addActor(adGroup);
        adGroup.setWidth(410);
        adGroup.setPosition(getWidth() / 2, panel.getY() - 80, Align.center);
    }

    /**
     * getY is the group's bottom edge, so this is 20 units below the target row.
     */
    private static float uiPanelTop(Group targetGroup){
        return targetGroup.getY() - 20;
    }

    @Override
    public final void open(){
        super.open();
        SoundManager.getInstance().playMusic("mfx/music_succ.mp3");
        // Set after playMusic so the win track plays once instead of repeating.
        SoundManager.getInstance().getMusic().setLooping(false);
        AdManager.showExitAd();
        
        // The check mark squashes and stretches over 0.4 s and pauses 0.2 s. Only after these 0.6
        // s does the task release finishCallback, so the score count starts after the check mark
        // settles.
        checkIcon.addAction(Actions.sequence(Actions.scaleTo(0.30f, 1.15f, 0.20f), Actions.scaleTo(1.15f, 0.85f, 0.10f), Actions.scaleTo(1.0f, 1.0f, 0.10f), Actions.delay(0.20f), new Task(){
            @Override
            public final void run(){
                if(AdManager.isAdsDisabled()){
                    finishCallback.call();
                }else{
                    // Here finishCallback is handed to AdManager.runDelayedAd instead of being
                    // called directly.
                    AdManager.runDelayedAd(0.0f, "WinDialog", finishCallback);
                }
            }
        }));
        adGroup.clear();
        if(AdManager.isInGameIconAdEnabled()){
            AdPanel adPanel = new AdPanel("PauseDialog");
            
            Image top = adPanel.getTopIcon();
            if(top != null){
                // Each icon's top edge sits at the group's origin, so the icons hang below it. The
                // top icon is centred, and the left and right icons sit flush with x = 0 and x =
                // 410.
                top.setPosition(adGroup.getWidth() / 2, 0, Align.top);
                adGroup.addActor(top);
            }
            Image left = adPanel.getLeftIcon();
            if(left != null){
                left.setPosition(0, 0, Align.topLeft);
                adGroup.addActor(left);
            }
            Image right = adPanel.getRightIcon();
            if(right != null){
                right.setPosition(adGroup.getWidth(), 0, Align.topRight);
                adGroup.addActor(right);
            }
        }else{
            System.out.println("Not show iconAds.");
        }
    }

    @Override
    public final boolean allowsBack(){
        return false;
    }
   
}
