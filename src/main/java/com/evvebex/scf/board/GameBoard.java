/*
 * Runs one level of a match-three board as a scene2d layer. init reads a Tiled map layer by layer
 * into an ElemBox grid holding Elem actors, links cells into fall chains grouped by depth, and
 * builds the HUD and booster bar. Cell swaps from touchListener and booster drags from
 * ItemDragListener do not resolve at once: they queue ActionStep objects on rootAction, which act
 * advances one update per frame while no dialog holds the board. Steps either run a callback
 * (match detection in checkColorBombCombo, removal in clearElement, falling in computeFallMoves
 * and animateFallPath, collection, win and lose checks) or wait until pendingActors is empty.
 * pendingActors is the shared list that every animation joins and then leaves from its own
 * finishing task. Touch input is refused while rootAction still has steps, so a new move cannot
 * start while the previous one is resolving.
 */
package com.evvebex.scf.board;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.PolylineMapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Polyline;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.evvebex.ads.AdManager;
import com.evvebex.game.scene.effects.BlendingGroup;
import com.evvebex.game.scene.effects.MirrorActor;
import com.evvebex.scf.element.BreadElem;
import com.evvebex.scf.element.CakeElem;
import com.evvebex.scf.element.ColorBombElem;
import com.evvebex.scf.element.Elem;
import com.evvebex.scf.element.ElemBox;
import com.evvebex.scf.element.HoneyElem;
import com.evvebex.scf.element.IcecreamElem;
import com.evvebex.scf.element.ItemBoxElem;
import com.evvebex.scf.element.MonsterElem;
import com.evvebex.scf.element.SuperCandyElem;
import com.evvebex.g.scf.actor.board.tile.BoardLayer;
import com.evvebex.g.scf.actor.board.tile.UnderTile;
import com.evvebex.g.scf.dialogs.BoosterDialog;
import com.evvebex.g.scf.dialogs.FailDialog;
import com.evvebex.g.scf.dialogs.LevelResultDialog;
import com.evvebex.g.scf.dialogs.RewardDialog;
import com.evvebex.g.scf.dialogs.LoseDialog;
import com.evvebex.g.scf.dialogs.PauseDialog;
import com.evvebex.g.scf.core.Effects;
import com.evvebex.g.scf.core.GameState;
import com.evvebex.g.scf.core.LayerManager;
import com.evvebex.g.scf.core.SaveManager;
import com.evvebex.g.scf.data.GameConfig;
import com.evvebex.g.scf.data.GuideData;
import com.evvebex.g.scf.data.MatchPattern;
import com.evvebex.g.scf.data.ProgressData;
import com.evvebex.g.scf.data.level.LevelConfig;
import com.evvebex.g.scf.data.step.ActionStep;
import com.evvebex.g.scf.data.step.ActorActionStep;
import com.evvebex.g.scf.data.step.CallbackStep;
import com.evvebex.g.scf.data.step.DelayStep;
import com.evvebex.g.scf.data.types.CollectTargetType;
import com.evvebex.g.scf.data.types.Direction;
import com.evvebex.g.scf.data.types.ElemColorBombType;
import com.evvebex.g.scf.data.types.ElemType;
import com.evvebex.g.scf.data.types.ItemType;
import com.evvebex.g.scf.render.ImagePaths;
import com.evvebex.g.scf.render.LevelMapLoader;
import com.evvebex.g.scf.render.RenderUtil;
import com.evvebex.g.scf.layer.BaseLayer;
import com.evvebex.g.scf.ui.Popup;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import p.sunmes.les.action.MoveAction;
import p.sunmes.les.action.Task;
import p.sunmes.les.actor.HpBar;
import p.sunmes.les.actor.NumberLabel;
import p.sunmes.les.actor.ParticleActor;
import p.sunmes.les.actor.anim.FrameActor;
import p.sunmes.les.callback.Callback;
import p.sunmes.les.callback.VoidCallback;
import p.sunmes.les.listener.CallbackListener;
import p.sunmes.les.manager.DataManager;
import p.sunmes.les.audio.SoundManager;
import p.sunmes.les.util.Assets;
import p.sunmes.les.util.RandomUtil;
import p.sunmes.les.util.TextUtil;

/**
 * 主游戏模式
 */
