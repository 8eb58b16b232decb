/*
 * Shows the current user's profile screen: a header with avatar, blurred background, nickname, ID
 * and level badge, above a three-page ViewPager of video, picture and info child fragments, with a
 * sliding cursor under the tabs. Profile data comes from the broadcaster cached in MyApplication
 * or from ApiClient.getUserInfo, whose callback posts message 101 or 104 to handler. doHandler
 * parses that reply, caches it and passes it to showBroadcaster, which fills the header and
 * forwards the data to the child fragments. The cursor is sized the first time the layout is about
 * to draw, and only then is the page listener attached; it moves the cursor during swipes and asks
 * for a refresh when a swipe settles. onResume and settling swipes call loadUserInfo(false), which
 * reuses the cache unless it is missing or more than five minutes old.
 */
package com.weltatra.yizhiliao.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.nineoldandroids.view.ViewHelper;
import com.weltatra.web.http.HttpCallback;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.activity.AccountVipActivity;
import com.weltatra.yizhiliao.activity.AvatarActivity;
import com.weltatra.yizhiliao.activity.SelfInfoActivity;
import com.weltatra.yizhiliao.base.BaseV4Fragment;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.net.ApiClient;
import com.weltatra.yizhiliao.util.DensityUtil;
import com.weltatra.yizhiliao.util.DialogUtil;
import com.weltatra.yizhiliao.util.ImageLoader;
import com.weltatra.yizhiliao.util.JsonUtil;
import com.weltatra.yizhiliao.util.LogUtil;
import com.weltatra.yizhiliao.util.PrefsUtil;
import com.weltatra.yizhiliao.util.ScreenInfo;
import com.weltatra.yizhiliao.result.BroadcasterInfoResult;

import java.util.Date;
import java.util.Map;

public class SelfNewFragment extends BaseV4Fragment {
    @BindView(R.id.avatarImg)
    ImageView avatarImg; //头像

    @BindView(R.id.memeTv)
    TextView memeTv; //昵称

    @BindView(R.id.memeIDTv)
    TextView memeIDTv; //id

    @BindView(R.id.bgLayout)
    RelativeLayout bgLayout;

    @BindView(R.id.tabVideoLayout)
    LinearLayout tabVideoLayout;

    @BindView(R.id.tabPicLayout)
    LinearLayout tabPicLayout;

    @BindView(R.id.tabInfoLayout)
    LinearLayout tabInfoLayout;

    @BindView(R.id.cursorImg)
    ImageView cursorImg;

    @BindView(R.id.cursorLayout)
    LinearLayout cursorLayout;

    @BindView(R.id.fragmentviewPager)
    ViewPager fragmentviewPager;

    @BindView(R.id.contentLayout)
    LinearLayout contentLayout;

    @BindView(R.id.settingImg)
    ImageView settingImg;

    @BindView(R.id.editImg)
    ImageView editImg;   //编辑

    @BindView(R.id.topLayoutt)
    RelativeLayout topLayoutt;

    @BindView(R.id.viewpagerLayout)
    LinearLayout viewpagerLayout;

    @BindView(R.id.whoLayout)
    LinearLayout whoLayout;

    @BindView(R.id.imagebg)
    ImageView imagebg;

    @BindView(R.id.img_level)
    ImageView img_level;

    private VideoGalleryFragment videoFragment;
    private GalleryFragment picFragment;
    private SelfChildInfoFragment infoFragment;
    /**
     * Page count. The adapter, the tab width and both cursor offset formulas divide by it, so it
     * must match the three pages getItem returns.
     */
    private int tabCount = 3;
    /**
     * Index of the selected page, kept current by onPageSelected; onClick uses it to skip moves to
     * the page already shown, and updateCursor uses it to place the cursor.
     */
    private int currentTab = 2; //初始显示信息页

