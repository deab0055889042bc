/*
 * Abstract data-binding class for the dialog_keyboard layout, holding final references to its
 * ConstraintLayout chooser and its KeyboardView. Every inflate and bind helper ends in
 * ViewDataBinding's inflateInternal or bind with R.layout.dialog_keyboard. The overloads without a
 * component pass DataBindingUtil's default component on to the deprecated overloads that take one.
 * The concrete subclass supplies the actual view lookups through the protected constructor.
 */
package com.brararen.activity.databinding;

import android.inputmethodservice.KeyboardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.brararen.activity.R;

public abstract class DialogKeyboardBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout keyboardChooser;

  @NonNull
  public final KeyboardView keyboardView;

  /**
   * _localFieldCount goes straight to ViewDataBinding; the two views are assigned once here and
   * cannot change afterwards.
   */
  protected DialogKeyboardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout keyboardChooser, KeyboardView keyboardView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.keyboardChooser = keyboardChooser;
    this.keyboardView = keyboardView;
  }

  @NonNull
  public static DialogKeyboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogKeyboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogKeyboardBinding>inflateInternal(inflater, R.layout.dialog_keyboard, root, attachToRoot, component);
  }

  @NonNull
  public static DialogKeyboardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogKeyboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false for attaching, so the inflated root is not added to any view
    // group.
    return ViewDataBinding.<DialogKeyboardBinding>inflateInternal(inflater, R.layout.dialog_keyboard, null, false, component);
  }

  public static DialogKeyboardBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogKeyboardBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from dialog_keyboard, since that layout id picks the
    // binding class.
    return (DialogKeyboardBinding)bind(component, view, R.layout.dialog_keyboard);
  }
}
