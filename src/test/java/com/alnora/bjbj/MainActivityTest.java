/*
 * Drives the main activity under Robolectric against a local tour server that serves the sample
 * data. The tests cover the spot list and its thumbnails, the progress HUD's back key, spot
 * selection, location fixes turned into the foot trace, adding notes, and the settings popup.
 * Every test starts after setUp has waited for the HUD to close and for four spot rows to be laid
 * out, and tearDown then stops the server. Background work is waited for with TestServer.await,
 * which idles the main looper between checks. Private fields of the activity and map objects are
 * read through ReflectionHelpers.
 */
package com.alnora.bjbj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alnora.bjbj.data.HotSpot;
import com.alnora.bjbj.data.TourDataTool;
import com.alnora.bjbj.happytour.utils.DefinitionAdv;
import com.alnora.bjbj.map.GaodeTraceLine;
import com.alnora.bjbj.service.GlobalParam;
import com.alnora.bjbj.service.GeoCoordinate;
import com.alnora.bjbj.total.widget.ProgressHUD;
import com.alnora.bjbj.trace.TraceAction;
import com.alnora.bjbj.ui.SpotAdapter2;
import com.amap.api.maps.MapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import tourserver.TourServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Started in setUp and stopped in tearDown, so each test has its own server.
     */
    private TourServer server;
    private MainActivity activity;
    /**
     * The dialog that was showing when setUp picked it up; by the time any test runs, it has
     * already closed.
     */
    private ProgressHUD hud;
    private RecyclerView spotList;

    /** Starts the app, which downloads the city while its HUD shows. */
    @Before
    public void setUp() throws Exception {
        // start points the app's server setting at this server and empties the tour caches, so it
        // runs before the activity is built.
        server = TestServer.start(TestServer.SAMPLE_DATA);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Read straight after setup, so the latest dialog is the HUD the activity showed on start;
        // the cast fails if another dialog showed later.
        hud = (ProgressHUD) ShadowDialog.getLatestDialog();
        spotList = (RecyclerView) activity.findViewById(R.id.rv_spots);
        // Waits until the HUD is gone and all four rows are laid out; await fails with "timed out"
        // after ten seconds.
        TestServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return !hud.isShowing() && spotList.getChildCount() == 4;
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The placeholder is 48 px, the thumbnails 64. */
    private boolean thumbnailShown(int row) {
        Drawable image = ((android.widget.ImageView) spotList.getChildAt(row).findViewById(R.id.roundedImageView)).getDrawable();
        return ((BitmapDrawable) image).getBitmap().getWidth() == 64;
    }

    @Test
    public void startListsTheCitySpotsWithThumbnails() throws Exception {
        // Checks rows 0 and 3, the first and last of the four, so both ends of the order are
        // covered.
        assertEquals(4, spotList.getAdapter().getItemCount());
        assertEquals("Palace Museum", ((TextView) spotList.getChildAt(0).findViewById(R.id.textView)).getText().toString());
        assertEquals("Beihai Park", ((TextView) spotList.getChildAt(3).findViewById(R.id.textView)).getText().toString());
        // Thumbnails arrive after the rows are laid out, so the test waits for all four instead of
        // asserting at once.
        TestServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return thumbnailShown(0) && thumbnailShown(1) && thumbnailShown(2) && thumbnailShown(3);
            }
        });
    }

    @Test
    public void aRowReboundToAnotherSpotIgnoresTheLateImageOfTheFormer() throws Exception {
        // The activity's private list behind the adapter, changed in place so that the next bind
        // of position 0 asks for an image not yet on disk.
        List<HotSpot> spots = ReflectionHelpers.getField(activity, "spots");
        // the city's image, which nothing has loaded yet
        spots.get(0).thumb_image_file_md5 = "ceb4237188e52121add7438e6460642d";
        // Row 1's holder is bound twice in a row below, the way recycling reuses a row.
        SpotAdapter2.SpotViewHolder row = (SpotAdapter2.SpotViewHolder) spotList.getChildViewHolder(spotList.getChildAt(1));
        // Waiting for row 1's own thumbnail first leaves only the late load for spot 0 still
        // running.
        TestServer.await(() -> thumbnailShown(1));
        // Binding position 0 starts loading the new image; binding position 1 right away takes the
        // row back before that load can finish.
        spotList.getAdapter().onBindViewHolder(row, 0);
        spotList.getAdapter().onBindViewHolder(row, 1);
        // The drawable for spot 1, which must still be in place after the late image arrives.
        Drawable shown = row.roundedImageView.getDrawable();
        File late = new File(DefinitionAdv.getThumbPath() + spots.get(0).thumb_image_file_md5);
        // The file appearing marks the end of the download. The sleep and the idle give any
        // callback posted for it time to run on the main looper before the check.
        TestServer.await(late::isFile);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // assertSame compares object identity, so a late callback that set even an equal image
        // would fail the test.
        assertSame(shown, row.roundedImageView.getDrawable());
    }

    /**
     * A bare activity that counts back presses instead of finishing, used to see how many presses
     * reach a HUD's owner.
     */
    public static class BackCounter extends Activity {
        int backs;

        @Override
        public void onBackPressed() {
            backs++;
        }
    }

    @Test
    public void backKeyOnTheHudReachesTheActivityOnce() {
        // A second HUD owned by the counter, so its back presses can be counted, while the main
        // activity's HUD is checked through isFinishing.
        BackCounter owner = Robolectric.buildActivity(BackCounter.class).setup().get();
        // Each dialog gets a full down and up pair, as a real key press sends.
        for (Dialog dialog : new Dialog[] {hud, new ProgressHUD(owner)}) {
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        // The main activity finishes from its HUD's back key. The owner's count of one shows that
        // a down and up pair gives one back press, not one per event.
        assertTrue(activity.isFinishing());
        assertEquals(1, owner.backs);
    }

    @Test
    public void tappingASpotSelectsIt() {
        // Row 3 is Beihai Park; tapping it must store id 301 and the spot type as the tool's
        // static last selection.
        spotList.getChildAt(3).performClick();
        assertEquals(301, TourDataTool.Last_Select_Spot_Id);
        assertEquals(TourDataTool.TOUR_TYPE_SPOT, TourDataTool.Last_Select_Spot_Type);
    }

    /**
     * Sends one GPS fix stamped at the given second. The time is in milliseconds, and the elapsed
     * realtime is in nanoseconds, ahead of the current clock by the same amount, so a later second
     * gives a later fix. For second 2, the time is 2000 ms and the elapsed value is (now + 2000) ×
     * 1,000,000 ns. Idling the main looper delivers the fix to listeners.
     */
    private void fix(double lat, double lng, int second) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(second * 1000L);
        location.setElapsedRealtimeNanos((SystemClock.elapsedRealtime() + second * 1000L) * 1000000L);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void locationFixesAreStoredAndDrawnWithTheFootSwitchOn() {
        // The map's own polyline list, read once. The size checks below rely on it showing
        // polylines that are added later.
        List<?> shown = ((MapView) ((FrameLayout) activity.findViewById(R.id.map_container)).getChildAt(0)).getMap().getPolylines();
        // With the foot switch off, the fix still updates the last location but nothing is drawn.
        GlobalParam.getInstance().setScenicAreaRecordFoots(false);
        fix(39.91, 116.39, 1);
        assertEquals(39.91, GlobalParam.getInstance().getLastLat(), 0);
        assertEquals(0, shown.size());

        // With the switch on, the second fix draws one polyline holding two points, so the first
        // fix was kept while the switch was off.
        GlobalParam.getInstance().setScenicAreaRecordFoots(true);
        fix(39.92, 116.40, 2);
        assertEquals(116.40, GlobalParam.getInstance().getLastLng(), 0);
        assertEquals(1, shown.size());
        List<?> points = ReflectionHelpers.callInstanceMethod(shown.get(0), "getPoints");
        assertEquals(2, points.size());
        // The drawn point is compared with the coordinate after autoConvertCoord, not with the raw
        // 39.92.
        assertEquals(GeoCoordinate.autoConvertCoord(39.92, 116.40).getLatitude(),
                ((com.amap.api.maps.model.LatLng) points.get(1)).latitude, 0);
    }

    @Test
    public void noteButtonAddsANoteAtTheLastFix() {
        // One fix first, so the notes have a last location to use.
        fix(39.91, 116.39, 1);
        GaodeTraceLine traceLine = ReflectionHelpers.getField(activity, "traceLine");
        // A blank note is tried first; the dialog closes for both texts, but only the second one
        // adds an entry.
        for (String text : new String[] {"   ", "Lunch by the moat"}) {
            activity.findViewById(R.id.btn_note).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.ev_desc)).setText(text);
            dialog.findViewById(R.id.ok).performClick();
            assertFalse(dialog.isShowing());
        }
        // Two entries: the fix and the single non-blank note.
        assertEquals(2, traceLine.footCoordList.size());
        // The note's entry carries its TraceAction as its tag.
        TraceAction note = (TraceAction) traceLine.footCoordList.get(1).getTag();
        assertEquals(2, note.getType());
        assertEquals("Lunch by the moat", note.getActionNote());
        // The note stores the raw fix coordinates, not converted ones.
        assertEquals(39.91, note.getLat(), 0);
        assertEquals(116.39, note.getLng(), 0);
    }

    /**
     * Clicks the settings button and returns the latest popup the application has shown.
     */
    private PopupWindow openSettings() {
        activity.findViewById(R.id.btn_setting).performClick();
        return shadowOf(activity.getApplication()).getLatestPopupWindow();
    }

    private static boolean checked(PopupWindow popup, int id) {
        return ((SwitchCompat) popup.getContentView().findViewById(id)).isChecked();
    }

    @Test
    public void settingsRowsFlipAndStoreTheirSwitches() {
        View button = activity.findViewById(R.id.btn_setting);
        // The background before opening, kept to check that closing the popup puts the same object
        // back.
        Drawable background = button.getBackground();
        PopupWindow popup = openSettings();
        assertTrue(popup.isShowing());
        // Clicking the rows, not the switches, must flip each row's switch.
        int[] rows = {R.id.rl_slideSwitch_common, R.id.rl_slideSwitch_periphery, R.id.rl_slideSwitch_auto_play,
                R.id.rl_slideSwitch_bg_audio, R.id.rl_slideSwitch_click_play, R.id.rl_slideSwitch_foot};
        for (int row : rows) {
            popup.getContentView().findViewById(row).performClick();
        }
        assertTrue(checked(popup, R.id.slideSwitch_click_play));
        assertTrue(GlobalParam.getShowCommodSpot());
        assertTrue(GlobalParam.getShowPeripherySpot());
        assertTrue(GlobalParam.getAppAutoPlay());
        // Background audio is stored in the "ifremind" preferences, not in GlobalParam.
        assertTrue(activity.getSharedPreferences("ifremind", Context.MODE_PRIVATE).getBoolean("BG_AUDIO_STATUS_TAG", false));
        // Clicking the foot row turned recording off, so it was on before the click.
        assertFalse(GlobalParam.getInstance().isScenicAreaRecordFoots());

        // Clicking allset, inside the panel, leaves the popup open; clicking content closes it.
        popup.getContentView().findViewById(R.id.allset).performClick();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.content).performClick();
        assertFalse(popup.isShowing());
        assertSame(background, button.getBackground());

        // Reopening must show the stored values rather than defaults.
        popup = openSettings();
        assertTrue(checked(popup, R.id.slideSwitch_common) && checked(popup, R.id.slideSwitch_bg_audio));
        assertTrue(checked(popup, R.id.slideSwitch_click_play));
        assertFalse(checked(popup, R.id.slideSwitch_foot));
    }
}
