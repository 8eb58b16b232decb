/*
 * Shows one member's profile and lets the viewer act on it: a looping photo banner, name, age,
 * zodiac, like count, price, top-ranked supporters, and an info tab and a video tab in a pager,
 * above a bottom bar for message, video call, charge and gift. initEvent wires views, the gift
 * panel and both fragments, then binds a Broadcaster passed in the intent or requests data for the
 * uid. bindBroadcasterInfo fills the header at once and, half a second later, the fragments,
 * gifts, tab choice and ranking row. Network replies come back as Messages to doHandler, which
 * updates the like count and icon. The static isActive flag and the inherited uid and broadcaster
 * fields are shared by these paths.
 */
package com.weltatra.yizhiliao.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.animation.view.AnimUtil;
import com.google.gson.JsonSyntaxException;
import com.weltatra.web.http.HttpCallback;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.db.ChatRecordDao;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.entity.BannersEntity;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.entity.ChatRecord;
import com.weltatra.yizhiliao.entity.Gifts;
import com.weltatra.yizhiliao.entity.LeaderboardArr;
import com.weltatra.yizhiliao.entity.MediaEntity;
import com.weltatra.yizhiliao.entity.MessageBase;
import com.weltatra.yizhiliao.fragments.MemberChildInfoFragm;
import com.weltatra.yizhiliao.fragments.VideoFragment;
import com.weltatra.yizhiliao.model.LocationManager;
import com.weltatra.yizhiliao.model.agora.AgoraOnlySignal;
import com.weltatra.yizhiliao.model.circlelibrary.LoopViewPagerAdapter;
import com.weltatra.yizhiliao.model.gift.GiftManager;
import com.weltatra.yizhiliao.net.ApiClient;
import com.weltatra.yizhiliao.result.BaseResult;
import com.weltatra.yizhiliao.util.AppConfig;
import com.weltatra.yizhiliao.util.DensityUtil;
import com.weltatra.yizhiliao.util.DialogUtil;
import com.weltatra.yizhiliao.util.ImageLoader;
import com.weltatra.yizhiliao.util.JsonUtil;
import com.weltatra.yizhiliao.util.PrefsUtil;
import com.weltatra.yizhiliao.util.ScreenInfo;
import com.weltatra.yizhiliao.util.StorageUtil;
import com.weltatra.yizhiliao.util.ZodiacUtil;
import com.photoview.ImagePagerActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A single click listener for the tabs and bottom buttons, dispatched by view id in onClick. uid,
 * broadcaster and uiHandler come from MessageChatActivity.
 */
public class MemberInfoNewActy extends MessageChatActivity implements View.OnClickListener {

    @BindView(R.id.titleLayout)
    LinearLayout titleLayout;
    private TextView selfTabTv, videoTabTv;
    @BindView(R.id.cursorLine)
    View cursorLine;
    /**
     * Width of the tab underline in pixels. It is set once, on the first pre-draw, to half the
     * title width minus the 2dp cursor height.
     */
    private float cursorWidth;
    /**
     * Guards the one-time cursor setup, because the pre-draw listener stays registered and fires
     * before every frame.
     */
    private boolean layoutReady;
    @BindView(R.id.text1)
    TextView text1;
    @BindView(R.id.text2)
    TextView text2;
    @BindView(R.id.memberNameTv)
    TextView memberNameTv;
    @BindView(R.id.fragmentviewPager)
    ViewPager fragmentviewPager;
    @BindView(R.id.functionLayout)
    LinearLayout functionLayout;
    @BindView(R.id.message_layout)
    LinearLayout messageLayout;
    @BindView(R.id.videoChat_layout)
    LinearLayout mVideoChatLayout;
    @BindView(R.id.charge_layout)
    ImageView charge_layout;
    @BindView(R.id.gift_layout)
    ImageView gift_layout;
    @BindView(R.id.memeTv)
    TextView memeTv;
    @BindView(R.id.sexTv)
    TextView sexTv;
    @BindView(R.id.xingzuoTv)
    TextView xingzuoTv;
    @BindView(R.id.zanCountTv)
    TextView mFavourBtn;
    @BindView(R.id.priceDescTv)
    TextView priceDescTv;

