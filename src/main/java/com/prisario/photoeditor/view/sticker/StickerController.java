package com.prisario.photoeditor.view.sticker;

/**
 * What a sticker asks of its owner.
 */
public class StickerController {

    public interface Callback {
        /**
         * StickerView calls this when a sticker is tapped without being moved.
         */
        void showPopupMenu();

        void showImageSelector();
    }
}
