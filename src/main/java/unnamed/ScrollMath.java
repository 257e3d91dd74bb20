package unnamed;

public final class ScrollMath {
    /**
     * Adds delta to scroll and clamps the result to 0..contentSize-viewSize, so scroll 40, delta
     * 50, viewSize 100 and contentSize 400 give 90. With wrap, a forward step at the end returns 0
     * and a backward step at 0 returns contentSize-viewSize. A delta of 0 returns scroll
     * unclamped.
     */
    public static final int clampScroll(final boolean wrap, final int scroll, final int delta, final int viewSize, final int contentSize) {
        int offset = 0;
        if (delta > 0) {
            if (scroll == contentSize - viewSize && wrap) {
                return 0;
            }
            else {
                offset = scroll + delta;
            }
        }
        else {
            if (delta < 0) {
                if (scroll == 0 && wrap) {
                    return contentSize - viewSize;
                }
                offset = scroll + delta;
            }
            else {
                return scroll;
            }
        }
        if (offset + viewSize >= contentSize) {
            offset = contentSize - viewSize;
        }
        if (offset < 0) {
            offset = 0;
        }
        return offset;
    }
    
}
