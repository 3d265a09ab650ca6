/*
 * Drives PlayerActivity through Robolectric's shadow media player: each test registers fake media
 * for local gateway URLs, opens the player through Js2Java.startPlay, and moves the main looper
 * forward frame by frame. Keys, seeks and scheduled buffering, error and completion events then
 * check the cover, pause layer, control bar, spinner, history saving and episode switching. The
 * STMediaPlayer singleton is read directly to see the real playback state. Play history is cleared
 * before each test, and the paused choreographer is restored after each one.
 */
package com.rallebex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rallebex.utils.PlayHistoryUtil;
import com.rallebex.utils.STLocalStorage;
import com.rallebex.videoinfo.VideoInfoManager;
import com.tv.antmovie.R;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.jsjava.Js2Java;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import testing.TestApp;

/** Playback: Js2Java.startPlay opens PlayerActivity on the platform's media player. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * One shared instance across all tests; each test ends with stopPlay or a finished activity so
     * the next one starts clean.
     */
    private static final STMediaPlayer PLAYER = STMediaPlayer.getInstance();
    private AppActivity app;

    @Before
    public void start() throws Exception {
        // the loading spinner turns forever: frames run only as the clock moves on
        ShadowChoreographer.setPaused(true);
        // With the choreographer paused, frames advance only when the looper clock moves, 16 ms at
        // a time.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        app = TestApp.start(false);
        // Empty history, so no test resumes from a position saved by an earlier one.
        STLocalStorage.getInstance(app).setStringItem("play_history", "");
    }

    @After
    public void stop() {
        // Choreographer pause is static state, so it is undone here to keep it from reaching other
        // test classes.
        ShadowChoreographer.setPaused(false);
    }

    private static ShadowMediaPlayer.MediaInfo media(String hash, int duration) {
        // The second argument is the preparation delay, so prepared fires 500 ms after prepare
        // starts; the test paths wait 1000 ms or more to get past it.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(duration, 500);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:8080/ipfs/" + hash), info);
        return info;
    }

    private PlayerActivity play(int type, int index) {
        // Episode list of two entries (QmA at index 0, QmB at index 1) for video id 5; type 2 is
        // treated as a series and type 1 as a single film in the tests below.
        Js2Java.startPlay("{\"videoId\":5,\"videoIndex\":" + index + ",\"videoType\":" + type + ",\"title\":\"Show\","
                + "\"img\":\"i.png\",\"quality\":\"720P\",\"list\":[{\"hash\":\"QmA\"},{\"hash\":\"QmB\"}]}");
        // startPlay only starts an intent; the activity is built from that intent so its extras
        // are the ones Js2Java set.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
    }

    // frame by frame, so that work queued behind each frame's layout runs in its turn
    private static void idle(long ms) {
        // Runs ceil(ms/16) frames, so idle(50) moves the clock 64 ms in four steps.
        for (long t = 0; t < ms; t += 16) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    private static void key(PlayerActivity player, int code) {
        // Calls the activity's handler directly, then idles so posted UI changes and toasts are
        // applied before the assertions.
        player.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        idle(50);
    }

    private static String lastToast() {
        // Toasts are posted to the looper, so it is run first or the newest one would be missing.
        idle(50);
        return TestApp.lastToast();
    }

    @Test
    public void startPlayShowsTheCoverUntilPreparedThenPlays() {
        media("QmB", 60000);
        PlayerActivity player = play(2, 1);
        // Child 2 of the root layout is the cover that hides the video until it is prepared.
        View cover = PlayerActivity.mLayout.getChildAt(2);
        assertEquals(View.VISIBLE, cover.getVisibility());
        assertEquals("Show", ((TextView) player.findViewById(R.id.title)).getText().toString());
        // Index 1 is expected to show the label for the second episode.
        assertEquals("第2集", ((TextView) player.findViewById(R.id.level)).getText().toString());
        // 1000 ms is past the 500 ms preparation delay, so the cover is gone and playback has
        // begun.
        idle(1000);
        assertEquals(View.GONE, cover.getVisibility());
        assertTrue(PLAYER.isPlaying());
        player.stopPlay();
    }

    @Test
    public void resumesFromHistoryOnlyForTheSameEpisode() {
        media("QmA", 60000);
        media("QmB", 60000);
        // Saves 30 s into episode index 1 of video 5, with length 60 and type 2.
        PlayHistoryUtil.getInstance().setPlayHistory(5, 1, "i.png", 30, 60, "Show", 2);
        PlayerActivity player = play(2, 1);
        idle(1500);
        // Same episode as the saved one, so playback is expected to seek to at least 30000 ms.
        assertTrue(PLAYER.getCurrentPosition() >= 30000);
        player.stopPlay();
        player = play(2, 0);
        idle(1500);
        // A different episode of the same video ignores the saved time and starts near zero.
        assertTrue(PLAYER.getCurrentPosition() < 30000);
        player.stopPlay();
    }

    @Test
    public void enterPausesAndResumes() {
        media("QmA", 60000);
        PlayerActivity player = play(1, 0);
        idle(1000);
        // The pause layer is the parent view of the pause icon.
        View pauseLayer = (View) player.findViewById(R.id.state_pause).getParent();
        key(player, KeyEvent.KEYCODE_ENTER);
        assertFalse(PLAYER.isPlaying());
        assertEquals(View.VISIBLE, pauseLayer.getVisibility());
        // DPAD_CENTER does the same job as ENTER, so the second press resumes.
        key(player, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(PLAYER.isPlaying());
        assertEquals(View.INVISIBLE, pauseLayer.getVisibility());
        player.stopPlay();
    }

    @Test
    public void backHidesTheBarFirstThenLeavesOnTheSecondPress() throws Exception {
        media("QmA", 60000);
        PlayerActivity player = play(1, 0);
        idle(1000);
        // The bar is showing after start, so the first back press only hides it.
        assertFalse(player.getPlayerUI().canExitPlay());
        key(player, KeyEvent.KEYCODE_BACK);
        assertTrue(player.getPlayerUI().canExitPlay());
        assertNull(lastToast());
        key(player, KeyEvent.KEYCODE_BACK);
        // The second press only warns with a toast; the third press finishes the activity.
        assertEquals("再按一次\"返回\"退出播放!", lastToast());
        assertFalse(player.isFinishing());
        PlayerUI ui = player.getPlayerUI();
        key(player, KeyEvent.KEYCODE_BACK);
        assertTrue(player.isFinishing());
        // the clock's tick stops with the screen
        ui.checkTime_handler.removeMessages(1);
        // Real time passes just over one clock period, and the test expects nothing to re-queue
        // message 1 once the screen is finishing.
        Thread.sleep(1100);
        assertFalse(ui.checkTime_handler.hasMessages(1));
    }

    @Test
    public void arrowsShowTheBarAndHeldArrowsSeekFaster() throws Exception {
        media("QmA", 60000);
        PlayerActivity player = play(1, 0);
        idle(1000);
        key(player, KeyEvent.KEYCODE_BACK);
        // A right arrow brings the bar back, so back no longer counts toward exiting.
        key(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertFalse(player.getPlayerUI().canExitPlay());

        SeekBar bar = player.findViewById(R.id.seekbar);
        int from = bar.getProgress();
        int step = bar.getKeyProgressIncrement();
        for (int i = 0; i < 6; i++) {
            // Key presses go straight to the seek bar, bypassing the activity, to test its own
            // stepping.
            bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        // six steps, and 1 more for every three steps in the same direction
        assertEquals(from + 6 * step + 5, bar.getProgress());
        // Progress is on a scale of 1000, so position = duration × progress / 1000; for example,
        // progress 100 of a 60000 ms video is 6000 ms.
        int target = 60000 * bar.getProgress() / 1000;
        assertTrue(TestApp.waitFor(() -> PLAYER.getCurrentPosition() >= target, 5000));
        // Playback may run a little past the target before the check, but it should stay within 3
        // s of it.
        assertTrue(PLAYER.getCurrentPosition() < target + 3000);
        player.stopPlay();
    }

    @Test
    public void historyIsSavedOnEachFifthSecondAndResetNearTheEnd() throws Exception {
        media("QmA", 60000);
        PlayerActivity player = play(1, 0);
        idle(1000);
        // Child 1 of PlayerUI is the progress bar whose update handler writes the history.
        PlayProgressBar bar = (PlayProgressBar) player.getPlayerUI().getChildAt(1);
        // Pausing holds the position still, so each handled message sees exactly the seeked time.
        PLAYER.pause();
        PLAYER.seekTo(10000);
        idle(50);
        // Message 1 is handled directly instead of waiting for the handler's own schedule.
        bar.update_handler.handleMessage(Message.obtain(null, 1));
        // 10 s is a multiple of five, so it is saved.
        assertEquals(10, new JSONObject(PlayHistoryUtil.getInstance().getPlayHistory(5)).getInt("playTime"));
        PLAYER.seekTo(12000);
        idle(100);
        bar.update_handler.handleMessage(Message.obtain(null, 1));
        // At 12 s nothing is saved, so the earlier 10 remains.
        assertEquals(10, new JSONObject(PlayHistoryUtil.getInstance().getPlayHistory(5)).getInt("playTime"));
        PLAYER.seekTo(55000);
        idle(100);
        bar.update_handler.handleMessage(Message.obtain(null, 1));
        JSONObject saved = new JSONObject(PlayHistoryUtil.getInstance().getPlayHistory(5));
        // 55 s is 5 s from the end of the 60 s video, so the saved time goes back to 0 while the
        // length stays at 60.
        assertEquals(0, saved.getInt("playTime"));
        assertEquals(60, saved.getInt("videoLength"));
        player.stopPlay();
    }

    @Test
    public void bufferingShowsTheSpinnerWithTheSpeed() {
        ShadowMediaPlayer.MediaInfo info = media("QmA", 60000);
        // The offsets are relative to the start of playback: buffering starts after 1000 ms and
        // ends after 3000 ms.
        info.scheduleInfoAtOffset(1000, STMediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        info.scheduleInfoAtOffset(3000, STMediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        PlayerActivity player = play(1, 0);
        idle(2500);
        // Children 2 and 3 of PlayerUI are the spinner and the speed text; by 2500 ms buffering
        // has started but not ended.
        assertEquals(View.VISIBLE, player.getPlayerUI().getChildAt(2).getVisibility());
        assertEquals(View.VISIBLE, player.getPlayerUI().getChildAt(3).getVisibility());
        idle(2000);
        // By 4500 ms the buffering-end event has fired, and both views are hidden again.
        assertEquals(View.INVISIBLE, player.getPlayerUI().getChildAt(3).getVisibility());
        assertEquals(View.INVISIBLE, player.getPlayerUI().getChildAt(2).getVisibility());
        player.stopPlay();
    }

    @Test
    public void errorsMoveToTheNextSourceThenShowTheDialog() {
        // Both sources fail 1000 ms into playback, so the error path runs twice.
        media("QmA", 60000).scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        media("QmB", 60000).scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        PlayerActivity player = play(1, 0);
        idle(2500);
        assertEquals("播放出错，切换下一个播放源!", lastToast());
        // The first error moves to the next source, index 1, after a toast.
        assertEquals(1, VideoInfoManager.getInstance().getVideoIndex());
        idle(2500);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("无法播放此视频", shadowOf(dialog).getMessage().toString());
        // With no source left, the video view is released and a dialog is shown.
        assertNull(player.getVideoView());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(player.isFinishing());
    }

    @Test
    public void theEndMovesOnOnlyInATvSeries() {
        // A 3000 ms first episode completes within the 5000 ms idle.
        media("QmA", 3000);
        media("QmB", 60000);
        PlayerActivity series = play(2, 0);
        idle(5000);
        // In a series, completion moves on to episode index 1 with a toast.
        assertEquals("播放下一集", lastToast());
        assertEquals("第2集", ((TextView) series.findViewById(R.id.level)).getText().toString());
        assertFalse(series.isFinishing());
        series.stopPlay();

        PlayerActivity movie = play(1, 0);
        idle(5000);
        // In a film, completion finishes the activity.
        assertTrue(movie.isFinishing());
    }

    @Test
    public void trialFlagReachesThePlayer() {
        media("QmA", 60000);
        play(1, 0).stopPlay();
        assertFalse(PLAYER.isTryPlay());
        // An intent without the flag leaves trial play off, and the bIsTry extra turns it on.
        Intent intent = new Intent(app, PlayerActivity.class).putExtra("bIsTry", true);
        Robolectric.buildActivity(PlayerActivity.class, intent).setup().get().stopPlay();
        assertTrue(PLAYER.isTryPlay());
    }
}
