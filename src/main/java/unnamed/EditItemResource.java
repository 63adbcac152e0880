package unnamed;

/**
 * A sticker pack's items and the size they are placed at in the editor.
 */
public interface EditItemResource extends StickerPackage {
    int getEditWidth();

    int getEditHeight();
}
