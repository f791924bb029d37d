/*
 * Robolectric tests of the main screen. Each test builds a resumed MainActivity, takes the
 * LightningView it sets as content, and drives it with synthetic touches, looper time and settings
 * written to shared preferences. A SoundPool shadow records stop calls, and RecordingCanvas
 * captures each path and colour a frame draws, so assertions count paths, three per bolt, and
 * check where bolts end. Settings reach the view only after controller.pause().resume(), which the
 * tests expect to install a fresh LightningView; the last test also drives PreferencesActivity and
 * checks that its writes reach the main screen.
 */
package dj.dd.electricscreen.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.ListPreference;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowVibrator;

import dj.dd.electricscreen.R;
import dj.dd.electricscreen.config.AppConfig;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.StopRecordingSoundPool.class)
public class MainActivityTest {

    /** SoundPool.stop is native; this records the streams it is asked to stop. */
    @Implements(SoundPool.class)
    public static class StopRecordingSoundPool extends ShadowSoundPool {
        /**
         * Static because the shadow instance is not reachable from the tests; setUp clears it so
         * each test starts empty.
         */
        static final List<Integer> stopped = new ArrayList<Integer>();

        @Implementation
        protected void stop(int streamId) {
            stopped.add(streamId);
        }
    }

    /** Records what a frame draws: each bolt is three paths, glow, inner glow and white core. */
    static class RecordingCanvas extends Canvas {
        /**
         * Each path is copied when drawn, so later changes to the object the view passed in cannot
         * alter what was recorded.
         */
        final List<Path> paths = new ArrayList<Path>();
        final List<Integer> colors = new ArrayList<Integer>();

