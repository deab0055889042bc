package com.brararen.view;

import android.widget.PopupWindow;

/**
 * 头像编辑弹出框. PersonalActivity only declares a field of this type and dismisses it; the
 * picture source is chosen through SmallDialog, so nothing creates one.
 */
public class SelectPicPopupWindow extends PopupWindow {
}
