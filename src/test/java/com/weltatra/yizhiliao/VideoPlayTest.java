/*
 * Opens VideoViewPlayActivity for member 10002 as user 10003 sees it. The member's profile is
 * fetched through ApiClient by profile and passed in the "broadcaster" extra. The player's
 * VideoView sits inside the videoView container. The tests fire its prepared and completion
 * listeners by hand and advance the main looper's clock. This checks the finish overlay, replay,
 * progress polling, and that polling ends when the screen closes.
 */
package com.weltatra.yizhiliao;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.weltatra.web.http.HttpCallback;
import com.weltatra.yizhiliao.activity.VideoViewPlayActivity;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.net.ApiClient;
import com.weltatra.yizhiliao.result.BroadcasterInfoResult;
import com.weltatra.yizhiliao.util.JsonUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static com.weltatra.yizhiliao.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A member's video in VideoViewPlayActivity, opened as the member's video list opens it, with the
 * member's profile from the API stand-in and the player stand-in over Robolectric's VideoView.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayTest {

	@Rule
	public final TestRule freshApp = AppTestSupport.freshApp();

	@Before
	public void logIn() {
		AppTestSupport.logIn("10003");
	}

	@Test
	public void membersVideoShowsTheMemberAndTakesALike() {
		// Setting state 0 first makes the member start out not liked.
		like("10002", 0);
		Broadcaster bella = profile("10002");
		VideoViewPlayActivity play = open(bella, bella.getVideos().get(0).getUrl()).get();
		assertEquals(View.VISIBLE, play.findViewById(R.id.view_info).getVisibility());
		List<String> texts = AppTestSupport.texts(play);
		// The info block shows nickname, id, rate, like count and the offline state.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Bella", "10002", "20 diamonds/min",
				String.valueOf(bella.getLikeCount()), play.getString(R.string.offline))));
		assertEquals(bella.getVideos().get(0).getUrl(), shadowOf(video(play)).getVideoURIString());

		play.findViewById(R.id.img_like).performClick();
		// A like raises the shown count by one, e.g. 5 becomes 6, and afterwards the server
		// reports getLike() as 1.
		AppTestSupport.waitFor(() -> text(play, R.id.txt_like).equals(String.valueOf(bella.getLikeCount() + 1)));
		assertEquals(1, profile("10002").getLike());
	}

	@Test
	public void memberVideoPlaysToTheEndAndReplays() {
		Broadcaster bella = profile("10002");
		VideoViewPlayActivity play = open(bella, bella.getVideos().get(0).getUrl()).get();
		ShadowVideoView player = shadowOf(video(play));
		// An 8000 ms duration is the base of the progress percentage.
		player.setDuration(8000);
		player.getOnPreparedListener().onPrepared(new MediaPlayer());
		// Once prepared, the background image is hidden and the video is started.
		assertEquals(View.GONE, play.findViewById(R.id.img_bg).getVisibility());
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

		player.getOnCompletionListener().onCompletion(new MediaPlayer());
		assertEquals(View.VISIBLE, play.findViewById(R.id.play_finish).getVisibility());
		// One second of main looper time passes between the end of the video and the replay.
		AppTestSupport.passSeconds(1);
		play.findViewById(R.id.btn_replay).performClick();
		assertEquals(View.GONE, play.findViewById(R.id.play_finish).getVisibility());
		assertEquals(View.GONE, play.findViewById(R.id.img_bg).getVisibility());
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		// the progress is followed again
		video(play).seekTo(4000);
		AppTestSupport.passSeconds(1);
		assertEquals(50, ((ProgressBar) play.findViewById(R.id.progressbar_degree)).getProgress());
	}

	@Test
	public void closingAPlayingVideoEndsTheProgressPolling() {
		Broadcaster bella = profile("10002");
		ActivityController<VideoViewPlayActivity> screen = open(bella, bella.getVideos().get(0).getUrl());
		ShadowVideoView player = shadowOf(video(screen.get()));
		player.setDuration(8000);
		player.getOnPreparedListener().onPrepared(new MediaPlayer());
		// Lets the progress polling run once before the close.
		AppTestSupport.passSeconds(1);
		screen.get().findViewById(R.id.btn_close).performClick();
		screen.pause().stop().destroy();
		AppTestSupport.passSeconds(1);
		// getNextScheduledTaskTime is Duration.ZERO only when nothing is queued on the main
		// looper, so no polling task outlives the screen.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void memberAloneLoadsTheProfileAndPlaysTheChosenVideo() {
		Broadcaster bella = profile("10002");
		// With no URL, the screen fetches the member's profile itself and plays that member's
		// first video.
		VideoViewPlayActivity play = open(bella, null).get();
		AppTestSupport.waitFor(() -> shadowOf(video(play)).getVideoURIString() != null);
		assertEquals(bella.getVideos().get(0).getUrl(), shadowOf(video(play)).getVideoURIString());
		// one portrait and the arrow, though the profile was drawn twice
		assertEquals(2, ((ViewGroup) play.findViewById(R.id.view_ranking_list)).getChildCount());
	}

	private static ActivityController<VideoViewPlayActivity> open(Broadcaster member, String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoViewPlayActivity.class);
		// The thumbnail extra is sent only together with a URL.
		if (url != null) {
			intent.putExtra("intend_data", url).putExtra("thumbnail", "");
		}
		intent.putExtra("broadcaster", member);
		return Robolectric.buildActivity(VideoViewPlayActivity.class, intent).setup();
	}

	/** The player stand-in's inner view. */
	private static VideoView video(VideoViewPlayActivity play) {
		return (VideoView) ((ViewGroup) play.findViewById(R.id.videoView)).getChildAt(0);
	}

	/** The member as the API stand-in shows it to the logged-in user. */
	private static Broadcaster profile(String uid) {
		// A one-element array lets the callback hand the result out; the wait returns once it is
		// set.
		final Broadcaster[] member = new Broadcaster[1];
		ApiClient.getInstance().getBroadcasterInfo(uid, new HttpCallback() {
			@Override
			public void onSuccess(String result) {
				member[0] = JsonUtil.fromJson(result, BroadcasterInfoResult.class).getData();
			}
		});
		AppTestSupport.waitFor(() -> member[0] != null);
		return member[0];
	}

	private static void like(String uid, int state) {
		final boolean[] done = {false};
		// Sets the like state for the member and returns only after the server answers success.
		ApiClient.getInstance().likeBroadcaster(uid, state, new HttpCallback() {
			@Override
			public void onSuccess(String result) {
				done[0] = true;
			}
		});
		AppTestSupport.waitFor(() -> done[0]);
	}

}
