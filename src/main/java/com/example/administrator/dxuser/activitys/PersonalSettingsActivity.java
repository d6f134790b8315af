/*
 * Shows and edits the signed-in user's profile. On creation it fetches the profile with the stored
 * token and fills the name, sex, area, phone and avatar rows. Each row opens a dialog whose
 * confirmation writes to the on-screen text and then calls editUserInfo, which resends the whole
 * profile built from that text. The avatar path runs camera or gallery, then a crop, then an
 * upload; the returned URL is stored in shared preferences for editUserInfo to send. Area
 * selection downloads a province, city and district tree, parses it into maps keyed by name, and
 * walks the user through up to three list dialogs.
 */
package com.example.administrator.dxuser.activitys;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.example.administrator.dxuser.R;
import com.example.administrator.dxuser.adapters.CityListViewAdapter;
import com.example.administrator.dxuser.adapters.ProvinceListViewAdapter;
import com.example.administrator.dxuser.beans.TCUserInfoMgr;
import com.example.administrator.dxuser.utlis.PhotoUtils;
import com.example.administrator.dxuser.utlis.ScoreUtils;
import com.example.administrator.dxuser.utlis.TCConstants;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.http.body.MultipartBody;
import org.xutils.x;

//个人设置
public class PersonalSettingsActivity extends Activity implements View.OnClickListener {


    //***********************拍照********************************
    private static final int CODE_GALLERY_REQUEST = 5;
    /**
     * Activity-result codes: 5 for the gallery, 9 for the crop, 1 for the camera. The camera code
     * shares the value 1 with CAMERA_PERMISSIONS_REQUEST_CODE, but results and permission answers
     * arrive through different callbacks.
     */
    private static final int CODE_RESULT_REQUEST = 9;
    private static final int CODE_CAMERA_REQUEST = 1;
    /**
     * Fixed paths in the external-storage root. Every capture overwrites photo.jpg and every crop
     * overwrites crop_photo.jpg, so only one pending image exists at a time.
     */
    private File fileUri = new File(Environment.getExternalStorageDirectory().getPath() + "/photo.jpg");
    private File fileCropUri = new File(Environment.getExternalStorageDirectory().getPath() + "/crop_photo.jpg");
    /**
     * Holds the Uri handed to the camera: a file: Uri before Android N, a FileProvider content:
     * Uri from N on. It is put into the saved state so the crop step can still find it.
     */
    private Uri imageUri;
    private Uri cropImageUri;
    private static final int CAMERA_PERMISSIONS_REQUEST_CODE = 1;  //相机权请求码
    private static final int STORAGE_PERMISSIONS_REQUEST_CODE = 2;   //存储空间权限请求码
    /**
     * Crop output size in pixels, passed to PhotoUtils.cropImageUri together with ratio arguments
     * 1 and 1.
     */
    private static final int OUTPUT_X = 480;
    private static final int OUTPUT_Y = 480;

