/*
 * A board cell actor holding at most one element, placed by column and row in a grid array it
 * shares with the other cells. Cells form feed chains through predecessor links, plus separate
 * upper and lower links and a list of linked cells. getRootBox and getFallState walk the
 * predecessor chain upward, while countChain recurses through the linked cells and caches how many
 * are empty. draw paints a checkerboard background and the creator arrow, and drawDebug shows
 * blocked, marked and predecessor state with the cached count.
 */
package com.evvebex.scf.element;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Array;
import com.evvebex.g.scf.data.types.Direction;
import com.evvebex.g.scf.actor.board.tile.BoardLayer;
import com.evvebex.g.scf.render.RenderUtil;
import p.sunmes.les.util.Assets;

public final class ElemBox extends Actor {

	private BoardLayer layer;// 所属层级

	// 母格
	private ElemBox predecessor;

	public Label label;

	private ScrollPane scrollPane;
	private Group group;

	/**
	 * Cells countChain recurses into; these links must not form a cycle, as the recursion keeps no
	 * visited set.
	 */
	private Array<ElemBox> linked = new Array<ElemBox>();
	/**
	 * Last result of countChain(true), which countChain(false) returns unchanged.
	 */
	private int chainCount = 0;

	private boolean blocked;
	private boolean marked;

	private boolean creator;

	private ElemBox upper;
	private ElemBox lower;

	private ElemBox[][] grid;

	// 所在列
	private int col;
	// 所在行
	private int row;

	// 格子内容
	private Elem elem;

	private Array<Elem> spawned = new Array<Elem>();

	private TextureRegion background;
	private TextureRegion arrow;

	public ElemBox(ElemBox[][] grid, int col, int row) {
		this.col = col;
		this.row = row;
		
		// 根据格子的行列位置交替选择背景
		if (col % 2 == row % 2) {
			// Cells whose column and row share parity, such as (0,0) and (1,1), get this image and
			// the others, such as (1,0), get the second, giving a checkerboard.
			background = Assets.getRegion("element/nearest/xiaochu-di2.png");
		} else {
			background = Assets.getRegion("element/nearest/xiaochu-di1.png");
		}
		
		// 根据背景大小来设置格子大小
		setSize(background.getRegionWidth(), background.getRegionHeight());

		// Indexed [col][row]; getNeighbor reads it for every lookup.
		this.grid = grid;

		arrow = Assets.getRegion("element/xiangxiajiantou.png");
	}
	
	public final Array<Elem> getSpawned() {
		return spawned;
	}

	public final boolean isMarked() {
		return marked;
	}

	public final boolean isBlocked() {
		return blocked;
	}

	public final void setStuck(boolean blocked) {
		this.blocked = blocked;
	}

	public final ElemBox getPredecessor() {
		return predecessor;
	}

	// Recounts the empty boxes of the chain when enabled, otherwise returns the last count.
	public final int countChain(boolean enabled) {
		if (enabled) {
			int count = 0;
			// Example: an empty cell whose two counted linked cells return 1 and 0 gets 2, and
			// each visited cell caches its own subtotal.
			if (elem == null) {
				count++;
			}
			
			
			// With the chain's root marked, only linked cells that name this cell as predecessor
			// or whose lower link is this cell add their counts.
			if (getRootBox().marked) {
				for (ElemBox box : linked) {
					if (box.predecessor == this || box.lower == this) {
						count += box.countChain(true);
					}
				}
			}
			else {
				for (ElemBox box : linked) {
					count += box.countChain(true);
				}
			}
			chainCount = count;
		}

		return chainCount;
	}

	public final BoardLayer getLayer() {
		return this.layer;
	}

	public final void setLayer(BoardLayer layer) {
		this.layer = layer;
	}

	public final void setPredecessor(ElemBox predecessor) {
		this.predecessor = predecessor;
	}

	public final Array<ElemBox> getLinked() {
		return linked;
	}

	public final ScrollPane getScrollPane() {
		return this.scrollPane;
	}

	public final void setScrollPane(ScrollPane scrollPane) {
		this.scrollPane = scrollPane;
	}

	public final Group getGroup() {
		return this.group;
	}

	public final void setGroup(Group group) {
		this.group = group;
	}

	public final void setMarked(boolean marked) {
		this.marked = marked;
	}

	public final boolean isCreator() {
		return creator;
	}

	public final void setCreator(boolean enable) {
		creator = enable;
	}

	public final ElemBox getLinkedAbove() {
		return upper;
	}

	public final void linkFrom(ElemBox upper) {
		this.upper = upper;
	}

	public final ElemBox getLinkedBelow() {
		return lower;
	}

	public final void linkTo(ElemBox lower) {
		this.lower = lower;
	}

	public final ElemBox[][] getGrid() {
		return grid;
	}
	