    @BindView(R.id.tabChildLayout)
    RelativeLayout tabChildLayout;
    /**
     * Returned by the pager adapter's getCount. It must match the cases in getItem and the length
     * of tabViews.
     */
    private int pageCount = 2;
    private TextView[] tabViews = new TextView[2];
    /**
     * Index of the highlighted tab. onPageSelected updates it, and onClick reads it to skip
     * selecting the page that is already shown.
     */
    public int currentPage = 0;
    private MemberChildInfoFragm childInfoFragment;
    private VideoFragment videoFragment;
    @BindView(R.id.top_bar_rightImg)
    ImageView topRightImg;
    @BindView(R.id.top_bar_backImg)
    ImageView topBarBackImg;
    @BindView(R.id.view_ranking_list)
    LinearLayout view_ranking_list;
    @BindView(R.id.top_bar_titleTv)
    TextView topBarTitleTv;
    @BindView(R.id.bottomLayout)
    LinearLayout bottomLayout;
    @BindView(R.id.topbarLayout)
    RelativeLayout topbarLayout;
    private String myUserId;
    /**
     * When true, leaving the screen starts MainActivity before finishing instead of only
     * finishing.
     */
    private boolean pushTag;

    @BindView(R.id.indicators)
    LinearLayout indicators;
    @BindView(R.id.viewPager)
    ViewPager photoViewPager;
    private LoopViewPagerAdapter loopAdapter;

    /**
     * Rebuilt on every bind. The banner click handler reads it at click time to build the image
     * list.
     */
    private List<BannersEntity> banners = new ArrayList<>();

    /**
     * The welcome dialog appears only when this is -1. A missing extra defaults to 0, so no
     * dialog.
     */
    private int inviteShow;
    public TextView balanceTv;
    public TextView chargeTv;
    private GiftManager giftManager;
    public RelativeLayout giftBottomLayout;
    public ViewPager faceViewPager;
    public LinearLayout faceDotsContainer;
    /**
     * Static, so it is shared by every instance: set true here, cleared in onDestroy.
     * showBroadcaster and the delayed bind check it before touching views.
     */
    public static boolean isActive;
    private int bannerWidth;
    private int bannerHeight;
    /**
     * Pool of texts for the automatic message sent after a like.
     */
    private String[] autoChatMessages;

    @Override
    protected int layoutRes() {
        // The base method is called only for its own effects; its return value is dropped in
        // favour of this screen's layout.
        super.layoutRes();
        return R.layout.activity_member_new;
    }

