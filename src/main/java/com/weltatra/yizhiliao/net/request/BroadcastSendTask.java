/*
 * Saves a list of SimpleBroadcaster entries through BroadcasterStore on an AsyncTask worker
 * thread, returning no result to the UI thread.
 */
package com.weltatra.yizhiliao.net.request;

import android.os.AsyncTask;

import com.weltatra.yizhiliao.db.BroadcasterStore;
import com.weltatra.yizhiliao.entity.SimpleBroadcaster;

import java.util.ArrayList;
import java.util.List;

/**
 * 在后台保存SimpleBroadcaster列表的Task
 */

public class BroadcastSendTask extends AsyncTask {


    private List<SimpleBroadcaster> broadcasters = new ArrayList<>();

    @Override
    protected Object doInBackground(Object[] params) {
        return this.sendInBackground((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        this.onPostComplete((String) result);
    }

    public BroadcastSendTask(List<SimpleBroadcaster> broadcasters) {
        this.broadcasters = broadcasters;
    }

    /**
     * The params are not read. An empty list skips the store call, and the method always returns
     * null, which onPostComplete passes to AsyncTask's default onPostExecute.
     */
    protected String sendInBackground(String... params) {

        if (broadcasters.size() > 0) {
            BroadcasterStore.getInstance().saveAll(broadcasters);
        }

        return null;
    }

    protected void onPostComplete(String resultString) {
        super.onPostExecute(resultString);
    }


}