	public final ElemBox getNeighbor(Direction dir) {
		int col = this.col;
		int row = this.row;
		
		// Rows grow upward and columns rightward: from (2,3), LeftUp gives (1,4) and Down gives
		// (2,2); a direction absent from a switch leaves that axis unchanged.
		switch (dir) {
		case Up:
		case LeftUp:
		case RightUp:
			row++;
			break;
		case Down:
		case LeftDown:
		case RightDown:
			row--;
			break;
		default:
			break;
		}

		switch (dir) {
		case Left:
		case LeftDown:
		case LeftUp:
			col--;
			break;
		case Right:
		case RightDown:
		case RightUp:
			col++;
			break;
		default:
			break;
		}

		// Off-grid coordinates give null; the row count comes from grid[0], so the grid is treated
		// as rectangular.
		if (col >= 0 && row >= 0 && col < grid.length && row < grid[0].length) {
			return grid[col][row];
		} else {
			return null;
		}
	}

	public final int getCol() {
		return col;
	}

	public final int getRow() {
		return row;
	}

	public final Elem getElem() {
		return elem;
	}

	public final void setElem(Elem elem) {
		this.elem = elem;
		if (this.elem != null) {
			// Keeps the element's back reference in step; passing null just empties the cell.
			this.elem.box = this;
		}
	}

	/*--------------------------下面是渲染部分-----------------------------*/

	@Override
	public final void draw(Batch batch, float parentAlpha) {
		RenderUtil.drawActor(batch, parentAlpha, background, this);

		// The arrow below a creator box.
		if (creator) {
			// The arrow is centred horizontally and vertically on the cell's bottom edge, so half
			// of it hangs below the cell.
			batch.draw(arrow, getX() + getWidth() / 2 - arrow.getRegionWidth()
					/ 2f, getY() - arrow.getRegionHeight() / 2f);
		}
	}

	@Override
	public final void drawDebug(ShapeRenderer renderer) {
		super.drawDebug(renderer);
		// Shape type and a copy of the colour are saved here and restored at the end, so later
		// debug drawing keeps its settings.
		ShapeType type = renderer.getCurrentType();
		Color c = renderer.getColor().cpy();

		if (blocked) {
			renderer.set(ShapeType.Line);
			renderer.setColor(Color.WHITE);
			renderer.circle(getX() + getWidth() / 2, getY() + getHeight() / 2,
					getWidth() / 2 / 5 * 4);
			renderer.line(getX(), getY(), getX() + getWidth(), getY()
					+ getHeight());
			renderer.line(getX(), getY() + getHeight(), getX() + getWidth(),
					getY());
		} else {
			renderer.set(ShapeType.Line);

			if (predecessor != null) {
				float begX = getX() + getWidth() / 2;
				float begY = getY() + getHeight() / 2;
				// Predecessor centre from the grid offset, taking cells as equal in size: a
				// predecessor one row up ends the line one cell height above this centre. The line
				// shades from white here to red there.
				float endX = (predecessor.col - col) * getWidth() + getX() + getWidth() / 2;
				float endY = (predecessor.row - row) * getHeight() + getY() + getHeight() / 2;
				renderer.line(begX, begY, endX, endY, Color.WHITE, Color.RED);
			}
		}

		if (marked) {
			renderer.set(ShapeType.Filled);
			renderer.setColor(Color.GREEN);
			// Small green dot near the bottom-left corner.
			renderer.circle(getX() + 5, getY() + 5, 2.5f);
		}

		if (label != null) {
			// Shows the cached count only; countChain(false) does not recompute.
			label.setText(String.valueOf(countChain(false)));
		}

		renderer.set(type);
		renderer.setColor(c);
	}

	/**
	 * DIRECT when every hop up the predecessor chain is a straight fall (the cell above, or the
	 * teleport source) and the chain starts at a creator: such a cell pushes its element along
	 * its links, and spawns when it is an empty creator. Any other cell pulls from above.
	 */
	public final FallState getFallState() {
		ElemBox box = this;
		while (box.predecessor != null) {
			// A hop counts as straight when the predecessor is the cell above or its lower link
			// points back at this cell; any other hop returns PULL. Example: from (2,3),
			// predecessor (2,4) continues, while (3,4) with no lower link to (2,3) returns PULL.
			if (box.predecessor != box.getNeighbor(Direction.Up) && box.predecessor.lower != box) {
				return FallState.PULL;
			}
			box = box.predecessor;
		}
		return box.creator ? FallState.DIRECT : FallState.PULL;
	}

	public enum FallState {
		DIRECT, PULL;

		public boolean isDirect() {
			return this == DIRECT;
		}
	}

	// Follows the predecessor chain to its first box.
	public final ElemBox getRootBox() {
		// Returns this when there is no predecessor; like getFallState, the walk ends only on an
		// acyclic chain.
		ElemBox currentPredecessor = null;
		ElemBox predecessor = this.predecessor;
		while (predecessor != null) {
			currentPredecessor = predecessor;
			predecessor = predecessor.predecessor;
		}

		return currentPredecessor != null ? currentPredecessor : this;
	}

	@Override
	public final String toString() {
		return "ElemBox[" + col + "," + row + "]";
	}
}
