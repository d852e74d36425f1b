/*
 * A UI target that receives task results and is found by its identification.
 */
package com.prirovia.market.network.task;

import com.prirovia.market.network.entity.MSG;

public interface IUIController {
    // 刷新UI接口，通过TaskManager 调用
    public void refreshUI(int taskId, MSG msg);

    public String getIdentification();
}
