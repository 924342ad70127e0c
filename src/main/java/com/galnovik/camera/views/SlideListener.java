package com.galnovik.camera.views;

/**
 * 滑动事件监听器接口
 */
public interface SlideListener {

    /**
     * 滑动开始时的响应方法
     */
    void onSlideStart();

    /**
     * 处理滑动过程中的响应方法
     *
     * @param offset 滑动的偏移量
     */
    void onSlide(float offset);

    /**
     * 滑动结束时的响应方法
     */
    void onSlideEnd();
}