    @Override
    protected void initUIandEvent() {
        super.initUIandEvent();
        isActive = true;
        initStatusBar();
        // On M and later the top bar is pushed below the status bar. The height is looked up by
        // name from the system dimens, and a lookup result of 0 leaves the margins unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                int statusBarHeight = getResources().getDimensionPixelSize(resourceId);

                // Copying the current params keeps the bar's width and height. setMargins then
                // sets the top margin to the status bar height and the rest to zero.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(topbarLayout.getLayoutParams());
                params.setMargins(0, statusBarHeight, 0, 0);
                topbarLayout.setLayoutParams(params);
            }
        }
        // Reads the member id, the invite flag and whether the screen was opened from a push.
        uid = getIntent().getStringExtra("intend_data");
        inviteShow = getIntent().getIntExtra("invite_show", 0);
        pushTag = getIntent().getBooleanExtra("push_tag", false);
        LocationManager.getInstance().readProvinceData();

        autoChatMessages = getResources().getStringArray(R.array.chat_auto);

        // square photo banner, as wide as the screen
        bannerWidth = ScreenInfo.getInstance().screenWidth;
        bannerHeight = bannerWidth;

        // Made visible here; updateOwnerView picks the icon it shows.
        topRightImg.setVisibility(View.VISIBLE);

        showWelcomeDialog();
    }

    private void showWelcomeDialog() {
        // The dialog's button listener is empty, so pressing it only closes the dialog.
        if (inviteShow == -1) {
            DialogUtil.showDialog(this, true, R.string.welcome_title, R.string.invite_desc, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }, null);
        }
    }

    /**
     * titleLayout has width 0 until it is laid out, so sizing the cursor is deferred to the first
     * pre-draw. Example: a 1080px title at density 3 gives a 6px cursor height and a width of 540
     * - 6 = 534px. Because the page-change listener is attached here, tab tracking starts only
     * after that first draw. Returning true lets every draw proceed.
     */
    private void setupTabCursor() {
        titleLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!layoutReady) {
                    int cursorHeight = DensityUtil.dip2px(MemberInfoNewActy.this, 2);
                    cursorWidth = (titleLayout.getWidth() / 2) - cursorHeight;
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) cursorWidth, cursorHeight);
                    cursorLine.setLayoutParams(layoutParams);
                    tabViews[currentPage].setTextColor(getResources().getColor(R.color.halfTran_70));
                    setupPageChangeListener();
                    layoutReady = true;
                }
                return true;
            }
        });
    }

    private void setupPageChangeListener() {
        fragmentviewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Maps the scroll position onto half-widths of the title. Example: width 1080,
                // position 0, offset 0.5 gives 0.25 * 1080 = 270px; position 1, offset 0 gives
                // 540px, the start of the second tab.
                float x = (position + positionOffset) / 2 * titleLayout.getWidth();
                // language 2 is laid out right to left, so the cursor moves the other way
                if (PrefsUtil.getInstance().getInt("language") == 2) {
                    x = -x;
                    AnimUtil.setTranslationX(cursorLine, x);
                } else {
                    AnimUtil.setTranslationX(cursorLine, x);
                }
            }

            @Override
            public void onPageSelected(int to) {
                // The old tab is reset before currentPage changes; reversing the order would leave
                // the previous tab highlighted.
                tabViews[currentPage].setTextColor(getResources().getColor(R.color.black3));
                currentPage = to;
                tabViews[to].setTextColor(getResources().getColor(R.color.halfTran_70));

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Position 0 returns the info fragment built in initEvent. Position 1 returns the video
     * fragment, creating it if it is null. Any other position returns null, but getCount keeps
     * positions at 0 and 1.
     */
    private void setupFragmentAdapter() {
        fragmentviewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return childInfoFragment;
                    case 1:
                        if (videoFragment == null)
                            videoFragment = VideoFragment.newInstance(MemberInfoNewActy.this);
                        return videoFragment;
                }
                return null;
            }

            @Override
            public int getCount() {
                return pageCount;
            }
        });
    }

    @Override
    public void showBroadcaster(Broadcaster broadcaster) {
        if (isActive)
            bindBroadcasterInfo();
    }

    @Override
    public void showGifts(List<Gifts> gifts) {
        if (gifts != null && gifts.size() > 0) {
            giftManager.setGiftsData(gifts);
        }
    }

    @Override
    public void updateDeposit(String depositStr) {
        balanceTv.setText(depositStr);
    }

    private void updateOwnerView() {
        // myUserId has to be read before this runs, which initEvent does before calling it.
        // Viewing one's own profile shows the edit icon and hides the bottom action bar; anyone
        // else's gets the menu icon and the bar back.
        if (myUserId.equals(uid)) {
            topRightImg.setImageResource(R.mipmap.edit_icon);
            bottomLayout.setVisibility(View.GONE);
        } else {
            topRightImg.setImageResource(android.R.drawable.ic_menu_more);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the gift request is made here, keyed by the current uid; its reply arrives through the
     * base class.
     */
    private void loadData() {
        requestGifts(uid);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        uid = intent.getStringExtra("intend_data");
        pushTag = intent.getBooleanExtra("push_tag", false);
        loadData();
        updateOwnerView();
    }

    @Override
    protected void preAttachEvent() {

    }

    /**
     * Several views bound by annotation are looked up again with findViewById, and the tab array
     * is replaced with the two tab TextViews. myUserId is read before updateOwnerView runs further
     * down.
     */
    @Override
    protected void initEvent() {
        super.initEvent();
        functionLayout = findViewById(R.id.functionLayout);
        cursorLine = findViewById(R.id.cursorLine);
        selfTabTv = (TextView) findViewById(R.id.text1);
        videoTabTv = (TextView) findViewById(R.id.text2);
        titleLayout = findViewById(R.id.titleLayout);
        String[] titles = new String[]{getResources().getString(R.string.self_title), getResources().getString(R.string.video_tag)};
        selfTabTv.setText(titles[0]);
        videoTabTv.setText(titles[1]);
        TextView[] tabTvs = {selfTabTv, videoTabTv};
        fragmentviewPager.setOffscreenPageLimit(0);
        tabViews = tabTvs;

        setupTabCursor();
        myUserId = PrefsUtil.getInstance().getString("my_userid");

    for (int i = 0; i < tabViews.length; i++) {
        tabViews[i].setOnClickListener(this);
    }

    faceViewPager = findViewById(R.id.toolbox_pagers_face);
        faceDotsContainer = findViewById(R.id.face_dots_container);
        chargeTv = findViewById(R.id.chargeTv);
        giftBottomLayout = findViewById(R.id.giftbottomLayout);
        balanceTv = findViewById(R.id.banlanceTv);
        // The gift manager draws gifts into the face pager and dots, and updates the balance and
        // charge views.
        giftManager = new GiftManager(this);
        giftManager.setLayoutResource(faceViewPager, faceDotsContainer, balanceTv, chargeTv);
        // Both fragments are created here, and the adapter returns these same instances.
        childInfoFragment = new MemberChildInfoFragm();
        videoFragment = VideoFragment.newInstance(this);

        setupFragmentAdapter();

        MyApplication.getInstance().addListener(this);
        updateOwnerView();

        mVideoChatLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);
        charge_layout.setOnClickListener(this);
        gift_layout.setOnClickListener(this);
        mFavourBtn.setOnClickListener(this);
        topBarBackImg.setOnClickListener(this);
        giftBottomLayout.setOnClickListener(this);
        topRightImg.setOnClickListener(this);

        // Tapping a gift in the grid sends it through the inherited sendGift.
        giftManager.setiGridViewClickListener(new GiftManager.iGridViewClickListener() {
            @Override
            public void GridViewClickEvent(Gifts gifts) {
                sendGift(gifts);
            }
        });

        chargeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAccount(uid);
            }
        });

        // The balance is filled from cached account JSON before any request returns. Empty data is
        // skipped, and malformed JSON is logged without changing the balance.
        try {
            String data = StorageUtil.readString("account");
            if (!TextUtils.isEmpty(data)) {
                Broadcaster account = JsonUtil.fromJson(data, Broadcaster.class);
                if (account != null)
                    updateDeposit(String.valueOf(account.getDeposit()));
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        // A Broadcaster passed in the intent is shown without a request; otherwise the data is
        // requested by uid.
        if (getIntent().getSerializableExtra("Object_data") != null) {
            broadcaster = (Broadcaster) getIntent().getSerializableExtra("Object_data");
            bindBroadcasterInfo();
        } else {
            loadData();
        }
    }

    @OnClick(R.id.view_ranking_list)
    public void rankClick() {
        Intent intent = new Intent(this, RankActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("broadcaster", broadcaster);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * A successful reply is posted raw to uiHandler under code 210001, where doHandler adjusts the
     * count and icon. A failure is ignored, so the UI stays as it was.
     */
    private void requestLike(final int type) {
        ApiClient.getInstance().likeBroadcaster(uid, type, new HttpCallback() {
            @Override
            public void onSuccess(String content) {
               uiHandler.obtainMessage(210001, content).sendToTarget();
            }

            @Override
            public void onFailure(Map<String, ?> errorMap) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text1:
                if (fragmentviewPager != null && currentPage != 0)
                    fragmentviewPager.setCurrentItem(0);
                break;
            case R.id.text2:
                if (fragmentviewPager != null && currentPage != 1)
                    fragmentviewPager.setCurrentItem(1);
                break;
            case R.id.zanCountTv:
                // Liking one's own profile is refused by comparing the stored user id with uid.
                if (PrefsUtil.getInstance().getString("my_userid").equals(uid)) {
                    showToastMSg(getResources().getString(R.string.cannot_like_self));
                    return;
                }
                // Tag "0" means the not-liked icon is shown, so type 1 is sent. Tag "1", or a null
                // tag before any bind, sends type 0.
                String tag = (String) mFavourBtn.getTag();
                if (tag != null && tag.equals("0")) {
                    requestLike(1);
                } else {
                    requestLike(0);
                }
                break;
            case R.id.charge_layout:
                // Actions that need profile data show an error toast while broadcaster is still
                // null.
                if (broadcaster == null) {
                    showToastMSg(getResources().getString(R.string.request_err));
                    return;
                }
                openAccount(uid);
                break;
            case R.id.top_bar_backImg:
                exitPage();
                break;
            case R.id.message_layout:
                if (broadcaster == null) {
                    showToastMSg(getResources().getString(R.string.request_err));
                    return;
                }
                Intent intent = new Intent(this, ChatActivity.class);
                intent.putExtra("intend_data", broadcaster.getUid());
                intent.putExtra("nickName", broadcaster.getNickname());
                startActivity(intent);
                break;
            case R.id.gift_layout:
                if (broadcaster == null) {
                    showToastMSg(getResources().getString(R.string.request_err));
                    return;
                }
                giftBottomLayout.setVisibility(View.VISIBLE);
                break;
            // Tapping the gift panel's own background hides it again.
            case R.id.giftbottomLayout:
                giftBottomLayout.setVisibility(View.GONE);
                break;
            case R.id.videoChat_layout:
                startCall();
                break;
            case R.id.top_bar_rightImg:
                // On one's own profile, the right icon broadcasts "main_activity_intent"; on
                // anyone else's it opens the report menu.
                if (uid.equals(myUserId)) {
                    Intent mainIntent = new Intent();
                    mainIntent.setAction("main_activity_intent");
                    sendBroadcast(mainIntent);
                } else
                    showReportMenu();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        exitPage();
    }

    private void exitPage() {
        // From a push, MainActivity is started with NEW_TASK and CLEAR_TOP, so an existing
        // instance is reused and the activities above it are removed, before this one finishes.
        if (!pushTag) {
            finish();
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }


    @Override
    protected void refreshMessages() {

    }

    @Override
    protected void addChatRecord(ChatRecord chatRecord) {

    }

    @Override
    public void onBroadcasterLoaded(Broadcaster broadcaster) {

    }

    @Override
    protected void showError(String err) {

    }

    /**
     * Does nothing while broadcaster is null. Each section has its own try block, so a failure in
     * one still lets the later ones run.
     */
    private void bindBroadcasterInfo() {
        if (broadcaster != null) {
            memberNameTv.setText(broadcaster.getNickname());
            topBarTitleTv.setText(broadcaster.getNickname());
            memeTv.setText(broadcaster.getUid());

            if (!TextUtils.isEmpty(broadcaster.getBirthday())) {
                try {
                    // ZodiacUtil gets the month plus one, together with the day. A non-numeric
                    // birthday is logged and leaves the old texts.
                    sexTv.setText(AppConfig.getAge(Long.valueOf(broadcaster.getBirthday())) + "");
                    int month = AppConfig.getMonth(Long.valueOf(broadcaster.getBirthday())) + 1;
                    int day = AppConfig.getDay(Long.valueOf(broadcaster.getBirthday()));
                    String[] xingzuo = getResources().getStringArray(R.array.xingzuo);
                    String zodiac = ZodiacUtil.getZodiac(month, day, xingzuo);
                    xingzuoTv.setText(zodiac);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            try {
                // Only 0 and 1 change the icon and tag; any other value leaves them as they were.
                int likeState = broadcaster.getLike();
                updateLikeIcon(likeState);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String broadcasterCharge = broadcaster.getBroadcasterCharge();
            // INVISIBLE rather than GONE, so the empty price still keeps its space in the layout.
            if (TextUtils.isEmpty(broadcasterCharge)) {
                priceDescTv.setVisibility(View.INVISIBLE);
            } else {
                priceDescTv.setVisibility(View.VISIBLE);
                priceDescTv.setText(broadcasterCharge);
            }
            mFavourBtn.setText(String.valueOf(broadcaster.getLikeCount()));

            try {
                // Cleared first so a second bind does not append duplicates. If getPhotos is null,
                // banners stay empty and the banner is not refreshed.
                banners.clear();
                if (broadcaster.getPhotos() != null) {
                    List<MediaEntity> photos = broadcaster.getPhotos();
                    // without photos the portrait is shown as the only banner
                    if (photos.size() == 0) {
                        MediaEntity mediaEntity = new MediaEntity();
                        mediaEntity.setUrl(broadcaster.getPortrait());
                        List<MediaEntity> medias = new ArrayList<>();
                        medias.add(mediaEntity);
                        photos.addAll(medias);
                    }

                    for (MediaEntity entity : photos) {
                        BannersEntity bannersEntity = new BannersEntity();
                        bannersEntity.setCover(entity.getUrl());
                        banners.add(bannersEntity);
                    }
                    initPhotoBanner();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs 500ms later and checks isActive again, because the activity may have been
            // destroyed in the meantime. It passes the broadcaster to both fragments, loads the
            // app-wide gift list, switches to the video tab when there are videos, and builds the
            // ranking row.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isActive) {
                        videoFragment.setBroadcaster(broadcaster);
                        childInfoFragment.setBroadcaster(broadcaster);

                        giftManager.setGiftsData(MyApplication.giftList);
                        showGifts(MyApplication.giftList);
                        if (broadcaster.getVideos() != null && broadcaster.getVideos().size() > 0) {
                            fragmentviewPager.setCurrentItem(1);
                        }

                        showRankingList(broadcaster);
                    }
                }
            }, 500);
        }
    }

    /**
     * Leaves the row as it is when the list is null or empty. removeAllViews runs first so a
     * rebind does not stack portraits. One 40dp-square params object with a 4dp end margin is
     * shared by every portrait. Example: 8 entries add portraits 1–6, skip 7 and 8, and then add
     * the arrow.
     */
    private void showRankingList(Broadcaster broadcaster) {
        if (broadcaster.getLeaderboardArrs() != null && broadcaster.getLeaderboardArrs().size() > 0) {
            view_ranking_list.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams rankLayParam = new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 40), DensityUtil.dip2px(MemberInfoNewActy.this, 40));
            rankLayParam.setMarginEnd(DensityUtil.dip2px(MemberInfoNewActy.this, 4));
            view_ranking_list.removeAllViews();
            List<LeaderboardArr> leaderboardArrs = broadcaster.getLeaderboardArrs();
            int count = 0;
            // at most six portraits, followed by an arrow
            for (LeaderboardArr leaderboardArr : leaderboardArrs) {
                count++;
                if (count <= 6) {
                    ImageView rankImg = new ImageView(MemberInfoNewActy.this);
                    rankImg.setLayoutParams(rankLayParam);
                    ImageLoader.loadImage(MemberInfoNewActy.this, leaderboardArr.getPortrait(), rankImg);
                    view_ranking_list.addView(rankImg);
                }
            }
            ImageView rankImg = new ImageView(MemberInfoNewActy.this);
            rankImg.setImageResource(R.mipmap.ic_arrow);
            view_ranking_list.addView(rankImg);
        }
    }

    /**
     * setCompoundDrawables uses the bounds as given, so they are set to the drawable's minimum
     * size first. The tag mirrors the state for onClick and doHandler.
     */
    private void updateLikeIcon(int likeState) {
        if (likeState == 0) {
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_xingxing_white);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mFavourBtn.setCompoundDrawables(drawable, null, null, null);
            mFavourBtn.setTag("0");
        } else if (likeState == 1) {
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_xingxing);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mFavourBtn.setCompoundDrawables(drawable, null, null, null);
            mFavourBtn.setTag("1");
        }
    }

    @Override
    protected void onDestroy() {
        // Because isActive is static, destroying any instance clears it for any other open
        // instance too.
        super.onDestroy();
        giftManager.release();
        isActive = false;
    }

    @Override
    public void doHandler(Message msg) {
        switch (msg.what) {
            case 30302:
                handleBroadcasterResult((String) msg.obj);
                break;
            case 30304:
                handleGiftResult(msg);
                break;
            case 30303:
                handleBroadcasterInfo((String) msg.obj);
                break;
            case 30306:
                handleNetError();
                break;
            case 30305:
                DialogUtil.dismissDialog();
                showToastMSg(getString(R.string.the_signal_is_not_good));
                break;
            case 210001:
                BaseResult result = JsonUtil.fromJson((String) msg.obj, BaseResult.class);
                // A result of 0 counts as success, and the tag decides the direction. Example:
                // text "12" with tag "0" becomes "13", the liked icon is shown, and the automatic
                // message is sent. With tag "1" it becomes "11" and the icon reverts.
                if (result != null && result.getResult() == 0) {
                    String tag = (String) mFavourBtn.getTag();
                    if (tag != null && tag.equals("0")) {
                        int i = Integer.valueOf(mFavourBtn.getText().toString());
                        i += 1;
                        mFavourBtn.setText(String.valueOf(i));
                        updateLikeIcon(1);
                        sendAutoLikeMessage();
                    } else {
                        int i = Integer.valueOf(mFavourBtn.getText().toString());
                        i -= 1;
                        mFavourBtn.setText(String.valueOf(i));
                        updateLikeIcon(0);
                    }
                }
                break;
            case 30307:
                handleSendMessageResult(msg);
                break;
        }
    }

    private void sendAutoLikeMessage() {
        // The message id is the stored user id, "_" and the current milliseconds. If the random
        // index falls outside autoChatMessages, the fallback resource string is used.
        long ltime = new Date().getTime();
        int index = AppConfig.randomInt(4, 0);
        String likes;
        try {
            likes = autoChatMessages[index];
        } catch (Exception e) {
            e.printStackTrace();
            likes = getResources().getString(R.string.like_auto_send);
        }
        String messageId = PrefsUtil.getInstance().getString("my_userid") + "_" + ltime;
        ChatRecord chatRecord = new ChatRecord();
        chatRecord.setLtime(new Date().getTime());
        chatRecord.setMessageID(messageId);
        chatRecord.setUid(uid);
        chatRecord.setMessage(likes);
        chatRecord.setReadState(0);
        chatRecord.setChatType(0);
        chatRecord.setSendState(0);

        //save chat record
        ChatRecordDao.getInstance().insert(chatRecord);
        // After the record is stored, "main_activity_receive" is broadcast and the follow signal
        // is sent.
        Intent chatIntent = new Intent();
        chatIntent.setAction("main_activity_receive");
        sendBroadcast(chatIntent);
        sendFollowSignal();
    }

    private void sendFollowSignal() {
        // The text is wrapped in a MessageBase with the same id and timestamp, serialized to JSON,
        // and sent to the broadcaster's uid on the UI thread. This relies on broadcaster being set
        // when it runs.
        long timetamp = new Date().getTime();
        final String messageId = PrefsUtil.getInstance().getString("my_userid") + "_" + timetamp;
        String content = getResources().getString(R.string.fouse_message);
        MessageBase messageBase = new MessageBase(messageId, content, timetamp);
        com.weltatra.yizhiliao.entity.Message message = new com.weltatra.yizhiliao.entity.Message(messageBase);
        final String json = JsonUtil.toJson(message);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AgoraOnlySignal.getInstance().sendMessage(broadcaster.getUid(), json, messageId);
            }
        });
    }

    private void initPhotoBanner() {
        // The first call creates the adapter, attaches it to the pager and registers it as the
        // pager's page listener. Later calls only swap in the new list.
        indicators.setGravity(Gravity.CENTER);
        if (loopAdapter == null) {
            loopAdapter = new LoopViewPagerAdapter(this, photoViewPager, indicators, bannerWidth, bannerHeight);
            photoViewPager.setAdapter(loopAdapter);
            photoViewPager.addOnPageChangeListener(loopAdapter);
            loopAdapter.setList(banners);
        } else {
            loopAdapter.setList(banners);
        }
        // Set again on every call. A tap collects every banner cover URL in order and opens
        // ImagePagerActivity at the tapped position.
        loopAdapter.setOnContentClickListener(new LoopViewPagerAdapter.onContentClickListener() {
            @Override
            public void onClick(View view, int screenPosition) {
                String[] urls = new String[banners.size()];
                for (int i = 0; i < banners.size(); i++) {
                    urls[i] = banners.get(i).getCover();
                }
                Intent intent = new Intent(MemberInfoNewActy.this, ImagePagerActivity.class);
                intent.putExtra("image_urls", urls);
                intent.putExtra("image_index", screenPosition);
                startActivity(intent);
            }
        });
    }
}
