package unnamed;

import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.View;

import com.app.OneApplication;

/**
 * 获取系统屏幕宽度、高度工具类
 */
public class ScreenUtils {

    public static int screenWidth;
    public static int screenHeight;
    public static float density;

    static {
        DisplayMetrics dm = OneApplication.getInstance().getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;
    }

    /**
     * dip -> px
     *
     * @param dpValue dp
     * @return px
     */
    public static int dpToPx(float dpValue) {
        return (int) (dpValue * density + 0.5f);
    }

    public static RectF getViewRect(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        final int left = location[0];
        final int top = location[1];
        return new RectF(left, top, left + view.getWidth(), top + view.getHeight());
    }
}
