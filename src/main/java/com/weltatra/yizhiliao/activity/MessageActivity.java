/*
 * Shows the list of chat conversation records and lets the user open a chat, open a member
 * profile, or delete a record with a long press. Loading always goes through loadMessages, which
 * queues message 101 on uiHandler. doHandler then reads the records from ChatRecordDao, either
 * replacing or extending the shared records list, and pushes the result to the adapter. onResume,
 * a pull-down refresh and the "receive_message" broadcast all start a load. The records list is
 * shared with the adapter and is also changed directly by deletes. The receiver is registered in
 * initEvent and unregistered in onDestroy.
 */
package com.weltatra.yizhiliao.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.adapter.conversation.ChatRecordAdapter;
import com.weltatra.yizhiliao.db.ChatRecordDao;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.entity.Params;
import com.weltatra.yizhiliao.model.ChatRecordModel;
import com.weltatra.yizhiliao.model.RecycleViewItemClickSupport;
import com.weltatra.yizhiliao.view.RefreshDirection;
import com.weltatra.yizhiliao.view.SwipyRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity {
    @BindView(R.id.top_bar_titleTv)
    TextView topTitleTv;
    @BindView(R.id.swipe_target)
    RecyclerView recyclerView;
    @BindView(R.id.swipyRefreshLayout)
    SwipyRefreshLayout swipyRefreshLayout;
    @BindView(R.id.emptyLayout)
    RelativeLayout emptyLayout;

    private ChatRecordAdapter adapter;
    /**
     * True means a load replaces records, false means it appends to them. In this class it is only
     * ever set to true.
     */
    private boolean refreshFromTop = true;
    private boolean listLoaded;
    /**
     * Shared with the adapter. doHandler may swap in a new list, so every swap is followed by
     * adapter.setRecords.
     */
    private List<ChatRecordModel> records = new ArrayList<>();
    private MessageReceiver receiver;
    /**
     * True when the activity was started with the "push_in" extra. goBack then returns to
     * MainActivity instead of just closing.
     */
    private boolean pushIn;

    @Override
    protected int layoutRes() {
        return R.layout.message_frg;
    }

    @Override
    protected void preAttachEvent() {

    }

    @Override
    protected void initUIandEvent() {
        initStatusBar();
        // Missing extra defaults to false, which means a plain finish on back.
        pushIn = getIntent().getBooleanExtra("push_in", false);
        topTitleTv.setText(R.string.main2);

        findViewById(R.id.top_bar_backImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        listLoaded = true;

    }

    @Override
    public void doHandler(Message msg) {
        switch (msg.what) {
            case 101:
                // A null or empty result leaves records and the adapter untouched, but the refresh
                // spinner is still stopped below.
                List<ChatRecordModel> list = ChatRecordDao.getInstance().getRecords();
                if (list != null && list.size() > 0) {
                    if (refreshFromTop) {
                        // Replaces the list reference, so the adapter must be handed the new list
                        // on the next line.
                        records = list;
                    } else {
                        records.addAll(list);
                    }
                    adapter.setRecords(records);
                    adapter.notifyDataSetChanged();
                }

                // Stops the spinner whether or not anything was loaded, so a pull with no data
                // does not hang.
                swipyRefreshLayout.setRefreshing(false);
                // The empty layout is hidden here, and shown again when the last record is deleted.
                if (0 < records.size()) {
                    emptyLayout.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    protected void initEvent() {
        adapter = new ChatRecordAdapter(this, records);
        recyclerView.setAdapter(adapter);
        // Scrolls to position records.size(), which is the end of whatever records holds at this
        // moment.
        recyclerView.smoothScrollToPosition(records.size());

        registerMessageReceiver();
        // Only pull-from-top is enabled, and the listener below reacts to TOP alone.
        swipyRefreshLayout.setDirection(RefreshDirection.TOP);
        swipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshDirection direction) {
                if (direction == RefreshDirection.TOP) {
                    refreshFromTop = true;
                    loadMessages();
                }
            }
        });
        bindListeners();
    }

    @Override
    protected void deInitUIandEvent() {

    }

    private void bindListeners() {
        adapter.setOnItemEventListener(new ChatRecordAdapter.OnItemEventListener() {
        });

        adapter.setOnUserClickListener(new ChatRecordAdapter.OnUserClickListener() {
            @Override
            public void onUserClick(String uid) {
                intentActivity(MemberInfoNewActy.class, uid);
            }
        });

        RecycleViewItemClickSupport.addTo(recyclerView)
                .setOnItemClickListener(new RecycleViewItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        // Both bounds are checked because the reported position can fall outside
                        // the list. For example, position 3 with 3 records, or -1, is ignored.
                        if ( position >= 0 && records.size() > 0)
                            if ( position < records.size()) {
                                ChatRecordModel model = records.get(position);
                                String uid = model.getUid();
                                // Unread count is read before openChat marks the chat as read, so
                                // the broadcast carries the count that was actually unread.
                                int unread = ChatRecordDao.getInstance().getUnreadCount(model.getUid());
                                openChat(uid, unread);
                            }
                    }
                });

        RecycleViewItemClickSupport.addTo(recyclerView)
                .setOnItemLongClickListener(new RecycleViewItemClickSupport.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClicked(RecyclerView recyclerView, int position, View v) {
                        // Returning true consumes the long press.
                        showDeleteDialog(position);
                        return true;
                    }
                });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The load is only queued here, so refreshAdapter on the next line runs before doHandler
        // fills records from the DAO. It shows the list as it currently is.
        loadMessages();
        refreshAdapter();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        goBack();
    }

    /**
     * When opened from a push, MainActivity is started before this activity finishes, so the user
     * lands somewhere after leaving.
     */
    private void goBack() {
        if (pushIn) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            finish();
        }
    }

    private void registerMessageReceiver() {
        receiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("receive_message");
        registerReceiver(receiver, filter);
    }

    private void loadMessages() {
        // What code 101 must match the case handled in doHandler.
        uiHandler.obtainMessage(101).sendToTarget();
    }

    /**
     * Creates the adapter if initEvent has not yet done so; otherwise re-hands it the current list
     * reference.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new ChatRecordAdapter(this, records);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setRecords(records);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public String getPostParams(List<Params> list) {
        JSONObject jsonObject = new JSONObject();
        try {
            for (Params params : list) {
                jsonObject.put(params.getKey(), params.getValues());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Opens the chat, marks it read in the DAO, and refreshes the list. When there were unread
     * messages, it broadcasts "read_message" with that count under "intend_data".
     */
    private void openChat(String uid, int unread) {
        intentActivity(ChatActivity.class, uid);
        ChatRecordDao.getInstance().markAsRead(uid);
        adapter.notifyDataSetChanged();

        if (unread > 0) {
            Intent intent = new Intent();
            intent.setAction("read_message");
            intent.putExtra("intend_data", unread);
            sendBroadcast(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerMessageReceiver, which runs from initEvent.
        unregisterReceiver(receiver);
        // Detaches the click support that bindListeners attached to the list.
        RecycleViewItemClickSupport.removeFrom(recyclerView);
    }

    class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("receive_message")) {
                // The load is queued, so the setRecords and scroll below act on the current list;
                // the new records arrive when doHandler runs.
                loadMessages();
                adapter.setRecords(records);
                recyclerView.scrollToPosition(0);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void showDeleteDialog(int pos) {
        // Captures the record object now, so the later removal is by identity and not by an index
        // that may have shifted.
        final ChatRecordModel record = records.get(pos);
        final String uid = record.getUid();
        // Only one option exists, so the click handler does not check which.
        final String[] items = {"Delete"};
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle("select");
        alertBuilder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removes the record from the shown list first, then from the DAO. The empty
                // layout reappears once nothing is left.
                records.remove(record);
                adapter.notifyDataSetChanged();
                if (records.isEmpty()) emptyLayout.setVisibility(View.VISIBLE);
                ChatRecordDao.getInstance().deleteRecord(uid);
            }
        });

        alertBuilder.show();
    }
}
