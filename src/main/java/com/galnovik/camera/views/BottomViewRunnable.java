/*
 * Posted as a Runnable, it sets the bottom view's icon button to the bottom-view icon drawable.
 */
package com.galnovik.camera.views;

import com.galnovik.camera.DrawableIds;

final class BottomViewRunnable implements Runnable {
    final BottomView bottomView;

    BottomViewRunnable(BottomView view) {
        bottomView = view;
    }

    @Override
    public final void run() {

        bottomView.iconButton.setIcon(DrawableIds.bottomViewIcon);

    }
}