public final class GameBoard extends BaseLayer {
    /**
     * Step that the current move's clearing work is appended to. clearElement adds a super-candy
     * step to it, so it must be set to the current move's step before anything is cleared during
     * that move.
     */
    ActionStep eliminateAction;
    /**
     * Recomputed on every unpaused frame in act: true while rootAction still has unfinished steps.
     * Both the cell listener and ItemDragListener refuse a new touch while it is set.
     */
    boolean inputLocked;
    /**
     * Set while a dialog owns the screen (reward, pause, fail). act then only ticks the popups, so
     * the board, its actors and the step queue all stand still until a dialog callback clears it.
     */
    boolean busy;
    /**
     * Cell pressed in touchDown. The first orthogonally adjacent movable cell the pointer enters
     * becomes the swap partner; touchUp clears it if no swap happened.
     */
    ElemBox selectedCell;
    /**
     * Progress per level target, parallel to GameState.targetIds and GameState.targetCounts. Only
     * onTargetCollected increments it, and winLoseAction compares it against the needed counts.
     */
    int[] collectedCounts;
    /**
     * Together with hasPendingItem, marks one booster granted for a single free use. tryUseItem
     * spends this grant instead of stock, and the slot refresher built in initHud leaves that
     * slot's display alone while the grant is open.
     */
    ItemType pendingItemType;
    /**
     * Hint image shown for a granted free item; tryUseItem removes it when the grant is spent.
     */
    Image itemHintImage;
    /**
     * Offered when a booster slot is pressed with no stock, no pending free use of that item and
     * no item guide running.
     */
    BoosterDialog noItemPanel;
    /**
     * Revive offer shown when moves run out with targets unmet and an ad is ready. Its close
     * listener is reviveCallback; its hide listener falls through to the fail dialog.
     */
    LoseDialog resultPanel;
    private Group underLayer;
    private Group maskLayer;
    private Image background;
    private Image bottomBar;
    /**
     * Remaining-count labels of the target bar, one per target index. A label is taken off the bar
     * and replaced by a check mark once its target is met.
     */
    private Label[] countLabels;
    /**
     * Target bar icons, one per target index; collected icons fly to the slot at the same index in
     * addScoreIcon.
     */
    private Image[] targetIcons;
    /**
     * Score progress bar, full at the third star score.
     */
    private HpBar hpBar;
    private PauseDialog pausePanel;
    /**
     * boardGroup is scaled as a whole by boardScale. cellGroup holds the touchable cells, and the
     * groups drawn after it are placed at cellGroup's origin so all their children use the same
     * unscaled cell coordinates. dialogGroup and guideGroup are added to the layer itself and are
     * not scaled.
     */
    Group boardGroup, cellGroup, elementGroup, effectGroup, topEffectGroup,
            dialogGroup, guideGroup, itemBarGroup;
    /**
     * Moves-left number in the top bar; every code path that changes GameState.moves sets this
     * text by hand.
     */
    NumberLabel movesLabel;
    Image scoreBoard;
    /**
     * Indexed [column][row] with row 0 at the bottom, the same layout as Tiled cell coordinates.
     * An entry is null wherever the base layer has no tile, so every scan must skip nulls.
     */
    ElemBox[][] cells;
    /**
     * One entry per guide1, guide2, … map layer in order, or null when the map has none.
     * guideIndex points at the entry currently shown.
     */
    GuideData[] guides;
    /**
     * Set by guideAction for Eliminate and Item guides. While eliminateGuideActive is set, a
     * scoring swap advances the guide; while itemGuideActive is set, a booster use advances it and
     * tryUseItem only allows the guided item.
     */
    boolean eliminateGuideActive, itemGuideActive;
    /**
     * Grid size read from the base layer.
     */
    int columns, rows;
    /**
     * Map tile size in map pixels, used to turn map object coordinates into cell indexes and guide
     * positions.
     */
    float tileWidth, tileHeight;
    /**
     * 按下落链深度分层的单元格
     */
    Array<Array<ElemBox>> cellLayers = new Array<>();
    int guideIndex = 0;
    /**
     * Under tiles still on the board. collectCheckAction flies off each exposed one, counts it as
     * a target and removes it from this list.
     */
    Array<UnderTile> tileOverlays = new Array<>();
    /**
     * Cell size in the unscaled cell space. The actual on-screen cell size comes from boardScale,
     * not from these values.
     */
    float cellWidth = 80, cellHeight = 80;
    /**
     * Scale applied to boardGroup so that 80-unit cells show at the fitted size; also used to size
     * guide pictures, messages and the Switcher arrow.
     */
    float boardScale = 1f;
    int comboCount = 0;
    /**
     * Root of the step queue. Every move, booster use and guide appends steps here, and act
     * updates it once per unpaused frame.
     */
    ActionStep rootAction = new ActionStep("ROOT");
    /**
     * Set by init when the land layer places bread; from then on creator cells can spawn bread.
     */
    boolean hasBread = false;
    /**
     * Set when any base tile marks a collection cell; moveDoneAction then runs the collection
     * check after falls.
     */
    boolean hasMarkedCells = false;
    /**
     * Set when the land layer places a monster; each move then also runs the monster feeding step.
     */
    boolean hasMonsters = false;
    /**
     * Collectibles still owed to the board. Creator cells spawn these first, oldest first, before
     * any random element.
     */
    Array<CollectTargetType> pendingCollectTypes = new Array<>();
    /**
     * Cells currently blinking as a move hint. Before a new hint or a fall each is stopped and
     * returned to 0.65 alpha.
     */
    Array<ElemBox> highlightCells = new Array<>();
    /**
     * Monsters only start eating neighbours after any monster has been hit once. bonusStarted
     * keeps the bonus music from being restarted by every later win check.
     */
    boolean monsterTriggered = false, bonusStarted = false;
    /**
     * Multiplies delta in act, slowing or speeding everything on the layer at once.
     */
    private float animationSpeed = 1f;
    /**
     * Seconds per cell of falling movement. Spawn drops and path steps are timed in multiples of
     * it, e.g. a three-cell drop takes 0.3 s.
     */
    float moveDelay = 0.1f;
    /**
     * Cells marked as creators by the map's creator rectangles.
     */
    Array<ElemBox> creatorCells = new Array<>();
    /**
     * Elements moved by falls are added here; a swap that makes a combo empties it.
     */
    Array<Elem> pendingSwitches = new Array<>();
    /**
     * Covered area bombs that were hit. moveDoneAction reruns the match check on them after the
     * fall, since their own cell may now line up.
     */
    Array<Elem> pendingRechecks = new Array<>();
    /**
     * 正在播放动画的对象，全部完成后才继续下一步
     */
    Array<Actor> pendingActors = new Array<>();
    /**
     * Elements waiting for their second explosion. queueBomb adds each element once and starts its
     * pulse; createBombQueueStep drains the list.
     */
    Array<Elem> bombQueue = new Array<>();
    /**
     * Elements already handled in the current pass. clearElement ignores anything listed, so chain
     * reactions do not clear or score one element twice; moveAndCreateAction empties it before the
     * next fall.
     */
    Array<Elem> clearedElems = new Array<>();
    /**
     * Star icons on the progress bar. starReached marks stars already announced; starThresholds
     * only positions the icons, while scoring compares against GameState.starScores.
     */
    private Image[] starImages = new Image[3];
    private boolean[] starReached = new boolean[3];
    private int[] starThresholds = new int[3];
    /**
     * Five booster slots, where slot i holds item id i + 2; these arrays let tryUseItem restore a
     * slot's count or buy button.
     */
    Image[] itemIcons = new Image[5], itemCountBackgrounds = new Image[5];
    Label[] itemCountLabels = new Label[5];
    Image[] itemBuyButtons = new Image[5];
    /**
     * Whether a single free use of pendingItemType is open; see pendingItemType.
     */
    boolean hasPendingItem = false;
    /**
     * Shared by every cell actor. A swap is a press on one movable cell followed by the pointer
     * entering an adjacent movable cell.
     */
    private InputListener touchListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent ev, float x, float y, int pointer, int button) {
            // Returning false drops the touch, so enter and touchUp will not follow for it.
            if (inputLocked) {
                return false;
            }
            // The listener is attached to cells only, and the groups above cells pass touches
            // through, so the event target is the pressed ElemBox.
            ElemBox box = (ElemBox) ev.getTarget();
            if (box.getElem() == null || !box.getElem().isMovable()) {
                return false;
            }
            SoundManager.getInstance().playSound("mfx/sound_button_clicked.mp3");
            // Returning true keeps the touch so enter and touchUp are delivered for it.
            selectedCell = box;
            box.getElem().setGlowing(true);
            return true;
        }

        @Override
        public void enter(InputEvent ev, float x, float y, int pointer, Actor fromActor) {
            // Called as the held pointer slides onto another cell.
            ElemBox toBox = (ElemBox) ev.getTarget();
            if (selectedCell == null || selectedCell == toBox) {
                return;
            }
            // Only orthogonal neighbours qualify: same column with rows one apart, or same row
            // with columns one apart. From (2,3), the cells (2,4) and (3,3) pass but (3,4) does
            // not.
            if (!((toBox.getCol() == selectedCell.getCol() && Math.abs(toBox.getRow() - selectedCell.getRow()) == 1)
                    || (toBox.getRow() == selectedCell.getRow() && Math.abs(toBox.getCol() - selectedCell.getCol()) == 1))) {
                return;
            }
            if (toBox.getElem() == null || !toBox.getElem().isMovable()) {
                return;
            }
            swapCells(selectedCell, toBox);
            // Clearing here makes one drag trigger at most one swap; the queued swap step clears
            // both glows later, so touchUp has nothing left to reset.
            selectedCell = null;
        }

        @Override
        public void touchUp(InputEvent ev, float x, float y, int pointer, int button) {
            // Reached for a press that never became a swap; removes the glow it started.
            if (selectedCell != null) {
                selectedCell.getElem().setGlowing(false);
                selectedCell = null;
            }
        }
    };
    /**
     * Revive after the lose dialog: hides it, grants 5 more moves, shows the new count and
     * unfreezes the board.
     */
    private VoidCallback reviveCallback = new VoidCallback() {
        @Override
        public void call() {
            resultPanel.setVisible(false);
            GameState.moves.increaseValue(5);
            movesLabel.setText(String.valueOf(GameState.moves.getIntValue()));
            busy = false;
        }
    };
    /**
     * Ice creams collected in the current collectCheckAction pass, per target id. It lets
     * collectIcecream count ones taken earlier in the same pass whose flying icons have not yet
     * reached the target bar.
     */
    private Map<Integer, Integer> collectedCounter = new HashMap<>();

    /**
     * Registers actors that the next wait step must see finish. Duplicates by identity are
     * ignored, so a single removePendingActor always takes an actor off the list.
     */
    void addPendingActors(Actor... actors) {
        for (Actor actor : actors) {
            if (!pendingActors.contains(actor, true)) {
                pendingActors.add(actor);
            }
        }
    }

    /**
     * Called from an actor's own finishing task; once the list is empty, any ActorActionStep
     * waiting on it can complete.
     */
    void removePendingActor(Actor actor) {
        pendingActors.removeValue(actor, true);
    }

    /**
     * Queues an element for a second explosion and starts its pulse, once per element however
     * often it is hit.
     */
    private void queueBomb(Elem elem) {
        if (!bombQueue.contains(elem, true)) {
            bombQueue.add(elem);
            elem.startPulse();
        }
    }

    /**
     * Builds the level in a fixed order: layer groups, HUD frame, level data, then the map layers
     * base, under, mask, land, upper, buff and param, since each later layer looks up cells or
     * elements the earlier ones created. Fall chains, depth layers and the HUD come last because
     * they need the finished grid.
     */
    @Override
    public final void init() {
        boardGroup = new Group();
        addActor(boardGroup);
        cellGroup = new Group();
        underLayer = new Group();
        maskLayer = new Group();
        elementGroup = new Group();
        effectGroup = new Group();
        topEffectGroup = new BlendingGroup();
        // Transform off: these groups only offset their children, so per-group matrix work is
        // skipped; the board scale is applied once by boardGroup.
        cellGroup.setTransform(false);
        underLayer.setTransform(false);
        maskLayer.setTransform(false);
        elementGroup.setTransform(false);
        effectGroup.setTransform(false);
        topEffectGroup.setTransform(false);
        // Everything drawn above cellGroup lets touches through so the cells beneath receive them.
        Assets.passThroughTouch(effectGroup);
        Assets.passThroughTouch(elementGroup);
        Assets.passThroughTouch(maskLayer);
        Assets.passThroughTouch(underLayer);
        Assets.passThroughTouch(topEffectGroup);
        // Add order is draw order: cells at the bottom, then under tiles, masks, elements, effects
        // and top effects.
        boardGroup.addActor(cellGroup);
        boardGroup.addActor(underLayer);
        boardGroup.addActor(maskLayer);
        boardGroup.addActor(elementGroup);
        boardGroup.addActor(effectGroup);
        boardGroup.addActor(topEffectGroup);
        dialogGroup = new Group();
        dialogGroup.setTransform(false);
        addActor(dialogGroup);
        guideGroup = new Group();
        guideGroup.setTransform(false);
        addActor(guideGroup);
        // The background is added after the groups and then moved to z-index 0 so it draws behind
        // all of them.
        background = Assets.createImage("xpic/XG-changjin-di.jpg");
        addActor(background);
        RenderUtil.fitToScreen(background);
        background.setZIndex(0);
        // 绘制标题栏
        scoreBoard = Assets.createImage("dialog/ding-di.png");
        dialogGroup.addActor(scoreBoard);
        Assets.passThroughTouch(scoreBoard);
        // Top bar centred horizontally at the top edge; the bottom bar below is centred on the
        // same x.
        scoreBoard.setPosition(getWidth() / 2, getHeight(), Align.top);
        // 绘制底栏
        bottomBar = Assets.createImage("dialog/di-di.png");
        dialogGroup.addActor(bottomBar);
        bottomBar.setPosition(scoreBoard.getX() + scoreBoard.getWidth() / 2, 0, Align.bottom);
        // Board area: full width minus 10, and the height left between the top bar and 3.5
        // bottom-bar heights reserved for the booster bar, minus 20.
        boardGroup.setSize(getWidth() - 10, getHeight() - scoreBoard.getHeight() - bottomBar.getHeight() * 3.5f - 20);
        // Centred in that area: its centre y is 3.5 bottom-bar heights up plus half the remaining
        // height.
        boardGroup.setPosition(getWidth() / 2, bottomBar.getHeight() * 3.5f + (getHeight() - scoreBoard.getHeight() - bottomBar.getHeight() * 3.5f) / 2, Align.center);
        // 加载关卡配置
        TmxMapLoader loader = new LevelMapLoader(new GameBoard$48(this));
        // Score starts at zero for every level; addScore and showWinDialog read it.
        GameState.score = 0;
        TiledMap map;
        // Test mode loads a fixed map with all six colours equally weighted, 9999 moves, fixed
        // star thresholds and one target of id 1 needing 999.
        if (GameConfig.testLevel) {
            map = loader.load("level/level_test.tmx");
            GameState.colorTypes = new int[]{1, 2, 3, 4, 5, 6};
            GameState.colorWeights = new int[]{1, 1, 1, 1, 1, 1};
            GameState.moves.setValue(9999);
            starThresholds[0] = 100;
            starThresholds[1] = 200;
            starThresholds[2] = 300;
            GameState.targetIds = new int[]{1};
            GameState.targetCounts = new int[]{999};
            GameState.starScores = new int[]{2000, 5000, 10000};
        } else {
            // Map file and config are both keyed by GameState.stageIndex, e.g. stage 12 loads
            // level/level_12.tmx and LevelConfig entry 12.
            map = loader.load(TextUtil.format("level/level_%d.tmx",
                    GameState.stageIndex));
            LevelConfig config = DataManager.getInstance().get(LevelConfig.class, GameState.stageIndex);
            GameState.colorTypes = config.getKinds();
            GameState.colorWeights = config.getRatios();
            GameState.moves.setValue(config.getMoveLimit());
            starThresholds[0] = config.getStars()[0];
            starThresholds[1] = config.getStars()[1];
            starThresholds[2] = config.getStars()[2];
            // Each target entry is a pair [targetId, count], split into the two parallel GameState
            // arrays.
            List<int[]> collections = config.getTargets();
            GameState.targetIds = new int[collections.size()];
            GameState.targetCounts = new int[collections.size()];
            for (int i = 0; i < collections.size(); i++) {
                int[] target = collections.get(i);
                GameState.targetIds[i] = target[0];
                GameState.targetCounts[i] = target[1];
            }
            // starScores drives scoring and the win stars; starThresholds got the same values
            // above and only places the star icons.
            GameState.starScores = config.getStars();
        }
        // One counter per target, all starting at zero.
        collectedCounts = new int[GameState.targetIds.length];
        // The base layer is required: its size gives the grid size, its tile size the map-to-cell
        // factor, and its filled cells decide which cells exist.
        TiledMapTileLayer baseLayer = (TiledMapTileLayer) map.getLayers().get("base");
        if (baseLayer == null) {
            throw new RuntimeException("地图配置不正确!未找到\"base\"层");
        }
        columns = baseLayer.getWidth();
        rows = baseLayer.getHeight();
        tileWidth = baseLayer.getTileWidth();
        tileHeight = baseLayer.getTileHeight();
        // Fits the level's aspect into the board area: a level at least as wide as the area
        // (columns/rows ≥ width/height) fills the width, otherwise it fills the height. E.g. 9×9
        // in a 700×800 area: 1.0 ≥ 0.875, so 700×700.
        float lvlRatio = (float) columns / rows;
        float viewRatio = boardGroup.getWidth() / boardGroup.getHeight();
        System.out.println("MapXCount:" + columns + " MapYCount:" + rows);
        if (lvlRatio >= viewRatio) {
            cellGroup.setWidth(boardGroup.getWidth());
            cellGroup.setHeight(cellGroup.getWidth() / lvlRatio);
        } else {
            cellGroup.setHeight(boardGroup.getHeight());
            cellGroup.setWidth(lvlRatio * cellGroup.getHeight());
        }
        // Real cell size on screen, rounded: 700/9 = 77.8 gives 78.
        float cellSize = Math.round(cellGroup.getWidth() / columns);
        // cellGroup is then sized in unscaled units, 80 per cell, and the whole board is scaled by
        // cellSize/80 (78/80 = 0.975) instead of sizing every actor to the fitted size.
        cellGroup.setSize(cellWidth * columns, cellHeight * rows);
        cellGroup.setPosition(boardGroup.getWidth() / 2, boardGroup.getHeight() / 2, Align.center);
        // All overlay groups share cellGroup's origin so their children can use cell positions
        // directly.
        underLayer.setPosition(cellGroup.getX(), cellGroup.getY());
        maskLayer.setPosition(cellGroup.getX(), cellGroup.getY());
        elementGroup.setPosition(cellGroup.getX(), cellGroup.getY());
        effectGroup.setPosition(cellGroup.getX(), cellGroup.getY());
        topEffectGroup.setPosition(cellGroup.getX(), cellGroup.getY());
        // 整体缩放到实际单元格大小
        boardGroup.setOrigin(Align.center);
        // E.g. 78-unit cells give 0.975; the scale is around boardGroup's centre, which is set
        // just before.
        boardScale = cellSize / cellWidth;
        boardGroup.setScale(boardScale);
        // Null entries stay where the base layer has holes.
        cells = new ElemBox[columns][rows];
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < columns; x++) {
                // A missing base tile leaves a hole: no cell, no listener, nothing ever falls into
                // it.
                TiledMapTileLayer.Cell cell = baseLayer.getCell(x, y);
                if (cell == null) {
                    continue;
                }
                // The cell receives the whole grid so it can look up its own neighbours.
                ElemBox e = new ElemBox(cells, x, y);
                cells[x][y] = e;
                e.setSize(cellWidth, cellHeight);
                e.setPosition(x * cellWidth, y * cellHeight);
                e.addListener(touchListener);
                // Cells are drawn at 0.65 alpha; every highlight reset in this class restores this
                // value.
                e.getColor().a = 0.65f;
                cellGroup.addActor(e);
                // A base tile with id 182 marks a collection cell; collectCheckAction collects ice
                // creams that stand on marked cells.
                if (182 == cell.getTile().getId()) {
                    e.setMarked(true);
                    hasMarkedCells = true;
                }
            }
        }
        //////////////////////////第一层：under/////////////////////////////////
        TiledMapTileLayer underTileLayer = (TiledMapTileLayer) map.getLayers().get("under");
        // Optional under layer: tiles whose id appears in GameConfig.underTileIds become
        // UnderTiles; the list index becomes the tile kind. Unlisted ids are ignored.
        if (underTileLayer != null) {
            for (int y = 0; y < rows; y++) {
                for (int x = 0; x < columns; x++) {
                    TiledMapTileLayer.Cell cell = underTileLayer.getCell(x, y);
                    if (cell == null) {
                        continue;
                    }
                    int id = indexOfLevelValue(cell.getTile().getId(), GameConfig.underTileIds);
                    if (id < 0) {
                        continue;
                    }
                    ElemBox e = cells[x][y];
                    UnderTile tile = new UnderTile(id, e);
                    underLayer.addActor(tile);
                    tile.setPosition(e.getX(), e.getY());
                    tileOverlays.add(tile);
                }
            }
        }
        ////////////////////////第二层：mask///////////////////////////////////
        TiledMapTileLayer maskTileLayer = (TiledMapTileLayer) map.getLayers().get("mask");
        // Optional mask layer: the matching list index plus one is the mask's starting level, so
        // the first listed id gives a level-1 mask. clearElement lowers the level on each clear
        // above it.
        if (maskTileLayer != null) {
            for (int y = 0; y < rows; y++) {
                for (int x = 0; x < columns; x++) {
                    TiledMapTileLayer.Cell cell = maskTileLayer.getCell(x, y);
                    if (cell == null) {
                        continue;
                    }
                    int id = indexOfLevelValue(cell.getTile().getId(), GameConfig.maskTileIds);
                    if (id < 0) {
                        continue;
                    }
                    ElemBox e = cells[x][y];
                    BoardLayer maskImg = new BoardLayer(id + 1);
                    maskImg.setSize(cellWidth, cellHeight);
                    maskLayer.addActor(maskImg);
                    e.setLayer(maskImg);
                    maskImg.setPosition(e.getX() + e.getWidth() / 2, e.getY() + e.getHeight() / 2, Align.center);
                }
            }
        }
        ////////////////////////第三层：land///////////////////////////////////
        TiledMapTileLayer landTileLayer = (TiledMapTileLayer) map.getLayers().get("land");
        // Optional land layer creates the elements; tile ids are matched in a fixed order and ids
        // matching nothing leave the cell empty.
        if (landTileLayer != null) {
            // Cells asking for a random colour are filled after every fixed element exists, so the
            // no-three-in-a-row check in createRandomColorElement sees all of them.
            Array<ElemBox> colorElems = new Array<>();
            for (int y = 0; y < rows; y++) {
                for (int x = 0; x < columns; x++) {
                    TiledMapTileLayer.Cell cell = landTileLayer.getCell(x, y);
                    if (cell == null) {
                        continue;
                    }
                    ElemBox e = cells[x][y];
                    if (e == null) {
                        continue;
                    }
                    int tileId = cell.getTile().getId();
                    Elem newElem = null;
                    if (7 == tileId) {
                        colorElems.add(e);
                    } else {
                        // A fixed colour: list index plus one is the colour number, counted from 1
                        // as in GameState.colorTypes.
                        int colorIdx = indexOfLevelValue(tileId, GameConfig.colorTileIds);
                        if (colorIdx >= 0) {
                            newElem = new ColorBombElem(colorIdx + 1);
                        } else {
                            int cakeIdx = indexOfLevelValue(tileId, GameConfig.cakeTileIds);
                            if (cakeIdx >= 0) {
                                newElem = new CakeElem(cakeIdx + 1);
                            } else if (81 == tileId) {
                                // Monsters start their idle animation at once; hasMonsters turns
                                // on the monster step for each move.
                                MonsterElem monster = new MonsterElem();
                                newElem = monster;
                                monster.startIdle();
                                if (!hasMonsters) {
                                    hasMonsters = true;
                                }
                            } else if (82 == tileId) {
                                // Any bread on the map lets creator cells spawn more bread later.
                                newElem = new BreadElem();
                                if (!hasBread) {
                                    hasBread = true;
                                }
                            } else if (103 == tileId) {
                                newElem = new HoneyElem();
                            } else {
                                int icecreamIdx = indexOfLevelValue(tileId, GameConfig.icecreamTileIds);
                                if (icecreamIdx >= 0) {
                                    // Unlike the other lists, the ice cream list index is passed
                                    // as is, starting from 0.
                                    newElem = new IcecreamElem(icecreamIdx);
                                } else if (26 == tileId) {
                                    // A super candy gets a pulsing image in topEffectGroup; the
                                    // follow action keeps it centred on the candy each frame.
                                    SuperCandyElem superCandy = new SuperCandyElem();
                                    newElem = superCandy;
                                    Image effect = Assets.createImage("element/wannengwangguo.png");
                                    topEffectGroup.addActor(effect);
                                    effect.setOrigin(Align.center);
                                    effect.setPosition(superCandy.getX(), superCandy.getY());
                                    // The pulse loops forever. The pulse image is removed by the
                                    // follow action once the candy leaves the board.
                                    effect.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.sequence(Actions.parallel(Actions.scaleTo(1.25f, 1.25f, .5f), Actions.fadeOut(.5f), Actions.rotateBy(360f, .5f)),
                                            Actions.delay(0.5f),
                                            Actions.scaleTo(1f, 1f),
                                            Actions.rotateTo(0f),
                                            Actions.fadeIn(0))));
                                    effect.addAction(createFollowAction(effect, superCandy));
                                } else {
                                    // Item boxes: list index plus one is the box kind; rewards
                                    // come later from itemBox objects in the param layer.
                                    int boxIdx = indexOfLevelValue(tileId, GameConfig.itemBoxTileIds);
                                    if (boxIdx >= 0) {
                                        newElem = new ItemBoxElem(boxIdx + 1);
                                    }
                                }
                            }
                        }
                        // Every placed element is centred on its cell in elementGroup, which
                        // shares the cell origin.
                        if (newElem != null) {
                            e.setElem(newElem);
                            elementGroup.addActor(newElem);
                            newElem.setPosition(e.getX() + e.getWidth() / 2, e.getY() + e.getHeight() / 2, Align.center);
                        }
                    }
                }
            }
            // 随机颜色依赖周围已生成的元素，所以放在最后
            for (ElemBox e : colorElems) {
                ColorBombElem rce = createRandomColorElement(e);
                e.setElem(rce);
                elementGroup.addActor(rce);
                rce.setPosition(e.getX() + e.getWidth() / 2, e.getY() + e.getHeight() / 2, Align.center);
            }
        }
        ////////////////////////第四层：upper///////////////////////////////////
        TiledMapTileLayer upperTileLayer = (TiledMapTileLayer) map.getLayers().get("upper");
        // Optional upper layer only decorates colour elements: list index plus one becomes the
        // element's variant, the number of covering layers it must lose before it can be cleared.
        // Other cells are skipped.
        if (upperTileLayer != null) {
            for (int y = 0; y < rows; y++) {
                for (int x = 0; x < columns; x++) {
                    TiledMapTileLayer.Cell cell = upperTileLayer.getCell(x, y);
                    if (cell == null) {
                        continue;
                    }
                    ElemBox e = cells[x][y];
                    if (e == null) {
                        continue;
                    }
                    int tileId = cell.getTile().getId();
                    Elem elem = e.getElem();
                    if (elem == null || elem.getElemType() != ElemType.Color) {
                        continue;
                    }
                    int variant = indexOfLevelValue(tileId, GameConfig.upperTileIds);
                    if (variant >= 0) {
                        ColorBombElem colorElem = (ColorBombElem) elem;
                        colorElem.setVariant(variant + 1);
                    }
                }
            }
        }
        ////////////////////////第五层：buff///////////////////////////////////
        TiledMapTileLayer buffTileLayer = (TiledMapTileLayer) map.getLayers().get("buff");
        // Optional buff layer turns colour elements into bombs: tile 21 horizontal, 22 vertical,
        // 23 surround. Non-colour cells are skipped.
        if (buffTileLayer != null) {
            for (int y = 0; y < rows; y++) {
                for (int x = 0; x < columns; x++) {
                    TiledMapTileLayer.Cell cell = buffTileLayer.getCell(x, y);
                    if (cell == null) {
                        continue;
                    }
                    ElemBox e = cells[x][y];
                    if (e == null || e.getElem() == null) {
                        continue;
                    }
                    int tileId = cell.getTile().getId();
                    if (e.getElem().getElemType() == ElemType.Color) {
                        ColorBombElem elem = (ColorBombElem) e.getElem();
                        if (21 == tileId) {
                            elem.setBombType(ElemColorBombType.Horizon);
                        } else if (22 == tileId) {
                            elem.setBombType(ElemColorBombType.Vertical);
                        } else if (23 == tileId) {
                            elem.setBombType(ElemColorBombType.Surround);
                        }
                    }
                }
            }
        }
        ////////////////////////第六层：param///////////////////////////////////
        MapLayer paramLayer = map.getLayers().get("param");
        // Param objects are told apart by name: creator rectangles, link polylines and itemBox
        // rectangles.
        if (paramLayer != null) {
            for (MapObject paramObj : paramLayer.getObjects()) {
                String name = paramObj.getName();
                if ("creator".equals(name)) {
                    markCreatorArea(paramObj);
                } else if ("link".equals(name)) {
                    // A link polyline joins two cells as a portal: elements leaving the start cell
                    // reappear in the end cell, as used by the fall chains and animateFallPath.
                    Polyline polyline = ((PolylineMapObject) paramObj).getPolyline();
                    float startX = polyline.getX();
                    float startY = polyline.getY();
                    int vertexCount = polyline.getVertices().length;
                    // Vertices are relative to the polyline's position and the last pair is its
                    // end point. E.g. start (160,320) with last vertex (0,-160) ends at (160,160);
                    // with 80-pixel tiles that links cell (2,4) to cell (2,2).
                    float endX = polyline.getVertices()[vertexCount - 2] + startX;
                    float endY = polyline.getVertices()[vertexCount - 1] + startY;
                    int sX = (int) (startX / tileWidth);
                    int sY = (int) (startY / tileHeight);
                    int eX = (int) (endX / tileWidth);
                    int eY = (int) (endY / tileHeight);
                    System.out.println("LINE:start[" + startX + "," + startY + "]end[" + endX + "," + endY + "]");
                    System.out.println("LinkBox: BOX[" + sX + "," + sY + "] -> BOX[" + eX + "," + eY + "]");
                    ElemBox startBox = cells[sX][sY];
                    ElemBox endBox = cells[eX][eY];
                    startBox.linkTo(endBox);
                    endBox.linkFrom(startBox);
                    // Each end gets a clipping ScrollPane with an inner group, like creator cells,
                    // so animateFallPath can slide mirror copies out of and into the cell without
                    // drawing past its edges.
                    if (startBox.getScrollPane() == null) {
                        Group g = new Group();
                        g.setSize(startBox.getWidth(), startBox.getHeight());
                        g.setTransform(false);
                        ScrollPane scrollPane = new ScrollPane(g);
                        elementGroup.addActor(scrollPane);
                        scrollPane.setPosition(startBox.getX(), startBox.getY());
                        scrollPane.setSize(startBox.getWidth(), startBox.getHeight());
                        startBox.setScrollPane(scrollPane);
                        startBox.setGroup(g);
                    }
                    if (endBox.getScrollPane() == null) {
                        Group g = new Group();
                        g.setSize(endBox.getWidth(), endBox.getHeight());
                        g.setTransform(false);
                        ScrollPane scrollPane = new ScrollPane(g);
                        elementGroup.addActor(scrollPane);
                        scrollPane.setPosition(endBox.getX(), endBox.getY());
                        scrollPane.setSize(endBox.getWidth(), endBox.getHeight());
                        endBox.setScrollPane(scrollPane);
                        endBox.setGroup(g);
                    }
                } else if ("itemBox".equals(name)) {
                    // Item box rewards need the box element already placed by the land layer.
                    applyItemBoxRewards(paramObj);
                }
            }
        }
        // Guides read cell references, so they load after the grid exists.
        loadGuides(map);
        // Predecessors must be set before cellDepth is used below.
        buildCellChains();
        // A cell's depth is its number of predecessor steps. The deepest depth is taken over cells
        // with no outgoing links, the ends of the fall chains.
        int lastLayerCount = 0;
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < columns; x++) {
                ElemBox b = cells[x][y];
                if (b == null) {
                    continue;
                }
                if (b.getLinked().size != 0) {
                    continue;
                }
                int curLayerId = cellDepth(b);
                if (curLayerId > lastLayerCount) {
                    lastLayerCount = curLayerId;
                }
            }
        }
        // One bucket per depth from 0 to the deepest.
        for (int i = 0; i <= lastLayerCount; i++) {
            cellLayers.add(new Array<ElemBox>());
        }
        // 将所有的单元格分层
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < columns; x++) {
                // Every cell is placed in the bucket for its depth, so computeFallMoves can walk
                // buckets from the bottom of the chains up.
                ElemBox b = cells[x][y];
                if (b == null) {
                    continue;
                }
                int layerId = cellDepth(b);
                cellLayers.get(layerId).add(b);
            }
        }
        // Empty buckets are dropped so indexes stay dense; i-- rechecks the index that the next
        // bucket moved into.
        for (int i = 0; i <= lastLayerCount; i++) {
            if (cellLayers.get(i).size == 0) {
                cellLayers.removeIndex(i);
                i--;
            }
        }
        // Prints the buckets to the console for inspection.
        for (int i = 0; i < cellLayers.size; i++) {
            System.out.println("L:" + i);
            System.out.println(cellLayers.get(i));
        }
        // The HUD is built after level data because it reads targets, moves and star thresholds.
        initHud();
        // activateRound runs through a task actor once it acts, not directly inside init.
        addActor(LayerManager.runThenRemove(new Task() {
            @Override
            public void run() {
                activateRound();
            }
        }));
        AdManager.onLevelStart();
        // 播放背景音乐
        if (RandomUtil.nextInt(2) == 1) {
            SoundManager.getInstance().playMusic("mfx/candyBgm_1.mp3");
        } else {
            SoundManager.getInstance().playMusic("mfx/candyBgm_2.mp3");
        }
    }

    /**
     * Freezes the board behind the pre-level reward dialog. When the dialog hides, the first steps
     * are queued: a whole-board match check, a fall to fill gaps, then the first guide.
     */
    private void activateRound() {
        busy = true;
        final RewardDialog d = new RewardDialog();
        addActor(d);
        d.hideListener = new VoidCallback() {
            @Override
            public void call() {
                d.remove();
                busy = false;
                eliminateAction = new ActionStep("CESA");
                rootAction.addStep(eliminateAction);
                eliminateAction.addStep(checkAllAction());
                eliminateAction.addStep(moveAndCreateAction());
                rootAction.addStep(guideAction());
            }
        };
        d.onItemSelected = new GameBoard$41(this, d);
        // Stages below 6 drop the dialog and queue the same first steps at once.
        if (GameState.stageIndex < 6) {
            d.remove();
            busy = false;
            eliminateAction = new ActionStep("CESA");
            rootAction.addStep(eliminateAction);
            eliminateAction.addStep(checkAllAction());
            eliminateAction.addStep(moveAndCreateAction());
            rootAction.addStep(guideAction());
        }
    }

    /**
     * A player swap. The elements are exchanged in the model right away inside buildSwapAction;
     * the callback queued after the animation clears the glow and lets eliminatePair decide
     * whether the move counts.
     */
    protected final void swapCells(ElemBox from, ElemBox to) {
        final Elem fromElem = from.getElem();
        final Elem toElem = to.getElem();
        rootAction.addStep(buildSwapAction(from, to));
        rootAction.addStep(new CallbackStep("ClearSelectStatus&EliminateCheck") {
            @Override
            public void onStart() {
                fromElem.setGlowing(false);
                toElem.setGlowing(false);
                eliminatePair(fromElem, toElem);
                SoundManager.getInstance().playSound("mfx/sound_switch.mp3");
            }
        });
    }

    /**
     * Swaps the two elements in the model at once and animates both over 0.2 s. Each animation
     * ends with a task removing its element from pendingActors, so the returned wait step
     * completes when both have arrived.
     */
    private ActionStep buildSwapAction(ElemBox from, ElemBox to) {
        Elem b = from.getElem();
        Elem c = to.getElem();
        int zb = b.getZIndex();
        int zc = c.getZIndex();
        // Model first: from now on each element's getBox() is its new cell, which eliminatePair
        // relies on when it swaps back.
        from.setElem(c);
        to.setElem(b);
        b.setGlowing(true);
        c.setGlowing(true);
        b.setOrigin(Align.center);
        c.setOrigin(Align.center);
        // The draw orders are exchanged as well.
        b.setZIndex(zc);
        c.setZIndex(zb);
        float scaleBF, scaleCF;
        // The element drawn on top after the exchange grows to 1.1 while the other shrinks to 0.9,
        // so the front one looks lifted. E.g. zb 5 and zc 3: c takes z 5 and scales to 1.1, b
        // takes z 3 and scales to 0.9.
        if (zb > zc) {
            scaleBF = 1.1f;
            scaleCF = .9f;
        } else {
            scaleBF = .9f;
            scaleCF = 1.1f;
        }
        b.addAction(Actions.parallel(Actions.moveToAligned(to.getX() + to.getWidth() / 2, to.getY() + to.getHeight() / 2, Align.center, 0.2f), Actions.sequence(Actions.scaleTo(scaleCF, scaleCF, 0.1f), Actions.scaleTo(1f, 1f, 0.1f), new Task(b) {
            @Override
            public void run() {
                removePendingActor((Actor) data);
            }
        })));
        c.addAction(Actions.parallel(Actions.moveToAligned(from.getX() + from.getWidth() / 2, from.getY() + from.getHeight() / 2, Align.center, 0.2f), Actions.sequence(Actions.scaleTo(scaleBF, scaleBF, 0.1f), Actions.scaleTo(1f, 1f, 0.1f), new Task(c) {
            @Override
            public void run() {
                removePendingActor((Actor) data);
            }
        })));
        // Both elements must finish before the next queued step may run.
        addPendingActors(b, c);
        return waitActorsAction();
    }

    /**
     * Finishes when pendingActors is empty. It holds the shared list, so actors added after the
     * step is created still delay it.
     */
    final ActionStep waitActorsAction() {
        return new ActorActionStep(pendingActors);
    }

    /**
     * Decides a swapped pair's outcome. Two super candies clear every colour element; a super
     * candy with a colour element clears that colour; otherwise both positions are run through
     * checkColorBombCombo. A scoring outcome queues a fall, a step named updateRound and a
     * win/lose check; with no outcome the swap is animated back.
     */
    protected final void eliminatePair(final Elem b, final Elem c) {
        // A fresh eliminateAction per move, so clearElement's extra steps during this move land
        // here and run before the fall.
        eliminateAction = new ActionStep("eliminateStepAction");
        rootAction.addStep(eliminateAction);
        // When neither element is a colour element, only the double super candy case scores; any
        // other pair falls through to the swap back.
        if (b.getElemType() != ElemType.Color && c.getElemType() != ElemType.Color) {
            if (b.getElemType() == ElemType.SuperCandy && c.getElemType() == ElemType.SuperCandy) {
                if (eliminateGuideActive) {
                    nextGuideStep();
                }
                SoundManager.getInstance().playSound("mfx/sound_tool_same.mp3");
                SuperCandyElem e1 = (SuperCandyElem) b;
                SuperCandyElem e2 = (SuperCandyElem) c;
                e1.setOrigin(Align.center);
                e1.addAction(Actions.sequence(Actions.scaleTo(1.15f, 1.15f, 0.2f), createSuperCandyRemoveTask(e1)));
                addPendingActors(e1);
                e2.setOrigin(Align.center);
                e2.addAction(Actions.sequence(Actions.scaleTo(1.15f, 1.15f, 0.2f), createSuperCandyRemoveTask(e2)));
                addPendingActors(e2);
                // Clearing is staggered by 0.05 s per element in scan order. Both branches clear
                // at s × 0.05 + 0.2 s: covered elements wait, plain ones spend the 0.2 s growing.
                // E.g. the 10th element clears at 0.65 s.
                int s = 0;
                for (int x = 0; x < columns; x++) {
                    for (int y = 0; y < rows; y++) {
                        ElemBox box = cells[x][y];
                        if (box == null || box.getElem() == null || box.getElem().getElemType() != ElemType.Color) {
                            continue;
                        }
                        ColorBombElem rce = (ColorBombElem) box.getElem();
                        rce.setOrigin(Align.center);
                        if (rce.getVariant() > 0) {
                            rce.addAction(Actions.sequence(Actions.delay(s * 0.05f + 0.2f), createClearTask(rce)));
                        } else {
                            rce.addAction(Actions.sequence(Actions.delay(s * 0.05f), Actions.scaleTo(1.15f, 1.15f, 0.2f), createClearTask(rce)));
                        }
                        s++;
                        addPendingActors(rce);
                    }
                }
                // Waits for every clear task above before the fall.
                eliminateAction.addStep(waitActorsAction());
                eliminateAction.addStep(moveAndCreateAction());
                eliminateAction.addStep(new GameBoard$10(this, "updateRound"));
                rootAction.addStep(winLoseAction());
                return;
            }
        } else {
            // Here at least one element is a colour element, so when this one is a super candy the
            // other is the colour element the cast expects.
            if (b.getElemType() == ElemType.SuperCandy) {
                if (eliminateGuideActive) {
                    nextGuideStep();
                }
                SoundManager.getInstance().playSound("mfx/sound_tool_same.mp3");
                eliminateAction.addStep(superCandyAction((SuperCandyElem) b, (ColorBombElem) c));
                eliminateAction.addStep(moveAndCreateAction());
                eliminateAction.addStep(new GameBoard$10(this, "updateRound"));
                rootAction.addStep(winLoseAction());
                return;
            }
            if (c.getElemType() == ElemType.SuperCandy) {
                if (eliminateGuideActive) {
                    nextGuideStep();
                }
                SoundManager.getInstance().playSound("mfx/sound_tool_same.mp3");
                eliminateAction.addStep(superCandyAction((SuperCandyElem) c, (ColorBombElem) b));
                eliminateAction.addStep(moveAndCreateAction());
                eliminateAction.addStep(new GameBoard$10(this, "updateRound"));
                rootAction.addStep(winLoseAction());
                return;
            }
            // Both sides are checked without short-circuit, so both can clear and both can make
            // bombs in one swap.
            boolean fromCombo = checkColorBombCombo(b);
            boolean toCombo = checkColorBombCombo(c);
            if (fromCombo || toCombo) {
                if (eliminateGuideActive) {
                    nextGuideStep();
                }
                // A scoring swap drops the list of elements moved by earlier falls.
                pendingSwitches.clear();
                eliminateAction.addStep(moveAndCreateAction());
                eliminateAction.addStep(new GameBoard$10(this, "updateRound"));
                rootAction.addStep(winLoseAction());
                return;
            }
        }
        // 没有可消除的组合，交换回去
        rootAction.addStep(buildSwapAction(b.getBox(), c.getBox()));
        rootAction.addStep(new CallbackStep("clearStatus") {
            @Override
            public void onStart() {
                SoundManager.getInstance().playSound("mfx/sound_no_swap.mp3");
                b.setGlowing(false);
                c.setGlowing(false);
            }
        });
    }

    /**
     * Finishing task of a super candy: moves it to effectGroup so it draws above the board, takes
     * it off the wait list, shrinks it out and empties its cell if the cell still holds it.
     */
    private Task createSuperCandyRemoveTask(SuperCandyElem candy) {
        return new Task(candy) {
            @Override
            public void run() {
                SuperCandyElem d = (SuperCandyElem) data;
                effectGroup.addActor(d);
                pendingActors.removeValue(d, true);
                d.addAction(Actions.sequence(Actions.scaleTo(0f, 0f, 0.15f), Actions.removeActor()));
                if (d.getBox() != null && d.getBox().getElem() == d) {
                    d.getBox().setElem(null);
                }
            }
        };
    }

    /**
     * Finishing task that lets the wait step go and clears the element with force, chipping
     * adjacent obstacles.
     */
    private Task createClearTask(ColorBombElem elem) {
        return new Task(elem) {
            @Override
            public void run() {
                Elem e = (Elem) data;
                pendingActors.removeValue(e, true);
                clearElement(e, true);
            }
        };
    }

    /**
     * Step that spends one move. A warning sound plays at exactly 5 moves left and another on each
     * move below 5.
     */
    ActionStep roundUpdateAction() {
        return new CallbackStep("updateRound") {
            @Override
            public void onStart() {
                GameState.moves.decreaseValue(1);
                movesLabel.setText(String.valueOf(GameState.moves.getIntValue()));
                if (GameState.moves.getIntValue() == 5) {
                    SoundManager.getInstance().playSound("mfx/sound_warning.mp3");
                } else if (GameState.moves.getIntValue() < 5) {
                    SoundManager.getInstance().playSound("mfx/sound_warn_move.mp3");
                }
                // With monsters on the board, three more steps run inside this one: a wait for
                // running animations, the feeding step and the hint or shuffle check.
                if (hasMonsters) {
                    addStep(waitActorsAction());
                    addStep(createMonsterStep());
                    addStep(createCheckEliminateableStep());
                }
            }
        };
    }

    /**
     * Win and lose check after a move. All targets met: bonus music once, then the bonus step
     * while moves remain or the win dialog at 0. Targets unmet at 0 moves: the revive offer when
     * an ad is ready, else the fail dialog. Otherwise nothing happens.
     */
    final ActionStep winLoseAction() {
        return new CallbackStep("checkWinLose") {
            @Override
            public void onStart() {
                boolean collected = true;
                // Met when collectedCounts[i] ≥ targetCounts[i] for every target; with no targets
                // at all the level counts as met.
                for (int i = 0; i < GameState.targetIds.length; i++) {
                    if (GameState.targetCounts[i] > collectedCounts[i]) {
                        collected = false;
                        break;
                    }
                }
                if (collected) {
                    if (!bonusStarted) {
                        bonusStarted = true;
                        SoundManager.getInstance().playMusic("mfx/sound_bonus_time.mp3");
                        SoundManager.getInstance().getMusic().setLooping(false);
                    }
                    // insertNext runs the bonus step directly after this one; that step queues
                    // another win check, so the cycle ends when moves reach 0 and the win dialog
                    // shows.
                    if (GameState.moves.getIntValue() > 0) {
                        insertNext(createBonusStep());
                    } else {
                        showWinDialog();
                    }
                } else if (GameState.moves.getIntValue() <= 0) {
                    if (AdManager.isAdReady()) {
                        resultPanel.open();
                    } else {
                        showFailDialog();
                    }
                }
            }
        };
    }

    /**
     * Shows the result and saves the level's stars: 3 at or above starScores[2], 2 from
     * starScores[1] up to it, 1 from starScores[0], else 0. E.g. thresholds 2000/5000/10000 with
     * 6000 points give 2.
     */
    private void showWinDialog() {
        int stars = 2;
        LevelResultDialog dialog = new LevelResultDialog();
        addActor(dialog);
        dialog.setVisible(false);
        dialog.open();
        if (GameState.score >= GameState.starScores[2]) {
            stars = 3;
        } else if (GameState.score < GameState.starScores[1]) {
            stars = GameState.score >= GameState.starScores[0] ? 1 : 0;
        }
        ProgressData progress = SaveManager.getData();
        int level = GameState.stageIndex;
        progress.levelStars.put(level, stars);
        SaveManager.save();
    }

    /**
     * Freezes the board behind the fail dialog.
     */
    private void showFailDialog() {
        busy = true;
        FailDialog dialog = new FailDialog();
        addActor(dialog);
        dialog.setVisible(false);
        dialog.open();
    }

    /**
     * Fills the monster's attached list with the orthogonal neighbours that hold an uncovered
     * colour element (variant ≤ 0) and reports whether any were found.
     */
    protected static boolean findAdjacentColorCells(MonsterElem monster) {
        monster.getAttached().clear();
        ElemBox b = monster.getBox();
        for (Direction direction : Direction.CROSS) {
            ElemBox neighbor = b.getNeighbor(direction);
            if (neighbor != null && neighbor.getElem() != null && neighbor.getElem().getElemType() == ElemType.Color
                    && ((ColorBombElem) neighbor.getElem()).getVariant() <= 0) {
                monster.getAttached().add(neighbor);
            }
        }
        return monster.getAttached().size > 0;
    }

    /**
     * A super candy hitting a colour. The candy scores 1000 at its cell and shrinks away. A
     * partner with a bomb type turns every element of its colour into that bomb and queues each
     * for the bomb step; a plain partner, or no partner, clears each element of the colour after
     * 0.6 s. With a null partner a weighted random colour is used.
     */
    private ActionStep superCandyAction(SuperCandyElem sce, ColorBombElem rce) {
        sce.setOrigin(Align.center);
        sce.addAction(Actions.sequence(Actions.scaleTo(1.15f, 1.15f, 0.2f), Actions.delay(0.2f), new Task(sce) {
            @Override
            public void run() {
                SuperCandyElem d = (SuperCandyElem) data;
                effectGroup.addActor(d);
                pendingActors.removeValue(d, true);
                d.addAction(Actions.sequence(Actions.scaleTo(0f, 0f, 0.15f), Actions.removeActor()));
                if (d.getBox().getElem() == d) {
                    d.getBox().setElem(null);
                }
            }
        }));
        addPendingActors(sce);
        // Created before the loop, but since it shares pendingActors it also waits for the
        // elements registered below.
        ActionStep waitStep = waitActorsAction();
        if (sce.getBox() != null) {
            addScore(1000, sce.getBox(), true);
        }
        int colorIndex;
        ElemColorBombType bombType;
        // A plain partner yields a null bomb type and so takes the clearing branch.
        if (rce != null) {
            colorIndex = rce.getColorIndex();
            bombType = rce.getBombType();
        } else {
            colorIndex = randomColorType();
            bombType = null;
        }
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < columns; x++) {
                ElemBox box = cells[x][y];
                if (box == null || box.getElem() == null || box.getElem().getElemType() != ElemType.Color) {
                    continue;
                }
                ColorBombElem rce2 = (ColorBombElem) box.getElem();
                if (rce2.getColorIndex() != colorIndex) {
                    continue;
                }
                // Bombs are not set off here; createBombQueueStep sets them off after the current
                // fall settles.
                if (bombType != null) {
                    rce2.setBombType(bombType);
                    queueBomb(rce2);
                } else {
                    rce2.setOrigin(Align.center);
                    rce2.addAction(Actions.sequence(Actions.delay(0.2f), Actions.scaleTo(1.15f, 1.15f, 0.2f), Actions.delay(0.2f), Actions.scaleTo(1f, 1f), new Task(rce2) {
                        @Override
                        public void run() {
                            Elem obj = (Elem) data;
                            pendingActors.removeValue(obj, true);
                            clearElement(obj, true);
                        }
                    }));
                    addPendingActors(rce2);
                }
            }
        }
        return waitStep;
    }

    /**
     * Weighted pick among the level's colours, e.g. weights {1,1,2} pick the third colour half of
     * the time. Returns the colour number from colorTypes, not its index.
     */
    private static int randomColorType() {
        int index = RandomUtil.weightedIndex(GameState.colorWeights);
        return GameState.colorTypes[index];
    }

    /**
     * Waits for running animations, then a callback inserted right after resets hint cells and
     * clearedElems and appends the fall sequence: first fall, a 0.2 s pause, repeated fall checks,
     * a step named eliminateAfterFall and moveDoneAction.
     */
    final ActionStep moveAndCreateAction() {
        ActionStep a = new ActorActionStep(pendingActors);
        a.insertNext(new CallbackStep("moveAndCreateAndCheck.") {
            @Override
            public void onStart() {
                // Elements cleared earlier may be handled again from here on, e.g. a bomb placed
                // on a cleared spot.
                clearedElems.clear();
                // Stops the hint blink and restores cell alpha, since the board is about to
                // change.
                for (ElemBox box : highlightCells) {
                    box.clearActions();
                    box.getColor().a = 0.65f;
                }
                highlightCells.clear();
                addStep(createMoveUpdateStep());
                addStep(new DelayStep(0.2f));
                addStep(createFallCheckStep());
                addStep(new GameBoard$18(GameBoard.this, "eliminateAfterFall"));
                addStep(moveDoneAction());
            }
        });
        return a;
    }

    /**
     * After falls settle: rechecks hit covered area bombs and restarts the fall if any formed a
     * combo; otherwise runs the bomb queue or the collection check, and always ends with the hint
     * or shuffle check.
     */
    protected final ActionStep moveDoneAction() {
        return new CallbackStep("moveDoneActions") {
            @Override
            public void onStart() {
                if (pendingRechecks.size > 0) {
                    boolean bombed = false;
                    for (Elem ce : pendingRechecks) {
                        // Every entry is checked; the ternary only keeps bombed true once it has
                        // been set.
                        bombed = checkColorBombCombo(ce) ? true : bombed;
                    }
                    pendingRechecks.clear();
                    if (bombed) {
                        // The new fall is inserted and this step returns, so bombs and collection
                        // wait until the board is filled again.
                        insertNext(moveAndCreateAction());
                        return;
                    }
                }
                // The queued bombs take priority; collection is checked only when no bomb is
                // waiting.
                if (bombQueue.size > 0) {
                    addStep(createBombQueueStep());
                } else if (hasMarkedCells || tileOverlays.size > 0) {
                    addStep(collectCheckAction());
                }
                // Always ends by looking for a possible move, shuffling if there is none.
                addStep(createCheckEliminateableStep());
            }
        };
    }

    /**
     * 检查收集格上的收集物与已露出的底层瓦块
     */
    protected final ActionStep collectCheckAction() {
        return new CallbackStep("checkCollectionItemOnCollectBox") {
            @Override
            public void onStart() {
                // Counts restart for every pass.
                collectedCounter.clear();
                boolean icecreamCollected = false;
                for (int y = 0; y < rows; y++) {
                    for (int x = 0; x < columns; x++) {
                        ElemBox box = cells[x][y];
                        // Only ice creams standing on marked collection cells are taken.
                        if (box != null && box.isMarked() && box.getElem() != null) {
                            Elem collectObj = box.getElem();
                            if (collectObj.getElemType() == ElemType.Icecreams) {
                                collectIcecream((IcecreamElem) collectObj);
                                icecreamCollected = true;
                            }
                        }
                    }
                }
                // Under tiles no longer covered fly off the top of the screen and count toward
                // their target.
                for (int i = 0; i < tileOverlays.size; i++) {
                    UnderTile tile = tileOverlays.get(i);
                    if (tile.isExposed()) {
                        // Distance to the top of the layer, flown at 400 units per second: a tile
                        // at y 200 on a 1280-high layer rises 1080 in 2.7 s, after a 0.8 s dip.
                        float height = GameBoard.this.getHeight() - tile.getY();
                        float duration = height / 400f;
                        MirrorActor mirror = new MirrorActor(tile);
                        mirror.setColor(Color.BLACK);
                        mirror.getColor().a = 0.7f;
                        effectGroup.addActor(mirror);
                        mirror.setPosition(tile.getX(), tile.getY());
                        mirror.addAction(Actions.sequence(Actions.moveBy(0, -40, 0.8f), Actions.moveBy(0, height, duration), Actions.removeActor()));
                        effectGroup.addActor(tile);
                        tile.setOrigin(Align.bottom);
                        tile.addAction(Actions.sequence(Actions.scaleBy(0.2f, 0.2f, 0.8f), Actions.moveBy(0, height, duration), Actions.removeActor()));
                        onTargetCollected(UnderTile.getTargetId());
                        // i-- after removal so the element that moved into this index is checked
                        // too.
                        tileOverlays.removeIndex(i);
                        i--;
                    }
                }
                // Collected ice creams leave gaps, so a new fall is inserted; otherwise the next
                // step just waits for the flying tiles.
                if (icecreamCollected) {
                    insertNext(moveAndCreateAction());
                } else {
                    insertNext(waitActorsAction());
                }
            }
        };
    }

    /**
     * Flies an ice cream to its target slot and frees its cell. If the number already counted,
     * those still on the board and those collected earlier in this pass fall short of the target,
     * one more of that type is owed to the creators.
     */
    private void collectIcecream(IcecreamElem icecream) {
        addScoreIcon(icecream.getTargetId(), icecream);
        Integer counter = collectedCounter.get(icecream.getTargetId());
        if (counter == null) {
            counter = 0;
        }
        int gameObjectId = icecream.getTargetId();
        // The type queued if another ice cream is owed.
        CollectTargetType targetType = CollectTargetType.getCollectTypeByTargetId(gameObjectId);
        int idx = indexOfTarget(gameObjectId);
        // collectedCounts only grows when the flying icon arrives, so this ice cream is still
        // counted through totalCount, which finds it in its cell. E.g. target 5, 2 counted, 1 on
        // the board, 0 earlier in the pass: 2 + 1 + 0 < 5, so one more is owed.
        int counted = collectedCounts[idx];
        int totalCount = 0;
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < columns; x++) {
                ElemBox box = cells[x][y];
                if (box != null && box.getElem() != null && box.getElem().getTargetId() == gameObjectId) {
                    totalCount++;
                }
            }
        }
        // 棋盘上与已收集的数量还不够目标时，继续生成收集物
        if (counted + totalCount + counter.intValue() < GameState.targetCounts[idx]) {
            pendingCollectTypes.add(targetType);
        }
        if (icecream.getBox().getElem() == icecream) {
            icecream.getBox().setElem(null);
        }
        // Recorded for later ice creams of the same pass.
        collectedCounter.put(icecream.getTargetId(), counter.intValue() + 1);
    }

    /**
     * For a level target, moves the icon into dialogGroup at the same screen spot, flies it to the
     * target slot, counts it on arrival and pops it away. For anything else it just pops in place
     * in effectGroup. Either way the next wait step waits for it.
     */
    private void addScoreIcon(int targetId, Actor icon) {
        int collectIndex = indexOfTarget(targetId);
        if (collectIndex >= 0) {
            Vector2 target = new Vector2(icon.getX(), icon.getY());
            Vector2 target2 = new Vector2(icon.getX() + icon.getWidth(), icon.getY());
            effectGroup.localToStageCoordinates(target);
            effectGroup.localToStageCoordinates(target2);
            // realWidth is the icon's width after board scaling; scaleFactor is its width over
            // that, e.g. 80/78 ≈ 1.03 at board scale 0.975.
            float realWidth = target2.x - target.x;
            float scaleFactor = icon.getWidth() / realWidth;
            // Converts the stage point into dialogGroup coordinates before the icon is reparented
            // there.
            dialogGroup.stageToLocalCoordinates(target);
            dialogGroup.addActor(icon);
            icon.setPosition(target.x + icon.getWidth() / 2 * scaleFactor, target.y + icon.getHeight() / 2 * scaleFactor, Align.center);
            icon.setOrigin(Align.center);
            icon.setScale(scaleFactor);
            Image slot = targetIcons[collectIndex];
            // The slot's position in dialogGroup coordinates is the icon's position inside
            // itemBarGroup plus itemBarGroup's offset.
            icon.addAction(Actions.sequence(Actions.scaleTo(1.0f, 1.0f, 0.25f), Actions.moveTo(slot.getX() + itemBarGroup.getX(), slot.getY() + itemBarGroup.getY(), 0.4f), new Task(targetId) {
                @Override
                public void run() {
                    onTargetCollected((Integer) data);
                }
            }, Actions.parallel(Actions.scaleTo(2.0f, 2.0f, 0.2f), Actions.fadeOut(0.2f)), Actions.removeActor()));
        } else {
            effectGroup.addActor(icon);
            icon.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(2.0f, 2.0f, 0.3f), Actions.fadeOut(0.29f)), Actions.removeActor()));
        }
        // The wait step keeps the queue paused until the icon's action list removes it from
        // pendingActors or the stage.
        addPendingActors(icon);
        SoundManager.getInstance().playSound("mfx/sound_target_collect.mp3");
    }

    /**
     * Moves curr from b into next in the model when next exists, is open, empty and has
     * countChain(true) > 0, and records curr in mergedObjs. b is emptied only if it still holds
     * curr.
     */
    private static boolean tryMergeElement(ElemBox b, ElemBox next, Elem curr, Array<Elem> mergedObjs) {
        if (next == null || next.isBlocked()) {
            return false;
        }
        if (next.countChain(true) > 0 && next.getElem() == null) {
            next.setElem(curr);
            if (b.getElem() == curr) {
                b.setElem(null);
            }
            mergedObjs.add(curr);
            return true;
        }
        return false;
    }

    /**
     * Walks down from b while cells are open; returns true if an empty cell is reached before the
     * bottom, a blocked cell or an immovable element. computeFallMoves uses it so a diagonal slide
     * never takes an element that can still fall straight down.
     */
    final boolean canFallInto(ElemBox b) {
        boolean fallChanged = false;
        while (b != null && !b.isBlocked()) {
            b = b.getNeighbor(Direction.Down);
            if (b == null) {
                break;
            }
            if (b.getElem() == null) {
                fallChanged = true;
                break;
            }
            if (!b.getElem().isMovable()) {
                break;
            }
        }
        return fallChanged;
    }

    private static Elem createIcecreamElement(int flavor) {
        return new IcecreamElem(flavor);
    }

    final Elem createColorElement() {
        return new ColorBombElem(randomColorType());
    }

    /**
     * 场景加载完毕后建立单元格的下落连接信息
     */
    private void buildCellChains() {
        // First pass wipes all links and predecessors so the second pass starts clean.
        for (int x = 0; x < columns; x++) {
            for (int y = rows - 1; y >= 0; y--) {
                ElemBox box = cells[x][y];
                if (box == null) {
                    continue;
                }
                box.getLinked().clear();
                box.setPredecessor(null);
            }
        }
        // Each open cell links downward: portal exit first, then straight down, then the two
        // diagonals. Rows are scanned from the top, so higher cells claim predecessors first.
        for (int x = 0; x < columns; x++) {
            for (int y = rows - 1; y >= 0; y--) {
                ElemBox box = cells[x][y];
                if (box == null || box.isBlocked()) {
                    continue;
                }
                box.getLinked().clear();
                ElemBox linked = box.getLinkedBelow();
                if (linked != null && !linked.isBlocked()) {
                    // A portal's exit is fed by the portal, so it stops being a creator.
                    if (linked.isCreator()) {
                        linked.setCreator(false);
                    }
                    linked.setPredecessor(box);
                    box.getLinked().add(linked);
                    // Glow markers at both ends of a portal, breathing between half and full alpha
                    // forever.
                    Image up = Assets.createImage("element/guanghuan-shang.png");
                    cellGroup.addActor(up);
                    up.setPosition(box.getX() + box.getWidth() / 2, box.getY() + 15, Align.top);
                    Assets.passThroughTouch(up);
                    Image bottom = Assets.createImage("element/guanghuan-xia.png");
                    cellGroup.addActor(bottom);
                    bottom.setPosition(linked.getX() + linked.getWidth() / 2, linked.getY() + linked.getHeight() - 15, Align.bottom);
                    Assets.passThroughTouch(bottom);
                    up.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.sequence(Actions.alpha(0.5f, 1f), Actions.fadeIn(1f))));
                    bottom.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.sequence(Actions.alpha(0.5f, 1f), Actions.fadeIn(1f))));
                }
                // Creators are never linked into; they fill themselves.
                ElemBox down = box.getNeighbor(Direction.Down);
                if (down != null && !down.isBlocked() && !down.isCreator()) {
                    down.setPredecessor(box);
                    box.getLinked().add(down);
                }
                ElemBox leftDown = box.getNeighbor(Direction.LeftDown);
                if (leftDown != null && !leftDown.isBlocked() && !leftDown.isCreator()) {
                    // 只设置当前没有来源的单元格，避免覆盖
                    if (leftDown.getPredecessor() == null) {
                        leftDown.setPredecessor(box);
                    }
                    box.getLinked().add(leftDown);
                }
                ElemBox rightDown = box.getNeighbor(Direction.RightDown);
                if (rightDown != null && !rightDown.isBlocked() && !rightDown.isCreator()) {
                    // Unlike left-down, right-down replaces an existing predecessor unless that
                    // predecessor sits in the cell's own row.
                    if (rightDown.getPredecessor() == null || rightDown.getPredecessor().getRow() != rightDown.getRow()) {
                        rightDown.setPredecessor(box);
                    }
                    box.getLinked().add(rightDown);
                }
            }
        }
    }

    /**
     * Marks each cell stuck or not. An empty non-creator cell is free when the cell above,
     * above-left, above-right or its portal entrance is open; an empty creator is never stuck; a
     * filled cell is stuck only when its element cannot move.
     */
    private void updateStuckCells() {
        for (int i = 0; i < cellLayers.size; i++) {
            for (ElemBox box : cellLayers.get(i)) {
                if (box == null) {
                    continue;
                }
                if (box.getElem() == null) {
                    if (!box.isCreator()) {
                        ElemBox up = box.getNeighbor(Direction.Up);
                        if (up != null && !up.isBlocked()) {
                            box.setStuck(false);
                            continue;
                        }
                        ElemBox leftUp = box.getNeighbor(Direction.LeftUp);
                        if (leftUp != null && !leftUp.isBlocked()) {
                            box.setStuck(false);
                            continue;
                        }
                        ElemBox rightUp = box.getNeighbor(Direction.RightUp);
                        if (rightUp != null && !rightUp.isBlocked()) {
                            box.setStuck(false);
                            continue;
                        }
                        ElemBox linked = box.getLinkedAbove();
                        if (linked != null && !linked.isBlocked()) {
                            box.setStuck(false);
                            continue;
                        }
                        box.setStuck(true);
                        continue;
                    }
                    box.setStuck(false);
                    continue;
                }
                if (box.getElem().isMovable()) {
                    box.setStuck(false);
                    continue;
                }
                box.setStuck(true);
            }
        }
    }

    /**
     * Recomputes the links before each fall check, walking depth buckets deepest first. It differs
     * from buildCellChains in two ways: straight down is skipped when the cell below is a portal
     * exit, and diagonals only link into strictly deeper buckets. A last pass lets cells whose
     * fall state is direct feed diagonal neighbours that are not direct, taking over their
     * predecessor.
     */
    private void rebuildFallChains() {
        // Clears every cell's links and predecessor first, as buildCellChains does.
        for (int i = 0; i < cellLayers.size; i++) {
            for (ElemBox box : cellLayers.get(i)) {
                if (box != null) {
                    box.getLinked().clear();
                    box.setPredecessor(null);
                }
            }
        }
        for (int layer = cellLayers.size - 1; layer >= 0; layer--) {
            for (ElemBox box : cellLayers.get(layer)) {
                if (box == null || box.isBlocked()) {
                    continue;
                }
                box.getLinked().clear();
                ElemBox linked = box.getLinkedBelow();
                if (linked != null && !linked.isBlocked()) {
                    if (linked.isCreator()) {
                        linked.setCreator(false);
                    }
                    linked.setPredecessor(box);
                    box.getLinked().add(linked);
                }
                // A portal exit already has its feeder, so the cell above does not also feed it.
                ElemBox down = box.getNeighbor(Direction.Down);
                if (down != null && !down.isBlocked() && !down.isCreator() && down.getLinkedAbove() == null) {
                    down.setPredecessor(box);
                    box.getLinked().add(down);
                }
                // 斜向只连接到更深层的单元格
                ElemBox leftDown = box.getNeighbor(Direction.LeftDown);
                // Searches only the buckets deeper than this one for the neighbour.
                boolean leftDeeper = false;
                for (int i = cellLayers.size - 1; i > layer; i--) {
                    if (cellLayers.get(i).contains(leftDown, true)) {
                        leftDeeper = true;
                        break;
                    }
                }
                if (leftDeeper && leftDown != null && !leftDown.isBlocked() && !leftDown.isCreator()) {
                    if (leftDown.getPredecessor() == null) {
                        leftDown.setPredecessor(box);
                    }
                    box.getLinked().add(leftDown);
                }
                ElemBox rightDown = box.getNeighbor(Direction.RightDown);
                boolean rightDeeper = false;
                for (int i = cellLayers.size - 1; i > layer; i--) {
                    if (cellLayers.get(i).contains(rightDown, true)) {
                        rightDeeper = true;
                        break;
                    }
                }
                if (rightDeeper && rightDown != null && !rightDown.isBlocked() && !rightDown.isCreator()) {
                    if (rightDown.getPredecessor() == null) {
                        rightDown.setPredecessor(box);
                    }
                    box.getLinked().add(rightDown);
                }
            }
        }
        // Last pass, top rows first, may override predecessors set above.
        for (int x = 0; x < columns; x++) {
            for (int y = rows - 1; y >= 0; y--) {
                ElemBox box = cells[x][y];
                if (box == null || box.isBlocked() || !box.getFallState().isDirect()) {
                    continue;
                }
                ElemBox leftDown = box.getNeighbor(Direction.LeftDown);
                if (leftDown != null && !leftDown.isBlocked() && !leftDown.getFallState().isDirect()) {
                    leftDown.setPredecessor(box);
                    if (!box.getLinked().contains(leftDown, true)) {
                        box.getLinked().add(leftDown);
                    }
                }
                ElemBox rightDown = box.getNeighbor(Direction.RightDown);
                if (rightDown != null && !rightDown.isBlocked() && !rightDown.getFallState().isDirect()) {
                    rightDown.setPredecessor(box);
                    if (!box.getLinked().contains(rightDown, true)) {
                        box.getLinked().add(rightDown);
                    }
                }
            }
        }
    }

    /**
     * 计算一轮下落，返回本轮移动或新生成的元素
     */
    Array<Elem> computeFallMoves() {
        Array<Elem> result = new Array<>();
        Array<Elem> moved = new Array<>();
        // Buckets are walked deepest first, so lower cells empty before the cells feeding them are
        // considered. runFallMoves repeats this until a call moves nothing.
        for (int layer = cellLayers.size - 1; layer >= 0; layer--) {
            for (final ElemBox box : cellLayers.get(layer)) {
                // Direct cells push their own element along their links or spawn; every other
                // empty cell pulls one element in from above.
                if (box.getFallState().isDirect()) {
                    if (box != null && !box.isBlocked() && box.countChain(true) > 0) {
                        if (box.getElem() != null && box.getElem().isMovable()) {
                            Elem elem = box.getElem();
                            boolean stepped = false;
                            for (ElemBox next : box.getLinked()) {
                                // Only into a linked cell whose predecessor is this cell, so every
                                // target has a single feeder.
                                if (next.getPredecessor() != box || !tryMergeElement(box, next, elem, moved)) {
                                    continue;
                                }
                                // A path starts with the element's starting cell; each later step
                                // appends the cell it moved into.
                                if (elem.getPath().size <= 0) {
                                    elem.getPath().add(box);
                                }
                                elem.getPath().add(next);
                                stepped = true;
                                break;
                            }
                            // An element that could not move records its cell again;
                            // animateFallPath turns repeated entries into waiting time, keeping it
                            // in step with elements moving around it.
                            if (!stepped) {
                                elem.getPath().add(box);
                            }
                            continue;
                        }
                        // Only an empty creator reaches here, since a filled one took the branch
                        // above.
                        if (box.isCreator()) {
                            Elem created;
                            // Owed collectibles come first, oldest first; unknown types spawn a
                            // colour instead.
                            if (pendingCollectTypes.size > 0) {
                                CollectTargetType type = pendingCollectTypes.removeIndex(0);
                                switch (type) {
                                    case CollectItem1:
                                        created = createIcecreamElement(0);
                                        break;
                                    case CollectItem2:
                                        created = createIcecreamElement(1);
                                        break;
                                    default:
                                        created = createColorElement();
                                        break;
                                }
                            } else if (hasBread) {
                                // With bread on the level, a draw from nextInt(colour count + 1)
                                // that hits the top value spawns bread instead of a colour.
                                int range = GameState.colorTypes.length + 1;
                                if (RandomUtil.nextInt(range) == range - 1) {
                                    created = new BreadElem();
                                } else {
                                    created = createColorElement();
                                }
                            } else {
                                created = createColorElement();
                            }
                            final Elem spawned = created;
                            box.getSpawned().add(spawned);
                            // Elements spawned by one creator during a fall stack above it: the
                            // first starts 2 cells up, the next 3, and each drops its height at
                            // moveDelay per cell, e.g. 3 × 0.1 = 0.3 s.
                            int height = box.getSpawned().size + 1;
                            box.setElem(spawned);
                            // Spawned inside the creator's clipped group so it seems to slide in
                            // from the cell's top edge.
                            box.getGroup().addActor(spawned);
                            spawned.setPosition(box.getWidth() / 2, box.getHeight() / 2 + box.getHeight() * height, Align.center);
                            spawned.getMoveSequence().addAction(Actions.moveBy(0, -box.getHeight() * height, height * moveDelay));
                            // Once landed it leaves the creator's group for elementGroup at the
                            // cell's centre and drops off the spawn stack.
                            spawned.getMoveSequence().addAction(new Action() {
                                @Override
                                public boolean act(float delta) {
                                    box.getSpawned().removeValue(spawned, true);
                                    elementGroup.addActor(spawned);
                                    spawned.setPosition(box.getX() + box.getWidth() / 2, box.getY() + box.getHeight() / 2, Align.center);
                                    return true;
                                }
                            });
                            // The path starts at the creator cell; later passes append where it
                            // goes.
                            spawned.getPath().add(box);
                            moved.add(spawned);
                        }
                    }
                    continue;
                }
                // Pull order for a non-direct empty cell: portal entrance, straight above,
                // above-left, above-right. The diagonals only take elements that cannot fall
                // straight.
                if (box != null && !box.isBlocked() && box.getElem() == null) {
                    ElemBox above = box.getLinkedAbove();
                    if (above != null && above.getElem() != null && above.getElem().isMovable()) {
                        Elem elem = above.getElem();
                        if (tryMergeElement(above, box, elem, moved)) {
                            if (elem.getPath().size <= 0) {
                                elem.getPath().add(above);
                            }
                            elem.getPath().add(box);
                            continue;
                        }
                    }
                    ElemBox up = box.getNeighbor(Direction.Up);
                    if (up != null && up.getElem() != null && up.getElem().isMovable()) {
                        Elem elem = up.getElem();
                        if (tryMergeElement(up, box, elem, moved)) {
                            if (elem.getPath().size <= 0) {
                                elem.getPath().add(up);
                            }
                            elem.getPath().add(box);
                            continue;
                        }
                    }
                    ElemBox leftUp = box.getNeighbor(Direction.LeftUp);
                    if (leftUp != null && leftUp.getElem() != null && leftUp.getElem().isMovable() && !canFallInto(leftUp)) {
                        Elem elem = leftUp.getElem();
                        if (tryMergeElement(leftUp, box, elem, moved)) {
                            if (elem.getPath().size <= 0) {
                                elem.getPath().add(leftUp);
                            }
                            elem.getPath().add(box);
                            continue;
                        }
                    }
                    ElemBox rightUp = box.getNeighbor(Direction.RightUp);
                    if (rightUp != null && rightUp.getElem() != null && rightUp.getElem().isMovable() && !canFallInto(rightUp)) {
                        Elem elem = rightUp.getElem();
                        if (tryMergeElement(rightUp, box, elem, moved)) {
                            if (elem.getPath().size <= 0) {
                                elem.getPath().add(rightUp);
                            }
                            elem.getPath().add(box);
                        }
                    }
                }
            }
        }
        if (moved.size > 0) {
            result.addAll(moved);
        }
        return result;
    }

    /**
     * 按元素记录的路径生成移动动画，经过传送连接时用镜像表现出入
     */
    void animateFallPath(Elem elem) {
        // Turns the recorded path into actions on the element's move sequence. Runs of one cell
        // become a wait of moveDelay per extra entry: [A,A,A,B] waits 0.2 s at A, then moves to B
        // in 0.1 s. A step through a portal hides the element and slides two mirror copies, one
        // out of the old cell and one into the new, then places the element in the new cell. The
        // path is cleared afterwards.
        if (elem.getPath().size <= 0) {
            return;
        }
        SequenceAction action = elem.getMoveSequence();
        ElemBox previous = null;
        int i = 0;
        while (i < elem.getPath().size) {
            ElemBox box = elem.getPath().get(i);
            int repeat;
            // Counts how many times in a row the same cell appears.
            for (repeat = 1; i + repeat < elem.getPath().size && elem.getPath().get(i + repeat) == box; repeat++) {
            }
            if (previous != null) {
                // Both mirrors slide down one cell height.
                float offset = -previous.getHeight();
                if (previous.getLinkedBelow() == box) {
                    final MirrorActor exitMirror = new MirrorActor(elem);
                    previous.getGroup().addActor(exitMirror);
                    exitMirror.setVisible(false);
                    exitMirror.setPosition(previous.getWidth() / 2, previous.getHeight() / 2, Align.center);
                    Action exitMove = Actions.targeting(exitMirror, Actions.sequence(Actions.visible(true), Actions.moveBy(0, offset, moveDelay)));
                    final MirrorActor enterMirror = new MirrorActor(elem);
                    box.getGroup().addActor(enterMirror);
                    enterMirror.setVisible(false);
                    // The entering copy starts one cell above the exit cell's centre and slides
                    // down into it.
                    enterMirror.setPosition(box.getWidth() / 2, box.getHeight() / 2 + box.getHeight(), Align.center);
                    Action enterMove = Actions.targeting(enterMirror, Actions.sequence(Actions.visible(true), Actions.moveBy(0, offset, moveDelay)));
                    action.addAction(Actions.parallel(Actions.visible(false), exitMove, enterMove,
                            Actions.moveToAligned(box.getX() + box.getWidth() / 2, box.getY() + box.getHeight() / 2, Align.center)));
                    // Removes both mirrors and shows the element again once they finish.
                    action.addAction(new Action() {
                        @Override
                        public boolean act(float delta) {
                            exitMirror.remove();
                            enterMirror.remove();
                            getActor().setVisible(true);
                            return true;
                        }
                    });
                } else {
                    action.addAction(Actions.moveToAligned(box.getX() + box.getWidth() / 2, box.getY() + box.getHeight() / 2, Align.center, moveDelay));
                }
            }
            if (repeat > 1) {
                action.addAction(Actions.delay(moveDelay * (repeat - 1)));
            }
            i += repeat;
            previous = box;
        }
        // A 5-unit dip and rebound on landing.
        action.addAction(Actions.sequence(Actions.moveBy(0, -5, 0.05f, Interpolation.circleIn), Actions.moveBy(0, 5, 0.05f, Interpolation.circleOut)));
        elem.getPath().clear();
    }

    /**
     * Repeats computeFallMoves until a pass moves nothing, collecting each moved element once,
     * then builds every path animation and registers the elements as pending. Returns whether
     * anything moved.
     */
    private boolean runFallMoves() {
        Array<Elem> moved = new Array<>();
        Array<Elem> step = computeFallMoves();
        while (step.size > 0) {
            for (Elem e : step) {
                if (!moved.contains(e, true)) {
                    moved.add(e);
                }
            }
            step = computeFallMoves();
        }
        for (Elem e : moved) {
            animateFallPath(e);
            addPendingActors(e);
        }
        // Elements moved by this fall are also recorded in pendingSwitches.
        pendingSwitches.addAll(moved);
        return moved.size > 0;
    }

    /**
     * One full fall; a wait is added only if something moved.
     */
    private ActionStep createMoveUpdateStep() {
        return new CallbackStep("moveUpdate.") {
            @Override
            public void onStart() {
                if (runFallMoves()) {
                    addStep(waitActorsAction());
                }
            }
        };
    }

    /**
     * Rebuilds the links and stuck flags for the current board and falls again. While anything
     * moves it waits and repeats itself, so it ends only when a pass moves nothing.
     */
    private ActionStep createFallCheckStep() {
        return new CallbackStep("fallAndUpdateCheckMap") {
            @Override
            public void onStart() {
                rebuildFallChains();
                updateStuckCells();
                if (runFallMoves()) {
                    addStep(waitActorsAction());
                    addStep(createFallCheckStep());
                }
            }
        };
    }

    /**
     * Stops at the first cell where showMatchHint finds a possible move, which also starts the
     * hint. With none, colour elements are swapped in random pairs, then it waits, clears any
     * matches the shuffle made and checks again.
     */
    private ActionStep createCheckEliminateableStep() {
        return new CallbackStep("checkEliminateable") {
            @Override
            public void onStart() {
                for (int y = 0; y < rows; y++) {
                    for (int x = 0; x < columns; x++) {
                        if (cells[x][y] != null && showMatchHint(cells[x][y])) {
                            return;
                        }
                    }
                }
                // 没有可消除的交换时打乱颜色
                Array<ColorBombElem> colors = new Array<>();
                for (int y = 0; y < rows; y++) {
                    for (int x = 0; x < columns; x++) {
                        ElemBox box = cells[x][y];
                        if (box != null && box.getElem() != null && box.getElem().getElemType() == ElemType.Color) {
                            colors.add((ColorBombElem) box.getElem());
                        }
                    }
                }
                colors.shuffle();
                // Pairs (0,1), (2,3) and so on; with an odd count the last element stays in place.
                for (int i = 0; i + 1 < colors.size; i += 2) {
                    swapColorElements(colors.get(i), colors.get(i + 1));
                }
                // With fewer than two colour elements nothing moved, so no recheck is queued.
                if (colors.size > 1) {
                    addStep(waitActorsAction());
                    addStep(checkAllAction());
                    addStep(createCheckEliminateableStep());
                }
            }
        };
    }

    /**
     * After the first monster has been hit, each monster eats one random uncovered colour
     * neighbour per move; if any ate, a fall is queued.
     */
    private ActionStep createMonsterStep() {
        return new CallbackStep("monsterAction") {
            @Override
            public void onStart() {
                if (!monsterTriggered) {
                    return;
                }
                boolean ate = false;
                for (int y = 0; y < rows; y++) {
                    for (int x = 0; x < columns; x++) {
                        ElemBox box = cells[x][y];
                        if (box != null && box.getElem() != null && box.getElem().getElemType() == ElemType.Monster) {
                            MonsterElem monster = (MonsterElem) box.getElem();
                            if (findAdjacentColorCells(monster)) {
                                ElemBox prey = monster.getAttached().random();
                                // Cleared with force false, so it does not chip the obstacles
                                // around it.
                                clearElement(prey.getElem(), false);
                                ate = true;
                            }
                        }
                    }
                }
                if (ate) {
                    addStep(moveAndCreateAction());
                }
            }
        };
    }

    /**
     * Sets off every queued bomb for its second blast and then clears it. The queue is copied and
     * emptied first, since blasts below may queue new bombs for a later step.
     */
    private ActionStep createBombQueueStep() {
        return new CallbackStep("StepBombEliminate") {
            @Override
            public void onStart() {
                Array<Elem> bombs = new Array<>(bombQueue);
                bombQueue.clear();
                for (Elem bomb : bombs) {
                    // Taken off clearedElems so clearElement will handle it again.
                    clearedElems.removeValue(bomb, true);
                    if (bomb.getElemType() == ElemType.Color) {
                        ColorBombElem colorBomb = (ColorBombElem) bomb;
                        ElemColorBombType type = colorBomb.getBombType();
                        // The type is saved, then removed before the blast, so the clearElement
                        // call below only removes the element.
                        colorBomb.setBombType(null);
                        triggerColorBomb(colorBomb.getBox(), type, colorBomb.getColorIndex());
                    }
                    clearElement(bomb, true);
                }
                addStep(moveAndCreateAction());
            }
        };
    }

    /**
     * Turns leftover moves into bombs: each move turns a random plain colour element into a
     * horizontal or vertical bomb and clears it at once. E.g. 3 moves and 10 candidates make 3
     * bombs. Moves left over when candidates run out are set to 0, then a fall and another win
     * check follow.
     */
    private ActionStep createBonusStep() {
        return new CallbackStep("winStepClearLeftMove") {
            @Override
            public void onStart() {
                Array<ColorBombElem> candidates = new Array<>();
                for (int y = 0; y < rows; y++) {
                    for (int x = 0; x < columns; x++) {
                        ElemBox box = cells[x][y];
                        if (box != null && box.getElem() != null && box.getElem().getElemType() == ElemType.Color
                                && ((ColorBombElem) box.getElem()).getBombType() == null) {
                            candidates.add((ColorBombElem) box.getElem());
                        }
                    }
                }
                // 剩余步数转为随机的直线炸弹
                while (GameState.moves.getIntValue() > 0 && candidates.size > 0) {
                    // One move spent per bomb.
                    GameState.moves.decreaseValue(1);
                    ColorBombElem elem = candidates.removeIndex(RandomUtil.nextInt(candidates.size));
                    elem.setBombType(RandomUtil.nextInt(2) == 0 ? ElemColorBombType.Horizon : ElemColorBombType.Vertical);
                    clearElement(elem, true);
                }
                // Fewer candidates than moves: the rest are simply dropped.
                if (GameState.moves.getIntValue() > 0) {
                    GameState.moves.setValue(0);
                }
                movesLabel.setText(String.valueOf(GameState.moves.getIntValue()));
                addStep(moveAndCreateAction());
                addStep(winLoseAction());
            }
        };
    }

    /**
     * Each frame centres the image on the element in topEffectGroup coordinates. Once the element
     * has no parent the image is removed and the action ends.
     */
    private Action createFollowAction(final Image image, final Elem elem) {
        return new Action() {
            @Override
            public boolean act(float delta) {
                // Detached from the stage: the candy was cleared, so the pulse goes too.
                if (elem.getParent() == null) {
                    image.remove();
                    return true;
                }
                // The element's centre goes through stage coordinates, since it may sit in
                // elementGroup or in a creator's or portal's clipped group.
                Vector2 pos = new Vector2(elem.getX() + elem.getWidth() / 2, elem.getY() + elem.getHeight() / 2);
                elem.getParent().localToStageCoordinates(pos);
                topEffectGroup.stageToLocalCoordinates(pos);
                image.setPosition(pos.x, pos.y, Align.center);
                return false;
            }
        };
    }

    /**
     * 检查元素所在位置的同色组合并执行消除
     */
    boolean checkColorBombCombo(Elem e) {
        boolean validStep = false;
        // Only a colour element still sitting in its own cell counts; anything else returns false
        // without clearing.
        if (e == null || e.getBox() == null || e.getBox().getElem() != e || e.getElemType() != ElemType.Color) {
            return validStep;
        }
        ColorBombElem origin = (ColorBombElem) e;
        // One run per direction of Direction.CROSS, each starting with the origin. The code treats
        // indexes 0 and 2 as up and down, and 1 and 3 as left and right.
        Array<ColorBombElem>[] neighbourChains = new Array[Direction.CROSS.length];
        for (int ci = 0; ci < neighbourChains.length; ci++) {
            neighbourChains[ci] = new Array<>();
            neighbourChains[ci].add(origin);
            collectLine(neighbourChains[ci], origin.getBox(), Direction.CROSS[ci]);
        }
        // Counts exclude the origin itself.
        int upDownCount = neighbourChains[0].size - 1 + neighbourChains[2].size - 1;
        int leftRightCount = neighbourChains[1].size - 1 + neighbourChains[3].size - 1;
        // For each element on the origin's horizontal runs, its own vertical run plus the
        // horizontal count; for each element on the vertical runs, its horizontal run plus the
        // vertical count. This finds L and T shapes whose corner is not the origin.
        Map<ColorBombElem, Integer> crossCombos = new HashMap<>();
        Array<ColorBombElem> lineChain = new Array<>();
        for (int l = 1; l < neighbourChains[1].size; l++) {
            ColorBombElem left = neighbourChains[1].get(l);
            lineChain.clear();
            lineChain.add(left);
            collectLine(lineChain, left.getBox(), Direction.Up);
            int upCount = lineChain.size - 1;
            lineChain.clear();
            lineChain.add(left);
            collectLine(lineChain, left.getBox(), Direction.Down);
            crossCombos.put(left, upCount + (lineChain.size - 1) + leftRightCount);
        }
        for (int r = 1; r < neighbourChains[3].size; r++) {
            ColorBombElem right = neighbourChains[3].get(r);
            lineChain.clear();
            lineChain.add(right);
            collectLine(lineChain, right.getBox(), Direction.Up);
            int upCount = lineChain.size - 1;
            lineChain.clear();
            lineChain.add(right);
            collectLine(lineChain, right.getBox(), Direction.Down);
            crossCombos.put(right, upCount + (lineChain.size - 1) + leftRightCount);
        }
        for (int u = 1; u < neighbourChains[0].size; u++) {
            ColorBombElem up = neighbourChains[0].get(u);
            lineChain.clear();
            lineChain.add(up);
            collectLine(lineChain, up.getBox(), Direction.Left);
            int leftCount = lineChain.size - 1;
            lineChain.clear();
            lineChain.add(up);
            collectLine(lineChain, up.getBox(), Direction.Right);
            crossCombos.put(up, leftCount + (lineChain.size - 1) + upDownCount);
        }
        for (int d = 1; d < neighbourChains[2].size; d++) {
            ColorBombElem down = neighbourChains[2].get(d);
            lineChain.clear();
            lineChain.add(down);
            collectLine(lineChain, down.getBox(), Direction.Left);
            int leftCount = lineChain.size - 1;
            lineChain.clear();
            lineChain.add(down);
            collectLine(lineChain, down.getBox(), Direction.Right);
            crossCombos.put(down, leftCount + (lineChain.size - 1) + upDownCount);
        }
        // 选出组合最长的中心元素
        ColorBombElem bestCenter = origin;
        // The origin keeps the centre unless another element scores strictly more.
        int bestCount = upDownCount + leftRightCount;
        for (Map.Entry<ColorBombElem, Integer> entry : crossCombos.entrySet()) {
            if (entry.getValue() > bestCount) {
                bestCenter = entry.getKey();
                bestCount = entry.getValue();
            }
        }
        // The four runs are rebuilt around the new centre.
        if (bestCenter != origin) {
            neighbourChains = new Array[Direction.CROSS.length];
            for (int i = 0; i < neighbourChains.length; i++) {
                neighbourChains[i] = new Array<>();
                neighbourChains[i].add(bestCenter);
                collectLine(neighbourChains[i], bestCenter.getBox(), Direction.CROSS[i]);
            }
        }
        // maxLen is the centre plus all four runs, e.g. a row of 3 centred on the middle element
        // gives 1 + 1 + 1 = 3.
        int maxLen = 1;
        for (int o = 0; o < neighbourChains.length; o++) {
            maxLen += neighbourChains[o].size - 1;
        }
        if (maxLen < 3) {
            validStep = false;
        } else if (maxLen == 3) {
            int l1 = neighbourChains[0].size + neighbourChains[2].size;
            int l2 = neighbourChains[1].size + neighbourChains[3].size;
            if (l1 == l2) {
                validStep = false;
            } else {
                if (l1 > l2) {
                    for (ColorBombElem p : neighbourChains[0]) {
                        clearElement(p, true);
                    }
                    for (ColorBombElem p : neighbourChains[2]) {
                        clearElement(p, true);
                    }
                } else {
                    for (ColorBombElem p : neighbourChains[1]) {
                        clearElement(p, true);
                    }
                    for (ColorBombElem p : neighbourChains[3]) {
                        clearElement(p, true);
                    }
                }
                validStep = true;
            }
        } else {
            // Four or more: each axis with at least 3 elements (centre counted once) is cleared.
            // E.g. three across crossing three down gives 3 and 3, a surround bomb; a line of 4
            // gives a line bomb; 5 in a line gives a super candy.
            int l1 = neighbourChains[0].size + neighbourChains[2].size - 1;
            int l2 = neighbourChains[1].size + neighbourChains[3].size - 1;
            if (l1 >= 3) {
                for (ColorBombElem p : neighbourChains[0]) {
                    clearElement(p, true);
                }
                for (ColorBombElem p : neighbourChains[2]) {
                    clearElement(p, true);
                }
            }
            if (l2 >= 3) {
                for (ColorBombElem p : neighbourChains[1]) {
                    clearElement(p, true);
                }
                for (ColorBombElem p : neighbourChains[3]) {
                    clearElement(p, true);
                }
            }
            // The run arrays all start with the centre, so this is the centre element.
            ColorBombElem ce = neighbourChains[0].get(0);
            // The reward goes to e's own cell, which may differ from the centre.
            ElemBox newBox = e.getBox();
            ElemColorBombType cbt = null;
            boolean createSuperCandy = false;
            if (l1 == 3 && l2 == 3) {
                cbt = ElemColorBombType.Surround;
            } else if (l1 == 4) {
                cbt = ElemColorBombType.Vertical;
            } else if (l2 == 4) {
                cbt = ElemColorBombType.Horizon;
            } else if (l1 >= 5 || l2 >= 5) {
                createSuperCandy = true;
            }
            if (cbt != null) {
                // If the cell still holds an element, e.g. a covered one that only lost a layer,
                // that element becomes the bomb; otherwise a new element of the centre's colour is
                // placed there.
                if (newBox.getElem() != null) {
                    ((ColorBombElem) newBox.getElem()).setBombType(cbt);
                } else {
                    ColorBombElem nc = new ColorBombElem(ce.getColorIndex());
                    nc.setBombType(cbt);
                    elementGroup.addActor(nc);
                    newBox.setElem(nc);
                    nc.setPosition(newBox.getX() + newBox.getWidth() / 2, newBox.getY() + newBox.getHeight() / 2, Align.center);
                    // Listed as handled so the rest of this pass does not clear the new element;
                    // moveAndCreateAction empties the list later.
                    clearedElems.add(nc);
                }
                SoundManager.getInstance().playSound("mfx/sound_create.mp3");
            } else if (createSuperCandy) {
                SuperCandyElem sc = new SuperCandyElem();
                Image effect = Assets.createImage("element/wannengwangguo.png");
                topEffectGroup.addActor(effect);
                effect.setOrigin(Align.center);
                effect.setPosition(sc.getX(), sc.getY());
                effect.setScale(2);
                effect.getColor().a = 0;
                effect.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(1, 1, 0.2f), Actions.fadeIn(0.2f)), Actions.repeat(RepeatAction.FOREVER, Actions.sequence(Actions.parallel(Actions.scaleTo(1.25f, 1.25f, .5f), Actions.fadeOut(.5f), Actions.rotateBy(360f, .5f)), Actions.delay(0.5f), Actions.scaleTo(1f, 1f), Actions.rotateTo(0f), Actions.fadeIn(0)))));
                effect.addAction(createFollowAction(effect, sc));
                // A super candy replaces whatever still sits in the cell.
                if (newBox.getElem() != null) {
                    newBox.getElem().remove();
                }
                elementGroup.addActor(sc);
                newBox.setElem(sc);
                sc.setPosition(newBox.getX() + newBox.getWidth() / 2, newBox.getY() + newBox.getHeight() / 2, Align.center);
                clearedElems.add(sc);
            }
            validStep = true;
        }
        return validStep;
    }

    /**
     * Scatters small copies of the element's image that drift, spin, fall and fade, plus a flash
     * and a star burst at the centre. Ice creams and types without an image get nothing. Only the
     * flash is waited on.
     */
    private void spawnClearParticles(Elem e, float centerX, float centerY) {
        String imgPath;
        switch (e.getElemType()) {
            case Bread:
                imgPath = "element/qiaokelijuan.png";
                break;
            case Cake:
                CakeElem cake = (CakeElem) e;
                imgPath = ImagePaths.naoLaoImages[cake.getTier()];
                break;
            case Icecreams:
                imgPath = null;
                break;
            case Color:
                ColorBombElem rce = (ColorBombElem) e;
                imgPath = ImagePaths.blockImages[rce.getColorIndex() - 1];
                break;
            default:
                imgPath = null;
                break;
        }
        if (imgPath != null) {
            for (int i = 0; i < RandomUtil.range(5, 9); i++) {
                Image im = Assets.createImage(imgPath);
                float size = RandomUtil.range(15f, 30f);
                im.setScaling(Scaling.fill);
                im.setSize(size, size);
                im.setOrigin(Align.center);
                effectGroup.addActor(im);
                im.setPosition(centerX, centerY, Align.center);
                im.addAction(Actions.sequence(Actions.parallel(Actions.moveBy(RandomUtil.range(-100f, 100f), RandomUtil.range(-100f, 150f), RandomUtil.range(1f, 2f)), Actions.sequence(Actions.delay(RandomUtil.range(0.4f, 0.5f)), Actions.fadeOut(0.3f))), Actions.removeActor()));
                // A second downward move runs alongside the scatter move, so the pieces arc down.
                im.addAction(Actions.moveBy(0, -100, 1, Interpolation.sineIn));
                im.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(250, RandomUtil.range(0.4f, 0.6f))));
            }
            Image effect = Assets.createImage("element/guanghua-texiao.png");
            topEffectGroup.addActor(effect);
            effect.setPosition(centerX, centerY, Align.center);
            effect.setOrigin(Align.center);
            effect.setScale(0);
            effect.addAction(Actions.sequence(Actions.scaleTo(0.5f, 0.5f, 0.15f), Actions.parallel(Actions.scaleTo(1f, 1f, 0.15f), Actions.fadeOut(0.15f)), Actions.removeActor()));
            addPendingActors(effect);
            Image effect2 = Assets.createImage("element/xiaoxingxing-texiao.png");
            topEffectGroup.addActor(effect2);
            effect2.setPosition(centerX, centerY, Align.center);
            effect2.addAction(Actions.sequence(Actions.delay(0.1f), Actions.fadeOut(0.1f), Actions.removeActor()));
        }
    }

    /**
     * Counts one item toward a target and updates its label: remaining = needed − collected, e.g.
     * 12 needed with 5 collected shows 7. At exactly the needed count the label is replaced by a
     * check mark; past it nothing changes. Returns the target index, or −1 when the id is not a
     * target of this level.
     */
    int onTargetCollected(int targetId) {
        int idx = indexOfTarget(targetId);
        if (idx >= 0) {
            collectedCounts[idx]++;
            int n = collectedCounts[idx];
            int max = GameState.targetCounts[idx];
            // 目标完成时用对号替换剩余数量
            if (n == max) {
                Label countLabel = countLabels[idx];
                Image image = Assets.createImage("dialog/JM-duihao.png");
                itemBarGroup.addActor(image);
                image.setSize(40, 40);
                image.setScaling(Scaling.fill);
                image.setPosition(countLabel.getX() + countLabel.getWidth() - 20, countLabel.getY() - 5, Align.bottom);
                image.setOrigin(Align.center);
                image.getColor().a = 0;
                image.setScale(2);
                image.addAction(Actions.parallel(Actions.scaleTo(1, 1, 0.3f, Interpolation.sineIn), Actions.fadeIn(0.3f)));
                // The label is taken away, so later collections leave the bar unchanged.
                countLabel.remove();
            } else if (n < max) {
                countLabels[idx].setText(String.valueOf(max - n));
            }
        }
        return idx;
    }

    /**
     * Central removal of one element, used by matches, bombs, boosters and monsters; clearedElems
     * lets each element through once per pass. Bombs go off, covered elements lose a layer instead
     * of leaving, masks under colour elements lose a level, and each type then scores, counts
     * toward targets, frees its cell and spawns particles. force true also chips adjacent
     * obstacles; blasts, boosters and monsters pass false.
     */
    void clearElement(Elem e, boolean force) {
        if (e == null || clearedElems.contains(e, true)) {
            return;
        }
        // Marked before any blast below, so chain reactions that reach this element again stop at
        // the guard.
        clearedElems.add(e);
        if (e.getElemType() == ElemType.Color) {
            ColorBombElem rce = (ColorBombElem) e;
            if (rce.getBombType() != null) {
                // 范围炸弹先爆炸一次，留在原位等待第二次爆炸
                if (rce.getBombType() == ElemColorBombType.Surround && !bombQueue.contains(rce, true)) {
                    queueBomb(rce);
                    triggerColorBomb(rce.getBox(), rce.getBombType(), rce.getColorIndex());
                    // Only forced clears chip obstacles next to it.
                    if (force) {
                        clearAdjacentObstacles(rce);
                    }
                    // A covered surround bomb also loses a layer and is rechecked after the fall.
                    if (rce.getVariant() > 0) {
                        pendingRechecks.add(rce);
                        rce.setVariant(rce.getVariant() - 1);
                        SoundManager.getInstance().playSound("mfx/sound_clear_move_stone.mp3");
                        if (rce.getVariant() == 0) {
                            onTargetCollected(CollectTargetType.ColorBox.getTargetId());
                        }
                    }
                    return;
                }
                // Line bombs go off here and the element then goes through the normal colour path
                // below.
                triggerColorBomb(rce.getBox(), rce.getBombType(), rce.getColorIndex());
            }
            // A covered element only loses one layer per hit and stays; reaching 0 counts one
            // ColorBox target.
            if (rce.getVariant() > 0) {
                rce.setVariant(rce.getVariant() - 1);
                if (rce.getVariant() == 0) {
                    onTargetCollected(CollectTargetType.ColorBox.getTargetId());
                }
                return;
            }
            if (force) {
                clearAdjacentObstacles(rce);
            }
            ElemBox box = e.getBox();
            // Mask under the element: a level-2 mask counts a Mask2 target, level 1 a Mask1, then
            // it drops a level. At 0 the mask itself flies off; above 0 a fresh image flies off
            // and the mask stays.
            if (box.getLayer() != null) {
                BoardLayer l = box.getLayer();
                Actor actor = l;
                if (l.getLevel() == 2) {
                    onTargetCollected(CollectTargetType.Mask2.getTargetId());
                } else if (l.getLevel() == 1) {
                    onTargetCollected(CollectTargetType.Mask1.getTargetId());
                }
                l.setLevel(l.getLevel() - 1);
                if (l.getLevel() <= 0) {
                    box.setLayer(null);
                } else {
                    actor = Assets.createImage(ImagePaths.tileImages[1]);
                    actor.setPosition(l.getX() + l.getWidth() / 2, l.getY() + l.getHeight() / 2, Align.center);
                }
                effectGroup.addActor(actor);
                actor.setOrigin(Align.center);
                actor.addAction(Actions.parallel(
                        new MoveAction(RandomUtil.range(-15f, 15f), 10, -actor.getHeight()),
                        Actions.sequence(Actions.delay(0.4f), Actions.fadeOut(0.3f), Actions.removeActor())));
            }
        }
        int score;
        // Points per type: bread 50, cake 300 on its last tier, colour 100, monster 150. Ice
        // creams, honey, item boxes and super candies return early with their own handling.
        switch (e.getElemType()) {
            case Bread:
                SoundManager.getInstance().playSound("mfx/sound_clear_move_stone.mp3");
                score = 50;
                break;
            case Cake:
                SoundManager.getInstance().playSound("mfx/sound_clear_move_stone.mp3");
                CakeElem cce = (CakeElem) e;
                // A cake loses a tier per hit and only leaves once the tier reaches 0.
                cce.setTier(cce.getTier() - 1);
                if (cce.getTier() > 0) {
                    spawnClearParticles(e, cce.getX() + cce.getWidth() / 2, cce.getY() + cce.getHeight() / 2);
                    return;
                }
                score = 300;
                break;
            case Icecreams:
                return;
            case Color:
                SoundManager.getInstance().playSound("mfx/sound_clear_stone.mp3");
                score = 100;
                break;
            case Honey: {
                SoundManager.getInstance().playSound("mfx/sound_clear_box.mp3");
                HoneyElem he = (HoneyElem) e;
                // Honey stays on the board: it squashes while its lid pops off and back.
                he.setOrigin(Align.bottom);
                he.addAction(Actions.sequence(Actions.scaleTo(1.15f, 0.85f, 0.3f, Interpolation.sine), Actions.delay(0.2f), Actions.scaleTo(0.9f, 1.1f, 0.3f, Interpolation.sine), Actions.scaleTo(1f, 1f, 0.15f)));
                Image hc = he.getLid();
                float x = hc.getX();
                float y = hc.getY();
                hc.setOrigin(Align.center);
                effectGroup.addActor(hc);
                hc.addAction(Actions.sequence(Actions.parallel(Actions.moveBy(0, -15, 0.3f), Actions.scaleTo(1.15f, 0.85f, 0.3f)), Actions.parallel(Actions.moveBy(80, 160, 0.2f), Actions.rotateTo(-45f, 0.2f), Actions.scaleTo(1.2f, 1.2f, 0.2f)), Actions.delay(0.2f), Actions.parallel(Actions.moveTo(x, y, 0.2f), Actions.scaleTo(1f, 1f, 0.2f), Actions.rotateTo(0f, 0.2f))));
                int targetId = he.getTargetId();
                // A positive target id reveals an icon that flies to the target bar; 300 points
                // only when it is a target of this level.
                if (targetId > 0) {
                    Image targetIcon = createTargetIcon(targetId);
                    effectGroup.addActor(targetIcon);
                    targetIcon.setOrigin(Align.center);
                    targetIcon.setScale(0);
                    targetIcon.setPosition(he.getBox().getX() + he.getBox().getWidth() / 2, he.getBox().getY() + he.getBox().getHeight() / 2, Align.center);
                    addScoreIcon(targetId, targetIcon);
                    if (indexOfTarget(targetId) >= 0 && he.getBox() != null) {
                        addScore(300, he.getBox(), true);
                    }
                    addPendingActors(targetIcon);
                }
                return;
            }
            case ItemBox: {
                SoundManager.getInstance().playSound("mfx/sound_clear_box.mp3");
                ItemBoxElem itemBox = (ItemBoxElem) e;
                itemBox.setOrigin(Align.bottom);
                itemBox.addAction(Actions.sequence(Actions.scaleTo(1.15f, 0.85f, 0.3f, Interpolation.sine), Actions.delay(0.2f), Actions.scaleTo(0.9f, 1.1f, 0.3f, Interpolation.sine), Actions.scaleTo(1f, 1f, 0.15f)));
                Image lid = itemBox.getLid();
                float lidX = lid.getX();
                float lidY = lid.getY();
                lid.setOrigin(Align.center);
                effectGroup.addActor(lid);
                lid.addAction(Actions.sequence(Actions.parallel(Actions.moveBy(0, -15, 0.3f), Actions.scaleTo(1.15f, 0.85f, 0.3f)), Actions.parallel(Actions.moveBy(80, 160, 0.2f), Actions.rotateTo(-45f, 0.2f), Actions.scaleTo(1.2f, 1.2f, 0.2f)), Actions.delay(0.2f), Actions.parallel(Actions.moveTo(lidX, lidY, 0.2f), Actions.scaleTo(1f, 1f, 0.2f), Actions.rotateTo(0f, 0.2f))));
                int targetId2 = itemBox.getTargetId();
                if (targetId2 > 0) {
                    Image targetIcon = createTargetIcon(targetId2);
                    effectGroup.addActor(targetIcon);
                    targetIcon.setOrigin(Align.center);
                    targetIcon.setScale(0);
                    targetIcon.setPosition(itemBox.getBox().getX() + itemBox.getBox().getWidth() / 2, itemBox.getBox().getY() + itemBox.getBox().getHeight() / 2, Align.center);
                    addScoreIcon(targetId2, targetIcon);
                    if (indexOfTarget(targetId2) >= 0 && itemBox.getBox() != null) {
                        addScore(300, itemBox.getBox(), true);
                    }
                    addPendingActors(targetIcon);
                }
                // Single-reward boxes run down with each hit and fade out when empty; others stay
                // on the board.
                if (itemBox.isSingleReward()) {
                    itemBox.consume();
                    if (itemBox.getRemaining() <= 0) {
                        effectGroup.addActor(itemBox);
                        effectGroup.addActor(itemBox.getLid());
                        itemBox.addAction(Actions.sequence(Actions.fadeOut(0.3f), Actions.removeActor()));
                        itemBox.getLid().addAction(Actions.sequence(Actions.fadeOut(0.3f), Actions.removeActor()));
                        itemBox.getBox().setElem(null);
                        return;
                    }
                }
                return;
            }
            case Monster:
                SoundManager.getInstance().playSound("mfx/sound_clear_box.mp3");
                // The first monster hit wakes every monster; they also leave the wait list so
                // their animation cannot hold up the queue.
                if (!monsterTriggered) {
                    monsterTriggered = true;
                    for (int y = 0; y < rows; y++) {
                        for (int x = 0; x < columns; x++) {
                            ElemBox box = cells[x][y];
                            if (box != null && box.getElem() != null && box.getElem().getElemType() == ElemType.Monster) {
                                MonsterElem me = (MonsterElem) box.getElem();
                                me.startAlert();
                                removePendingActor(me);
                            }
                        }
                    }
                }
                score = 150;
                break;
            case SuperCandy:
                SoundManager.getInstance().playSound("mfx/sound_tool_same.mp3");
                // A hit super candy clears its effect as a step of the current move, so
                // eliminateAction must belong to that move.
                eliminateAction.addStep(superCandyAction((SuperCandyElem) e, null));
                return;
            default:
                score = 0;
                break;
        }
        // Every type reaching here counts by its own target id; non-targets are ignored by
        // onTargetCollected.
        onTargetCollected(e.getTargetId());
        if (score > 0 && e.getBox() != null) {
            addScore(score, e.getBox(), true);
        }
        // Frees the cell only if it still holds this element, since a faster fall may already have
        // moved another element in.
        if (e.getBox() != null && e.getBox().getElem() == e) {
            e.getBox().setElem(null);
        }
        e.remove();
        if (e.getParent() != effectGroup) {
            spawnClearParticles(e, e.getX() + e.getWidth() / 2, e.getY() + e.getHeight() / 2);
        }
    }

    /**
     * Adds points, moves the progress bar (full at starScores[2]) and, when a star threshold is
     * first passed, flies a star with a sparkle trail from the scoring cell to the star icon. Then
     * a number pops above the cell, larger and more green for bigger amounts.
     */
    private void addScore(int scoreToAdd, ElemBox src, boolean checkStar) {
        GameState.score += scoreToAdd;
        Image targetStar = null;
        // After the third star the bar and stars no longer change.
        if (!starReached[2]) {
            float progress = (float) GameState.score / GameState.starScores[2];
            hpBar.animateTo(progress >= 1 ? 1 : progress);
            // Stars are taken in order and at most one per call: a jump past two thresholds
            // announces the lower one now and the next on the following call.
            if (!starReached[1] && !starReached[0] && GameState.score >= GameState.starScores[0]) {
                starReached[0] = true;
                targetStar = starImages[0];
            } else if (!starReached[1] && GameState.score >= GameState.starScores[1]) {
                starReached[1] = true;
                targetStar = starImages[1];
            } else if (GameState.score >= GameState.starScores[2]) {
                starReached[2] = true;
                targetStar = starImages[2];
            }
        }
        if (targetStar != null) {
            // 星星从得分位置飞到进度条上
            SoundManager.getInstance().playSound("mfx/sound_starshow.mp3");
            final Image flyingStar = Assets.createImage("dialog/JM-xingxing.png");
            dialogGroup.addActor(flyingStar);
            final ParticleActor flicker = Effects.createParticle("pe/littleLight.p");
            flicker.getEmitter().setSprites(Array.with(new Sprite(Assets.getRegion("element/littleStarOn.png"))));
            flicker.start();
            flicker.getEmitter().setContinuous(true);
            dialogGroup.addActor(flicker);
            // Keeps the sparkle emitter on the flying star every frame.
            flicker.addAction(new Action() {
                @Override
                public boolean act(float delta) {
                    flicker.setPosition(flyingStar.getX() + flyingStar.getWidth() / 2, flyingStar.getY() + flyingStar.getHeight() / 2, Align.center);
                    return false;
                }
            });
            flyingStar.setOrigin(Align.center);
            flyingStar.setSize(targetStar.getWidth(), targetStar.getHeight());
            flyingStar.setScaling(Scaling.fit);
            // Cell centre through stage coordinates into dialogGroup coordinates.
            Vector2 vec2 = new Vector2(src.getX() + src.getWidth() / 2, src.getY() + src.getHeight() / 2);
            cellGroup.localToStageCoordinates(vec2);
            dialogGroup.stageToLocalCoordinates(vec2);
            flyingStar.setPosition(vec2.x, vec2.y, Align.center);
            // On arrival the plain star icon is removed, a flash plays, and the emitter stops
            // emitting and is removed after a second.
            flyingStar.addAction(Actions.sequence(Actions.moveTo(targetStar.getX(), targetStar.getY(), 1.5f, Interpolation.sineOut), new Task(targetStar) {
                @Override
                public void run() {
                    Image flash = Assets.createImage("element/guanghua-texiao.png");
                    dialogGroup.addActor(flash);
                    Image starSparkle = Assets.createImage("element/xiaoxingxing-texiao.png");
                    dialogGroup.addActor(starSparkle);
                    ((Actor) data).remove();
                    flash.setOrigin(Align.center);
                    flash.setPosition(flyingStar.getX() + flyingStar.getWidth() / 2, flyingStar.getY() + flyingStar.getHeight() / 2, Align.center);
                    starSparkle.setPosition(flyingStar.getX() + flyingStar.getWidth() / 2, flyingStar.getY() + flyingStar.getHeight() / 2, Align.center);
                    SoundManager.getInstance().playSound("mfx/sound_progress_star.mp3");
                    starSparkle.addAction(Actions.sequence(Actions.delay(0.2f), Actions.fadeOut(0.2f), Actions.removeActor()));
                    flash.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(2f, 2f, 0.3f, Interpolation.circleIn), Actions.fadeOut(0.3f)), Actions.removeActor()));
                    flicker.getEmitter().setContinuous(false);
                    flicker.addAction(Actions.sequence(Actions.delay(1f), Actions.removeActor()));
                }
            }));
        }
        Label scoreText = TextUtil.numberFontLabel(String.valueOf(scoreToAdd));
        scoreText.setAlignment(Align.center);
        // emphasis = amount / (amount + 300) × 0.2: 100 points gives 0.05 (font 0.55, red and blue
        // 0.95), 1000 points about 0.154.
        float emphasis = scoreToAdd / (scoreToAdd + 300f) * 0.2f;
        scoreText.setFontScale(0.5f + emphasis);
        scoreText.getColor().r = 1 - emphasis;
        scoreText.getColor().b = 1 - emphasis;
        Group lg = new Group();
        lg.addActor(scoreText);
        scoreText.setPosition(0, 0, Align.center);
        effectGroup.addActor(lg);
        lg.setPosition(src.getX() + src.getWidth() / 2, src.getY() + src.getHeight() / 2, Align.center);
        lg.setOrigin(Align.center);
        // Starts flat and wide, pops to normal in 0.1 s, then rises 60 units while fading.
        lg.setScale(2, 0);
        lg.addAction(Actions.sequence(Actions.scaleTo(1f, 1f, 0.1f), Actions.moveBy(0f, 30f, 0.4f), Actions.parallel(Actions.moveBy(0f, 30f, 0.4f), Actions.fadeOut(0.36f)), Actions.removeActor()));
    }

    /**
     * Finishing task of a bomb blast target: clears it without force only if it still sits in its
     * cell, then releases the wait.
     */
    private Task createLineBombTask(Elem elem) {
        return new Task(elem) {
            @Override
            public void run() {
                Elem target = (Elem) data;
                if (target.getBox() != null && target.getBox().getElem() == target) {
                    clearElement(target, false);
                }
                pendingActors.removeValue(target, true);
            }
        };
    }

    /**
     * Horizontal and vertical bombs clear every element in the row or column, outward from the
     * bomb, with beam sprites; surround bombs clear all neighbours. Each kind adds 300 points at
     * the bomb's cell. A null cell or type does nothing.
     */
    private void triggerColorBomb(ElemBox box, ElemColorBombType et, int colorType) {
        if (box == null || et == null) {
            return;
        }
        switch (et) {
            case Horizon: {
                SoundManager.getInstance().playSound("mfx/sound_tool_bomb_line.mp3");
                for (int x = box.getCol() - 1; x >= 0; x--) {
                    ElemBox cell = cells[x][box.getRow()];
                    if (cell == null || cell.getElem() == null) {
                        continue;
                    }
                    Elem target = cell.getElem();
                    // 0.1 s more per cell of distance: three cells away clears at 0.3 s.
                    target.addAction(Actions.sequence(Actions.delay((box.getCol() - x) * 0.1f), createLineBombTask(target)));
                    addPendingActors(target);
                }
                for (int x = box.getCol() + 1; x < columns; x++) {
                    ElemBox cell = cells[x][box.getRow()];
                    if (cell == null || cell.getElem() == null) {
                        continue;
                    }
                    Elem target = cell.getElem();
                    target.addAction(Actions.sequence(Actions.delay((x - box.getCol()) * 0.1f), createLineBombTask(target)));
                    addPendingActors(target);
                }
                // Two beams from the centre, one rotated each way.
                Image bombSprite = createBombSprite(box, colorType);
                bombSprite.setRotation(90);
                bombSprite.moveBy(box.getWidth() / 2, 0);
                bombSprite = createBombSprite(box, colorType);
                bombSprite.setRotation(-90);
                bombSprite.moveBy(-box.getWidth() / 2, 0);
                Image ef = Assets.createImage("element/guanghua-texiao.png");
                ef.setOrigin(Align.center);
                ef.setScale(0);
                topEffectGroup.addActor(ef);
                ef.setPosition(box.getX() + box.getWidth() / 2, box.getY() + box.getHeight() / 2, Align.center);
                ef.addAction(Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 0.8f, Interpolation.sineOut), Actions.fadeOut(0.3f), Actions.removeActor()));
                addScore(300, box, true);
            }
            break;
            case Vertical: {
                SoundManager.getInstance().playSound("mfx/sound_tool_bomb_line.mp3");
                // Same as the row case but down the column.
                for (int y = box.getRow() - 1; y >= 0; y--) {
                    ElemBox cell = cells[box.getCol()][y];
                    if (cell == null || cell.getElem() == null) {
                        continue;
                    }
                    Elem target = cell.getElem();
                    target.addAction(Actions.sequence(Actions.delay((box.getRow() - y) * 0.1f), createLineBombTask(target)));
                    addPendingActors(target);
                }
                for (int y = box.getRow() + 1; y < rows; y++) {
                    ElemBox cell = cells[box.getCol()][y];
                    if (cell == null || cell.getElem() == null) {
                        continue;
                    }
                    Elem target = cell.getElem();
                    target.addAction(Actions.sequence(Actions.delay((y - box.getRow()) * 0.1f), createLineBombTask(target)));
                    addPendingActors(target);
                }
                createBombSprite(box, colorType).moveBy(0, -box.getHeight() / 2);
                Image bombSprite = createBombSprite(box, colorType);
                bombSprite.setRotation(180f);
                bombSprite.moveBy(0, box.getHeight() / 2);
                Image ef = Assets.createImage("element/guanghua-texiao.png");
                ef.setOrigin(Align.center);
                ef.setScale(0);
                topEffectGroup.addActor(ef);
                ef.setPosition(box.getX() + box.getWidth() / 2, box.getY() + box.getHeight() / 2, Align.center);
                ef.addAction(Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 0.6f, Interpolation.sineOut), Actions.fadeOut(0.3f), Actions.removeActor()));
                addScore(300, box, true);
            }
            break;
            case Surround: {
                triggerSurroundBomb(box);
                addScore(300, box, true);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Clears the element in each Direction value around the cell one frame later, without force,
     * draws a burst and shakes the layer three times.
     */
    private void triggerSurroundBomb(ElemBox box) {
        SoundManager.getInstance().playSound("mfx/sound_tool_bomb.mp3");
        // Each neighbour gets a task action rather than being cleared now, so the wait step sees
        // it and it is cleared on its next act.
        for (Direction d : Direction.values()) {
            ElemBox cell = box.getNeighbor(d);
            if (cell == null || cell.getElem() == null) {
                continue;
            }
            Elem target = cell.getElem();
            target.addAction(Actions.sequence(new Task(target) {
                @Override
                public void run() {
                    Elem elem = (Elem) data;
                    if (elem.getBox().getElem() == elem) {
                        clearElement(elem, false);
                    }
                    pendingActors.removeValue(elem, true);
                }
            }));
            addPendingActors(target);
        }
        Image ef = Assets.createImage("element/guanghua-texiao.png");
        ef.setOrigin(Align.center);
        ef.setPosition(box.getX() + box.getWidth() / 2, box.getY() + box.getHeight() / 2, Align.center);
        ef.setScale(.2f);
        ef.addAction(Actions.sequence(Actions.delay(0.1f), Actions.parallel(Actions.scaleTo(3f, 3f, 0.4f, Interpolation.circleIn), Actions.sequence(Actions.delay(0.2f), Actions.fadeOut(0.2f))), Actions.removeActor()));
        effectGroup.addActor(ef);
        // 震屏
        addAction(Actions.sequence(Actions.delay(.15f), Actions.repeat(3, Actions.sequence(Actions.moveTo(-5, 0), Actions.moveTo(5, 5), Actions.moveTo(-5, 5), Actions.moveTo(5, -5), Actions.moveTo(0, 0)))));
    }

    /**
     * Colour-tinted beam that grows from its bottom edge to full length in 0.2 s, fades over 0.8 s
     * and removes itself.
     */
    private Image createBombSprite(ElemBox box, int colorType) {
        Image bombSprite = Assets.createImage(ImagePaths.skillEffectImages[colorType - 1]);
        bombSprite.setOrigin(Align.bottom);
        topEffectGroup.addActor(bombSprite);
        bombSprite.setScaleY(0);
        bombSprite.addAction(Actions.sequence(Actions.scaleTo(1f, 1f, 0.2f, Interpolation.pow4In), Actions.fadeOut(0.8f), Actions.removeActor()));
        bombSprite.setPosition(box.getX() + box.getWidth() / 2, box.getY() + box.getHeight() / 2, Align.bottom);
        return bombSprite;
    }

    /**
     * 消除颜色元素时，同时破坏上下左右的障碍物
     */
    private void clearAdjacentObstacles(ColorBombElem elem) {
        // Only the obstacle types listed below are hit; colour neighbours are untouched.
        ElemBox tb = elem.getBox();
        if (tb == null) {
            return;
        }
        for (Direction md : Direction.CROSS) {
            ElemBox nb = tb.getNeighbor(md);
            if (nb == null || nb.getElem() == null) {
                continue;
            }
            Elem ne = nb.getElem();
            switch (ne.getElemType()) {
                case Bread:
                case Cake:
                case Honey:
                case ItemBox:
                case Monster:
                    clearElement(ne, false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds the top bar (moves, score, pause button, progress bar with star icons), the three
     * dialogs, the target bar and the five booster slots. It must run after the level data is
     * loaded.
     */
    private void initHud() {
        movesLabel = TextUtil.numberLabel();
        movesLabel.setAlignment(Align.center);
        dialogGroup.addActor(movesLabel);
        movesLabel.setPosition(scoreBoard.getX() + 75, scoreBoard.getY() + scoreBoard.getHeight() - 75, Align.center);
        movesLabel.setText(String.valueOf(GameState.moves.getIntValue()));
        Label l1 = TextUtil.numberFontLabel(String.valueOf(GameState.score));
        dialogGroup.addActor(l1);
        l1.setAlignment(Align.top);
        l1.setPosition(movesLabel.getX() + movesLabel.getWidth() / 2 + 4, movesLabel.getY() - 80 + 15, Align.top);
        Image pause = Assets.createImage("dialog/zanting-anniu.png");
        dialogGroup.addActor(pause);
        pause.setPosition(scoreBoard.getX() + scoreBoard.getWidth() - 15, scoreBoard.getY() + scoreBoard.getHeight() - 15, Align.topRight);
        pause.addListener(new CallbackListener(new Callback() {
            @Override
            public void call(Object o) {
                showPause();
            }
        }));
        Image progressBorder = Assets.createImage("dialog/jindu-di.png");
        dialogGroup.addActor(progressBorder);
        progressBorder.setPosition(scoreBoard.getX() + scoreBoard.getWidth() / 2 + 12, scoreBoard.getY() + 80, Align.bottom);
        // Starts empty; addScore animates it at the bar's own speed.
        hpBar = new HpBar(Assets.getRegion("dialog/jindi-tiao.png"), HpBar.BarType.Horizon);
        dialogGroup.addActor(hpBar);
        hpBar.setSpeed(0.1f);
        hpBar.setPosition(progressBorder.getX(), progressBorder.getY());
        hpBar.setValue(0, true);
        for (int i = 0; i < starImages.length; i++) {
            Image st = Assets.createImage("dialog/JM-xingxin2.png");
            dialogGroup.addActor(st);
            st.setOrigin(Align.center);
            st.setSize(55, 55);
            st.setScaling(Scaling.fit);
            starImages[i] = st;
            // Star icons sit at threshold / third threshold along the bar: thresholds 2000, 5000
            // and 10000 place them at 20%, 50% and 100%.
            float bc = (float) starThresholds[i] / starThresholds[2];
            st.setPosition(bc * progressBorder.getWidth() + progressBorder.getX(), progressBorder.getY() + progressBorder.getHeight() / 2 + 4, Align.center);
        }
        // Dialogs are created hidden and opened on demand.
        noItemPanel = new BoosterDialog();
        addActor(noItemPanel);
        noItemPanel.setVisible(false);
        pausePanel = new PauseDialog();
        addActor(pausePanel);
        pausePanel.setVisible(false);
        // Closing the pause dialog unfreezes the board.
        pausePanel.onClose = new VoidCallback() {
            @Override
            public void call() {
                busy = false;
            }
        };
        resultPanel = new LoseDialog();
        addActor(resultPanel);
        resultPanel.setVisible(false);
        // Closing the lose dialog revives; hiding it leads to the fail dialog.
        resultPanel.closeListener = reviveCallback;
        resultPanel.hideListener = new VoidCallback() {
            @Override
            public void call() {
                showFailDialog();
            }
        };
        // 关卡目标栏
        itemBarGroup = new Group();
        dialogGroup.addActor(itemBarGroup);
        itemBarGroup.setSize(380, 85);
        itemBarGroup.setPosition(scoreBoard.getX() + scoreBoard.getWidth() / 2 + 8, scoreBoard.getY() + scoreBoard.getHeight() - 12, Align.top);
        // n targets are spaced width/(n + 1) apart; an even count adds one more unit and a
        // half-unit shift to keep the group centred. E.g. 380 wide: 3 targets at 95, 190 and 285;
        // 2 targets use 95 units at 142.5 and 237.5.
        boolean evenCount = GameState.targetIds.length % 2 == 0;
        float spaceUnit = itemBarGroup.getWidth() / ((evenCount ? 1 : 0) + (GameState.targetIds.length + 1));
        countLabels = new Label[GameState.targetIds.length];
        targetIcons = new Image[GameState.targetIds.length];
        for (int i = 0; i < GameState.targetIds.length; i++) {
            Image itemIcon = createTargetIcon(GameState.targetIds[i]);
            targetIcons[i] = itemIcon;
            itemIcon.setSize(70, 70);
            itemIcon.setScaling(Scaling.fit);
            itemBarGroup.addActor(itemIcon);
            itemIcon.setPosition((i + 1) * spaceUnit, itemBarGroup.getHeight() / 2, Align.center);
            if (evenCount) {
                itemIcon.moveBy(spaceUnit / 2, 0);
            }
            l1 = TextUtil.numberFontLabel("999");
            l1.setFontScale(0.65f);
            itemBarGroup.addActor(l1);
            l1.setAlignment(Align.bottomRight);
            l1.setPosition(itemIcon.getX() + itemIcon.getWidth() + 10, itemIcon.getY() - 4, Align.bottomRight);
            // The remaining count starts at the full needed amount.
            l1.setText(String.valueOf(GameState.targetCounts[i]));
            countLabels[i] = l1;
        }
        // 底部道具栏
        for (int i = 0; i < 5; i++) {
            // Slot i holds item id i + 2, matching indexOfItemType.
            final ItemType it = ItemType.getItemTypeById(i + 2);
            Image slotBase = Assets.createImage("element/daoju-diban.png");
            Image icon = Assets.createImage(it.getPicPath());
            itemIcons[i] = icon;
            slotBase.setUserObject(i);
            dialogGroup.addActor(slotBase);
            dialogGroup.addActor(icon);
            final Image bgImg = Assets.createImage("element/shuliang-di.png");
            itemCountBackgrounds[i] = bgImg;
            dialogGroup.addActor(bgImg);
            final Label l = TextUtil.numberFontLabel("99");
            itemCountLabels[i] = l;
            dialogGroup.addActor(l);
            // Slots spread around the screen centre, two on each side of the middle one.
            slotBase.setPosition(getWidth() / 2 + (i - 2) * (slotBase.getWidth() + 10), 20, Align.bottom);
            icon.setPosition(slotBase.getX() + slotBase.getWidth() / 2, slotBase.getY() + slotBase.getHeight() / 2, Align.center);
            bgImg.setPosition(slotBase.getX() + slotBase.getWidth() - 10, slotBase.getY() + 10, Align.center);
            l.setAlignment(Align.center);
            l.setFontScale(0.7f);
            l.setPosition(bgImg.getX() + bgImg.getWidth() / 2, bgImg.getY() + bgImg.getHeight() / 2, Align.center);
            // Icon, count and buy button let touches reach the slot base, which owns the drag
            // listener.
            Assets.passThroughTouch(icon);
            Assets.passThroughTouch(bgImg);
            Assets.passThroughTouch(l);
            final Image buyButton = Assets.createImage("element/daojugoumai-anniu.png");
            itemBuyButtons[i] = buyButton;
            dialogGroup.addActor(buyButton);
            buyButton.setPosition(bgImg.getX() + bgImg.getWidth() / 2, bgImg.getY() + bgImg.getHeight() / 2, Align.center);
            Assets.passThroughTouch(buyButton);
            // With stock the count shows; without, the buy button shows instead.
            if (SaveManager.getItemData(it).getIntValue() > 0) {
                buyButton.setVisible(false);
                l.setText(String.valueOf(SaveManager.getItemData(it).getIntValue()));
            } else {
                bgImg.setVisible(false);
                l.setVisible(false);
            }
            // 库存变化时刷新数量显示
            slotBase.addAction(new Action() {
                @Override
                public boolean act(float delta) {
                    // Left alone while this item is granted as a free use.
                    if (hasPendingItem && pendingItemType == it) {
                        return false;
                    }
                    // Polls stock every frame, so purchases made in dialogs show without further
                    // calls.
                    int count = SaveManager.getItemData(it).getIntValue();
                    buyButton.setVisible(count <= 0);
                    bgImg.setVisible(count > 0);
                    l.setVisible(count > 0);
                    if (count > 0) {
                        l.setText(String.valueOf(count));
                    }
                    return false;
                }
            });
            slotBase.addListener(new ItemDragListener(icon, slotBase, it));
        }
    }

    /**
     * Index into the target arrays, or −1 for an id that is not a target of this level.
     */
    private static int indexOfTarget(int targetId) {
        for (int z = 0; z < GameState.targetIds.length; z++) {
            if (GameState.targetIds[z] == targetId) {
                return z;
            }
        }
        return -1;
    }

    /**
     * Icon for a collect target id; an id without a known type gets a red blank image.
     */
    public static Image createTargetIcon(int type) {
        CollectTargetType c = CollectTargetType.getCollectTypeByTargetId(type);
        Image targetImage;
        if (c == null) {
            targetImage = Assets.createBlankImage();
            targetImage.setColor(Color.RED);
        } else {
            switch (c) {
                case CollectItem1:
                    targetImage = Assets.createImage(ImagePaths.jellyImages[0]);
                    break;
                case CollectItem2:
                    targetImage = Assets.createImage(ImagePaths.jellyImages[1]);
                    break;
                case BoxCake:
                    targetImage = Assets.createImage("element/dangao-icon.png");
                    break;
                case Bread:
                    targetImage = Assets.createImage("element/qiaokelijuan.png");
                    break;
                case Cake:
                    targetImage = Assets.createImage(ImagePaths.naoLaoImages[0]);
                    break;
                case Color1:
                    targetImage = Assets.createImage(ImagePaths.sugarImages[0]);
                    break;
                case Color2:
                    targetImage = Assets.createImage(ImagePaths.sugarImages[1]);
                    break;
                case Color3:
                    targetImage = Assets.createImage(ImagePaths.sugarImages[2]);
                    break;
                case Color4:
                    targetImage = Assets.createImage(ImagePaths.sugarImages[3]);
                    break;
                case Color5:
                    targetImage = Assets.createImage(ImagePaths.sugarImages[4]);
                    break;
                case Color6:
                    targetImage = Assets.createImage(ImagePaths.sugarImages[5]);
                    break;
                case ColorBox:
                    targetImage = Assets.createImage(ImagePaths.candyEffectImages[0]);
                    break;
                case Honey:
                    targetImage = Assets.createImage("element/fengmi.png");
                    break;
                case Monster:
                    targetImage = Assets.createImage(ImagePaths.monsterImages[0]);
                    break;
                case Mask1:
                    targetImage = Assets.createImage(ImagePaths.tileImages[0]);
                    break;
                case Mask2:
                    targetImage = Assets.createImage(ImagePaths.tileImages[1]);
                    break;
                case UnderBread:
                    targetImage = Assets.createImage("element/mianbao-icon.png");
                    break;
                default:
                    targetImage = Assets.createBlankImage();
                    break;
            }
        }
        return targetImage;
    }

    /**
     * Freezes the board behind the pause dialog.
     */
    final void showPause() {
        busy = true;
        pausePanel.open();
    }

    /**
     * 使用一次道具。引导中只允许使用引导指定的道具和位置，否则消耗一个库存
     */
    private boolean tryUseItem(ItemType it, ElemBox boxToComplete) {
        if (hasActiveGuide() && itemGuideActive) {
            // During an item guide only the guided item is allowed, and only on the guided cell if
            // one is set; no stock is taken.
            if (guides[guideIndex].unlockItem != it
                    || guides[guideIndex].itemTarget != null && guides[guideIndex].itemTarget != boxToComplete) {
                return false;
            }
        } else if (hasPendingItem && pendingItemType == it) {
            // A free use is spent without touching stock; the slot's count or buy button is shown
            // again.
            hasPendingItem = false;
            itemHintImage.remove();
            // Item id to slot index, as in indexOfItemType.
            int slot = it.getItemId() - 2;
            if (SaveManager.getItemData(it).getIntValue() > 0) {
                itemCountBackgrounds[slot].setVisible(true);
                itemCountLabels[slot].setVisible(true);
            } else {
                itemBuyButtons[slot].setVisible(true);
            }
        } else {
            // Otherwise one unit of stock is needed and taken.
            if (SaveManager.getItemData(it).getIntValue() <= 0) {
                return false;
            }
            SaveManager.getItemData(it).decreaseValue(1);
        }
        return true;
    }

    /**
     * Switcher booster: swaps the cell with its neighbour in the given direction without needing a
     * match. The swap is followed by the collection check and a win check, with no move spent.
     */
    protected final void swapWithNeighbour(final ElemBox b, Direction d) {
        Elem be = b.getElem();
        final ElemBox cb = b.getNeighbor(d);
        if (be == null || cb == null || cb.getElem() == null) {
            return;
        }
        // Both elements must be movable before any stock is taken.
        if (!be.isMovable() || !cb.getElem().isMovable()) {
            return;
        }
        if (!tryUseItem(ItemType.Switcher, b)) {
            return;
        }
        SoundManager.getInstance().playSound("mfx/sound_switch.mp3");
        // The elements are exchanged in the model at once, so the glow reset below reaches the
        // elements now in each cell.
        rootAction.addStep(buildSwapAction(b, cb));
        rootAction.addStep(new CallbackStep("clearStatus") {
            @Override
            public void onStart() {
                b.getElem().setGlowing(false);
                cb.getElem().setGlowing(false);
            }
        });
        // A fresh eliminateAction for this use, run after the swap steps.
        eliminateAction = new ActionStep("currentEliminateAction");
        eliminateAction.addStep(collectCheckAction());
        rootAction.addStep(eliminateAction);
        rootAction.addStep(winLoseAction());
        // A guided use advances the guide; otherwise the use is reported to AdManager.
        if (itemGuideActive) {
            nextGuideStep();
        } else {
            AdManager.sendUseItem(ItemType.Switcher.getItemId());
        }
    }

    /**
     * 把颜色元素变成随机方向的直线炸弹
     */
    protected final void useMagic(ElemBox b) {
        Elem e = b.getElem();
        if (e == null || e.getElemType() != ElemType.Color) {
            return;
        }
        // Stock is taken only after the target is confirmed to be a colour element.
        if (!tryUseItem(ItemType.Magic, b)) {
            return;
        }
        SoundManager.getInstance().playSound("mfx/sound_create.mp3");
        ColorBombElem rce = (ColorBombElem) e;
        // Picks a line direction different from the current one: a horizontal bomb always becomes
        // vertical and the reverse; any other element gets either.
        Array<ElemColorBombType> altTypes = new Array<>();
        altTypes.add(ElemColorBombType.Horizon);
        altTypes.add(ElemColorBombType.Vertical);
        if (rce.getBombType() != null) {
            altTypes.removeValue(rce.getBombType(), true);
        }
        rce.setBombType(altTypes.get(RandomUtil.nextInt(altTypes.size)));
        Image starSprite = Assets.createImage("element/xiaoxingxing-texiao.png");
        starSprite.setOrigin(Align.center);
        starSprite.setScale(0);
        starSprite.setPosition(b.getX() + b.getWidth() / 2, b.getY() + b.getHeight() / 2, Align.center);
        Image ef = Assets.createImage("element/guanghua-texiao.png");
        ef.setOrigin(Align.center);
        ef.setScale(2);
        ef.getColor().a = 0;
        ef.setPosition(b.getX() + b.getWidth() / 2, b.getY() + b.getHeight() / 2, Align.center);
        topEffectGroup.addActor(ef);
        ef.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(0f, 0f, 0.3f, Interpolation.circleIn), Actions.fadeIn(0.15f)), Actions.removeActor()));
        topEffectGroup.addActor(starSprite);
        starSprite.addAction(Actions.sequence(Actions.delay(0.15f), Actions.scaleTo(2f, 2f, 0.15f), Actions.delay(0.2f), Actions.scaleTo(0f, 0f, 0.1f), Actions.removeActor()));
        if (itemGuideActive) {
            nextGuideStep();
        } else {
            AdManager.sendUseItem(ItemType.Magic.getItemId());
        }
    }

    /**
     * 使用炸弹，炸弹动画播放完后消除目标及周围单元格
     */
    protected final void useBomb(final ElemBox box) {
        // An empty cell costs nothing: the stock check is never reached.
        if (box.getElem() == null || !tryUseItem(ItemType.Bomb, box)) {
            return;
        }
        // The bomb's fuse animation; its completion task does the actual blast.
        FrameActor emitter = TextUtil.frameAnimation("element/zhadan-xuliezhen.png", 5, 1, 0.15f);
        emitter.setOrigin(Align.center);
        emitter.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.sequence(Actions.scaleTo(0.8f, 0.8f, 0.25f), Actions.scaleTo(1.0f, 1.0f, 0.25f))));
        emitter.setOnComplete(new Task() {
            @Override
            public void run() {
                Image starSprite = Assets.createImage("element/xiaoxingxing-texiao.png");
                topEffectGroup.addActor(starSprite);
                starSprite.setPosition(box.getX() + box.getWidth() / 2, box.getY() + box.getHeight() / 2, Align.center);
                starSprite.addAction(Actions.sequence(Actions.delay(0.2f), Actions.fadeOut(0.5f), Actions.removeActor()));
                Image ef = Assets.createImage("element/guanghua-texiao.png");
                topEffectGroup.addActor(ef);
                ef.setOrigin(Align.center);
                ef.setPosition(starSprite.getX() + starSprite.getWidth() / 2, starSprite.getY() + starSprite.getHeight() / 2, Align.center);
                ef.setScale(0);
                ef.addAction(Actions.sequence(Actions.scaleTo(2.0f, 2.0f, 0.4f, Interpolation.sineOut), Actions.fadeOut(0.5f), Actions.removeActor()));
                // The target itself and every neighbour are cleared without force, then a fall and
                // win check are queued.
                clearElement(box.getElem(), false);
                triggerSurroundBomb(box);
                addPendingActors(starSprite);
                eliminateAction.addStep(moveAndCreateAction());
                rootAction.addStep(winLoseAction());
            }
        });
        effectGroup.addActor(emitter);
        emitter.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                return false;
            }
        });
        emitter.setPosition(box.getX() + box.getWidth() / 2, box.getY() + box.getHeight() / 2, Align.center);
        // The wait step queued below holds on pendingActors, which now includes the fuse
        // animation.
        addPendingActors(emitter);
        eliminateAction = new ActionStep("currentEliminateStepAction");
        rootAction.addStep(eliminateAction);
        eliminateAction.addStep(waitActorsAction());
        if (itemGuideActive) {
            nextGuideStep();
        } else {
            AdManager.sendUseItem(ItemType.Bomb.getItemId());
        }
    }

    /**
     * Move-append booster: adds 5 moves at once and plays a fly-to-centre animation of the slot
     * icon. The moves label only changes when the +5 banner appears, 0.5 s in.
     */
    protected final void useStepAppend(Image btn) {
        if (!tryUseItem(ItemType.StepAppend, null)) {
            return;
        }
        GameState.moves.increaseValue(5);
        btn.setOrigin(Align.center);
        float ox = btn.getX();
        float oy = btn.getY();
        btn.addAction(Actions.sequence(Actions.moveToAligned(getWidth() / 2, getHeight() / 2, Align.center, 0.3f, Interpolation.pow2In), Actions.delay(0.2f), Actions.parallel(Actions.fadeOut(0.2f), Actions.scaleTo(4f, 4f, 0.21f)), Actions.moveTo(ox, oy), Actions.scaleTo(2f, 2f), Actions.delay(0.6f), Actions.parallel(Actions.scaleTo(1f, 1f, 0.2f), Actions.fadeIn(0.2f)), Actions.repeat(4, Actions.sequence(Actions.rotateTo(-10f), Actions.rotateTo(10f))), Actions.rotateTo(0)));
        // 动画期间遮挡输入
        Actor blocker = new Actor();
        // A plain actor covering the whole layer in dialogGroup catches touches for 1.6 s.
        blocker.setSize(getWidth(), getHeight());
        dialogGroup.addActor(blocker);
        blocker.addAction(Actions.sequence(Actions.delay(1.6f), Actions.removeActor()));
        Image bg = Assets.createBlankImage();
        bg.setColor(Color.BLACK);
        bg.setSize(getWidth(), 250);
        dialogGroup.addActor(bg);
        bg.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        bg.getColor().a = 0;
        bg.addAction(Actions.sequence(Actions.delay(0.4f), Actions.alpha(0.7f, 0.3f), Actions.delay(0.2f), Actions.fadeOut(0.5f), Actions.removeActor()));
        Image bm = Assets.createImage("dialog/JM-moves+5.png");
        dialogGroup.addActor(bm);
        bm.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        bm.getColor().a = 0;
        bm.setOrigin(bm.getWidth() / 2, 30f);
        bm.addAction(Actions.sequence(Actions.delay(0.5f), Actions.fadeIn(0.1f), new Task() {
            @Override
            public void run() {
                movesLabel.setText(String.valueOf(GameState.moves.getIntValue()));
                SoundManager.getInstance().playSound("mfx/sound_combo.mp3");
                if (itemGuideActive) {
                    nextGuideStep();
                }
            }
        }, Actions.delay(0.3f), Actions.parallel(Actions.fadeOut(0.3f), Actions.scaleTo(5f, 5f, 0.5f, Interpolation.pow3Out)), Actions.removeActor()));
        if (!itemGuideActive) {
            AdManager.sendUseItem(ItemType.StepAppend.getItemId());
        }
    }

    /**
     * 使用锤子直接消除目标元素
     */
    protected final void useHammer(ElemBox b) {
        // Hammer booster: clears any element except ice creams, without force, then queues a fall
        // and a win check.
        Elem e = b.getElem();
        if (e == null || e instanceof IcecreamElem) {
            return;
        }
        if (!tryUseItem(ItemType.Hammer, b)) {
            return;
        }
        clearElement(e, false);
        // A fresh eliminateAction for this use.
        eliminateAction = new ActionStep("currentEliminateStepAction");
        rootAction.addStep(eliminateAction);
        eliminateAction.addStep(moveAndCreateAction());
        rootAction.addStep(winLoseAction());
        if (itemGuideActive) {
            nextGuideStep();
        } else {
            AdManager.sendUseItem(ItemType.Hammer.getItemId());
        }
    }

    /**
     * Shows guide guideIndex: dimmers cover everything except the guided cells (and the target bar
     * when targetZone is set), with the map's pictures, messages, an item button and looping hand
     * paths on top. Click guides advance on a tap after 0.5 s; eliminate and item guides set flags
     * so the guided action advances them.
     */
    protected final ActionStep guideAction() {
        return new CallbackStep("guide") {
            @Override
            public void onStart() {
                // Nothing to show once the last guide is done.
                if (guides == null || guideIndex >= guides.length) {
                    return;
                }
                GuideData ig = guides[guideIndex];
                final Group uiGroup = new Group();
                guideGroup.addActor(uiGroup);
                if (ig.type == GuideData.GuideType.Click) {
                    uiGroup.addAction(Actions.delay(.5f));
                    uiGroup.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            // The 0.5 s delay keeps hasActions true, so early taps are ignored.
                            if (!uiGroup.hasActions()) {
                                nextGuideStep();
                            }
                        }
                    });
                } else if (ig.type == GuideData.GuideType.Eliminate) {
                    eliminateGuideActive = true;
                } else if (ig.type == GuideData.GuideType.Item) {
                    itemGuideActive = true;
                }
                float width = GameBoard.this.getWidth();
                float height = GameBoard.this.getHeight();
                // The cell area in stage coordinates, used to cut the dimmers around the board.
                Rectangle rc = new Rectangle();
                Vector2 v2 = new Vector2(cellGroup.getX(), cellGroup.getY());
                cellGroup.getParent().localToStageCoordinates(v2);
                rc.setPosition(v2.x, v2.y);
                v2.set(cellGroup.getX() + cellGroup.getWidth(), cellGroup.getY() + cellGroup.getHeight());
                cellGroup.getParent().localToStageCoordinates(v2);
                rc.setSize(v2.x - rc.x, v2.y - rc.y);
                // 用遮罩盖住除目标栏和引导单元格以外的区域
                if (ig.isUnlockTargetZone) {
                    // Four dimmers frame the target bar so it stays visible; the area between the
                    // bar and the board is covered too.
                    Image leftOfBar = RenderUtil.createDimmer();
                    leftOfBar.setSize(itemBarGroup.getX(), height - itemBarGroup.getY());
                    leftOfBar.setPosition(0, height, Align.topLeft);
                    uiGroup.addActor(leftOfBar);
                    Image rightOfBar = RenderUtil.createDimmer();
                    rightOfBar.setSize(width - itemBarGroup.getX() - itemBarGroup.getWidth(), leftOfBar.getHeight());
                    rightOfBar.setPosition(itemBarGroup.getX() + itemBarGroup.getWidth(), leftOfBar.getY());
                    uiGroup.addActor(rightOfBar);
                    Image aboveBar = RenderUtil.createDimmer();
                    aboveBar.setSize(itemBarGroup.getWidth(), height - itemBarGroup.getY() - itemBarGroup.getHeight());
                    aboveBar.setPosition(itemBarGroup.getX(), itemBarGroup.getY() + itemBarGroup.getHeight());
                    uiGroup.addActor(aboveBar);
                    Image belowBar = RenderUtil.createDimmer();
                    belowBar.setSize(width, itemBarGroup.getY() - rc.getY() - rc.getHeight());
                    belowBar.setPosition(0, itemBarGroup.getY(), Align.topLeft);
                    uiGroup.addActor(belowBar);
                } else {
                    Image aboveBoard = RenderUtil.createDimmer();
                    aboveBoard.setSize(width, height - rc.getY() - rc.getHeight());
                    aboveBoard.setPosition(0, height, Align.topLeft);
                    uiGroup.addActor(aboveBoard);
                }
                // Strips left, right and below the board.
                Image leftOfBoard = RenderUtil.createDimmer();
                leftOfBoard.setSize(rc.getX(), rc.getHeight());
                leftOfBoard.setPosition(0, rc.getY());
                uiGroup.addActor(leftOfBoard);
                Image rightOfBoard = RenderUtil.createDimmer();
                rightOfBoard.setSize(leftOfBoard.getWidth(), leftOfBoard.getHeight());
                rightOfBoard.setPosition(width, leftOfBoard.getY(), Align.bottomRight);
                uiGroup.addActor(rightOfBoard);
                Image belowBoard = RenderUtil.createDimmer();
                belowBoard.setSize(width, rc.getY());
                uiGroup.addActor(belowBoard);
                // One dimmer per cell except the guided ones, at the cell's scaled screen size.
                float unitX = cellWidth * boardGroup.getScaleX();
                float unitY = cellHeight * boardGroup.getScaleY();
                for (int y = 0; y < rows; y++) {
                    for (int x = 0; x < columns; x++) {
                        ElemBox b = cells[x][y];
                        // Guided cells and the item target stay uncovered and so can be touched.
                        if (b != null && ig.unlockBoxes.contains(b, true)) {
                            continue;
                        }
                        if (ig.itemTarget != null && ig.itemTarget == b) {
                            continue;
                        }
                        Image darkBg = RenderUtil.createDimmer();
                        darkBg.setSize(unitX, unitY);
                        darkBg.setPosition(x * unitX + rc.x, y * unitY + rc.y);
                        uiGroup.addActor(darkBg);
                    }
                }
                // Picture positions from the map are in cell space and are turned into stage
                // positions.
                for (Image pic : ig.pictures) {
                    uiGroup.addActor(pic);
                    v2.set(pic.getX() + pic.getWidth() / 2, pic.getY() + pic.getHeight() / 2);
                    cellGroup.localToStageCoordinates(v2);
                    pic.setPosition(v2.x, v2.y, Align.center);
                    pic.setOrigin(Align.center);
                    pic.setScale(Math.min(1, boardScale));
                }
                // Each message sits on a backing image scaled to the message's size and the board
                // scale.
                for (Label msg : ig.messages) {
                    Group wrapper = new Group();
                    Image bg = Assets.createImage("guide/YD.png");
                    wrapper.addActor(bg);
                    wrapper.addActor(msg);
                    wrapper.setSize(bg.getWidth(), bg.getHeight());
                    v2.set(msg.getX(), msg.getY());
                    msg.setPosition(wrapper.getWidth() / 2, wrapper.getHeight() / 2, Align.center);
                    wrapper.setScale(msg.getWidth() / wrapper.getWidth() * boardScale, msg.getHeight() / wrapper.getHeight() * boardScale);
                    cellGroup.localToStageCoordinates(v2);
                    wrapper.setPosition(v2.x, v2.y);
                    uiGroup.addActor(wrapper);
                    msg.setAlignment(Align.left);
                }
                if (ig.unlockItem != null) {
                    Image ba = Assets.createImage("element/daoju-diban.png");
                    uiGroup.addActor(ba);
                    Image fi = Assets.createImage(ig.unlockItem.getPicPath());
                    uiGroup.addActor(fi);
                    int idx = 0;
                    // Slot of each item in the booster bar, so the guide's item button covers the
                    // real slot.
                    switch (ig.unlockItem) {
                        case Bomb:
                            idx = 4;
                            break;
                        case Hammer:
                            idx = 1;
                            break;
                        case Magic:
                            idx = 2;
                            break;
                        case Switcher:
                            idx = 3;
                            break;
                        case StepAppend:
                            idx = 0;
                            break;
                        default:
                            break;
                    }
                    fi.setPosition(itemIcons[idx].getX(), itemIcons[idx].getY());
                    ba.setPosition(fi.getX() + fi.getWidth() / 2, fi.getY() + fi.getHeight() / 2, Align.center);
                    Assets.passThroughTouch(fi);
                    // The copy gets its own drag listener, since the overlay blocks the real slot.
                    ba.addListener(new ItemDragListener(fi, ba, ig.unlockItem));
                }
                if (ig.polylines.size > 0) {
                    // Map pixels to cell space, e.g. 80 / 32 = 2.5 for 32-pixel tiles.
                    float scaleX = cellWidth / tileWidth;
                    float scaleY = cellHeight / tileHeight;
                    for (Polyline polyline : ig.polylines) {
                        Image hand = Assets.createImage("dialog/shouzi.png");
                        v2.set(polyline.getX() * scaleX, polyline.getY() * scaleY);
                        cellGroup.localToStageCoordinates(v2);
                        SequenceAction sa = Actions.sequence();
                        hand.setPosition(v2.x, v2.y, Align.topLeft);
                        sa.addAction(Actions.moveToAligned(v2.x, v2.y, Align.topLeft));
                        sa.addAction(Actions.fadeIn(0.2f));
                        for (int vIdx = 0; vIdx < polyline.getVertices().length; vIdx += 2) {
                            v2.set((polyline.getX() + polyline.getVertices()[vIdx]) * scaleX, (polyline.getY() + polyline.getVertices()[vIdx + 1]) * scaleY);
                            cellGroup.localToStageCoordinates(v2);
                            sa.addAction(Actions.moveToAligned(v2.x, v2.y, Align.topLeft, .5f));
                        }
                        sa.addAction(Actions.fadeOut(0.2f));
                        sa.addAction(Actions.delay(0.3f));
                        // Each hand fades in at the start, moves 0.5 s per vertex, fades out and
                        // repeats forever.
                        hand.addAction(Actions.repeat(RepeatAction.FOREVER, sa));
                        uiGroup.addActor(hand);
                        Assets.passThroughTouch(hand);
                    }
                }
                // A pause button on the overlay, since the overlay hides the real one.
                Image pause = Assets.createImage("dialog/zanting-anniu.png");
                uiGroup.addActor(pause);
                pause.setPosition(scoreBoard.getX() + scoreBoard.getWidth() - 15, scoreBoard.getY() + scoreBoard.getHeight() - 15, Align.topRight);
                pause.addListener(new CallbackListener(new Callback() {
                    @Override
                    public void call(Object o) {
                        showPause();
                    }
                }));
            }
        };
    }

    /**
     * Clears the overlay, drops the item guide flag, advances and queues the next guide.
     */
    final void nextGuideStep() {
        guideGroup.clear();
        resetItemFlags();
        guideIndex++;
        rootAction.addStep(guideAction());
    }

    /**
     * An eliminate guide step ends with the move it asked for.
     */
    final void resetRoundFlags() {
        eliminateGuideActive = false;
    }

    final void resetItemFlags() {
        itemGuideActive = false;
    }

    /**
     * Item bar slot of an item: slot i holds item id i + 2.
     */
    final int indexOfItemType(ItemType itemType) {
        // E.g. item id 4 sits in slot 2.
        return itemType.getItemId() - 2;
    }

    /**
     * Runs checkColorBombCombo on every filled cell, bottom row first; any combo inserts a fall
     * right after.
     */
    final ActionStep checkAllAction() {
        return new CallbackStep("checkAll") {
            @Override
            public void onStart() {
                boolean comboed = false;
                for (int y = 0; y < rows; y++) {
                    for (int x = 0; x < columns; x++) {
                        ElemBox box = cells[x][y];
                        // Every cell is checked; the ternary only keeps comboed true once set.
                        comboed = box != null && box.getElem() != null && checkColorBombCombo(box.getElem()) ? true : comboed;
                    }
                }
                if (comboed) {
                    insertNext(moveAndCreateAction());
                }
            }
        };
    }

    /**
     * Counts consecutive guide1, guide2, … layers (at most nine), then reads each: its type
     * property, pictures, hand polylines, messages, the target-zone flag, the unlocked item, the
     * item target cell and unnamed rectangles marking cells left open.
     */
    private void loadGuides(TiledMap map) {
        int layerIndex = 1;
        int guideCount = 0;
        // Stops at the first missing number, so a gap ends the sequence.
        while (layerIndex < 10 && map.getLayers()
                .get(TextUtil.format("guide%d", layerIndex)) != null) {
            layerIndex++;
            guideCount++;
        }
        if (guideCount > 0) {
            guides = new GuideData[guideCount];
            for (int i = 0; i < guideCount; i++) {
                MapLayer layer = map.getLayers()
                        .get(TextUtil.format("guide%d", i + 1));
                GuideData data = new GuideData();
                // Types other than eliminate and item leave data.type at its default.
                String guideTypeStr = layer.getProperties().get("type", String.class);
                if ("eliminate".equals(guideTypeStr)) {
                    data.type = GuideData.GuideType.Eliminate;
                } else if ("item".equals(guideTypeStr)) {
                    data.type = GuideData.GuideType.Item;
                }
                for (MapObject mapObj : layer.getObjects()) {
                    float xFactor = cellWidth / tileWidth;
                    float yFactor = cellHeight / tileHeight;
                    if ("img".equals(mapObj.getName())) {
                        RectangleMapObject rect = (RectangleMapObject) mapObj;
                        Image guideImage = Assets.createImage(rect.getProperties().get("path", String.class));
                        guideImage.setPosition(xFactor * rect.getRectangle().x, rect.getRectangle().y * yFactor, Align.center);
                        data.pictures.add(guideImage);
                    } else if ("hand".equals(mapObj.getName())) {
                        PolylineMapObject polyline = (PolylineMapObject) mapObj;
                        data.polylines.add(polyline.getPolyline());
                    } else if ("msg".equals(mapObj.getName())) {
                        RectangleMapObject rec = (RectangleMapObject) mapObj;
                        Rectangle r = rec.getRectangle();
                        String text = rec.getProperties().get("txt", String.class);
                        // Turns literal backslash-n sequences in the property into real line
                        // breaks.
                        while (text.indexOf("\\n") >= 0) {
                            text = text.replace("\\n", "\n");
                        }
                        Label messageLabel = TextUtil.numberFontLabel(text);
                        messageLabel.setSize(r.getWidth() * xFactor, r.getHeight() * yFactor);
                        messageLabel.setWrap(true);
                        messageLabel.setFontScale(0.8f);
                        messageLabel.setAlignment(Align.topLeft);
                        // Tiled rectangles are placed by their lower corner here, so the label's
                        // top-left sits at y + height.
                        messageLabel.setPosition(xFactor * r.getX(), (r.getHeight() + r.getY()) * yFactor, Align.topLeft);
                        data.messages.add(messageLabel);
                    } else if ("targetZone".equals(mapObj.getName())) {
                        data.isUnlockTargetZone = true;
                    } else if ("unlockItem".equals(mapObj.getName())) {
                        String unlockItemName = ((RectangleMapObject) mapObj).getProperties().get("item", String.class);
                        if ("step".equals(unlockItemName)) {
                            data.unlockItem = ItemType.StepAppend;
                        } else if ("hammer".equals(unlockItemName)) {
                            data.unlockItem = ItemType.Hammer;
                        } else if ("magic".equals(unlockItemName)) {
                            data.unlockItem = ItemType.Magic;
                        } else if ("switch".equals(unlockItemName)) {
                            data.unlockItem = ItemType.Switcher;
                        } else if ("bomb".equals(unlockItemName)) {
                            data.unlockItem = ItemType.Bomb;
                        }
                    } else if ("itemTarget".equals(mapObj.getName())) {
                        Rectangle r = ((RectangleMapObject) mapObj).getRectangle();
                        // Outside the grid or on a hole, no target is set.
                        int x = (int) (r.x / tileWidth);
                        int y = (int) (r.y / tileHeight);
                        if (x >= 0 && x < columns && y >= 0 && y < rows) {
                            ElemBox b = cells[x][y];
                            if (b != null) {
                                data.itemTarget = b;
                            }
                        }
                    } else if (mapObj.getName() != null && (!mapObj.getName().isEmpty() || !(mapObj instanceof RectangleMapObject))) {
                        continue;
                    } else {
                        // 未命名的矩形标记引导中可操作的单元格
                        Rectangle r = ((RectangleMapObject) mapObj).getRectangle();
                        // Every cell the rectangle touches is opened, edges included: x from 80 to
                        // 240 with 80-pixel tiles gives columns 1 to 3.
                        int xStart = (int) (r.x / tileWidth);
                        int xEnd = (int) ((r.x + r.width) / tileWidth);
                        int yStart = (int) (r.y / tileHeight);
                        int yEnd = (int) ((r.height + r.y) / tileHeight);
                        for (int y = yStart; y <= yEnd; y++) {
                            if (y >= 0 && y < rows) {
                                for (int x = xStart; x <= xEnd; x++) {
                                    if (x >= 0 && x < columns) {
                                        ElemBox b = cells[x][y];
                                        if (b != null && !data.unlockBoxes.contains(b, true)) {
                                            data.unlockBoxes.add(b);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                guides[i] = data;
            }
        }
    }

    /**
     * Counts predecessor steps up to a chain start; a top cell with no predecessor is depth 0.
     */
    private static int cellDepth(ElemBox b) {
        int cellLayer = 0;
        for (ElemBox lowerBox = b.getPredecessor(); lowerBox != null; lowerBox = lowerBox.getPredecessor()) {
            cellLayer++;
        }
        return cellLayer;
    }

    /**
     * Extends lc with consecutive elements of the same colour as its first element, going from box
     * in one direction. It stops at an empty, non-colour, differently coloured or already listed
     * element.
     */
    private void collectLine(Array<ColorBombElem> lc, ElemBox box, Direction direction) {
        while (true) {
            box = box.getNeighbor(direction);
            if (box == null || box.getElem() == null || box.getElem().getElemType() != ElemType.Color) {
                return;
            }
            ColorBombElem rce = (ColorBombElem) box.getElem();
            if (rce.getColorIndex() != lc.get(0).getColorIndex() || lc.contains(rce, true)) {
                break;
            }
            lc.add(rce);
        }
    }

    /**
     * 生成随机颜色元素，避免与已有元素直接连成三个
     */
    private static ColorBombElem createRandomColorElement(ElemBox e) {
        int rightColor2 = -1;
        // available is indexed by colour − 1 over six colours; usageCount counts the colours still
        // allowed.
        boolean[] available = new boolean[6];
        int usageCount = 0;
        for (int i = 0; i < GameState.colorTypes.length; i++) {
            available[GameState.colorTypes[i] - 1] = true;
            usageCount++;
        }
        // The colours one and two cells away in each direction, or −1 where there is no colour
        // element.
        int upColor1, upColor2;
        ElemBox b1 = e.getNeighbor(Direction.Up);
        if (b1 != null && b1.getElem() != null && b1.getElem().getElemType() == ElemType.Color) {
            upColor1 = ((ColorBombElem) b1.getElem()).getColorIndex();
            ElemBox b2 = b1.getNeighbor(Direction.Up);
            if (b2 != null && b2.getElem() != null && b2.getElem().getElemType() == ElemType.Color) {
                upColor2 = ((ColorBombElem) b2.getElem()).getColorIndex();
            } else {
                upColor2 = -1;
            }
        } else {
            upColor2 = -1;
            upColor1 = -1;
        }
        int downColor1, downColor2;
        b1 = e.getNeighbor(Direction.Down);
        if (b1 != null && b1.getElem() != null && b1.getElem().getElemType() == ElemType.Color) {
            downColor1 = ((ColorBombElem) b1.getElem()).getColorIndex();
            ElemBox b2 = b1.getNeighbor(Direction.Down);
            if (b2 != null && b2.getElem() != null && b2.getElem().getElemType() == ElemType.Color) {
                downColor2 = ((ColorBombElem) b2.getElem()).getColorIndex();
            } else {
                downColor2 = -1;
            }
        } else {
            downColor2 = -1;
            downColor1 = -1;
        }
        int leftColor1, leftColor2;
        b1 = e.getNeighbor(Direction.Left);
        if (b1 != null && b1.getElem() != null && b1.getElem().getElemType() == ElemType.Color) {
            leftColor1 = ((ColorBombElem) b1.getElem()).getColorIndex();
            ElemBox b2 = b1.getNeighbor(Direction.Left);
            if (b2 != null && b2.getElem() != null && b2.getElem().getElemType() == ElemType.Color) {
                leftColor2 = ((ColorBombElem) b2.getElem()).getColorIndex();
            } else {
                leftColor2 = -1;
            }
        } else {
            leftColor2 = -1;
            leftColor1 = -1;
        }
        int rightColor1;
        b1 = e.getNeighbor(Direction.Right);
        if (b1 != null && b1.getElem() != null && b1.getElem().getElemType() == ElemType.Color) {
            rightColor1 = ((ColorBombElem) b1.getElem()).getColorIndex();
            ElemBox b2 = b1.getNeighbor(Direction.Right);
            if (b2 != null && b2.getElem() != null && b2.getElem().getElemType() == ElemType.Color) {
                rightColor2 = ((ColorBombElem) b2.getElem()).getColorIndex();
            }
        } else {
            rightColor1 = -1;
        }
        // A colour is banned if placing it would complete three: two above, or one above and one
        // below. The left side works the same with left and right.
        if (upColor1 > 0 && (upColor1 == upColor2 || upColor1 == downColor1) && available[upColor1 - 1]) {
            available[upColor1 - 1] = false;
            usageCount--;
        }
        if (leftColor1 > 0 && (leftColor1 == leftColor2 || leftColor1 == rightColor1) && available[leftColor1 - 1]) {
            available[leftColor1 - 1] = false;
            usageCount--;
        }
        // Below and to the right only the two-in-a-row case is checked; the straddling case was
        // already covered above.
        if (downColor1 > 0 && downColor1 == downColor2 && available[downColor1 - 1]) {
            available[downColor1 - 1] = false;
            usageCount--;
        }
        if (rightColor1 > 0 && rightColor1 == rightColor2 && available[rightColor1 - 1]) {
            available[rightColor1 - 1] = false;
            usageCount--;
        }
        int r;
        // Picks the r-th allowed colour: with colours {1,3,4} allowed and r = 1, the loop returns
        // colour 3.
        if (usageCount > 0) {
            r = RandomUtil.nextInt(usageCount);
        } else {
            r = 0;
        }
        for (int i = 0; i < 6; i++) {
            if (available[i]) {
                if (r == 0) {
                    return new ColorBombElem(i + 1);
                }
                r--;
            }
        }
        return null;
    }

    /**
     * Searches from the end, so for a repeated id the last index wins; −1 when absent.
     */
    static int indexOfLevelValue(int tileId, int[] indexes) {
        int len = indexes.length;
        while (len > 0) {
            int idx = len - 1;
            if (tileId == indexes[idx]) {
                return idx;
            }
            len = idx;
        }
        return -1;
    }

    /**
     * 从地图对象的属性中读取道具箱的奖励：键为目标编号，值为数量
     */
    private void applyItemBoxRewards(MapObject obj) {
        // The rectangle's corner picks the cell; anything other than an item box there is ignored.
        RectangleMapObject box = (RectangleMapObject) obj;
        int x = (int) (box.getRectangle().getX() / tileWidth);
        int y = (int) (box.getRectangle().getY() / tileHeight);
        ElemBox b = cells[x][y];
        if (b == null) {
            return;
        }
        Elem e = b.getElem();
        if (e == null || !(e instanceof ItemBoxElem)) {
            return;
        }
        ItemBoxElem bc = (ItemBoxElem) e;
        Array<int[]> rewards = new Array<>();
        // Each property whose key parses to a non-zero number is a reward: key is the target id,
        // value the count, e.g. "5" → "3" gives three of target 5.
        Iterator<String> it = obj.getProperties().getKeys();
        while (it.hasNext()) {
            String key = it.next();
            int type = TextUtil.parseInt(key, 0);
            int count = TextUtil.parseInt(obj.getProperties().get(key).toString(), 0);
            if (type != 0) {
                rewards.add(new int[]{type, count});
            }
        }
        int[] rewardType = new int[rewards.size];
        int[] rewardCount = new int[rewards.size];
        for (int i = 0; i < rewards.size; i++) {
            rewardType[i] = rewards.get(i)[0];
            rewardCount[i] = rewards.get(i)[1];
        }
        // Parallel arrays, in property order.
        bc.setRewards(rewardType, rewardCount);
    }

    /**
     * Marks every existing cell touched by the rectangle as a creator and gives it a clipped
     * ScrollPane group, which computeFallMoves adds spawned elements to so they slide in from
     * above the cell.
     */
    private void markCreatorArea(MapObject obj) {
        Rectangle creatorRect = ((RectangleMapObject) obj).getRectangle();
        // Edges inclusive, as in the guide rectangles.
        int xStart = (int) (creatorRect.x / tileWidth);
        int xEnd = (int) ((creatorRect.x + creatorRect.width) / tileWidth);
        int yStart = (int) (creatorRect.y / tileHeight);
        int yEnd = (int) ((creatorRect.height + creatorRect.y) / tileHeight);
        for (int y = yStart; y <= yEnd; y++) {
            if (y >= 0 && y < rows) {
                for (int x = xStart; x <= xEnd; x++) {
                    if (x >= 0 && x < columns) {
                        ElemBox b = cells[x][y];
                        if (b == null) {
                            continue;
                        }
                        b.setCreator(true);
                        creatorCells.add(b);
                        Group g = new Group();
                        g.setSize(b.getWidth(), b.getHeight());
                        g.setTransform(false);
                        ScrollPane pane = new ScrollPane(g);
                        elementGroup.addActor(pane);
                        pane.setPosition(b.getX(), b.getY());
                        pane.setSize(b.getWidth(), b.getHeight());
                        b.setScrollPane(pane);
                        b.setGroup(g);
                    }
                }
            }
        }
    }

    /**
     * 元素先晃到棋盘中央附近，再移动到新的单元格
     */
    protected final void moveElementToCell(ColorBombElem elem, ElemBox newBox) {
        float tremble = RandomUtil.range(-30f, 30f);
        float tremble2 = RandomUtil.range(-30f, 30f);
        // The model changes at once; the animation takes 0.3 + 6 × 0.2 + 0.3 = 1.8 s and the
        // element is registered as pending.
        newBox.setElem(elem);
        elem.addAction(Actions.sequence(Actions.moveToAligned(cellGroup.getWidth() / 2 + tremble, cellGroup.getHeight() / 2 + tremble2, Align.center, 0.3f), Actions.repeat(6, Actions.sequence(Actions.moveBy(-tremble * 2, -tremble2 * 2, 0.1f), Actions.moveBy(tremble * 2, tremble2 * 2, 0.1f))), Actions.moveToAligned(newBox.getX() + newBox.getWidth() / 2, newBox.getY() + newBox.getHeight() / 2, Align.center, 0.3f)));
        addPendingActors(elem);
    }

    protected final void swapColorElements(ColorBombElem first, ColorBombElem second) {
        // Taken before the first move so the second element goes to first's old box.
        ElemBox tmpBox1 = first.getBox();
        // second's box is read before second moves, so first lands in second's old cell.
        moveElementToCell(first, second.getBox());
        moveElementToCell(second, tmpBox1);
    }

    /**
     * True while guides remain to be shown.
     */
    private boolean hasActiveGuide() {
        return guides != null && guideIndex < guides.length;
    }

    /**
     * 查找包含该单元格的可消除交换，并闪烁提示
     */
    protected final boolean showMatchHint(ElemBox elemBox) {
        // Tries each pattern around the cell. The first match replaces the highlighted cells; with
        // no guide running, those cells start blinking after 10 idle seconds. Returns false if no
        // pattern matches.
        for (MatchPattern pattern : MatchPattern.patterns) {
            if (!pattern.matchesSameColor(cells, elemBox)) {
                continue;
            }
            ElemBox[] matchElems = pattern.getMatched();
            // The old hint stops and its cells return to 0.65 alpha.
            for (ElemBox comboCell : highlightCells) {
                comboCell.clearActions();
                comboCell.getColor().a = 0.65f;
            }
            highlightCells.clear();
            for (ElemBox mCell : matchElems) {
                highlightCells.add(mCell);
                if (!hasActiveGuide()) {
                    mCell.addAction(Actions.sequence(Actions.delay(10), Actions.repeat(RepeatAction.FOREVER, Actions.sequence(Actions.fadeOut(0.5f), Actions.fadeIn(0.5f)))));
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public final void act(float delta) {
        delta = delta * animationSpeed;
        if (busy) {
            for (Popup popup : popups) {
                popup.act(delta);
            }
        } else {
            // Actors act before the queue updates, so a finishing animation frees its wait step in
            // the same frame.
            super.act(delta);
            if (!rootAction.finished) {
                rootAction.update(delta);
            } else if (comboCount != 0) {
                comboCount = 0;
            }
            // Set after the update, so input is allowed on the first frame after the last step
            // finishes.
            inputLocked = false;
            if (!rootAction.finished) {
                inputLocked = true;
            }
        }
    }

    @Override
    public final void dispose() {
    }

    @Override
    protected final boolean onBackKey() {
        if (!busy) {
            showPause();
        }
        return false;
    }

    /**
     * Drag handler for a booster slot. A press with stock, a free use or an item guide starts
     * dragging the icon 70 units above the finger; dragging tracks the cell under the icon's
     * centre and highlights it; release over a cell uses the item there and the icon snaps home.
     * Move-append is used on press without dragging.
     */
    final class ItemDragListener extends InputListener {
        ElemBox hoverCell;
        /**
         * Lifts the icon above the finger so the finger does not hide it.
         */
        private float dragOffsetY = 70f;
        private boolean dragging = false;
        /**
         * Extra cells tinted red during a drag: a bomb's neighbours or the Switcher's partner.
         */
        Array<ElemBox> highlightedCells = new Array<>();
        Image arrowImage = Assets.createImage("element/jiaohuanxuanze.png");
        /**
         * The Switcher's swap direction, turned by the arrow's timer action.
         */
        Direction arrowDirection = Direction.Right;
        private Vector2 tmpVector = new Vector2();
        Image dragImage;
        private Image originalImage;
        private ItemType itemType;
        /**
         * The icon's home position, captured when the listener is built.
         */
        private float startX, startY;

        public ItemDragListener(Image dragImage, Image originalImage, ItemType itemType) {
            this.dragImage = dragImage;
            this.originalImage = originalImage;
            this.itemType = itemType;
            startX = dragImage.getX();
            startY = dragImage.getY();
        }

        /**
         * Resets tinted cells and removes the arrow. The first call also installs the arrow's
         * action, which turns the Switcher direction clockwise every second and keeps the arrow
         * and the red partner cell on the hovered cell.
         */
        private void refreshHighlight() {
            if (hoverCell != null) {
                hoverCell.setColor(Color.WHITE);
                hoverCell.getColor().a = 0.65f;
            }
            for (ElemBox box : highlightedCells) {
                box.setColor(Color.WHITE);
                box.getColor().a = 0.65f;
            }
            highlightedCells.clear();
            hoverCell = null;
            if (arrowImage.getParent() != null) {
                arrowImage.remove();
            }
            if (!arrowImage.hasActions()) {
                arrowImage.addAction(new Action() {
                    private float timer = 1;

                    @Override
                    public boolean act(float delta) {
                        timer -= delta;
                        if (timer <= 0) {
                            timer = 1;
                            // 每秒顺时针切换交换方向
                            switch (arrowDirection) {
                                case Left:
                                    arrowDirection = Direction.Up;
                                    break;
                                case Right:
                                    arrowDirection = Direction.Down;
                                    break;
                                case Down:
                                    arrowDirection = Direction.Left;
                                    break;
                                case Up:
                                    arrowDirection = Direction.Right;
                                    break;
                                default:
                                    arrowDirection = Direction.Left;
                                    break;
                            }
                        }
                        // The arrow sits half a scaled cell from the icon's centre, pointing in
                        // the current direction.
                        float targetX = dragImage.getX() + dragImage.getWidth() / 2;
                        float targetY = dragImage.getY() + dragImage.getHeight() / 2;
                        float spacing = cellWidth / 2 * boardScale;
                        switch (arrowDirection) {
                            case Left:
                                arrowImage.setPosition(targetX - spacing, targetY, Align.left);
                                arrowImage.setOrigin(Align.left);
                                arrowImage.setRotation(-180f);
                                break;
                            case Right:
                                arrowImage.setPosition(targetX + spacing, targetY, Align.left);
                                arrowImage.setOrigin(Align.left);
                                arrowImage.setRotation(0f);
                                break;
                            case Down:
                                arrowImage.setPosition(targetX, targetY - spacing, Align.left);
                                arrowImage.setOrigin(Align.left);
                                arrowImage.setRotation(-90f);
                                break;
                            case Up:
                                arrowImage.setPosition(targetX, targetY + spacing, Align.left);
                                arrowImage.setOrigin(Align.left);
                                arrowImage.setRotation(90f);
                                break;
                            default:
                                break;
                        }
                        // Only the neighbour in the current direction stays red.
                        for (ElemBox box : highlightedCells) {
                            box.setColor(Color.WHITE);
                            box.getColor().a = 0.65f;
                        }
                        highlightedCells.clear();
                        ElemBox neighbour = hoverCell.getNeighbor(arrowDirection);
                        if (neighbour != null) {
                            neighbour.setColor(Color.RED);
                            highlightedCells.add(neighbour);
                        }
                        return false;
                    }
                });
            }
        }

        @Override
        public boolean touchDown(InputEvent ev, float x, float y, int pointer, int button) {
            // Only the left button, and never while steps are running.
            if (button != Input.Buttons.LEFT || inputLocked) {
                return false;
            }
            refreshHighlight();
            // No stock, no free use of this item and no item guide: the purchase dialog opens
            // instead.
            if (SaveManager.getItemData(itemType).getIntValue() <= 0 && (!hasPendingItem || pendingItemType != itemType) && !itemGuideActive) {
                noItemPanel.setItem(itemType);
                noItemPanel.open();
            } else {
                // Move-append needs no target, so it is used right away and the touch is released.
                if (itemType == ItemType.StepAppend) {
                    useStepAppend(dragImage);
                    return false;
                }
                dragImage.setPosition(originalImage.getX() + x, originalImage.getY() + y + dragOffsetY, Align.bottom);
                dragging = true;
            }
            return true;
        }

        @Override
        public void touchDragged(InputEvent ev, float x, float y, int pointer) {
            // Tints from the previous position are reset on every move.
            refreshHighlight();
            if (dragging) {
                dragImage.setPosition(originalImage.getX() + x, originalImage.getY() + y + dragOffsetY, Align.bottom);
                // The icon's centre, from its group through the stage into cell space.
                tmpVector.set(dragImage.getX() + dragImage.getWidth() / 2, dragImage.getY() + dragImage.getHeight() / 2);
                tmpVector = dragImage.getParent().localToStageCoordinates(tmpVector);
                tmpVector = cellGroup.stageToLocalCoordinates(tmpVector);
                // Cell-space coordinates to grid indexes: (250, 90) gives column 3, row 1.
                int col = (int) (tmpVector.x / cellWidth);
                int row = (int) (tmpVector.y / cellHeight);
                // Negative coordinates would truncate to 0, so they are pushed out of range.
                if (tmpVector.x < 0 || tmpVector.y < 0) {
                    col = -1;
                }
                ElemBox previousCell = hoverCell;
                if (col >= 0 && col < columns && row >= 0 && row < rows) {
                    hoverCell = cells[col][row];
                } else {
                    hoverCell = null;
                }
                // The cell left behind gets its normal colour back.
                if (previousCell != hoverCell && previousCell != null) {
                    previousCell.setColor(Color.WHITE);
                    previousCell.getColor().a = 0.65f;
                }
                if (hoverCell != null) {
                    hoverCell.setColor(Color.RED);
                    // A bomb shows every neighbour it would clear.
                    if (itemType == ItemType.Bomb) {
                        for (Direction d : Direction.values()) {
                            ElemBox b = hoverCell.getNeighbor(d);
                            if (b != null) {
                                b.setColor(Color.RED);
                                highlightedCells.add(b);
                            }
                        }
                    } else if (itemType == ItemType.Switcher) {
                        // A Switcher shows the arrow; refreshHighlight has already taken it off.
                        dragImage.getParent().addActor(arrowImage);
                    }
                }
            }
        }

        @Override
        public void touchUp(InputEvent ev, float x, float y, int pointer, int button) {
            // Releasing over no cell does nothing; the icon still snaps back.
            if (hoverCell != null) {
                switch (itemType) {
                    case Bomb:
                        useBomb(hoverCell);
                        break;
                    case Hammer:
                        useHammer(hoverCell);
                        break;
                    case Magic:
                        useMagic(hoverCell);
                        break;
                    case Switcher:
                        swapWithNeighbour(hoverCell, arrowDirection);
                        break;
                    default:
                        break;
                }
            }
            dragging = false;
            // Back to the position captured at construction.
            dragImage.setPosition(startX, startY);
            refreshHighlight();
        }
    }
}
