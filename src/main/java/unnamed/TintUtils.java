package unnamed;

import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.widget.ImageView;

/**
 * 渲染各种着色的DrawableUtils.
 */
public class TintUtils {

    /**
     * 渲染出着色后的drawable.
     */
    public static Drawable tint(Drawable drawable, @ColorInt int color) {
        Drawable wrap = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrap, color);
        return wrap;
    }

    /**
     * 为ImageView中显示的图片着色.
     */
    public static void tintImage(ImageView imageView, @ColorInt int color) {
        imageView.setImageDrawable(tint(imageView.getDrawable().mutate(), color));
    }

}
