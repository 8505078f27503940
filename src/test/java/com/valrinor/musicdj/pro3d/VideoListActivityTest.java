/*
 * Robolectric tests drive the saved-videos list the way a user reaches it, through the settings
 * screen's my-videos row. Each test first writes empty files with chosen modification times into
 * the app's video folder. It then waits for the list's background loading by polling the adapter's
 * row count while advancing the main looper. The tests check the order and filtering of rows,
 * batched filling with and without ads, removal bounds, the layout per screen size, reloading on a
 * media update, and the hand-off to the video screen and its delete.
 */
package com.valrinor.musicdj.pro3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.lordavia.audiofitplus.adapter.VideoListAdapter;
import com.lordavia.common.AppSetup;
import com.lordavia.common.FileUtils;
import com.valrinor.music.dj3d.R;
import com.valrinor.musicdj.HostSetup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The saved videos list, opened from the settings screen, and the video screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {
    /**
     * A base modification time in ms; tests add offsets to it so that the expected order of the
     * files is known in advance.
     */
    private static final long T0 = 1_000_000_000_000L;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        HostSetup.install();
    }

    /** A video file (any bytes) in the app's video folder, last modified at the given time. */
    static File video(String name, long time) throws Exception {
        // The file holds no bytes at all, since the list goes by name, type and modification time,
        // not content.
        File file = new File(FileUtils.getVideoDir(RuntimeEnvironment.getApplication()), name);
        Files.write(file.toPath(), new byte[0]);
        // setLastModified returns false when the time cannot be set, and every ordering assertion
        // depends on this time.
        assertTrue(file.setLastModified(time));
        return file;
    }

    /** Opens the list the only way the app does: the settings screen's my-videos row. */
    private VideoListActivity openList() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.tvMyVideos).performClick();
        // Robolectric records the started intent instead of launching it, so the list is then
        // built from that exact intent with its extras.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(VideoListActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();
    }

    private static RecyclerView listView(VideoListActivity list) {
        return list.findViewById(R.id.audioListView);
    }

    /** Runs the main looper (and the loading task's threads) until the list has count rows. */
    private static void awaitCount(VideoListActivity list, int count) throws InterruptedException {
        BooleanSupplier done = () -> listView(list).getAdapter().getItemCount() == count;
        // At most 500 rounds of a 20 ms sleep plus 20 ms of looper time, about 10 s in all; the
        // sleep lets worker threads run and the idle delivers what they post to the main thread.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // After a timeout this assertion reports the actual count instead of letting the test go
        // on with a partial list.
        assertEquals(count, listView(list).getAdapter().getItemCount());
        // One more idle lets work posted after the count change, such as laying out the new rows,
        // finish before the caller inspects views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static List<String> names(VideoListActivity list) {
        VideoListAdapter adapter = (VideoListAdapter) listView(list).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            names.add(new File(adapter.getItem(i).getPath()).getName());
        }
        return names;
    }

    @Test
    public void listsVideosNewestFirstSkippingFoldersAndTempFiles() throws Exception {
        // More than 2^31 ms (~25 days) between the newest and the others: no int narrowing may flip it.
        video("old.mp4", T0);
        video("newest.mp4", T0 + 3_000_000_000L);
        video("middle.mp4", T0 + 1000);
        // The newest file of all, yet it must not appear, because of its temp part.
        video("part.temp.mp4", T0 + 4_000_000_000L);
        // A directory with a video name, which must be skipped too.
        assertTrue(new File(FileUtils.getVideoDir(app), "folder.mp4").mkdir());

        VideoListActivity list = openList();
        // Waiting for exactly 3 rows shows that both the temp file and the directory were left
        // out.
        awaitCount(list, 3);
        assertEquals(List.of("newest.mp4", "middle.mp4", "old.mp4"), names(list));
    }

    @Test
    public void fillsInBatchesOfTwelveWithAdsAndAllAtOnceWithout() throws Exception {
        for (int i = 0; i < 30; i++) {
            // 30 files one second apart, so v29 is the newest and v0 the oldest.
            video("v" + i + ".mp4", T0 + i * 1000L);
        }
        VideoListActivity list = openList();
        // With ads shown, only the first 12 rows arrive before any scrolling.
        awaitCount(list, 12);
        assertEquals("v29.mp4", names(list).get(0));
        // Binding the last row pulls in the next batch; the final batch is the remaining 6.
        listView(list).scrollToPosition(11);
        awaitCount(list, 24);
        listView(list).scrollToPosition(23);
        awaitCount(list, 30);
        assertEquals("v0.mp4", names(list).get(29));

        // Ads removed (bought): MyApp.shouldShowAds() is false and every row comes at once.
        app.getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE).edit()
                .putBoolean("KEY_IS_BUY_REMOVE_AD", true).commit();
        // A freshly opened list reaches all 30 rows without being scrolled.
        awaitCount(openList(), 30);
    }

    @Test
    public void removeItemIgnoresIndexesOutOfRange() throws Exception {
        video("a.mp4", T0);
        video("b.mp4", T0 + 1000);
        VideoListActivity list = openList();
        awaitCount(list, 2);
        VideoListAdapter adapter = (VideoListAdapter) listView(list).getAdapter();
        // Both -1 and 2 (the list size) are outside the valid indexes 0..1, so the list must stay
        // as it is.
        adapter.removeItem(-1);
        adapter.removeItem(2);
        assertEquals(List.of("b.mp4", "a.mp4"), names(list));
        // Index 1 is the older a.mp4, leaving only b.mp4.
        adapter.removeItem(1);
        assertEquals(List.of("b.mp4"), names(list));
    }

    @Test
    public void showsHorizontalRowOnNormalScreensAndGridOfFourOnLarge() throws Exception {
        RecyclerView.LayoutManager row = listView(openList()).getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so the cast below alone would also accept
        // a grid.
        assertFalse(row instanceof GridLayoutManager);
        assertEquals(LinearLayoutManager.HORIZONTAL, ((LinearLayoutManager) row).getOrientation());

        // The "+" adds large to the current qualifiers, and a newly opened list picks up the
        // change; no videos are needed for the layout choice.
        RuntimeEnvironment.setQualifiers("+large");
        RecyclerView.LayoutManager grid = listView(openList()).getLayoutManager();
        assertEquals(4, ((GridLayoutManager) grid).getSpanCount());
    }

    @Test
    public void reloadsOnMediaUpdated() throws Exception {
        video("first.mp4", T0);
        VideoListActivity list = openList();
        awaitCount(list, 1);
        video("second.mp4", T0 + 1000);
        // The already open list reloads by itself, without being reopened.
        AppSetup.notifyMediaUpdated();
        awaitCount(list, 2);
        assertEquals(List.of("second.mp4", "first.mp4"), names(list));
    }

    @Test
    public void tapOpensVideoScreenWithItsPath() throws Exception {
        video("old.mp4", T0);
        File newest = video("new.mp4", T0 + 1000);
        VideoListActivity list = openList();
        awaitCount(list, 2);
        // Position 0 is the newest file; the row's view holder exists only because awaitCount
        // idled the looper after the rows arrived.
        listView(list).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(newest.getPath(), intent.getStringExtra("EXTRA_VIDEO_PATH"));
    }

    @Test
    public void deleteOnVideoScreenRemovesFileClosesAndListDropsIt() throws Exception {
        video("keep.mp4", T0);
        File gone = video("gone.mp4", T0 + 1000);
        VideoListActivity list = openList();
        awaitCount(list, 2);
        listView(list).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The video screen is built from the intent the tap recorded, so it receives the same path
        // extra.
        VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();

        detail.findViewById(R.id.butDelete).performClick();
        assertFalse(gone.exists());
        assertEquals("Deleted: " + gone.getPath(), ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
        // The media update reaches the list, which reloads without the file.
        awaitCount(list, 1);
        assertEquals(List.of("keep.mp4"), names(list));
    }
}
