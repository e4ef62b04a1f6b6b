/*
 * Tables of asset paths for dialog art, board elements and combo sounds, built by joining a prefix
 * with a number and suffix. Array indexes start at 0 while file numbers start at 1, so index 0 of
 * gemImages is "dialog/zuanshi1.png".
 */
package com.evvebex.g.scf.render;

/**
 * 存放需要加载的图片内容
 */

public final class ImagePaths {

    /**
     * Three dialog backgrounds; the names do not follow one pattern, so each path is written out
     * in full.
     */
    public static final String[] guankaDiImages = {
            "dialog/XG-guanka-di.png",
            "dialog/guanka-di2.png",
            "dialog/XG-guanka-di3.png"
    };

    public static final String[] gemImages = {
            "dialog/zuanshi" + "1.png",
            "dialog/zuanshi" + "2.png",
            "dialog/zuanshi" + "3.png",
            "dialog/zuanshi" + "4.png",
            "dialog/zuanshi" + "5.png"
    };

    /**
     * The first entry joins to "dialog/changjing1-zi.png", unlike the XG-guanka names of the other
     * two.
     */
    public static final String[] guankaTextImages = {
            "dialog/changjing"+ "1"+ "-zi.png",
            "dialog/XG-guanka2-zi.png",
            "dialog/XG-guanka3-zi.png"
    };

    /**
     * Index 2 holds file number 4, so the index cannot be turned into the file name by adding one.
     */
    public static final String[] changjingImages = {
            "dialog/XG-changjin1.png",
            "dialog/XG-changjin2.png",
            "dialog/XG-changjin4.png"
    };


    public static final String[] skillEffectImages = {
            "element/jinengtexiao1.png",
            "element/jinengtexiao2.png",
            "element/jinengtexiao3.png",
            "element/jinengtexiao4.png",
            "element/jinengtexiao5.png",
            "element/jinengtexiao6.png"
    };

    public static final String[] blockImages = {
            "element/suikuai" + "1.png",
            "element/suikuai" + "2.png",
            "element/suikuai" + "3.png",
            "element/suikuai" + "4.png",
            "element/suikuai" + "5.png",
            "element/suikuai" + "6.png"
    };

    public static final String[] sugarImages = {
            "element/sugar" + "1.png",
            "element/sugar" + "2.png",
            "element/sugar" + "3.png",
            "element/sugar" + "4.png",
            "element/sugar" + "5.png",
            "element/sugar" + "6.png"
    };

    /**
     * Each of the three skill tables lists the six sugar colors in the same order as sugarImages,
     * with suffixes "-jn1", "-jn2" and "-jn3".
     */
    public static final String[] sugarSkill1Images = {
            "element/sugar"+"1"+"-jn1.png",
            "element/sugar"+"2"+"-jn1.png",
            "element/sugar"+"3"+"-jn1.png",
            "element/sugar"+"4"+"-jn1.png",
            "element/sugar"+"5"+"-jn1.png",
            "element/sugar"+"6"+"-jn1.png"
    };

    public static final String[] sugarSkill2Images = {
            "element/sugar"+"1"+"-jn2.png",
            "element/sugar"+"2"+"-jn2.png",
            "element/sugar"+"3"+"-jn2.png",
            "element/sugar"+"4"+"-jn2.png",
            "element/sugar"+"5"+"-jn2.png",
            "element/sugar"+"6"+"-jn2.png"
    };

    public static final String[] sugarSkill3Images = {
            "element/sugar"+"1"+"-jn3.png",
            "element/sugar"+"2"+"-jn3.png",
            "element/sugar"+"3"+"-jn3.png",
            "element/sugar"+"4"+"-jn3.png",
            "element/sugar"+"5"+"-jn3.png",
            "element/sugar"+"6"+"-jn3.png"
    };

    /**
     * Only two entries, so valid indexes are 0 and 1.
     */
    public static final String[] candyEffectImages = {
            "element/tangguo-zidai" + "1.png",
            "element/tangguo-zidai" + "2.png"
    };

    public static final String[] naoLaoImages = {
            "element/nailao" + "1.png",
            "element/nailao" + "2.png",
            "element/nailao" + "3.png",
            "element/nailao" + "4.png",
            "element/nailao" + "5.png"
    };

    public static final String[] jellyImages = {
            "element/xuegao" + "1.png",
            "element/xuegao" + "2.png",
    };

    public static final String[] tileImages = {
            "element/diban" + "1.png",
            "element/diban" + "2.png"
    };

    /** 怪物图片*/
    public static final String[] monsterImages = {
            "element/guaiwu" + "1.png",
            "element/guaiwu" + "2.png",
            "element/guaiwu" + "3.png",
            "element/guaiwu-shuizhao.png"
    };

    /**
     * Five combo sounds; index 0 is "mfx/sound_combo1.mp3".
     */
    public static final String[] comboSounds = {"mfx/sound_combo1.mp3", "mfx/sound_combo2.mp3",
        "mfx/sound_combo3.mp3", "mfx/sound_combo4.mp3", "mfx/sound_combo5.mp3"};
}
