/*
 * Typed data-binding holder for the splash agreement dialog layout. It exposes the layout's title,
 * content, cancel and confirm text views as final fields. The static inflate overloads build a
 * fresh view hierarchy from that layout and bind it. The bind overloads wrap a view that has
 * already been inflated. The overloads without a component argument fall back to the default
 * binding component from DataBindingUtil, and the concrete subclass fills the four fields through
 * the protected constructor.
 */
package com.yc.qiyeneiwai.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yc.qiyeneiwai.R;

public abstract class FragmentSplashAgreeDialogBinding extends ViewDataBinding {
  @NonNull
  public final TextView cancel;

  @NonNull
  public final TextView confirm;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvTitle;

  /**
   * Receives the four views already located by the concrete subclass; _localFieldCount is the
   * number of observable fields the binding tracks, and the implementation for this layout passes
   * zero.
   */
  protected FragmentSplashAgreeDialogBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView cancel, TextView confirm, TextView tvContent, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cancel = cancel;
    this.confirm = confirm;
    this.tvContent = tvContent;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static FragmentSplashAgreeDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The binding component is passed as Object.
   */
  @Deprecated
  @NonNull
  public static FragmentSplashAgreeDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflation goes through the library so the returned object is the generated implementation
    // registered for this layout id; root and attachToRoot keep their usual LayoutInflater
    // meaning.
    return ViewDataBinding.<FragmentSplashAgreeDialogBinding>inflateInternal(inflater, R.layout.fragment_splash_agree_dialog, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentSplashAgreeDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The binding component is passed as Object.
   */
  @Deprecated
  @NonNull
  public static FragmentSplashAgreeDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and false are passed, so the root gets no layout params from a container and
    // the caller must add it to a parent itself.
    return ViewDataBinding.<FragmentSplashAgreeDialogBinding>inflateInternal(inflater, R.layout.fragment_splash_agree_dialog, null, false, component);
  }

  @NonNull
  public static FragmentSplashAgreeDialogBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The binding component is passed as Object.
   */
  @Deprecated
  @NonNull
  public static FragmentSplashAgreeDialogBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The library resolves the binding by the layout id given here, so the cast only holds when
    // the view's root was inflated from this same layout.
    return (FragmentSplashAgreeDialogBinding)bind(component, view, R.layout.fragment_splash_agree_dialog);
  }
}
