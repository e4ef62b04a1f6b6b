// Stand-in for appcompat-v7's obfuscated styleable holder android.support.v7.a.a: the ActionBar
// styleable (a) and its height index (l), taken from the R that aapt generates from src/main/res.
package android.support.v7.a;

import com.facebook.ads.R;

public final class a {
    public static final int[] a = R.styleable.ActionBar;
    public static final int l = R.styleable.ActionBar_height;

    private a() {
    }
}
