/*
 * Two-dot indicator for a two-page filter list, where the enabled dot marks a page. syncWithPage
 * takes the page from the EditorSettings singleton: page 0 enables the left dot and page 1 the
 * right. selectPageIndex and resetPageIndex both use the opposite mapping, so index 0 enables the
 * right dot. Any other value leaves both dots unchanged. The dots are found in onFinishInflate, so
 * calling these methods on a view built without inflating its children throws
 * NullPointerException.
 */
package com.galnovik.camera.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galnovik.camera.ViewIds;
import com.galnovik.camera.util.EditorSettings;

/**
 * 滤镜页码导航视图
 */
public class FilterPageIndicator extends LinearLayout {


    private ImageView leftDot;


    private ImageView rightDot;

    /**
     * 构造函数，初始化自定义页码导航视图对象
     *
     * @param context 上下文对象
     * @param attrs   属性集对象，包含自定义页码导航视图对象的属性值
     */
    public FilterPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void syncWithPage() {
        int pageNum = EditorSettings.getInstance().getFilterPageNum();

        if (pageNum == 0) {
            leftDot.setEnabled(true);
            rightDot.setEnabled(false);

        } else if (pageNum == 1) {
            leftDot.setEnabled(false);
            rightDot.setEnabled(true);

        }

    }

    public final void selectPageIndex(int index) {
        if (0 == index) {
            leftDot.setEnabled(false);
            rightDot.setEnabled(true);
        } else if (1 == index) {
            leftDot.setEnabled(true);
            rightDot.setEnabled(false);
        }

    }

    public final void resetPageIndex(int index) {
        if (0 == index) {
            leftDot.setEnabled(false);
            rightDot.setEnabled(true);
        } else if (1 == index) {
            leftDot.setEnabled(true);
            rightDot.setEnabled(false);
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The ids come from the inflated children, which only exist once inflation finishes.
        leftDot = (ImageView) findViewById(ViewIds.filterIndicatorLeft);
        rightDot = (ImageView) findViewById(ViewIds.filterIndicatorRight);

    }

}
