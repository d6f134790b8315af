/*
 * Fills the activity's seventeen view fields from its inflated layout and clears them again.
 * ButterKnife finds this class by the activity's class name plus $$ViewBinder when bind(this) and
 * unbind(this) are called. bind looks up each id in source through the Finder, casts the view to
 * the field's declared type and assigns it. unbind sets those same fields back to null. Both
 * methods must list the same fields, and every id must exist in the layout the activity inflated
 * before binding.
 */
package com.example.administrator.dxuser.activitys;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.example.administrator.dxuser.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class PersonalSettingsActivity$$ViewBinder<T extends PersonalSettingsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of calls first finds the view and then casts it to the field's type. The quoted
   * field description goes into the error findRequiredView raises when the id is absent. The
   * single view variable is reused for every lookup, and the order of the pairs does not matter
   * because each lookup stands alone.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_back, "field 'ivBack'");
    target.ivBack = finder.castView(view, R.id.iv_back, "field 'ivBack'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.ll, "field 'll'");
    target.ll = finder.castView(view, R.id.ll, "field 'll'");
    view = finder.findRequiredView(source, R.id.iv_BusinessHead, "field 'ivBusinessHead'");
    target.ivBusinessHead = finder.castView(view, R.id.iv_BusinessHead, "field 'ivBusinessHead'");
    view = finder.findRequiredView(source, R.id.ll_aboutDaXiong, "field 'llAboutDaXiong'");
    target.llAboutDaXiong = finder.castView(view, R.id.ll_aboutDaXiong, "field 'llAboutDaXiong'");
    view = finder.findRequiredView(source, R.id.tv_BusinessName, "field 'tvBusinessName'");
    target.tvBusinessName = finder.castView(view, R.id.tv_BusinessName, "field 'tvBusinessName'");
    view = finder.findRequiredView(source, R.id.ll_BusinessName, "field 'llBusinessName'");
    target.llBusinessName = finder.castView(view, R.id.ll_BusinessName, "field 'llBusinessName'");
    view = finder.findRequiredView(source, R.id.tv_sex, "field 'tvSex'");
    target.tvSex = finder.castView(view, R.id.tv_sex, "field 'tvSex'");
    view = finder.findRequiredView(source, R.id.ll_MySex, "field 'llMySex'");
    target.llMySex = finder.castView(view, R.id.ll_MySex, "field 'llMySex'");
    view = finder.findRequiredView(source, R.id.tv_location, "field 'tvLocation'");
    target.tvLocation = finder.castView(view, R.id.tv_location, "field 'tvLocation'");
    view = finder.findRequiredView(source, R.id.ll_location, "field 'llLocation'");
    target.llLocation = finder.castView(view, R.id.ll_location, "field 'llLocation'");
    view = finder.findRequiredView(source, R.id.tv_phoneNummber, "field 'tvPhoneNummber'");
    target.tvPhoneNummber = finder.castView(view, R.id.tv_phoneNummber, "field 'tvPhoneNummber'");
    view = finder.findRequiredView(source, R.id.ll_phoneNummber, "field 'llPhoneNummber'");
    target.llPhoneNummber = finder.castView(view, R.id.ll_phoneNummber, "field 'llPhoneNummber'");
    view = finder.findRequiredView(source, R.id.tv_ChangePassword, "field 'tvChangePassword'");
    target.tvChangePassword = finder.castView(view, R.id.tv_ChangePassword, "field 'tvChangePassword'");
    view = finder.findRequiredView(source, R.id.ll_suggestion, "field 'llSuggestion'");
    target.llSuggestion = finder.castView(view, R.id.ll_suggestion, "field 'llSuggestion'");
    view = finder.findRequiredView(source, R.id.btn_next, "field 'btnNext'");
    target.btnNext = finder.castView(view, R.id.btn_next, "field 'btnNext'");
    view = finder.findRequiredView(source, R.id.iv_phoneBack, "field 'ivPhoneBack'");
    target.ivPhoneBack = finder.castView(view, R.id.iv_phoneBack, "field 'ivPhoneBack'");
  }

  /**
   * Nulls every field that bind filled, so the activity no longer holds its views once it is
   * destroyed. Any later read of these fields gets null.
   */
  @Override public void unbind(T target) {
    target.ivBack = null;
    target.tvTitle = null;
    target.ll = null;
    target.ivBusinessHead = null;
    target.llAboutDaXiong = null;
    target.tvBusinessName = null;
    target.llBusinessName = null;
    target.tvSex = null;
    target.llMySex = null;
    target.tvLocation = null;
    target.llLocation = null;
    target.tvPhoneNummber = null;
    target.llPhoneNummber = null;
    target.tvChangePassword = null;
    target.llSuggestion = null;
    target.btnNext = null;
    target.ivPhoneBack = null;
  }
}
