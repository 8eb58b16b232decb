/*
 * Screen that uploads a recorded video and its cover image for video authentication. initEvent
 * takes the local video path from the intent's "intend_data" extra, shows a 300dp thumbnail, and
 * writes a cover PNG to the app file path. Tapping the upload area posts a storage request; its
 * response supplies the AliyunKey, and the video upload starts. uploadHandler then chains the
 * cover upload and finally opens VideoAuthenPhoneActy with both remote paths, so aliyunKey must be
 * set before startUpload runs. Leaving by back deletes the temporary cover, and a "close"
 * broadcast finishes the screen.
 */
package com.weltatra.yizhiliao.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.base.BaseHttpTask;
import com.weltatra.yizhiliao.broadcast.CloseVideoAuthenCast;
import com.weltatra.yizhiliao.entity.AliyunKey;
import com.weltatra.yizhiliao.util.ApiUrls;
import com.weltatra.yizhiliao.util.AppConfig;
import com.weltatra.yizhiliao.util.DensityUtil;
import com.weltatra.yizhiliao.util.JsonUtil;
import com.weltatra.yizhiliao.util.LogUtil;
import com.weltatra.yizhiliao.util.ScreenInfo;
import com.weltatra.yizhiliao.util.StorageUtil;
import com.weltatra.yizhiliao.model.aliyun.AliyunManager;
import com.weltatra.yizhiliao.result.StorageResult;

