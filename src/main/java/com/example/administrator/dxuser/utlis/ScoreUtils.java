package com.example.administrator.dxuser.utlis;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.administrator.dxuser.activitys.InputPhoneActivity;

public class ScoreUtils {

    public static void showShort(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Tells that the login has expired; its button clears the stored token (prefs "DXToken") and
     * opens InputPhoneActivity in place of this screen.
     */
    public static void exitDialog(final Activity activity) {
        // Not cancelable: back and outside taps do nothing, so the button is the only way on.
        new AlertDialog.Builder(activity)
                .setTitle("登录已过期")
                .setMessage("您的登录已过期，请重新登录")
                .setCancelable(false)
                .setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears every key in "DXToken", not just "token". commit writes
                        // synchronously, so the token is gone before the login screen starts.
                        // TCUserInfoMgr keeps the id it was given at start.
                        activity.getSharedPreferences("DXToken", Context.MODE_PRIVATE).edit().clear().commit();
                        Intent intent = new Intent(activity, InputPhoneActivity.class);
                        // If InputPhoneActivity is already in the task, the screens above it are
                        // closed. finish() removes this screen too.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                })
                .show();
    }

    /** Loads url into a round avatar view; placeholder while loading and on error. CircleImageView takes no cross-fade. */
    public static void loadCircularPicture(Context context, String url, int placeholder, ImageView imageView) {
        // The same drawable serves for both loading and failure.
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder).dontAnimate().into(imageView);
    }

    /** Loads the picture at url into imageView across its width, keeping the picture's proportions. */
    public static void loadIntoUseFitWidthnoError(Context context, String url, ImageView imageView) {
        // With a fixed width and a wrap_content height, this lets the height follow the picture's
        // proportions.
        imageView.setAdjustViewBounds(true);
        // No placeholder or error drawable is set.
        Glide.with(context).load(url).into(imageView);
    }

    /** As loadIntoUseFitWidthnoError, showing placeholderId until the picture is there. */
    public static void loadIntoUseFitWidthnoImage(Context context, String url, int placeholderId, ImageView imageView) {
        imageView.setAdjustViewBounds(true);
        Glide.with(context).load(url).placeholder(placeholderId).into(imageView);
    }
}
