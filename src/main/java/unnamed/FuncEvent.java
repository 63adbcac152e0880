package unnamed;

import com.almevio.camera.R;

/** The home screen's function tiles; a tap hands the tile's FuncItem to the home screen. */
public class FuncEvent {

    public static final FuncItem[] FUNC_ITEMS = {
            new FuncItem(0, R.string.home_func_edit, 0xffff8a65, 0xffff5252),
            new FuncItem(1, R.string.home_func_filter, 0xff4fc3f7, 0xff448aff),
            new FuncItem(2, R.string.home_func_collage, 0xffaed581, 0xff43a047),
            new FuncItem(3, R.string.home_func_gallery, 0xffffd54f, 0xffffa000),
            new FuncItem(4, R.string.home_func_beauty, 0xfff48fb1, 0xffec407a),
            new FuncItem(6, R.string.home_func_store, 0xffb39ddb, 0xff7e57c2),
            new FuncItem(7, R.string.home_func_template, 0xff80cbc4, 0xff00897b),
    };

    public static class FuncItem {
        /** What a tap opens (see HomeActivity.onFuncClick); 5 is the ad tile. */
        public final int type;
        public final int title;
        public final int iconRes = R.drawable.icon_home_func;
        /** A tile drawn from an image instead of a gradient; none here. */
        public final int bgIconRes = 0;
        public final int[] gradientColor;
        public boolean redDot;

        public FuncItem(int type, int title, int startColor, int endColor) {
            this.type = type;
            this.title = title;
            this.gradientColor = new int[]{startColor, endColor};
        }

        public boolean isGradient() {
            return bgIconRes != 0;
        }
    }
}