        @Override
        public void drawPath(Path path, Paint paint) {
            paths.add(new Path(path));
            colors.add(paint.getColor());
        }
    }

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        StopRecordingSoundPool.stopped.clear();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private LightningView view() {
        // The content frame's first child is the view MainActivity set with setContentView.
        return (LightningView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private RecordingCanvas frame() {
        RecordingCanvas canvas = new RecordingCanvas();
        view().draw(canvas);
        return canvas;
    }

    private void touch(int action, float x, float y) {
        // obtain's arguments are down time, event time, action, x, y and meta state; both times
        // are 0 because the view is not expected to depend on them.
        view().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Writes the settings LightningView reads, then returns to the main screen. */
    private void settings(String color, boolean switches) {
        // commit writes at once, so the resume that follows reads the new values.
        activity.getSharedPreferences(activity.getString(R.string.preference_name), 0).edit()
                .putString(activity.getString(R.string.preference_color), color)
                .putBoolean(activity.getString(R.string.preference_sound), switches)
                .putBoolean(activity.getString(R.string.preference_vibration), switches)
                .putBoolean(activity.getString(R.string.preference_borders_effect), switches)
                .commit();
        controller.pause().resume();
    }

    /**
     * approximate returns triples of fraction, x and y; index 1 and 2 are the first point, and
     * length minus 3 starts the last triple. Either end may touch the finger because the drawing
     * direction is not fixed.
     */
    private static boolean endsAt(Path path, float x, float y) {
        float[] points = path.approximate(0.5f);
        int last = points.length - 3;
        return (points[1] == x && points[2] == y) || (points[last + 1] == x && points[last + 2] == y);
    }

    @Test
    public void startsFullScreenWithLightningViewAndSound() {
        assertTrue(view() instanceof LightningView);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, AppConfig.screenWidth);
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels, AppConfig.screenHeight);
        activity.soundPool.play(activity.electricSoundId, 1, 1, 0, 0, 1);
        assertTrue(shadowOf(activity.soundPool).wasResourcePlayed(R.raw.electric));
    }

    @Test
    public void bordersAreDrawnOnEveryFrameRedrawnEvery30msAndOffWhenSwitchedOff() {
        // Four borders of three paths each give 12 paths, on every frame and not only the first.
        assertEquals(4 * 3, frame().paths.size());
        assertEquals(4 * 3, frame().paths.size());
        // From one redraw to the next is 30 ms.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs the first queued redraw; after it, 29 ms brings no invalidation and the 30th ms
        // does, which fixes the period at 30 ms.
        looper.runToNextTask();
        assertTrue(shadowOf(view()).wasInvalidated());
        shadowOf(view()).clearWasInvalidated();
        looper.idleFor(Duration.ofMillis(29));
        assertFalse(shadowOf(view()).wasInvalidated());
        looper.idleFor(Duration.ofMillis(1));
        assertTrue(shadowOf(view()).wasInvalidated());

        LightningView replaced = view();
        settings("blue", false);
        // With borders off and no touch, a frame draws nothing.
        assertEquals(0, frame().paths.size());
        // The replaced view's loop ends after the frame it had already queued.
        looper.idleFor(Duration.ofMillis(30));
        shadowOf(replaced).clearWasInvalidated();
        looper.idleFor(Duration.ofMillis(90));
        assertFalse(shadowOf(replaced).wasInvalidated());
    }

    @Test
    public void touchDrawsEightBoltsToTheFingerFollowsItAndStopsOnRelease() {
        touch(MotionEvent.ACTION_DOWN, 100, 200);
        RecordingCanvas canvas = frame();
        // Eight bolts plus four borders, three paths each, give 36 paths; bolts come first, so
        // bolt n's white core is at index n*3+2.
        assertEquals((8 + 4) * 3, canvas.paths.size());
        for (int bolt = 0; bolt < 8; bolt++)
            assertTrue(endsAt(canvas.paths.get(bolt * 3 + 2), 100, 200));

        touch(MotionEvent.ACTION_MOVE, 150, 250);
        canvas = frame();
        for (int bolt = 0; bolt < 8; bolt++)
            assertTrue(endsAt(canvas.paths.get(bolt * 3 + 2), 150, 250));

        touch(MotionEvent.ACTION_UP, 150, 250);
        assertEquals(4 * 3, frame().paths.size());

        // On the top edge 2 px from the top-right corner, that corner's bolt is one point.
        touch(MotionEvent.ACTION_DOWN, AppConfig.screenWidth - 2, 0);
        assertEquals((8 + 4) * 3, frame().paths.size());
        touch(MotionEvent.ACTION_CANCEL, AppConfig.screenWidth - 2, 0);
        assertEquals(4 * 3, frame().paths.size());
    }

    @Test
    public void soundLoopsWhileTouching() {
        touch(MotionEvent.ACTION_DOWN, 100, 200);
        List<ShadowSoundPool.Playback> played = shadowOf(activity.soundPool).getResourcePlaybacks(R.raw.electric);
        assertEquals(1, played.size());
        // A loop of -1 asks SoundPool to repeat the sound until it is stopped.
        assertEquals(-1, played.get(0).loop);
        touch(MotionEvent.ACTION_UP, 100, 200);
        // Release stops the stream that the touch-down play returned, here id 1.
        assertEquals(List.of(1), StopRecordingSoundPool.stopped);
        touch(MotionEvent.ACTION_DOWN, 100, 200);
        touch(MotionEvent.ACTION_CANCEL, 100, 200);
        assertEquals(2, StopRecordingSoundPool.stopped.size());
    }

    @Test
    public void vibrationRepeatsWhileTouchingAndStopsOnReleaseAndPause() {
        ShadowVibrator vibrator = shadowOf(activity.getSystemService(Vibrator.class));
        touch(MotionEvent.ACTION_DOWN, 100, 200);
        assertTrue(vibrator.isVibrating());
        // The pattern means wait 0 ms, vibrate 10 ms, pause 100 ms; a repeat index of 1 loops from
        // the 10 ms buzz until cancelled.
        assertArrayEquals(new long[]{0, 10, 100}, vibrator.getPattern());
        assertEquals(1, vibrator.getRepeat());
        touch(MotionEvent.ACTION_UP, 100, 200);
        assertFalse(vibrator.isVibrating());
        touch(MotionEvent.ACTION_DOWN, 100, 200);
        touch(MotionEvent.ACTION_CANCEL, 100, 200);
        assertFalse(vibrator.isVibrating());

        touch(MotionEvent.ACTION_DOWN, 100, 200);
        // Pausing with a finger still down must stop the vibration too.
        controller.pause();
        assertFalse(vibrator.isVibrating());
    }

    @Test
    public void soundAndVibrationSwitchedOffStayQuiet() {
        settings("blue", false);
        touch(MotionEvent.ACTION_DOWN, 100, 200);
        assertTrue(shadowOf(activity.soundPool).getResourcePlaybacks(R.raw.electric).isEmpty());
        assertFalse(shadowOf(activity.getSystemService(Vibrator.class)).isVibrating());
    }

    @Test
    public void glowTakesTheColourFromSettingsAndUnknownGivesBlue() {
        String[] names = {"red", "green", "blue", "orange", "purple"};
        // "purple" is not a known name, so the test expects blue's value for it.
        int[] colors = {0x77FF6F6F, 0x77ACFFA6, 0x77A6E3FF, 0x77FF9025, 0x77A6E3FF};
        for (int i = 0; i < names.length; i++) {
            settings(names[i], true);
            RecordingCanvas canvas = frame();
            // The first two recorded colours are the glow and inner glow of the first border, both
            // the chosen colour; the white core is not checked.
            assertEquals(colors[i], (int) canvas.colors.get(0));
            assertEquals(colors[i], (int) canvas.colors.get(1));
        }
    }

    @Test
    public void backShowsChooseActionWithSettingsAndExit() {
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Choose Action", shadowOf(dialog).getTitle().toString());
        shadowOf(dialog).clickOnItem(0);
        assertEquals(PreferencesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.onBackPressed();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult exit = shadowOf(activity).getNextStartedActivityForResult();
        // 122 is the request code MainActivity must use, since ExitActivity's result is matched
        // back against it.
        assertEquals(122, exit.requestCode);
        assertEquals(ExitActivity.class.getName(), exit.intent.getComponent().getClassName());
    }

    @Test
    public void settingsScreenCopiesChangesForTheMainScreen() {
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        // The colour list's summary shows its current value, "blue" before any change.
        ListPreference color = (ListPreference) settings.findPreference(settings.getString(R.string.preference_color));
        assertEquals("blue", color.getSummary().toString());
        // The list's pick goes through the change listener, as a dialog's does; then the check boxes are tapped.
        if (color.getOnPreferenceChangeListener().onPreferenceChange(color, "red"))
            color.setValue("red");
        assertEquals("red", color.getSummary().toString());
        ListView list = settings.getListView();
        // Rows 1 to 3 are the sound, vibration and borders check boxes, each set at first, so one
        // tap turns each off.
        for (int position = 1; position <= 3; position++)
            list.performItemClick(null, position, position);

        SharedPreferences file = settings.getSharedPreferences(settings.getString(R.string.preference_name), 0);
        assertEquals("red", file.getString(settings.getString(R.string.preference_color), null));
        for (int key : new int[]{R.string.preference_sound, R.string.preference_vibration, R.string.preference_borders_effect})
            assertFalse(file.getBoolean(settings.getString(key), true));
        // Resuming the main screen builds a view that reads the saved red colour and the three
        // switches now off.
        controller.pause().resume();
        assertEquals("red", view().color);
        assertFalse(view().sound);
        assertFalse(view().vibration);
        assertFalse(view().bordersEffect);
    }
}
