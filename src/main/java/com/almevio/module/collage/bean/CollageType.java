package com.almevio.module.collage.bean;

import com.almevio.camera.R;

/**
 * An aspect ratio (width / height) of the collage box, with its icon and label.
 */
public class CollageType {

    public float ratio;
    public String text;
    public String name;
    public int iconRes;

    public CollageType(float ratio, String text, int iconRes) {
        this.ratio = ratio;
        this.text = text;
        this.name = text;
        this.iconRes = iconRes;
    }

    /**
     * The preset after current, wrapping round; a type that is no preset gives the first.
     */
    public static CollageType next(CollageType current) {
        CollageType[] all = Presets.ALL;
        for (int i = 0; i < all.length; i++) {
            if (all[i] == current) {
                return all[(i + 1) % all.length];
            }
        }
        return all[0];
    }

    public static class Presets {
        public static final CollageType DEFAULT = new CollageType(1f, "1:1", R.drawable.icon_cutting_1to1);
        static final CollageType[] ALL = {
                DEFAULT,
                new CollageType(4f / 5, "4:5", R.drawable.icon_cutting_4to5),
                new CollageType(3f / 4, "3:4", R.drawable.icon_cutting_3to4),
                new CollageType(9f / 16, "9:16", R.drawable.icon_cutting_9to16),
                new CollageType(4f / 3, "4:3", R.drawable.icon_cutting_4to3),
                new CollageType(16f / 9, "16:9", R.drawable.icon_cutting_16to9),
        };
    }
}
