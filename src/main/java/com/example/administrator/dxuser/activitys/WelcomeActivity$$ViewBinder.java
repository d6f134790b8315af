/*
 * Connects WelcomeActivity's weclcome field to the layout view with id weclcome through
 * ButterKnife's finder, requiring that view to exist, and sets the field back to null on unbind.
 */
package com.example.administrator.dxuser.activitys;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.example.administrator.dxuser.R;

public class WelcomeActivity$$ViewBinder<T extends WelcomeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.weclcome, "field 'weclcome'");
    target.weclcome = finder.castView(view, R.id.weclcome, "field 'weclcome'");
  }

  @Override public void unbind(T target) {
    target.weclcome = null;
  }
}