    //***************************定位***********************
    private List<String> mProvinceDatas= new ArrayList<>();
    /**
     * Map province name to its city names, and city name to its district names. BeginJsonCitisData
     * fills them and the list dialogs read them. Keys are display names, so two cities with the
     * same name share one entry and the later one parsed wins.
     */
    private Map<String, List<String>> mCitiesDataMap = new HashMap<>();
    private Map<String, List<String>> mAreaDataMap = new HashMap<>();
    private List<String> mCitiesDatas;
    /**
     * These are static, so the last tapped positions are shared by every instance of this activity
     * and outlive it. Each is set just before the matching adapter is told to redraw.
     */
    public static int SELECTPOSITION =0;//当前选中条目
    public static int CITYSELECTPOSITION =0;//当前选中条目
 /**
  * The decoded crop shown in the head view, kept so onDestroy can recycle it.
  */
 Bitmap bitmap;
    private List<String> mAreaDatas; //地区数据
    @Bind(R.id.iv_back)
    ImageButton ivBack;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.ll)
    RelativeLayout ll;
    @Bind(R.id.iv_BusinessHead)
    CircleImageView ivBusinessHead;
    @Bind(R.id.ll_aboutDaXiong)
    LinearLayout llAboutDaXiong;
    @Bind(R.id.tv_BusinessName)
    TextView tvBusinessName;
    @Bind(R.id.ll_BusinessName)
    LinearLayout llBusinessName;
    @Bind(R.id.tv_sex)
    TextView tvSex;
    @Bind(R.id.ll_MySex)
    LinearLayout llMySex;
    @Bind(R.id.tv_location)
    TextView tvLocation;
    @Bind(R.id.ll_location)
    LinearLayout llLocation;
    @Bind(R.id.tv_phoneNummber)
    TextView tvPhoneNummber;
    @Bind(R.id.ll_phoneNummber)
    LinearLayout llPhoneNummber;
    @Bind(R.id.tv_ChangePassword)
    TextView tvChangePassword;
    @Bind(R.id.ll_suggestion)
    LinearLayout llSuggestion;
    @Bind(R.id.btn_next)
    Button btnNext;
    @Bind(R.id.iv_phoneBack)
    ImageView ivPhoneBack;
    /**
     * Read once, when the activity object is constructed, and used only by the first profile
     * request. editUserInfo reads the token again on each call, because a successful edit replaces
     * it.
     */
    private String token = com.example.administrator.dxuser.beans.TCUserInfoMgr.getInstance().getUserId();
    private String avatar;



    /**
     * Paints the status bar white and asks for dark status-bar icons so they stay visible. It then
     * inflates the layout and binds the views. ButterKnife.bind must follow setContentView,
     * because the binder looks the ids up in the inflated tree and fails on a missing one.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        //设置状态栏颜色
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(android.R.color.white));
        //设置字体颜色
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_personalsettings);
        ButterKnife.bind(this);
        // The camera or crop app in front may have cost the earlier instance its Uris.
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("imageUri");
            cropImageUri = savedInstanceState.getParcelable("cropImageUri");
        }
        initView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putParcelable("imageUri", imageUri);
        outState.putParcelable("cropImageUri", cropImageUri);
    }

    /**
     * Sets this activity as the click listener of every row, then starts the profile request.
     * Because the listeners are set first, the rows respond even when the request fails.
     */
    private void initView() {
        tvTitle.setText("个人设置");
        ivBack.setOnClickListener(this);
        ivBusinessHead.setOnClickListener(this);
        llBusinessName.setOnClickListener(this);
        llMySex.setOnClickListener(this);
        llLocation.setOnClickListener(this);
        llPhoneNummber.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        llSuggestion.setOnClickListener(this);
        llAboutDaXiong.setOnClickListener(this);
        userInfo(token);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /*
          用户信息
         */
    private void userInfo(String token) {
        //开源xUtils3的使用
        RequestParams params = new RequestParams(new TCConstants().URL+"/api/user/userInfo");
        params.addBodyParameter("token", token);
        params.addBodyParameter("type", "1");
        x.http().post(params, new CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Log.e("userInfo", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");

                    if (status == 200) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        avatar = jsonObject1.getString("avatar");
                        // editUserInfo sends the stored avatar: make it this user's, not the one
                        // an earlier login uploaded.
                        getSharedPreferences("DaXiong", Context.MODE_PRIVATE).edit().putString("img", avatar).commit();
                        // An empty avatar leaves the layout's own image in place. The stored value
                        // was still overwritten above, so editUserInfo would then send an empty
                        // avatar.
                        if (!TextUtils.isEmpty(avatar)) {
                            ScoreUtils.loadCircularPicture(PersonalSettingsActivity.this, avatar, R.drawable.icon_head_px_defau, ivBusinessHead);
                        }
                        String user_login = jsonObject1.getString("user_login");
                        tvBusinessName.setText(user_login);
                        // Codes 0, 1 and 2 map to the three labels that editUserInfo maps back to
                        // numbers. Any other value leaves the text as the layout set it.
                        String sex = jsonObject1.getString("sex");
                        if (sex.equals("0")) {
                            tvSex.setText("保密");
                        }
                        if (sex.equals("1")) {
                            tvSex.setText("男");

                        }
                        if (sex.equals("2")) {
                            tvSex.setText("女");
                        }
                        String area = jsonObject1.getString("area");
                        tvLocation.setText(area);

                        String mobile = jsonObject1.getString("mobile");
                        if (!TextUtils.isEmpty(mobile)) {
                            tvPhoneNummber.setText(mobile);
                            // Phone state reaches the views through handler. Message 0 means a
                            // number is bound: it hides the arrow and disables the row.
                            new Thread(new Runnable(){
                                @Override
                                public void run() {
                                    handler.sendEmptyMessage(0);
                                }
                            }).start();
                         } else
                        // Message 1 is sent only when no phone is bound: it unlocks the row.
                        new Thread(new Runnable(){
                            @Override
                            public void run() {
                                handler.sendEmptyMessage(1);
                            }
                        }).start();
                    } else {
                        //提示错误信息
                        String message = jsonObject.getString("msg");
                        Toast.makeText(PersonalSettingsActivity.this, message, Toast.LENGTH_SHORT).show();
                        if (status == 403) {
                            com.example.administrator.dxuser.utlis.ScoreUtils.exitDialog(PersonalSettingsActivity.this);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("ex", "" + ex);
                // Only a reset connection gets a toast; other failures are only logged.
                if(ex.toString().contains("Connection reset")){
                    Toast.makeText(PersonalSettingsActivity.this,"无法连接到服务器，请切换至移动网络重试。",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
     /**
      * Created with no Looper argument while the activity is being constructed on the main thread,
      * so it is bound to that thread. handleMessage can therefore touch views even though the
      * messages come from short-lived worker threads.
      */
     private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                //已绑定手机号，不可点击
                case 0:
                    ivPhoneBack.setVisibility(View.GONE);
                    llPhoneNummber.setClickable(false);
                    break;
                case 1:
                    ivPhoneBack.setVisibility(View.VISIBLE);
                    llPhoneNummber.setClickable(true);
                    break;
            }
        }
    };



    @Override
    public void onClick(View view) {

        // Dispatches on the clicked view's id. showBusinessName serves three dialogs told apart by
        // its type: 1 edits the name, 2 offers a call, 3 confirms logout.
        switch (view.getId()) {
            case R.id.iv_back://返回
                finish();
                break;
            case R.id.btn_next://退出登录
                showBusinessName("确定要退出登录吗?", 3);
                break;
            case R.id.ll_aboutDaXiong://头像
                showPhotoDialog();
                break;
            case R.id.ll_BusinessName://修改商户名称
                String name = tvBusinessName.getText().toString();
                showBusinessName(name, 1);
                break;
            case R.id.ll_MySex://修改性别
                showChangSex();
                break;
            case R.id.ll_location://定位哪里
                area(2);
                break;
            case R.id.ll_phoneNummber://电话
                // Message 0 makes this row unclickable once a bound number is known. Before the
                // profile arrives, the row still responds.
                Intent intent = new Intent(this, BindingPhoneActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_suggestion://拨打客服电话
                showBusinessName("13000000000", 2);
                break;


        }
    }

    /**
     * 选择性别
     */
    private void showChangSex() {
        // Opens a non-cancelable sex picker, pre-checked from the current label. Confirming copies
        // the checked button's text into tvSex and calls editUserInfo. So the radio labels must
        // equal the strings editUserInfo maps to 1, 2 and 0; any other text would be sent as 0.
        final LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_changsex, null);
        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        dialog.show();
        // Calling setContentView on the window after show replaces the AlertDialog's own content
        // with the inflated layout. Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard open for
        // inputs in that layout.
        dialog.getWindow().setContentView(layout);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        //布局
        RadioGroup group = (RadioGroup) layout.findViewById(R.id.rg);
        final RadioButton rb_boy = (RadioButton) layout.findViewById(R.id.rb_boy);
        final RadioButton rb_girl = (RadioButton) layout.findViewById(R.id.rb_girl);
        final RadioButton rb_secrecy = (RadioButton) layout.findViewById(R.id.rb_secrecy);

        String strSex = tvSex.getText().toString();
        if (strSex.equals("保密")) {
            rb_secrecy.setChecked(true);
        }
        if (strSex.equals("男")) {
            rb_boy.setChecked(true);
        }
        if (strSex.equals("女")) {
            rb_girl.setChecked(true);
        }
        TextView tvBinding = (TextView) layout.findViewById(R.id.tv_clean);
        TextView sure = (TextView) layout.findViewById(R.id.tv_sure);
        tvBinding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming always saves, even when the checked choice equals the previous one.
                dialog.dismiss();

                if (rb_boy.isChecked()) {
                    tvSex.setText(rb_boy.getText().toString());
                }
                if (rb_girl.isChecked()) {
                    tvSex.setText(rb_girl.getText().toString());
                }
                if (rb_secrecy.isChecked()) {
                    tvSex.setText(rb_secrecy.getText().toString());

                }
                editUserInfo();

            }
        });
    }

    /**
     * 修改商户名称
     */
    private void showBusinessName(String name, int type) {
        // For types 2 and 3 the passed text is shown as a read-only message. For type 1 it is
        // preloaded into the editor with the cursor at its end; for example, "abc" puts the cursor
        // at 3.
        final LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_input, null);
        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        dialog.show();
        dialog.getWindow().setContentView(layout);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        //布局
        TextView hint = (TextView) layout.findViewById(R.id.tv_hint);
        final EditText input = (EditText) layout.findViewById(R.id.et_input);

        if (type == 3 || type == 2) {
            hint.setVisibility(View.VISIBLE);
            input.setVisibility(View.GONE);
            hint.setText(name);
        } else {
            hint.setVisibility(View.GONE);
            input.setVisibility(View.VISIBLE);
            input.setText(name);
            input.setSelection(name.length());
        }
        TextView tvBinding = (TextView) layout.findViewById(R.id.tv_clean);
        TextView sure = (TextView) layout.findViewById(R.id.tv_sure);
        // Only the call dialog relabels the confirm button.
        if (type == 2) {
            sure.setText("呼叫");
        }
        tvBinding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // For type 1 the dialog stays open when click rejects the text, so the user can
                // correct it. On success the trimmed name is written to the screen before
                // editUserInfo reads it back, and that order matters.
                if (type == 1) {
                    if (click(input)) {
                        String name = input.getText().toString().trim();
                        tvBusinessName.setText(name);

                        dialog.dismiss();

                        editUserInfo();

                    }
                }
                if (type == 2) {
                    // Here name is the method parameter, the number passed in by onClick, not
                    // anything the user typed.
                    intentToCall(name);
                    dialog.dismiss();
                }
                if (type == 3) {
                    // Logout clears only the token preferences file. The avatar stored under img
                    // stays until the next successful profile load overwrites it.
                    SharedPreferences preferences = getSharedPreferences("DXToken", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    //清空数据
                    editor.clear();
                    //提交修改 
                    editor.commit();

                    Intent intent = new Intent(PersonalSettingsActivity.this, InputPhoneActivity.class);
                    //关闭该Activity中打开的所有Activity,然后结束当前activity，执行目标activity
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    //结束当前Activity
                    finish();
                    Toast.makeText(PersonalSettingsActivity.this, "已成功退出", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();

                }
            }
        });
    }

    //    拨打电话
    public void intentToCall(String phoneNumber) {
        // ACTION_DIAL only opens the dialer with the number filled in. No call is placed, and no
        // call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phoneNumber);
        intent.setData(data);
        startActivity(intent);

    }

    /**
     * 校验商户名称
     */
    private Boolean click(EditText input) {

        // Checks run in this order: empty, banned substrings, then digit count. Only the first
        // failure is reported. The trimmed text is checked, and is what gets saved.
        String et_name = input.getText().toString().trim();
        Boolean result = false;
        // Example: "  ab12 " trims to "ab12", contains none of the listed substrings and has 2
        // digits, so the result is true. "view" is rejected because it contains "v". The substring
        // test is case-sensitive, letter by letter as listed.
        if (et_name.equals("")) {
            Toast.makeText(this, "商户名称不能为空", Toast.LENGTH_SHORT).show();
            result = false;
        } else if (et_name.contains("大熊") || et_name.contains("翡翠") || et_name.contains("Q")
                || et_name.contains("q") || et_name.contains("weixin")
                || et_name.contains("W") || et_name.contains("v")
                 || et_name.contains("V")
                || et_name.contains("微信")) {
            Toast.makeText(this, "您的用户名包含有敏感词汇，请修改！", Toast.LENGTH_SHORT).show();
            result = false;
        }

      else if (countDigits(et_name) > 8) {
            Toast.makeText(this, "数字超过长度限制，请修改！", Toast.LENGTH_SHORT).show();
            result = false;
        }
        else  {
            result = true;
        }

        return result;
    }

    /**
     * 匹配字符串中数字长度
     * @param str
     */
    public static int countDigits(String str) {
        // Returns only the count of ASCII characters '0' to '9'; full-width and other Unicode
        // digits fall into the other bucket. An empty string gives 0, and "a 1b2" gives 2.
        int abccount = 0;
        int numcount = 0;
        int spacecount = 0;
        int othercount = 0;
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (((chars[i] >= 'a') && (chars[i] <= 'z'))
                    || ((chars[i] >= 'A') && (chars[i] <= 'Z'))) {
                abccount++;
            } else if ((chars[i] >= '0') && (chars[i] <= '9')) {
                numcount++;

            } else if (chars[i] == ' ') {
                spacecount++;
            } else {
                othercount++;
            }
        }

        return numcount;
    }

    /**
     * 地区定位
     */
    private void area(int type) {
        //开源xUtils3的使用
        RequestParams params = new RequestParams(new TCConstants().URL+"/api/Timer/area");
        params.addBodyParameter("type", String.valueOf(type));
        x.http().post(params, new CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Log.e("area", result);

                BeginJsonCitisData(result);


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("ex", "" + ex);
                if(ex.toString().contains("Connection reset")){
                    Toast.makeText(PersonalSettingsActivity.this,"无法连接到服务器，请切换至移动网络重试。",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    private void   BeginJsonCitisData(String result) {

        // An empty body does nothing, and the user sees no message.
        if (!TextUtils.isEmpty(result)){
            try {
                JSONObject jsonObject = new JSONObject(result);
                int status = jsonObject.getInt("status");

                if (status == 200) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // The province list is rebuilt on every load, but the two maps are only added
                    // to. Entries from an earlier load remain until a name parsed again overwrites
                    // them.
                    mProvinceDatas= new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        JSONObject name = jsonObject1.getJSONObject("name");
                        // The id value is not kept. The call still throws JSONException when the
                        // id is missing or not a number, and that abandons the whole parse.
                        name.getInt("id");
                          String province = name.getString("province");
                            mProvinceDatas.add(province);
                        JSONArray cityObject;
                        // A province without a city array keeps its place in the list but gets no
                        // map entry, so tapping it saves the province alone. The continue keeps
                        // the index aligned, because the province was already added at position i.
                        try {
                           cityObject= jsonObject1.getJSONArray("city");
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }
                        mCitiesDatas = new ArrayList<>();
                        for (int j = 0; j < cityObject.length(); j++) {
                            Log.e("cityObject.length()", "" + cityObject.length());
                            JSONObject jsonObject2 = cityObject.getJSONObject(j);
                            JSONObject name2 = jsonObject2.getJSONObject("name");
                            String strCity = name2.getString("city");
                            Log.e("strCity", strCity);
                            mCitiesDatas.add(strCity);

                            JSONArray region;
                            // Likewise, a city without a region array gets no district entry, so
                            // tapping it saves province plus city.
                            try {
                                region= jsonObject2.getJSONArray("region");
                            } catch (Exception e) {
                                e.printStackTrace();
                                continue;
                            }
                              mAreaDatas= new ArrayList<>();
                            for (int k = 0; k < region.length(); k++) {
                                JSONObject jsonObject3 = region.getJSONObject(k);
                                String area = jsonObject3.getString("area");
                                mAreaDatas.add(area);
                                }
                            // mCitiesDatas.get(j) is the city just added, since exactly one city
                            // is appended per pass before any continue.
                            mAreaDataMap.put(mCitiesDatas.get(j), mAreaDatas);
                        }
                        // 省-市映射数据
                        mCitiesDataMap.put(mProvinceDatas.get(i), mCitiesDatas);
                    }
                    // Shown only after every province has parsed. An exception partway through
                    // leaves the maps partly filled and opens no dialog.
                    loginDialog(mProvinceDatas);
                }else {
                    //提示错误信息
                    String message = jsonObject.getString("msg");
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                    if(status==403) {
                        ScoreUtils.exitDialog(this);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }

    }

    /**
     * 省级列表
     */
    public void loginDialog(final List<String> icons) {

        // Shows the province list. Tapping a province looks up its cities by name. If it has any,
        // cityDialogDialog opens with the province carried forward; if not, the province alone is
        // saved as the area. Either way this dialog closes, so each level replaces the one before.
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_city, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(true);
        // Back can close the dialog but a touch outside cannot. tv_sure only closes it, without
        // saving.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        ListView gridView = (ListView) v.findViewById(R.id.city_listview);
        final ProvinceListViewAdapter screenGridViewAdapter = new ProvinceListViewAdapter(this, icons, 2);

        gridView.setAdapter(screenGridViewAdapter);
        gridView.setSelector(R.color.white);
        /**
         * 给ListView设置事件监听 每一项被选中的事件
         */
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SELECTPOSITION = position;
                String strProvince=icons.get(position);

                screenGridViewAdapter.notifyDataSetChanged();

                /*----------------------------------添加地级市列表-----------------------------*/
                List<String> mCitiesDatas = mCitiesDataMap.get(strProvince);

                /*-------------点击省级列表，查看是否有地级列表，2级列表数据-------------*/
                if (mCitiesDatas != null && mCitiesDatas.size() > 0) {
                    cityDialogDialog(strProvince,mCitiesDatas);
                } else {
                    Toast.makeText(PersonalSettingsActivity.this, "没有可选的下一级", Toast.LENGTH_SHORT).show();
                    tvLocation.setText(strProvince);
                    editUserInfo();

                }
                dialog.dismiss();
            }

        });
        //关闭对话框
        TextView tvBinding = (TextView) v.findViewById(R.id.tv_sure);
        tvBinding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Window window = dialog.getWindow();
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();//为获取屏幕宽、高
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        // Sized to 85% of the display in each direction, truncated to int; for example, a
        // 1080x1920 display gives 918x1632. The attributes are applied before setContentView swaps
        // in the inflated list.
        p.height = (int) (d.getHeight() * 0.85); //高度设置为屏幕的85%
        p.width = (int) (d.getWidth() * 0.85);  //宽度设置为屏幕的85%
        window.setAttributes(p);
        dialog.getWindow().setContentView(v);

    }

    /*遍历循环市级列表*/
    public void cityDialogDialog( final String strProvince,final List<String> mCitiesDatas){
        // Second level, keyed by city name in the same way. The saved area joins province and city
        // with no separator: province "A" and city "B" give "AB".
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_secondcity, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        ListView gridView = (ListView) v.findViewById(R.id.city_listview);
        final CityListViewAdapter screenGridViewAdapter = new CityListViewAdapter(this,mCitiesDatas,2);
        gridView.setAdapter(screenGridViewAdapter);
        gridView.setSelector(R.color.white);
        /**
         * 给ListView设置事件监听 每一项被选中的事件
         */
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Writes the static city position. AreaDialog reuses the same field for the
                // district position.
                CITYSELECTPOSITION = position;
                String strCity=mCitiesDatas.get(position);
                screenGridViewAdapter.notifyDataSetChanged();


                /*----------------------------------添加区县列表-----------------------------*/
                List<String> mAreaDatas = mAreaDataMap.get(strCity);

                /*-------------点击市级列表，查看是否有区县列表，3级列表数据-------------*/
                if (mAreaDatas != null && mAreaDatas.size() > 0) {
                    AreaDialog(strProvince,strCity,mAreaDatas);
                } else {
                    Toast.makeText(PersonalSettingsActivity.this, "没有可选的下一级", Toast.LENGTH_SHORT).show();
                    tvLocation.setText(strProvince+strCity);
                    editUserInfo();

                }
                dialog.dismiss();

            }

        });
        //关闭对话框
        TextView tvBinding = (TextView)v. findViewById(R.id.tv_sure);
        tvBinding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Window window = dialog.getWindow();
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();//为获取屏幕宽、高
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        p.height = (int) (d.getHeight() * 0.85); //高度设置为屏幕的85%
        p.width = (int) (d.getWidth() * 0.85);  //宽度设置为屏幕的85%
        window.setAttributes(p);
        dialog.getWindow().setContentView(v);

    }





    /*地区*/
    public void AreaDialog(final String strProvince, final String strCity, final List<String> mAreaDatas){
        // Last level. Tapping a district dismisses the dialog, then saves province, city and
        // district joined together. The save is skipped when the province or the city is empty,
        // and the location text then stays unchanged.
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_area, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        ListView gridView = (ListView) v.findViewById(R.id.city_listview);
        final CityListViewAdapter screenGridViewAdapter = new CityListViewAdapter(this,mAreaDatas,2);
        gridView.setAdapter(screenGridViewAdapter);
        gridView.setSelector(R.color.white);
        /**
         * 给ListView设置事件监听 每一项被选中的事件
         */
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CITYSELECTPOSITION = position;
                String strArea=mAreaDatas.get(position);
                screenGridViewAdapter.notifyDataSetChanged();
                dialog.dismiss();
                if (!TextUtils.isEmpty(strProvince)&&!TextUtils.isEmpty(strCity)) {
                    tvLocation.setText(strProvince+strCity+strArea);
                    editUserInfo();
                }



            }

        });
        //关闭对话框
        TextView tvBinding = (TextView)v. findViewById(R.id.tv_sure);
        tvBinding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Window window = dialog.getWindow();
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();//为获取屏幕宽、高
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        p.height = (int) (d.getHeight() * 0.85); //高度设置为屏幕的85%
        p.width = (int) (d.getWidth() * 0.85);  //宽度设置为屏幕的85%
        window.setAttributes(p);
        dialog.getWindow().setContentView(v);

    }


    //*****************************************获取照片******************************************
    private void showPhotoDialog() {
        // A bottom sheet in the floag_dialog style, stretched to the full display width, offering
        // camera, gallery and cancel. Each choice dismisses the sheet after starting its path.
        final Dialog pickDialog = new Dialog(this, R.style.floag_dialog);

        pickDialog.setContentView(R.layout.dialog_pic_choose);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        Window dlgwin = pickDialog.getWindow();
        WindowManager.LayoutParams lp = dlgwin.getAttributes();
        dlgwin.setGravity(Gravity.BOTTOM);
        lp.width = display.getWidth(); // 设置宽度
        pickDialog.getWindow().setAttributes(lp);

        TextView camera = (TextView) pickDialog.findViewById(R.id.chos_camera);
        TextView picLib = (TextView) pickDialog.findViewById(R.id.pic_lib);
        TextView cancel = (TextView) pickDialog.findViewById(R.id.btn_cancel);
        camera.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                autoObtainCameraPermission();
                pickDialog.dismiss();
            }
        });
        picLib.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                autoObtainStoragePermission();
                pickDialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pickDialog.dismiss();
            }
        });

        pickDialog.show();
    }

    //照相及获取照片
    private void autoObtainCameraPermission() {


        // The camera starts at once only when both camera and read-storage permissions are already
        // granted. Otherwise both are requested, and onRequestPermissionsResult repeats the same
        // capture steps.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&

                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            if (hasSdcard()) {
                imageUri = Uri.fromFile(fileUri);
                // From Android N, handing a file: Uri to another app throws
                // FileUriExposedException. A FileProvider content Uri under this authority is used
                // instead, and the authority must match a provider the app declares.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                //通过FileProvider创建一个content类型的Uri
                {
                    imageUri = FileProvider.getUriForFile(this, "com.example.administrator.dxuser.ipc.provider", fileUri);

                }
                PhotoUtils.takePicture(this, imageUri, CODE_CAMERA_REQUEST);
            } else {
                ScoreUtils.showShort(this, "设备没有SD卡！");
            }
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                ScoreUtils.showShort(this, "您已经拒绝过一次");
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, CAMERA_PERMISSIONS_REQUEST_CODE);//请求权限

        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 retries the camera capture once permission is granted; code 2 opens the gallery.
        // A refusal shows only a toast.
        switch (requestCode) {
            case CAMERA_PERMISSIONS_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (hasSdcard()) {
                        imageUri = Uri.fromFile(fileUri);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        //通过FileProvider创建一个content类型的Uri
                        {
                            imageUri = FileProvider.getUriForFile(this, "com.example.administrator.dxuser.ipc.provider", fileUri);

                        }
                        PhotoUtils.takePicture(this, imageUri, CODE_CAMERA_REQUEST);
                    } else {
                        ScoreUtils.showShort(this, "设备没有SD卡！");
                    }
                } else {
                    ScoreUtils.showShort(this, "请允许打开相机！！");
                }
                break;
            case STORAGE_PERMISSIONS_REQUEST_CODE:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PhotoUtils.openPic(this, CODE_GALLERY_REQUEST);
                } else {
                    ScoreUtils.showShort(this, "请允许打操作SDCard！！");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results, such as a cancelled crop, are ignored and leave the old avatar. The
        // chain runs from camera or gallery, to a crop with code 9, to decoding and upload.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CODE_CAMERA_REQUEST://拍照完成回调
                    cropImageUri = Uri.fromFile(fileCropUri);
                    // The crop reads the same imageUri that was handed to the camera; it is kept
                    // in the saved instance state.
                    PhotoUtils.cropImageUri(this, imageUri, cropImageUri, 1, 1, OUTPUT_X, OUTPUT_Y, CODE_RESULT_REQUEST);

                    break;
                case CODE_GALLERY_REQUEST://访问相册完成回调
                    if (hasSdcard()) {

                        cropImageUri = Uri.fromFile(fileCropUri);
                        // The gallery result is turned into a file path by PhotoUtils.getPath and
                        // then back into a Uri. On N and later that path is wrapped by the
                        // FileProvider so the crop app can read it.
                        Uri newUri = Uri.parse(PhotoUtils.getPath(this, data.getData()));

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        //通过FileProvider创建一个content类型的Uri
                        {
                            newUri = FileProvider.getUriForFile(this, "com.example.administrator.dxuser.ipc.provider", new File(newUri.getPath()));
                        }

                        PhotoUtils.cropImageUri(this, newUri, cropImageUri, 1, 1, OUTPUT_X, OUTPUT_Y, CODE_RESULT_REQUEST);
                    } else {
                        ScoreUtils.showShort(this, "设备没有SD卡！");
                    }


                    break;
                case CODE_RESULT_REQUEST:
                    // The crop is read from cropImageUri, the file Uri set in the step before. If
                    // decoding fails, nothing is shown or uploaded.
                    bitmap = PhotoUtils.getBitmapFromUri(cropImageUri, this);
                    if (bitmap != null) {

                        ivBusinessHead.setImageBitmap(bitmap);

                        String Card_img_path = cropImageUri.getPath();
                        // The upload is given the crop's local file path, not its Uri.
                        ossUploadImage(Card_img_path);

                    }
                    break;
            }
        }
    }

    /**
     * 上传图片
     */
    private void ossUploadImage(String imgPath) {

        // Posts the cropped file as a multipart part named file_names[] with UTF-8. On 200, each
        // entry of data.file_urls gives its first img URL, which is stored under img and followed
        // by editUserInfo. One entry therefore means one save.
        Log.e("imgPath", imgPath);

        RequestParams params = new RequestParams(new TCConstants().URL+"/api/ali_oss_upload/ossUploadImage");
        params.setAsJsonContent(true);
        List<KeyValue> list = new ArrayList<>();
        list.add(new KeyValue("file_names[]", new File(imgPath)));
        MultipartBody body = new MultipartBody(list, "UTF-8");
        params.setRequestBody(body);
        x.http().post(params, new Callback.CommonCallback<String>() {


            @Override
            public void onSuccess(String result) {
                Log.e("ossUploadImage", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    if (status == 200) {

                        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("file_urls");
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                            JSONArray array = jsonObject1.getJSONArray("img");
                            String Card_img_path = array.getString(0);
                            Log.e("Card_img_path", Card_img_path);
                            SharedPreferences.Editor editor = PersonalSettingsActivity.this.getSharedPreferences("DaXiong", Context.MODE_PRIVATE).edit();
                            editor.putString("img", Card_img_path);
                            editor.commit();
                            editUserInfo();
                        }


                    } else {
                        //提示错误信息
                        String message = jsonObject.getString("msg");
                        Toast.makeText(PersonalSettingsActivity.this, message, Toast.LENGTH_SHORT).show();
                        if(status==403) {
                            ScoreUtils.exitDialog(PersonalSettingsActivity.this);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Any upload failure, whatever its cause, shows this one fixed toast.
                Toast.makeText(PersonalSettingsActivity.this,"无法连接到服务器，图片上传失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    private void autoObtainStoragePermission() {


        // The gallery needs only read-storage permission. When it is missing, the answer comes
        // back to onRequestPermissionsResult with code 2.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSIONS_REQUEST_CODE);

        } else {
            PhotoUtils.openPic(this, CODE_GALLERY_REQUEST);
        }
    }

    /**
     * True only for MEDIA_MOUNTED; a read-only mount counts as no card.
     */
    public static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Every field is resent from the current screen text, so one edit saves the whole profile. The
     * avatar is the one the profile loaded or the last uploaded URL, or is empty.
     */
    private void editUserInfo() {
        SharedPreferences myPreferences = getSharedPreferences("DaXiong", Context.MODE_PRIVATE);
        String avatar = myPreferences.getString("img", "");
        Log.e("avatarpath", avatar);
        String token = com.example.administrator.dxuser.beans.TCUserInfoMgr.getInstance().getUserId();


        String user_login = tvBusinessName.getText().toString();
        String area = tvLocation.getText().toString();
        String sex = tvSex.getText().toString();
        // A label that matches none of the three falls back to 0. For example, the label for
        // female sends 2.
        int intsex = 0;
        if (sex.equals("男")) {
            intsex = 1;
        }
        if (sex.equals("女")) {
            intsex = 2;

        }
        if (sex.equals("保密")) {
            intsex = 0;
        }

        //开源xUtils3的使用
        RequestParams params = new RequestParams(new TCConstants().URL+"/api/user/editUserInfo");
        params.addBodyParameter("type", "1");
        params.addBodyParameter("token", token);
        params.addBodyParameter("user_login", user_login);
        params.addBodyParameter("sex", String.valueOf(intsex));
        // Both branches add the avatar field, so the server always receives one, empty when
        // nothing is stored.
        if (!TextUtils.isEmpty(avatar)) {
            params.addBodyParameter("avatar", avatar);
        } else {
            params.addBodyParameter("avatar", "");
        }
        // des is always sent empty.
        params.addBodyParameter("des", "");
        params.addBodyParameter("area", area);

        x.http().post(params, new CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Log.e("editUserInfo", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");

                    if (status == 200) {
                        //提示信息
                        String message = jsonObject.getString("msg");
                        Toast.makeText(PersonalSettingsActivity.this, message, Toast.LENGTH_SHORT).show();
                        // A successful edit may return a new token, which replaces the stored user
                        // id so the next edit uses it. When data has no token, the stack trace is
                        // printed and the old id is kept.
                        try {
                            JSONObject data = jsonObject.getJSONObject("data");
                            String token = data.getString("token");
                            com.example.administrator.dxuser.beans.TCUserInfoMgr.getInstance().setUserId(token);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        //提示错误信息
                        String message = jsonObject.getString("msg");
                        Toast.makeText(PersonalSettingsActivity.this, message, Toast.LENGTH_SHORT).show();
                        if(status==403) {
                            ScoreUtils.exitDialog(PersonalSettingsActivity.this);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

                Log.e("ex", "" + ex);

                 // Unlike the other requests here, every failure gets a toast: a specific one for
                 // a reset connection and a general one otherwise.
                 if(ex.toString().contains("Connection reset")){
                    Toast.makeText(PersonalSettingsActivity.this,"无法连接到服务器，请切换至移动网络重试。",Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(PersonalSettingsActivity.this,"修改失败,请稍后重试",Toast.LENGTH_SHORT).show();

                }

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending handler messages are dropped, so a late message 0 or 1 cannot reach the views
        // that unbind has just nulled.
        ButterKnife.unbind(this);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // Frees the crop's pixel memory. bitmap is null when no crop has finished.
        if (bitmap!=null&&!bitmap.isRecycled()){
            bitmap.recycle();
        }
    }
}
