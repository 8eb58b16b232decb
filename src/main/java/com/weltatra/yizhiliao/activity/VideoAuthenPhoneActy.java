/*
 * Screen for video authentication. It takes a phone number and a guild name, sends them to the
 * server as JSON, and uploads the cover and video once the server accepts them. initUIandEvent
 * reads the two file paths from the intent and the "language" preference. That preference sets the
 * phone field's length limit and decides whether the number is checked. A click on finishLayout
 * stores the trimmed inputs in fields, then validation or a direct submit runs SubmitInfoTask.
 * When SubmitInfoTask gets result 0, it calls uploadVideo. When UploadVideoTask gets result 0, it
 * calls finishAndNotify, which closes this screen and sends two broadcasts.
 */
package com.weltatra.yizhiliao.activity;

import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.base.BaseHttpTask;
import com.weltatra.yizhiliao.entity.Params;
import com.weltatra.yizhiliao.util.JsonUtil;
import com.weltatra.yizhiliao.util.PrefsUtil;
import com.weltatra.yizhiliao.util.ApiUrls;
import com.weltatra.yizhiliao.util.ScreenInfo;
import com.weltatra.yizhiliao.result.DataResult;
import com.weltatra.yizhiliao.result.DataStringResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VideoAuthenPhoneActy extends BaseActivity{
    @BindView(R.id.top_bar_backImg)
    ImageView topBarBackImg;
    @BindView(R.id.editText)
    EditText phoneEditText;
    @BindView(R.id.finishLayout)
    LinearLayout finishLayout;
    @BindView(R.id.gonghuieditText)
    EditText guildEditText;
    @BindView(R.id.top_bar_titleTv)
    TextView topBarTitleTv;
    @BindView(R.id.bgLayout)
    RelativeLayout bgLayout;
    @BindView(R.id.lightImg)
    ImageView lightImg;
    @BindView(R.id.contentLayout)
    LinearLayout contentLayout;

    /**
     * The cover and video paths come from the intent extras "corver_path" and "video_path". They
     * are read only when the upload runs after the info submit succeeds.
     */
    private String videoPath;
    private String coverPath;
    /**
     * These hold the trimmed inputs. The click handler sets them, and only after that do
     * validatePhone and buildInfoJson read them.
     */
    private String phoneNumber;
    private String guildName;

    /**
     * The "language" preference read in initUIandEvent. Values 0 and 1 limit the phone field to 12
     * characters and turn on the "08" check; any other value allows 20 characters and skips the
     * check.
     */
    private int language;

    /**
     * Calling finish() first does not stop this method, so both broadcasts are still sent. Each
     * broadcast uses a fresh Intent carrying only its own action.
     */
    private void finishAndNotify(){
        finish();

        Intent intent = new Intent();
        intent.setAction("close");
        sendBroadcast(intent);

        intent = new Intent();
        intent.setAction("select_sex_login");
        sendBroadcast(intent);
    }

    @Override
    protected void deInitUIandEvent(){

    }

    @Override
    protected int layoutRes(){
        return R.layout.activity_video_authen_phone;
    }

    @Override
    protected void preAttachEvent(){

    }

    @OnClick(R.id.top_bar_backImg)
    public void backKeyPress(){
        finish();
    }

    @Override
    protected void initUIandEvent(){
        topBarTitleTv.setText(R.string.activity_video_auth);

        coverPath = getIntent().getStringExtra("corver_path");
        videoPath = getIntent().getStringExtra("video_path");

        // The length filter limits what can be typed into the field. For example, with language 0
        // a thirteenth digit is rejected while typing.
        language = PrefsUtil.getInstance().getInt("language");
        if(language == 0){
            phoneEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        }else if(language == 1){
            phoneEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        }else{
            phoneEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        }


    }

    @Override
    public void treeObserverUi(){
        super.treeObserverUi();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)bgLayout.getLayoutParams();
        // Example: on a screen 1920 tall, the background is 640 high and margin is 320. The
        // content starts halfway down the background, so it overlaps the background's lower half.
        int bgHeight = ScreenInfo.getInstance().height / 3;
        params.width = ScreenInfo.getInstance().width;
        params.height = bgHeight;
        bgLayout.setLayoutParams(params);
        int margin = bgHeight / 2;
        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams)contentLayout.getLayoutParams();
        contentParams.topMargin = margin;

        // lightImg's height must already be measured. With a height of 100 and margin 320, its top
        // margin becomes 270, which centres the image on the content's top edge; a height of 0
        // would put its top on that line.
        int height = lightImg.getHeight();
        RelativeLayout.LayoutParams lightParams = (RelativeLayout.LayoutParams)lightImg.getLayoutParams();
        lightParams.topMargin = margin - height / 2;

    }

    @Override
    protected void initEvent(){
        finishLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                phoneNumber = phoneEditText.getText().toString().trim();
                guildName = guildEditText.getText().toString().trim();
                // Empty phone and empty guild are rejected in that order, so the phone message is
                // shown first when both are empty.
                if(TextUtils.isEmpty(phoneNumber)){
                    showToastMSg(getResources().getString(R.string.input_phone));
                }else if(TextUtils.isEmpty(guildName)){
                    showToastMSg(getResources().getString(R.string.input_type));
                }else{
                    if(language == 0) { // 判断手机号
                        validatePhone();
                    }else if(language == 1){// 判断手机号
                        validatePhone();
                    }else{
                        // For languages other than 0 and 1, the phone is not checked, and the info
                        // is submitted as soon as both fields are non-empty.
                        new SubmitInfoTask(VideoAuthenPhoneActy.this,buildInfoJson()).execute(ApiUrls.submitPhoneUrl());
                    }

                }

            }
        });
    }

    private void validatePhone(){
        // The number must start with "08" and be at most 12 characters. For example, "0812345678"
        // (10 characters) is submitted, and "0912345678" is rejected.
        int length = phoneNumber.length();

        try {
            // A one-character number makes substring(0,2) throw. The catch below turns that
            // exception into the same "input right phone" toast.
            String first_two_char = phoneNumber.substring(0,2);
            if(first_two_char.equals("08")){
                if(length > 12 || length <= 0){
                    showToastMSg(getResources().getString(R.string.input_right_phone));

                }else{
                    // 上传信息
                    new SubmitInfoTask(VideoAuthenPhoneActy.this,buildInfoJson()).execute(ApiUrls.submitPhoneUrl());
                }
            }else{
                showToastMSg(getResources().getString(R.string.input_right_phone));
            }
        }catch (Exception e){
            e.printStackTrace();
            showToastMSg(getResources().getString(R.string.input_right_phone));
        }


    }
    /**
     * Produces a body like {"phoneNumber":"0812...","guild":"..."}. If put throws, the exception
     * is printed and the JSON built so far is returned.
     */
    private String buildInfoJson(){
        JSONObject object = new JSONObject();

        try {
            object.put("phoneNumber",phoneNumber);
            object.put("guild",guildName);
        }catch (Exception e){
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * Runs only after the server accepts the phone info. It sends the two file paths as "cover"
     * and "video" through getPostParams.
     */
    private void uploadVideo(){
        List<Params> params = new ArrayList<>();
        params.add(new Params("cover",coverPath));
        params.add(new Params("video",videoPath));

        new UploadVideoTask(VideoAuthenPhoneActy.this,getPostParams(params)).execute(ApiUrls.uploadVideoUrl);

    }


    /**
     * Posts the info JSON. A result of 0 starts the upload. A null result or any other code ends
     * the flow with no message to the user.
     */
    class SubmitInfoTask extends BaseHttpTask{
        public SubmitInfoTask(Context context,String param){
            super(context,param);
        }

        @Override
        protected void parseServerResult(String data){
            DataResult result = JsonUtil.fromJson(data,DataResult.class);
            if(result != null && result.getResult() == 0){
                uploadVideo();
            }
        }

        @Override
        protected int getRequestType(){
            return HTTP_POST;
        }

    }

    /**
     * A result of 0 shows the success toast and closes the screen. A parsed non-zero result shows
     * the server's message. A null result, meaning the response could not be parsed, shows
     * nothing.
     */
    class UploadVideoTask extends BaseHttpTask{
        public UploadVideoTask(Context context,String param){
            super(context,param);
        }

        @Override
        protected void parseServerResult(String data){
            DataStringResult result = JsonUtil.fromJson(data,DataStringResult.class);
            if(result != null && result.getResult() == 0){
                showToastMSg(getResources().getString(R.string.keep_succ));
                finishAndNotify();

            }else if(result != null){
                showToastMSg(result.getMessage());
            }
        }

        @Override
        protected int getRequestType(){
            return HTTP_POST;
        }
    }
}
