/*
 * Plain data record for one tutorial guide step. It stores how the step is completed (by
 * elimination, click or item use), which boxes, item type or target zone it unlocks, and the
 * labels, images and polylines shown with it. Callers fill the public fields, and the lists start
 * empty rather than null.
 */
package com.evvebex.g.scf.data;

import p.sunmes.les.util.TextUtil;

import com.badlogic.gdx.math.Polyline;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.evvebex.g.scf.data.types.ItemType;
import com.evvebex.scf.element.ElemBox;

/**
 * 引导数据
 */

public final class GuideData {

    public static enum GuideType {
        Eliminate,  // 通过消除来达成
        Click,      // 通过点击来达成
        Item        // 通过道具触发来达成
    }

    public GuideType type = GuideType.Click;    // 引导类型
    public ElemBox itemTarget;                  // 如果是道具触发引导，则表示道具元素
    public Array<ElemBox> unlockBoxes = new Array<ElemBox>();   // 需要解锁的ElemBox
    public ItemType unlockItem;                 // 需要解锁的道具类型
    public boolean isUnlockTargetZone;          // 是否解锁总目标区

    public Array<Label> messages = new Array<Label>();          // 引导消息
    public Array<Image> pictures = new Array<Image>();          // 配图
    public Array<Polyline> polylines = new Array<Polyline>();   // 框

    /**
     * Messages and pictures are reported only as counts, and polylines are left out.
     */
    @Override
    public String toString() {
        return TextUtil.format("GuideData{type[%s],unlockBoxs[%s]," +
                "isUnlockTargetZone[%s],unlockItem[%s],itemTarget[%s],msgCount[%d],picCount[%d]}",
                type,unlockBoxes,isUnlockTargetZone,unlockItem,itemTarget,messages.size,pictures.size);
    }
}