    /**
     * Makes the pre-draw setup run once, even though the listener is never removed and fires
     * before every draw.
     */
    boolean layoutReady = false;
    /**
     * Width of one tab in pixels, set in the pre-draw setup from contentLayout's width.
     */
    int tabWidth;
    int cursorOffsetMax = (int) (0.35 * ScreenInfo.getInstance().height);
    int pageWidth = ScreenInfo.getInstance().width;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_self_new;
    }

    @Override
    protected void initViews(View convertView, Bundle bundle) {
        // The pages are created once here and reused; the adapter returns these same instances and
        // showBroadcaster calls them directly, so they must exist before either runs.
        infoFragment = new SelfChildInfoFragment();
        videoFragment = new VideoGalleryFragment();
        picFragment = new GalleryFragment();
        setupCursorLayout();
        settingImg.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setListeners() {
        tabVideoLayout.setOnClickListener(this);
        tabPicLayout.setOnClickListener(this);
        tabInfoLayout.setOnClickListener(this);
        avatarImg.setOnClickListener(this);
        editImg.setOnClickListener(this);
        settingImg.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        initPagerAdapter();
        // Clearing the shared avatar URL makes showBroadcaster reload the avatar and blurred
        // background into this new view even when the URL has not changed.
        lastAvatarUrl = "";
        // On API 23 and later the top bar is pushed down by the system status bar height, looked
        // up by resource name; if no such resource exists the layout is left as it is.
        if (Build.VERSION.SDK_INT >= 23) {
            int statusBarHeightResult = 0;
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeightResult = getResources().getDimensionPixelSize(resourceId);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(topLayoutt.getLayoutParams());
                params.setMargins(0, statusBarHeightResult, 0, 0);
                topLayoutt.setLayoutParams(params);
            }
        }

        // A limit of tabCount - 1, which is 2, keeps all three pages alive, so switching tabs does
        // not recreate a child fragment.
        fragmentviewPager.setOffscreenPageLimit(tabCount - 1);
        fragmentviewPager.setCurrentItem(currentTab);

        // A cached broadcaster is shown after a 200 ms delay so the header fills quickly; the
        // forced fetch below replaces it when the reply arrives.
        if (MyApplication.getBroadcaster() != null) {
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showBroadcaster(MyApplication.getBroadcaster());
                }
            }, 200);
        }

        // isFirst = true always fetches, however fresh the cache is.
        loadUserInfo(true);
    }

    /**
     * Places the cursor under currentTab without animation. With contentLayout 1080 px wide, 1080
     * / 3 = 360, and tab 2 gives 720 px. The integer division happens first, so any remainder
     * pixels are dropped.
     */
    private void updateCursor() {
        int margin = contentLayout.getWidth() / tabCount * currentTab;
        if (PrefsUtil.getInstance().getInt("language") == 2) {
            // language 为 2 时光标反向移动
            ViewHelper.setTranslationX(cursorLayout, -margin);
        } else {
            ViewHelper.setTranslationX(cursorLayout, margin);
        }
    }

    //滑动条
    private void setupCursorLayout() {
        ViewTreeObserver vto = whoLayout.getViewTreeObserver();
        // Pre-draw runs after layout, so contentLayout already has its real width here; reading it
        // in initViews could give 0.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!layoutReady) {
                    // The cursor strip is one tab wide and 5 dp tall, and the bar image inside it
                    // is half a tab wide, e.g. 360 px and 180 px for a 1080 px content width.
                    int cursorLayoutHeight = DensityUtil.dp2px(getActivity(), 5);
                    tabWidth = contentLayout.getWidth() / tabCount;
                    // setup cursorLayout
                    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(tabWidth,
                            cursorLayoutHeight);
                    cursorLayout.setLayoutParams(llp);

                    // setup cursorImg
                    int cursorImgWidth = tabWidth / 2;
                    llp = new LinearLayout.LayoutParams(cursorImgWidth, cursorLayoutHeight);
                    cursorImg.setLayoutParams(llp);

                    // The page listener is attached only now, so scroll offsets are never computed
                    // before the width is known.
                    initPageListener();
                    layoutReady = true;
                    updateCursor();
                }
                // Returning true lets the pending draw go ahead.
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to this screen fetches again only when the cached profile is missing or stale.
        refreshUserInfo();
    }

    public void loadUserInfo(boolean isFirst) {
        // Fetches when forced, when no broadcaster is cached, or when more than 5 * 60 * 1000 =
        // 300000 ms have passed since MyApplication.lastLoadTime; otherwise it shows the cached
        // broadcaster and sends no request.
        if (isFirst || MyApplication.getBroadcaster() == null || new Date().getTime() - MyApplication.lastLoadTime > 5 * 60 * 1000) {
            DialogUtil.showLoading(getActivity());
            // The callback does no view work itself. It posts 101 with the raw reply, or 104 for a
            // null reply or a failure, and doHandler handles both.
            ApiClient.getInstance().getUserInfo(new HttpCallback() {
                @Override
                public void onSuccess(String response) {
                    if (response != null) {
                        handler.obtainMessage(101, response).sendToTarget();
                    } else {
                        handler.obtainMessage(104).sendToTarget();
                    }
                }

                @Override
                public void onFailure(Map<String, ?> headers) {
                    handler.obtainMessage(104).sendToTarget();
                }
            });
        } else {
            showBroadcaster(MyApplication.getBroadcaster());
        }
    }

    private void refreshUserInfo() {
        loadUserInfo(false);
    }

    @Override
    public void doHandler(Message msg) {
        // Both cases dismiss the loading dialog from loadUserInfo first, so it closes even when
        // the reply is rejected.
        switch (msg.what) {
            case 101:
                DialogUtil.dismissLoading();
                BroadcasterInfoResult broadcasterInfoResult = JsonUtil.fromJson((String) msg.obj, BroadcasterInfoResult.class);
                LogUtil.d("cba", "a123" + (String) msg.obj);
                // Success requires result 0 and non-null data. Otherwise the server message is
                // shown, and if parsing failed, a generic network error is shown; neither once the
                // fragment is detached, as in 104.
                if (broadcasterInfoResult != null && broadcasterInfoResult.getResult() == 0 && broadcasterInfoResult.getData() != null) {
                    // The parsed data replaces the shared cached broadcaster that loadUserInfo and
                    // onClick read.
                    MyApplication.setBroadcaster(broadcasterInfoResult.getData());
                    showBroadcaster(MyApplication.getBroadcaster());
                } else if (broadcasterInfoResult != null && isAdded()) {
                    showMessage(broadcasterInfoResult.getMessage());
                } else if (isAdded()) {
                    showMessage(getString(R.string.request_net_err));
                }
                break;
            case 104:
                DialogUtil.dismissLoading();
                if (isAdded()) {
                    showMessage(getString(R.string.request_net_err));
                }
                break;
        }
    }

    private void initPagerAdapter() {
        // getItem hands back the three prebuilt instances: 0 is video, 1 is pictures and 2 is
        // info; any other position yields null.
        fragmentviewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return tabCount;
            }

            @Override
            public Fragment getItem(int position) {

                Fragment fragment = null;
                switch (position) {
                    case 0:
                        fragment = videoFragment;
                        break;
                    case 1:
                        fragment = picFragment;
                        break;
                    case 2:
                        fragment = infoFragment;
                        break;
                }
                return fragment;
            }
        });
    }

    /**
     * 初始化页面监听
     */
    private void initPageListener() {
        fragmentviewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The cursor offset follows the swipe. At position 1 with positionOffset 0.5 and
                // width 1080, 1080 * (1.5 / 3) = 540 px, halfway between tabs 1 and 2. Float math
                // here keeps the motion smooth, unlike the integer math in updateCursor.
                float margin = contentLayout.getWidth() * ((positionOffset + position) / tabCount);
                if (PrefsUtil.getInstance().getInt("language") == 2) {
                    // language 为 2 时光标反向移动
                    ViewHelper.setTranslationX(cursorLayout, -margin);
                } else {
                    ViewHelper.setTranslationX(cursorLayout, margin);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Only records the index; onPageScrolled moves the cursor itself.
                currentTab = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Calling loadUserInfo(false) as a swipe starts settling refreshes stale data on
                // each page change; when the cache is fresh it just redraws the header.
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    refreshUserInfo();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tabVideoLayout:
                // Tab taps move the pager only when it is not already on that page; the page
                // listener then slides the cursor.
                if (fragmentviewPager != null && currentTab != 0) {
                    fragmentviewPager.setCurrentItem(0);
                }
                break;
            case R.id.tabPicLayout:
                if (fragmentviewPager != null && currentTab != 1) {
                    fragmentviewPager.setCurrentItem(1);
                }
                break;
            case R.id.tabInfoLayout:
                if (fragmentviewPager != null && currentTab != 2) {
                    fragmentviewPager.setCurrentItem(2);
                }
                break;
            case R.id.avatarImg:
                // Opens the avatar viewer only when a portrait URL is cached, using request code
                // 7, which onActivityResult checks.
                if (MyApplication.getBroadcaster() != null && MyApplication.getBroadcaster().getPortrait() != null) {
                    AvatarActivity.start(this, MyApplication.getBroadcaster().getPortrait(), 7);
                }
                break;
            case R.id.editImg:
                openActivity(SelfInfoActivity.class);
                break;
            case R.id.settingImg:
                //联系客服
                StringBuffer messageBuffer = new StringBuffer();
                messageBuffer.append(this.getResources().getString(R.string.contact_kefu_desc1)).append("\n");
                messageBuffer.append(this.getResources().getString(R.string.contact_kefu_desc2));

                DialogUtil.showDialog(getActivity(), this.getResources().getString(R.string.contact_kefu), messageBuffer.toString(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, null);
                break;
        }
    }

    /**
     * Static, so it is shared by all instances and survives view recreation. It records the
     * portrait URL last loaded, so an unchanged URL skips reloading both images.
     */
    private static String lastAvatarUrl = "";

    private void showBroadcaster(Broadcaster broadcaster) {
        // Updates are dropped while the fragment is not visible; the refresh in onResume shows the
        // data again later.
        if (!isVisible()) {
            return;
        }
        // The child fragments are updated even when broadcaster is null; only the header fields
        // below need a non-null value.
        infoFragment.refresh();
        videoFragment.setBroadcaster(broadcaster);
        picFragment.setBroadcaster(broadcaster);
        if (broadcaster != null) {
            memeTv.setText(broadcaster.getNickname());
            memeIDTv.setText(broadcaster.getUid());

            if (!TextUtils.isEmpty(broadcaster.getPortrait()) && !lastAvatarUrl.equals(broadcaster.getPortrait())) {
                lastAvatarUrl = broadcaster.getPortrait();
                ImageLoader.load(getContext(), broadcaster.getPortrait(), avatarImg);
                ImageLoader.loadBlur(getContext(), broadcaster.getPortrait(), imagebg);
            }

            // For isValid 1, levels 1 to levelIcons.length pick levelIcons[level - 1], e.g. level
            // 3 shows index 2, and any other level hides the badge. Otherwise any level above 0
            // shows the single hggq badge.
            if (broadcaster.getIsValid() == 1) {
                img_level.setVisibility(View.VISIBLE);
                if (broadcaster.getLevel() >= 1 && broadcaster.getLevel() <= AccountVipActivity.levelIcons.length) {
                    img_level.setImageResource(AccountVipActivity.levelIcons[broadcaster.getLevel() - 1]);
                } else {
                    img_level.setVisibility(View.GONE);
                }
            } else {
                if (broadcaster.getLevel() > 0) {
                    img_level.setVisibility(View.VISIBLE);
                    img_level.setImageResource(R.mipmap.hggq);
                } else {
                    img_level.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 7 is handled. The path returned under key "intend_data" is
        // loaded into the avatar, and an empty path leaves the avatar unchanged.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 7:
                        String avatarPath = data.getStringExtra("intend_data");
                        if (!TextUtils.isEmpty(avatarPath)) {
                            ImageLoader.load(getContext(), avatarPath, avatarImg);
                        }
                        break;
                }
                break;
        }
    }

    public void emptyHook() {
    }

}
