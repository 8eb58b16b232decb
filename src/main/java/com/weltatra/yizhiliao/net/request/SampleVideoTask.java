/*
 * Copies a bundled sample video from the app assets to the file path AppConfig gives for the
 * sample_video name, on an AsyncTask worker thread. The asset is chosen from the "language"
 * preference. An I/O failure is logged, and null is returned as the result.
 */
package com.weltatra.yizhiliao.net.request;

import android.content.Context;
import android.os.AsyncTask;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.util.AppConfig;
import com.weltatra.yizhiliao.util.PrefsUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拷贝示例视频的Task
 */

public class SampleVideoTask extends AsyncTask {

    private Context context;

    @Override
    protected Object doInBackground(Object[] params) {
        return this.copyInBackground((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        this.onPostComplete((String) result);
    }

    public SampleVideoTask(Context context) {
        this.context = context;
    }

    protected String copyInBackground(String... params) {

        try {
            copyVideoAsset(AppConfig.getFilePath(context.getResources().getString(R.string.sample_video)));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    protected void onPostComplete(String resultString) {
        super.onPostExecute(resultString);
    }

    private void copyVideoAsset(String output) throws IOException {

        OutputStream out = new FileOutputStream(output);

        int language = PrefsUtil.getInstance().getInt("language");
        String videoFileName;
        // Language 2 selects test_ar.mp4, and every other value selects test_ind.mp4.
        if (language == 0){
            videoFileName = "test_ind.mp4";
        } else if (language == 1) {
            videoFileName = "test_ind.mp4";
        } else if (language == 2) {
            videoFileName = "test_ar.mp4";
        } else {
            videoFileName = "test_ind.mp4";
        }

        InputStream in = context.getResources().getAssets().open(videoFileName);

        // The copy moves up to 1024 bytes per pass until read returns -1 at the end of the stream,
        // e.g. a 2500-byte asset is written as 1024, 1024 and 452 bytes.
        byte[] buf = new byte[1024];
        int len = in.read(buf);

        while (len > 0) {
            out.write(buf, 0, len);
            len = in.read(buf);
        }

        out.flush();
        in.close();
        out.close();

    }


}
