package com.galnovik.camera.views;

/**
 * 操作事件监听器接口
 */
public interface ActionListener {

    /**
     * 处理显示操作的响应方法
     */
    void onShow();

    /**
     * 处理隐藏操作的响应方法
     */
    void onHide();

}
