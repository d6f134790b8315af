/*
 * Shows a splash image, then leaves for the phone-input screen or the main screen. A NetWatchdog
 * started in show() calls onSindSubmits when the connection switches between Wi-Fi and mobile
 * data. That request fetches ad entries and displays the last entry's image. When the image URL
 * differs from the cached one, it downloads the image into SharedPreferences as a Base64 PNG. On
 * disconnection the cached bitmap is shown instead. Request success, error, parse failure and
 * disconnection each lead to startCountBack, whose Handler countdown calls toNextActivity;
 * onDestroy clears pending messages and stops the watcher.
 */
package com.example.administrator.dxuser.activitys;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.aliyun.vodplayerview.utils.NetWatchdog;
import com.example.administrator.dxuser.MainActivity;
import com.example.administrator.dxuser.R;
import com.example.administrator.dxuser.utlis.DownLoadImageService;
import com.example.administrator.dxuser.utlis.ImageDownLoadCallBack;
import com.example.administrator.dxuser.utlis.ScoreUtils;
import com.example.administrator.dxuser.utlis.TCConstants;
import com.jaeger.library.StatusBarUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class WelcomeActivity extends Activity {
    /**
     * Filled by ButterKnife.bind through WelcomeActivity$$ViewBinder, so it is null until onCreate
     * binds it.
     */
    @Bind(R.id.weclcome)
    ImageView weclcome;
    /**
     * Ticks left before leaving. Starting at 1, the first message drops it to 0 and schedules
     * another 4000 ms later. That second message resets it to 1 and calls toNextActivity, so the
     * screen leaves about four seconds after the countdown starts.
     */
    private int countSeconds = 1;
    private Context mContext;
    private NetWatchdog netWatchdog;
    /**
     * URL of the last ad entry parsed; the download callback stores this field, not its url
     * argument, as the cached URL.
     */
    String image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so startCountBack can reach runOnUiThread.
        mContext = this;
        StatusBarUtil.setTranslucentForCoordinatorLayout(this, 100);
        setContentView(R.layout.activity_welcome);
        // Must follow setContentView so the bound view exists in the inflated layout; show() then
        // relies on weclcome.
        ButterKnife.bind(this);
        show();
    }

    private void show() {
        netWatchdog = new NetWatchdog(this);
        netWatchdog.setNetChangeListener(new NetWatchdog.NetChangeListener() {
            @Override
            public void onWifiTo4G() {
                onSindSubmits();
            }

            @Override
            public void on4GToWifi() {
                onSindSubmits();
            }

            @Override
            public void onNetDisconnected() {
                Toast.makeText(getApplicationContext(), R.string.net_disconnect, Toast.LENGTH_SHORT).show();

                //解析bitmap
                SharedPreferences sharedPreferences = getSharedPreferences("Dxbitmap", Activity.MODE_PRIVATE);
                // Reads back the Base64 PNG that onDownLoad writes; with nothing cached yet, the
                // layout's own image stays.
                String imageBase64 = sharedPreferences.getString("bitmap", "");
                if (!TextUtils.isEmpty(imageBase64)) {
                    byte[] bis = Base64.decode(imageBase64, Base64.DEFAULT);//将字符串转换成Bitmap类型
                    ByteArrayInputStream bi = new ByteArrayInputStream(bis);
                    Bitmap bitmap = BitmapFactory.decodeStream(bi);
                    weclcome.setImageBitmap(bitmap);
                }
                // The countdown starts whether or not a cached image was found.
                startCountBack();
            }
        });
        netWatchdog.startWatch();
    }

    public void onSindSubmits() {
        // Posts to the ad-slide endpoint under TCConstants.URL with position 7; xUtils reports the
        // outcome to the callback below.
        RequestParams params = new RequestParams(new TCConstants().URL + "/version/v1/slide_item/index");
        params.addBodyParameter("position", "7");
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Log.e("BindSubmits", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    if (status == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray ads = data.getJSONArray("ads");
                        // Each entry overwrites image, so only the last ad is shown. An empty ads
                        // array leaves image at its previous value, initially null, which skips
                        // the load below.
                        for (int i = 0; i < ads.length(); i++) {
                            JSONObject object = ads.getJSONObject(i);
                            image = object.getString("image");
                        }

                        if (!TextUtils.isEmpty(image)) {
                            ScoreUtils.loadIntoUseFitWidthnoError(WelcomeActivity.this, image, weclcome);
                        }
                        //倒计时
                        startCountBack();
                        SharedPreferences sharedPreference = getSharedPreferences("DxurlImage", Activity.MODE_PRIVATE);
                        String urlImage = sharedPreference.getString("urlImage", "");
                        // Downloads only when no URL is cached or the cached one differs, so an
                        // unchanged ad is not fetched again. The countdown is already running, so
                        // leaving the screen does not wait for the download.
                        if (TextUtils.isEmpty(urlImage) || !urlImage.equals(image))
                            onDownLoad(image);

                    } else {
                        // Any status other than 200 keeps the layout image and just counts down.
                        startCountBack();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    // The layout's own image stays and the countdown still starts.
                    startCountBack();
                }
            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request still leads on to the next screen through the countdown.
                startCountBack();
            }


            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

        });

    }

    /**
     * Goes through runOnUiThread so the first countdown message is sent from the UI thread,
     * whichever thread calls this.
     */
    private void startCountBack() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Created without a Looper, so it runs on the thread that builds the activity; message 0 is
     * the only one handled.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (countSeconds > 0) {
                        countSeconds--;
                        handler.sendEmptyMessageDelayed(0, 4000);
                    } else {
                        countSeconds = 1;
                        toNextActivity();
                    }
                    break;
            }
        }
    };
    /**
     * Runs DownLoadImageService on a new thread. On a bitmap result it stores the PNG as Base64
     * under Dxbitmap/bitmap, the form onNetDisconnected decodes. It then records the URL under
     * DxurlImage/urlImage for the comparison in onSindSubmits. The file and failure callbacks
     * store nothing.
     */
    private void onDownLoad(String url) {/*下载图片并缓存到本地*/
        DownLoadImageService service = new DownLoadImageService(getApplicationContext(), url, new ImageDownLoadCallBack() {
            @Override
            public void onDownLoadSuccess(File file) {

            }

            @Override
            public void onDownLoadSuccess(Bitmap bitmap) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 80 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 80, baos);

                String imageBase64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

                SharedPreferences sp = getSharedPreferences("Dxbitmap", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("bitmap", imageBase64);
                editor.commit();

                SharedPreferences sharedPreference = getSharedPreferences("DxurlImage", Activity.MODE_PRIVATE);
                SharedPreferences.Editor urlImageEditor = sharedPreference.edit();
                urlImageEditor.putString("urlImage", image);
                urlImageEditor.commit();

            }

            @Override
            public void onDownLoadFailed() {

            }
        });
        new Thread(service).start();
    }

    /**
     * A missing or empty token under DXToken sends the user to InputPhoneActivity and any other
     * token to MainActivity; finish() takes the splash off the back stack.
     */
    public void toNextActivity() {
        Intent intent;
        SharedPreferences preferences = getSharedPreferences("DXToken", Activity.MODE_PRIVATE);
        String token = preferences.getString("token", "");
        if (TextUtils.isEmpty(token)) {
            intent = new Intent(WelcomeActivity.this, InputPhoneActivity.class);
        } else {
            intent = new Intent(WelcomeActivity.this, MainActivity.class);
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops a pending delayed countdown message so toNextActivity cannot run after
            // destruction.
            handler.removeCallbacksAndMessages(null);
        }
        netWatchdog.stopWatch();
    }

    private final int permissionsRequestCode = 124;
    private String[] permission = {Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
    };
}
