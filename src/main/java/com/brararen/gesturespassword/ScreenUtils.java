/*
 * Returns the default display's width and height in pixels as a two-element array, width first,
 * read through the window manager's deprecated size getters.
 */
package com.brararen.gesturespassword;

import android.content.Context;
import android.view.WindowManager;

public class ScreenUtils {
    // 获取宽，高的方法
    @SuppressWarnings("deprecation")
    public static int[] getScreenDispaly(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        return new int[]{width, height};
    }
}
