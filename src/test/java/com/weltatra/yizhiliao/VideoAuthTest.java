/*
 * Follows the video self-check for user 10003. VideoAutenActivity starts the camera app, and the
 * recording comes back as a content URI. VideoUpLoadActivity then uploads the file and a cover,
 * and VideoAuthenPhoneActy submits a phone number and guild. record builds this chain up to the
 * upload screen, supplying the recording bytes and the media metadata the screens read. stored
 * fetches what the server keeps under a key, so an upload can be compared byte for byte. The phone
 * form's number check depends on the "language" preference.
 */
package com.weltatra.yizhiliao;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.VideoView;

import com.weltatra.yizhiliao.activity.VideoAuthenPhoneActy;
import com.weltatra.yizhiliao.activity.VideoAutenActivity;
import com.weltatra.yizhiliao.activity.VideoUpLoadActivity;
import com.weltatra.yizhiliao.activity.VideoViewPlayActivity;
import com.weltatra.yizhiliao.util.PrefsUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video self-check from its first screen: a recording from the camera app, its upload to the
 * API stand-in's storage, and the phone form that closes the chain.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoAuthTest {

	/**
	 * These bytes are served for the recorded URI and must come back from storage unchanged.
	 */
	private static final byte[] RECORDING = "a recorded video".getBytes(StandardCharsets.UTF_8);

	@Rule
	public final TestRule freshApp = AppTestSupport.freshApp();

	@Before
	public void logIn() {
		// Upload keys are built from the logged-in id, which is why the paths below contain
		// "10003".
		AppTestSupport.logIn("10003");
	}

	@Test
	public void recordingIsUploadedAndSubmitted() throws Exception {
		VideoUpLoadActivity upload = record();
		// The cover shown comes from the frame that record registered for the file.
		assertNotNull(((ImageView) upload.findViewById(R.id.videoView)).getDrawable());

		upload.findViewById(R.id.uploadLayout).performClick();
		VideoAuthenPhoneActy phone = (VideoAuthenPhoneActy) AppTestSupport.nextScreen(upload);
		String video = phone.getIntent().getStringExtra("video_path");
		String cover = phone.getIntent().getStringExtra("corver_path");
		// The video key is "media/10003/auth/" plus the local file's name, e.g. a local
		// ".../x.mp4" gives "media/10003/auth/x.mp4".
		assertEquals("media/10003/auth/" + new File(upload.getIntent().getStringExtra("intend_data")).getName(), video);
		assertArrayEquals(RECORDING, stored(video));
		// The cover gets its own key under the same folder and must not be empty.
		assertTrue(cover.startsWith("media/10003/auth/") && stored(cover).length > 0);

		fill(phone, "0812345678", "Guild");
		// The submit answers later; on success the phone screen finishes, shows keep_succ and also
		// finishes the upload screen.
		AppTestSupport.waitFor(phone::isFinishing);
		assertEquals(phone.getString(R.string.keep_succ), ShadowToast.getTextOfLatestToast());
		assertTrue(upload.isFinishing());
		List<String> sent = new ArrayList<>();
		// The action of every broadcast sent is collected, and the full list is used as the
		// failure message.
		for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			sent.add(broadcast.getAction());
		}
		assertTrue(sent.toString(), sent.contains("select_sex_login"));
	}

	@Test
	public void phoneFormRefusesAsTheCodeChecks() {
		// Opened without extras, so the screen has no uploaded files to submit.
		VideoAuthenPhoneActy phone = Robolectric.buildActivity(VideoAuthenPhoneActy.class).setup().get();
		fill(phone, "", "Guild");
		// An empty number is checked first, and then an empty guild gets its own toast.
		assertEquals(phone.getString(R.string.input_phone), ShadowToast.getTextOfLatestToast());
		fill(phone, "0812345678", "");
		assertEquals(phone.getString(R.string.input_type), ShadowToast.getTextOfLatestToast());
		// languages 0 and 1 want a number starting with 08
		for (String number : new String[]{"0712345678", "0"}) {
			// The toast is reset so each number is judged only by its own toast.
			ShadowToast.reset();
			fill(phone, number, "Guild");
			assertEquals(phone.getString(R.string.input_right_phone), ShadowToast.getTextOfLatestToast());
		}

		// other languages send any number; without uploaded files the server refuses the record
		PrefsUtil.getInstance().putInt("language", 2);
		// The screen is built again after the preference changes.
		phone = Robolectric.buildActivity(VideoAuthenPhoneActy.class).setup().get();
		fill(phone, "0712345678", "Guild");
		AppTestSupport.waitFor(() -> "cover not uploaded: null".equals(ShadowToast.getTextOfLatestToast()));
		// A refused submit leaves the form open.
		assertFalse(phone.isFinishing());
	}

	@Test
	public void previewPlaysTheRecordingWithoutMemberInfo() {
		VideoUpLoadActivity upload = record();
		upload.findViewById(R.id.playVideoLayout).performClick();
		VideoViewPlayActivity play = (VideoViewPlayActivity) AppTestSupport.nextScreen(upload);
		assertEquals(View.GONE, play.findViewById(R.id.view_info).getVisibility());
		// The VideoView is the first child of the videoView container.
		VideoView video = (VideoView) ((android.view.ViewGroup) play.findViewById(R.id.videoView)).getChildAt(0);
		assertEquals(upload.getIntent().getStringExtra("intend_data"), shadowOf(video).getVideoURIString());

		// the own video closes its screen at the end
		shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
		shadowOf(video).getOnCompletionListener().onCompletion(new MediaPlayer());
		assertTrue(play.isFinishing());
	}

	/** Records a video through the camera app, up to the upload screen. */
	private static VideoUpLoadActivity record() {
		Activity start = Robolectric.buildActivity(VideoAutenActivity.class).setup().get();
		start.findViewById(R.id.goAuthenLayout).performClick();
		// No camera runs; the capture is answered through receiveResult instead.
		Intent capture = shadowOf(start).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
		Uri recorded = Uri.parse("content://media/external/video/media/3");
		shadowOf(start.getContentResolver()).registerInputStream(recorded, new ByteArrayInputStream(RECORDING));
		shadowOf(start).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(recorded));

		// After the result, the start screen opens the upload screen with the local file path in
		// "intend_data" and finishes.
		Intent next = shadowOf(start).getNextStartedActivity();
		String path = next.getStringExtra("intend_data");
		// what the media framework reads from the file: a frame from the middle
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
		ShadowMediaMetadataRetriever.addFrame(path, 2000000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
		assertTrue(start.isFinishing());
		// Robolectric does not create started screens, so the upload screen is built from the
		// recorded intent.
		return Robolectric.buildActivity(VideoUpLoadActivity.class, next).setup().get();
	}

	private static void fill(VideoAuthenPhoneActy phone, String number, String guild) {
		((EditText) phone.findViewById(R.id.editText)).setText(number);
		((EditText) phone.findViewById(R.id.gonghuieditText)).setText(guild);
		// Both fields are set before finishLayout is clicked, and the form is checked on that
		// click.
		phone.findViewById(R.id.finishLayout).performClick();
	}

	/** The file the storage stand-in keeps under the key. */
	private static byte[] stored(String key) throws Exception {
		// The file is read over HTTP from api_base_url + "file/" + key, e.g. key
		// "media/10003/auth/x.mp4" gives base + "file/media/10003/auth/x.mp4".
		try (InputStream in = new URL(RuntimeEnvironment.getApplication().getString(R.string.api_base_url) + "file/" + key).openStream()) {
			return in.readAllBytes();
		}
	}
}
