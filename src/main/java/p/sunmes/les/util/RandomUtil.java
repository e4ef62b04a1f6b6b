package p.sunmes.les.util;

import com.badlogic.gdx.math.MathUtils;

/**
 * Random numbers from libGDX's shared generator.
 */
public final class RandomUtil {

    private RandomUtil() {
    }

    /** In [0, n). */
    public static int nextInt(int n) {
        return MathUtils.random.nextInt(n);
    }

    /** In [a, b). */
    public static float range(float a, float b) {
        return MathUtils.random(a, b);
    }

    /** In [a, b], both ends included. */
    public static int range(int a, int b) {
        return MathUtils.random(a, b);
    }

    /**
     * Index i with probability weights[i] / sum. Returns 0 when the weights sum to 0.
     */
    public static int weightedIndex(int[] weights) {
        int sum = 0;
        for (int w : weights) {
            sum += w;
        }
        if (sum <= 0) {
            return 0;
        }
        int r = MathUtils.random.nextInt(sum);
        for (int i = 0; i < weights.length; i++) {
            r -= weights[i];
            if (r < 0) {
                return i;
            }
        }
        return 0;
    }
}
