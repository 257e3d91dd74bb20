package unnamed;

public final class ScrollMath {
    /**
     * Adds delta j to offset i and clamps the result to 0..l-k, so i 40, j 50, k 100 and l 400
     * give 90. With wrap, a forward step at the end returns 0 and a backward step at 0 returns
     * l-k. A j of 0 returns i unclamped.
     */
    public static final int clampScroll(final boolean wrap, final int i, final int j, final int k, final int l) {
        int offset = 0;
        if (j > 0) {
            if (i == l - k && wrap) {
                offset = 0;
                return offset;
            }
            else {
                offset = i + j;
            }
        }
        else {
            if (j < 0) {
                if (i == 0 && wrap) {
                    offset = l - k;
                    return offset;
                }
                offset = i + j;
            }
            else {
                offset = i;
                return offset;
            }
        }
        if (offset + k >= l) {
            offset = l - k;
        }
        if (offset < 0) {
            offset = 0;
        }
        return offset;
    }
    
}
