/*
 * Runs the app's start-up screen. After showing the version, it asks for storage, camera, audio
 * and location permission on Android 6.0 and above. startInit then deletes a cached sample video,
 * picks the server region and requests the remote config. Whether that request succeeds or fails,
 * checkLogin follows: with no stored apikey it opens LoginActivity; otherwise it restores the
 * saved account and either enters MainActivity when the signalling client is already online or
 * logs that client in first. navigateToLogin and enterMain both finish this screen.
 */
package com.weltatra.yizhiliao.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.weltatra.web.http.HttpCallback;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.net.ApiClient;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.model.ConfigManager;
import com.weltatra.yizhiliao.model.agora.AgoraOnlySignal;
import com.weltatra.yizhiliao.net.request.SampleVideoTask;
import com.weltatra.yizhiliao.result.ConfigResult;
import com.weltatra.yizhiliao.callback.StateCallback;
import com.weltatra.yizhiliao.util.ApiUrls;
import com.weltatra.yizhiliao.util.AppConfig;
import com.weltatra.yizhiliao.util.JsonUtil;
import com.weltatra.yizhiliao.util.LogUtil;
import com.weltatra.yizhiliao.util.PrefsUtil;
import com.weltatra.yizhiliao.util.ScreenInfo;
import com.weltatra.yizhiliao.util.StorageUtil;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class ConvertActivity extends FragmentActivity implements EasyPermissions.PermissionCallbacks {

    private ConfigManager configManager;
    private TextView versionText;

    private String apiKey;
    /**
     * Read in checkOnlineLogin and passed to JPush in enterMain as the push alias.
     */
    private String jpushAlias;
    /**
     * Set by startInit. onPermissionsDenied reads it, so a partly granted request does not start
     * up a second time after onPermissionsGranted.
     */
    private boolean initStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.convert);
        versionText = (TextView)findViewById(R.id.txt_vername);
        versionText.setText("V " + ScreenInfo.getInstance().getVersionName());

        // Below Android 6.0, permissions are granted at install, so start-up begins at once.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M){
            String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,android.Manifest.permission.RECORD_AUDIO,
                    android.Manifest.permission.ACCESS_FINE_LOCATION};
            if (EasyPermissions.hasPermissions(this, perms)) {
                startInit();
            } else {
                // Do not have permissions, request them now
                EasyPermissions.requestPermissions(this, "Need authorization",
                        0, perms);
            }
        }else{
            startInit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which reports it back through onPermissionsGranted
        // and onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        startInit();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // When any denial is permanent, the user is shown the app settings dialog, and
            // start-up is not begun from here.
            new AppSettingsDialog.Builder(this).build().show();
        } else if (!initStarted) {
            // Denied only this time: the start goes on without them, unless onPermissionsGranted
            // already began it for the others.
            startInit();
        }
    }

    private void navigateToLogin(){
        Intent intent = getIntent();
        Intent newIntent = new Intent(this, LoginActivity.class);
        String args = intent.getStringExtra("args");
        // Only a launch whose "args" extra equals "Login" passes its extras on to LoginActivity;
        // any other launch opens it with none.
        if(args!=null&&!args.equals("")&&args.equals("Login")){
            newIntent.putExtras(intent.getExtras());
        }

        startActivity(newIntent);
        finish();
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
    }

    private void startInit(){
        // Set first, so onPermissionsDenied can see that start-up has begun.
        initStarted = true;
        clearSampleVideo();
        initConfig();
        // Every outcome of the config request ends in checkLogin, so start-up continues even when
        // the request fails.
        fetchConfig();
    }

    private void checkLogin() {
        apiKey = PrefsUtil.getInstance().getString("apikey");
        // An empty key means there is no saved login, so the user goes to the login screen.
        if(apiKey.equals("")){
            gotoLoginPage();
        }else{
            String account = StorageUtil.getString("account");
            if (!TextUtils.isEmpty(account)) {
                // A saved account that fails to parse is skipped, and the login check continues
                // without it.
                Broadcaster broadcaster = JsonUtil.fromJson(account, Broadcaster.class);
                if (broadcaster != null) {
                    MyApplication.setBroadcaster(broadcaster);
                }
            }
            checkOnlineLogin();
        }
    }

    private void gotoLoginPage() {
        navigateToLogin();
    }

    private void checkOnlineLogin(){
        final String useridStr = PrefsUtil.getInstance().getString("my_userid");
        final String tokenStr = PrefsUtil.getInstance().getString("token");
        jpushAlias = PrefsUtil.getInstance().getString("jpushAlias");
        // If the signalling client is already online, the login is skipped and the user goes
        // straight to MainActivity.
        if(AgoraOnlySignal.getInstance().isOnline()){
            enterMain();
        }else{
            loginSignal(useridStr,tokenStr);
        }
    }

    private void loginSignal(String userId,String token) {
        AgoraOnlySignal.getInstance().login(userId,token);
        AgoraOnlySignal.getInstance().setLoginCallback(new StateCallback() {
            @Override
            public void onStateChanged(int state) {
                // State changes and errors return to login only while MainActivity has no
                // instance; if MainActivity is already open, nothing happens here.
                if(null == MainActivity.instance) {
                    gotoLoginPage();
                }
            }

            @Override
            public void onProgressChanged(int loginState, int reconErr) {
                // Any progress report enters the main screen, whatever its loginState or reconErr.
                enterMain();
            }

            @Override
            public void onErrorCode(int code) {
                if(null == MainActivity.instance) {
                    gotoLoginPage();
                }
            }

        });
    }
    private void showToastOnUi(final String msg){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(msg);
            }
        });
    }

    public void showToast(final String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private void enterMain(){
        // Writes back the key that checkLogin read, then clears AppConfig.pendingData before
        // MainActivity opens.
        PrefsUtil.getInstance().putString("apikey",apiKey);
        AppConfig.pendingData = "";
        try
        {
            // A JPush failure is only logged, so it never blocks entry to MainActivity.
            JPushInterface.setAliasAndTags(getApplicationContext(), jpushAlias, null, null);
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        startActivityWithData(MainActivity.class, null);
        finish();
    }

    public void startActivityWithData(Class<? extends FragmentActivity> activity, String data) {
        Intent intent = new Intent(this, activity);
        if(data != null) {
            // The data travels under "intend_data"; a null value leaves the extra out.
            intent.putExtra("intend_data", data);
        }
        startActivity(intent);
    }

    private void initConfig(){
        configManager = new ConfigManager();
        // While select_language is set, the device locale picks the region. For example, "id" or
        // "in" gives country 1 and "ar" gives 2, and either clears the flag so this runs once. Any
        // other language keeps the flag and sets nothing.
        boolean select = PrefsUtil.getInstance().getBoolean("select_language");
        LogUtil.d("select1","--init->"+select);
        if(select) {
            String lan = Locale.getDefault().getLanguage();
            LogUtil.d("select2","--init->"+lan);
            if (lan.toLowerCase().equals("in") || lan.toLowerCase().equals("id")) {
                AppConfig.setCountry(1);
                configManager.setServerConfig(1);
                PrefsUtil.getInstance().putInt("serverCountry", 1);
                PrefsUtil.getInstance().putBoolean("select_language", false);
            } else if (lan.toLowerCase().equals("ar")) {
                AppConfig.setCountry(2);
                configManager.setServerConfig(2);
                PrefsUtil.getInstance().putInt("serverCountry", 2);
                PrefsUtil.getInstance().putBoolean("select_language", false);
            }
        }else{
            // Without the flag, a stored language of 2 restores server config 2; other values
            // leave the server config unchanged here.
            int country = PrefsUtil.getInstance().getInt("language");
            if(country==2){
                configManager.setServerConfig(2);
                PrefsUtil.getInstance().putInt("serverCountry", 2);
            }
            // SampleVideoTask runs only on this branch, when select_language is false.
            SampleVideoTask sampleVideoTask = new SampleVideoTask(getApplicationContext());
            sampleVideoTask.execute(new String[]{""});
        }
    }

    private void fetchConfig() {
        // Both flags are reset to false on every start-up, before the config request is sent.
        PrefsUtil.getInstance().putBoolean("msgCharge", false);
        PrefsUtil.getInstance().putBoolean("force_update", false);
        ApiClient.getInstance().requestConfig(new HttpCallback() {
            @Override
            public void onFailure(Map<String, ?> message) {
                // The toast is posted to the UI thread through showToastOnUi, and then the login
                // check runs anyway.
                showToastOnUi(getString(R.string.request_net_err));
                checkLogin();
            }

            @Override
            public void onSuccess(String res) {
                ConfigResult mConfigResult = JsonUtil.fromJson(res, ConfigResult.class);
                if (mConfigResult != null) {
                    // Only a result code of 0 is applied. Any other response, or one that fails to
                    // parse, leaves the flags as they are and still reaches checkLogin.
                    if (mConfigResult.getResult() == 0) {
                        if(mConfigResult.getData().getConfig()!=null&&mConfigResult.getData().getConfig().getSubscription()!=null)
                        {
                            // A subscription value of "0" or "false" turns subscriptions off; any
                            // other value leaves MyApplication.subscriptionEnabled unchanged.
                            if(mConfigResult.getData().getConfig().getSubscription().equals("0")||mConfigResult.getData().getConfig().getSubscription().equals("false")){
                                MyApplication.subscriptionEnabled = false;
                            }
                        }
                        if(mConfigResult.getData().getConfig()!=null&&mConfigResult.getData().getConfig().getOauthLoginEnabled()!=null)
                        {
                            // With OAuth on, the stored language indexes ConfigManager.chekUrls;
                            // for example, language 2 sets chekUrls[2] as the check URL.
                            if(mConfigResult.getData().getConfig().getOauthLoginEnabled().equals("true")||mConfigResult.getData().getConfig().getOauthLoginEnabled().equals("1")){
                                MyApplication.oauthLoginEnabled = true;
                                int country = PrefsUtil.getInstance().getInt("language");
                                ApiUrls.setCheckUrl(ConfigManager.chekUrls[country]);
                            }
                        }
                    }
                }
                checkLogin();
            }
        });
    }

    private void clearSampleVideo(){
        String filename = getResources().getString(R.string.sample_video);
        File f = new File(AppConfig.getFilePath(filename));
        if(f.exists()){
            f.delete();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
