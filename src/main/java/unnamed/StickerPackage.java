package unnamed;

import android.content.res.Resources;

import java.util.List;

/**
 * An installed sticker pack as the sticker bar shows it.
 */
public interface StickerPackage {
    Resources getResources();

    String getTitle();

    int getIconRes();

    List<Integer> getDrawables();

    int getLabelResId();

    int getFrameResId();
}