import java.io.File;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoUpLoadActivity extends BaseActivity {

    @BindView(R.id.videoView)           //背景视频
            ImageView videoView;
    @BindView(R.id.uploadLayout)
    LinearLayout uploadLayout;

    @BindView(R.id.top_bar_titleTv)
    TextView topBarTitleTv;
    @BindView(R.id.top_bar_backImg)
    ImageView topBarBackImg;

    @BindView(R.id.bgLayout)
    RelativeLayout bgLayout;
    @BindView(R.id.lightImg)
    ImageView lightImg;
    @BindView(R.id.contentLayout)
    LinearLayout contentLayout;

    /**
     * Replaced for each upload: first by the video upload in parseServerResult, then by the cover
     * upload in startUpload.
     */
    private AliyunManager aliyunManager;
    private String videoLocalPath;
    private String coverLocalPath;
    /**
     * Millisecond timestamp plus ".png", used both for the local cover file and the remote cover
     * name.
     */
    private String coverName;
    /**
     * Last path segment of the local video, reused as the remote video name under "<key
     * path>/auth/".
     */
    private String videoFileName;
    private String videoRemotePath;
    private String coverRemotePath;

    @BindView(R.id.playVideoLayout)
    RelativeLayout playVideoLayout;


    /**
     * Created and registered in initUIandEvent, released and unregistered in onDestroy.
     */
    private CloseVideoAuthenCast closeReceiver;


    @Override
    protected int layoutRes() {
        return R.layout.activity_videoupload;
    }

    @Override
    protected void initUIandEvent() {
        registerCloseReceiver();
    }

    @Override
    public void treeObserverUi() {
        super.treeObserverUi();

        // The background gets full screen width and one third of the screen height.
        RelativeLayout.LayoutParams bgParams = (RelativeLayout.LayoutParams) bgLayout.getLayoutParams();
        //屏幕高度的1/3
        int bgHeight = ScreenInfo.getInstance().screenHeight / 3;

        bgParams.width = ScreenInfo.getInstance().screenWidth;
        bgParams.height = bgHeight;
        bgLayout.setLayoutParams(bgParams);

        // Example: a 1920 px screen gives bgHeight 640, so the content starts 320 px down, and a
        // 100 px lightImg gets topMargin 270, centring it on that line.
        int yPos_contentLayout = bgHeight / 2;
        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        contentParams.topMargin = yPos_contentLayout;

        //设置lightImg
        int imgHeight = lightImg.getHeight();

        //设置UI位置
        RelativeLayout.LayoutParams lightParams = (RelativeLayout.LayoutParams) lightImg.getLayoutParams();
        lightParams.topMargin = yPos_contentLayout - imgHeight / 2;
    }

    /**
     * 设置close的接收器
     */
    private void registerCloseReceiver() {

        closeReceiver = new CloseVideoAuthenCast(new CloseVideoAuthenCast.OnCloseListener() {
            @Override
            public void onClose() {
                VideoUpLoadActivity.this.finish();
            }
        });
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("close");
        registerReceiver(closeReceiver, myIntentFilter);
    }


    @Override
    protected void initEvent() {
        videoLocalPath = getIntent().getStringExtra("intend_data");

        // The MICRO_KIND frame is scaled and cropped to a square 300dp on each side for the
        // preview.
        int thumbnailSize = DensityUtil.dip2px(VideoUpLoadActivity.this, 300.0F);
        Bitmap bitmap = createThumbnail(videoLocalPath, thumbnailSize, thumbnailSize, android.provider.MediaStore.Video.Thumbnails.MICRO_KIND);
        videoView.setImageBitmap(bitmap);

        // A second frame is decoded for the cover file instead of reusing the preview bitmap,
        // because createThumbnail recycles its source.
        Bitmap coverBitmap = createVideoThumbnail(videoLocalPath, android.provider.MediaStore.Video.Thumbnails.MICRO_KIND);//生成略缩图
        coverName = new Date().getTime() + ".png";
        coverLocalPath = AppConfig.getFilePath(coverName);

        //获取文件名称
        if (!TextUtils.isEmpty(videoLocalPath)) {
            // Example: "/sdcard/v/a.mp4" gives "a.mp4"; with no "/" in the path, lastIndexOf
            // returns -1 and the whole string is used.
            int pos = videoLocalPath.lastIndexOf("/");
            int length = videoLocalPath.length();
            videoFileName = videoLocalPath.substring(pos + 1, length);
        }

        // The cover is written at once, so it already exists locally before any upload starts;
        // deleteTempFileAndFinish removes it.
        StorageUtil.writeFile(coverLocalPath, AppConfig.bitmapToBytes(coverBitmap));
    }

    @SuppressLint("HandlerLeak")
    private Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Messages are only acted on when what is 100. Then arg1 1 starts the cover upload,
            // and arg1 2 opens the phone-verification step with the cover and video remote paths.
            if (msg.what != 100)
                return;

            if (msg.arg1 == 1) {
                LogUtil.d("videoUpload", "-- 上传视频成功- 马上上传图片>>>");
                startUpload();
            } else if (msg.arg1 == 2) {
                Intent intent = new Intent(VideoUpLoadActivity.this, VideoAuthenPhoneActy.class);
                intent.putExtra("corver_path", coverRemotePath);
                intent.putExtra("video_path", videoRemotePath);
                startActivity(intent);
            }

        }
    };

    private String buildPrivateParams() {
        JSONObject extraParams = new JSONObject();
        try {
            // The storage request body is {"private":true}.
            extraParams.put("private", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return extraParams.toString();
    }

    private void startUpload() {
        // Uses the key from the earlier storage response, and puts the cover in the same "/auth/"
        // folder as the video.
        coverRemotePath = aliyunKey.getPath() + "/auth/" + coverName;
        aliyunManager = new AliyunManager(uploadHandler, VideoUpLoadActivity.this, aliyunKey, 2);
        aliyunManager.setUploadType(2);
        // The manager is built with 2 and its upload type set to 2, and its upload dialog is
        // turned off.
        aliyunManager.setShowUploadDialog(false);
        aliyunManager.uploadFie(coverLocalPath, coverRemotePath);
    }

    /**
     * Null until a storage request succeeds, so startUpload depends on parseServerResult having
     * run first.
     */
    private AliyunKey aliyunKey;

    /**
     * 请求服务器地址
     */
    class StorageUploadTask extends BaseHttpTask {

        public StorageUploadTask(Context context, String params) {
            super(context, params);
        }

        @Override
        protected int getRequestType() {
            return HTTP_POST;
        }

        @Override
        protected void parseServerResult(String result) {
            StorageResult storageResult = JsonUtil.fromJson(result, StorageResult.class);
            // A missing or non-zero result ends the flow silently: no upload starts and the user
            // gets no message.
            if (storageResult == null || storageResult.getResult() != 0) {
                return;
            }

            aliyunKey = storageResult.getData();
            videoRemotePath = aliyunKey.getPath() + "/auth/" + videoFileName;
            aliyunManager = new AliyunManager(uploadHandler, VideoUpLoadActivity.this,
                    aliyunKey, 1);
            // Starts the video upload; completion is reported through uploadHandler, which chains
            // the cover upload.
            aliyunManager.uploadFie(videoLocalPath, videoRemotePath);
        }
    }

    /**
     * 响应UI点击
     *
     * @param view 点击的view
     */
    @OnClick({R.id.top_bar_backImg, R.id.uploadLayout, R.id.playVideoLayout})
    public void clickListener(View view) {
        switch (view.getId()) {
            case R.id.top_bar_backImg:
                deleteTempFileAndFinish();
                break;
            case R.id.uploadLayout:
                //新的上传任务
                new StorageUploadTask(VideoUpLoadActivity.this, buildPrivateParams())
                        .execute(ApiUrls.STORAGE_URL);
                break;

            case R.id.playVideoLayout:
                // Passes an empty thumbnail, so the player gets only the local video path.
                openVideoPreview(videoLocalPath, "");
                break;

        }
    }

    /**
     * 打开视频预览
     */
    private void openVideoPreview(String videoPath, String thumbnail) {
        Intent intent = new Intent(this, VideoViewPlayActivity.class);
        intent.putExtra("intend_data", videoPath);
        intent.putExtra("thumbnail", thumbnail);
        startActivity(intent);
    }

    /**
     * 拦截Back键
     */
    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; the helper still deletes the cover
        // file and calls finish again.
        super.onBackPressed();
        deleteTempFileAndFinish();
    }

    /**
     * 辅助方法，用于删除临时文件并关闭当前页面
     */
    private void deleteTempFileAndFinish() {
        //删除临时文件
        if (!TextUtils.isEmpty(coverLocalPath)) {
            // Only the generated cover is removed; the recorded video at videoLocalPath is left on
            // disk.
            File coverFile = new File(coverLocalPath);
            if (coverFile.exists()) {
                coverFile.delete();
            }
        }

        finish();
    }

    //---------------------------------------------工具方法---------------------------------------------
    @Override
    protected void deInitUIandEvent() {
    }

    @Override
    protected void preAttachEvent() {
    }

    /**
     * 获得视频缩略图
     *
     * @param videoPath 视频的路径
     * @param width     指定输出视频缩略图的宽度
     * @param height    指定输出视频缩略图的高度度
     * @param kind      参照MediaStore.Images.Thumbnails类中的常量MINI_KIND和MICRO_KIND。
     *                  其中，MINI_KIND: 512 x 384，MICRO_KIND: 96 x 96
     * @return 指定大小的视频缩略图
     */
    private Bitmap createThumbnail(String videoPath, int width, int height, int kind) {
        // 获取视频的缩略图

        Bitmap bitmap = createVideoThumbnail(videoPath, kind);
        // Prints the decoded frame size to standard output before it is scaled, e.g. MICRO_KIND
        // frames come from the platform at its micro size.
        System.out.println("w" + bitmap.getWidth());
        System.out.println("h" + bitmap.getHeight());

        // OPTIONS_RECYCLE_INPUT: the unscaled bitmap is recycled after cropping.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * @see #createThumbnail(String, int, int, int)
     */
    private Bitmap createVideoThumbnail(String videoPath, int kind) {
        // Thin wrapper so both thumbnail paths decode frames the same way.
        return ThumbnailUtils.createVideoThumbnail(videoPath, kind);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is released before the receiver is unregistered; both rely on
        // initUIandEvent having created closeReceiver.
        closeReceiver.release();
        unregisterReceiver(closeReceiver);
    }

}
