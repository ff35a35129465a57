/*
 * Drives RingtonesActivity under Robolectric to check its sound list, tap-to-play behaviour and
 * long-press save menu. Before each test, start gives every media source a one-second length,
 * records each MediaPlayer as it is made, registers LegacyMediaProvider under "media" and builds a
 * fresh activity. The helpers turn list positions into rows, clicks and icon resource ids. After
 * each click they idle the main looper, so posted work runs before any assertion. The save tests
 * check the written file, the scan broadcast, the default sound URIs and the toast, and read MIME
 * types back from the provider.
 */
package com.soltanix.funnyringtones;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.media.LegacyMediaProvider;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RingtonesActivityTest {
	/**
	 * Paths the save tests expect for the first two sounds; removeSaved deletes both after each
	 * test, so a file left by one test cannot satisfy another.
	 */
	private static final File SAVED = new File("/sdcard/sounds/AK-47.mp3");
	private static final File SAVED2 = new File("/sdcard/sounds/Answer The Phone.mp3");

	/**
	 * Filled in creation order and never cleared, so after start runs a second time in
	 * backAndStopEndTheSound it still holds the first activity's players.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();
	private ActivityController<RingtonesActivity> controller;
	private RingtonesActivity activity;
	private ListView list;

	@Before
	public void start() {
		// The phone's part: every raw sound plays for one second.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// Registered before the activity is built, so the save inserts go into this provider,
		// whose getType then tells live entries from deleted ones.
		Robolectric.setupContentProvider(LegacyMediaProvider.class, "media");
		controller = Robolectric.buildActivity(RingtonesActivity.class).setup();
		activity = controller.get();
		list = activity.findViewById(R.id.lista);
	}

	@After
	public void removeSaved() {
		SAVED.delete();
		SAVED2.delete();
	}

	/**
	 * getChildAt counts only attached rows, so the adapter position is shifted by the first
	 * visible one: position 3 with first visible 0 gives child 3. Position 0 is the header row.
	 */
	private View row(int position) {
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private void tap(int position) {
		list.performItemClick(row(position), position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int icon(int position) {
		// The resource the row's image was created from, R.drawable.play or R.drawable.pause in
		// these tests.
		return shadowOf(((ImageView) row(position).findViewById(R.id.prox)).getDrawable()).getCreatedFromResId();
	}

	private MediaPlayer player() {
		// Newest player from any activity in the test; throws IndexOutOfBoundsException when none
		// was made.
		return players.get(players.size() - 1);
	}

	private void hold(int position, int option) {
		row(position).performLongClick();
		// Option 0 saves as the default ringtone and option 1 as the notification sound, as
		// savesAsRingtone and savesAsNotification check.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Uri defaultSound(int type) {
		return RingtoneManager.getActualDefaultRingtoneUri(activity, type);
	}

	@Test
	public void listsEveryRingtone() {
		String[] titles = activity.getResources().getStringArray(R.array.categorias);
		Adapter rows = list.getAdapter();
		assertEquals(34, titles.length);
		// 34 titles plus the header give 35 rows; row i+1 shows titles[i], and playing[i] tracks
		// that row, so tapping row 1 sets playing[0].
		assertEquals(titles.length + 1, rows.getCount());
		assertEquals(activity.getString(R.string.app_name), ((TextView) rows.getView(0, null, list)).getText().toString());
		for (int i = 0; i < titles.length; i++) {
			View row = rows.getView(i + 1, null, list);
			assertEquals(titles[i], ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
			assertEquals(R.drawable.play, shadowOf(((ImageView) row.findViewById(R.id.prox)).getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void tapPlaysStopsAndSwitches() {
		tap(1);
		assertTrue(player().isPlaying());
		assertEquals(R.drawable.pause, icon(1));
		assertTrue(activity.adapter.playing[0]);

		tap(1);
		assertFalse(player().isPlaying());
		assertEquals(R.drawable.play, icon(1));
		assertFalse(activity.adapter.playing[0]);

		MediaPlayer stopped = player();
		tap(1);
		// Tapping again makes a new player, and the stopped one must already be released (END)
		// rather than left open.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(stopped).getState());
		MediaPlayer first = player();
		tap(2);
		assertFalse(first.isPlaying());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertTrue(player().isPlaying());
		assertEquals(R.drawable.play, icon(1));
		assertEquals(R.drawable.pause, icon(2));
		assertFalse(activity.adapter.playing[0]);
		assertTrue(activity.adapter.playing[1]);
	}

	@Test
	public void soundEndingShowsPlay() {
		tap(2);
		// Two seconds passes the one-second length set in start, so completion fires and the row
		// must show play again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(player().isPlaying());
		assertEquals(R.drawable.play, icon(2));
		assertFalse(activity.adapter.playing[1]);
	}

	@Test
	public void headerTapChangesNothing() {
		tap(0);
		assertFalse(player().isPlaying());
		tap(1);
		tap(0);
		assertTrue(player().isPlaying());
		assertEquals(R.drawable.pause, icon(1));
	}

	@Test
	public void backAndStopEndTheSound() {
		tap(1);
		activity.onBackPressed();
		assertFalse(player().isPlaying());
		assertTrue(activity.isFinishing());

		// Rebuilds the activity and rebinds controller, activity and list, so pause and stop act
		// on a live activity.
		start();
		tap(1);
		controller.pause().stop();
		assertFalse(player().isPlaying());
	}

	@Test
	public void savesAsRingtone() throws Exception {
		hold(1, 0);
		try (InputStream raw = activity.getResources().openRawResource(R.raw.ak47)) {
			assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(SAVED.toPath()));
		}
		Intent scan = shadowOf(activity).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(SAVED), scan.getData());
		Uri first = defaultSound(RingtoneManager.TYPE_RINGTONE);
		assertTrue(activity.getContentResolver().getType(first).startsWith("audio/"));
		assertEquals(activity.getString(R.string.success), ShadowToast.getTextOfLatestToast());
		assertNull(defaultSound(RingtoneManager.TYPE_NOTIFICATION));

		// Saving again replaces the sound's media entry.
		hold(1, 0);
		Uri second = defaultSound(RingtoneManager.TYPE_RINGTONE);
		// The second save deletes the old row by its _data path and inserts a new one with the
		// next id, so the first URI no longer has a type.
		assertFalse(first.equals(second));
		assertNull(activity.getContentResolver().getType(first));
		assertTrue(activity.getContentResolver().getType(second).startsWith("audio/"));
	}

	@Test
	public void savesAsNotification() throws Exception {
		hold(2, 1);
		assertTrue(SAVED2.isFile());
		assertTrue(activity.getContentResolver().getType(defaultSound(RingtoneManager.TYPE_NOTIFICATION)).startsWith("audio/"));
		assertNull(defaultSound(RingtoneManager.TYPE_RINGTONE));
	}

	@Test
	public void unwritableFileFails() {
		// A directory at SAVED's path makes writing the sound fail, so the failure toast appears
		// and no default is set.
		assertTrue(SAVED.mkdirs());
		hold(1, 0);
		assertEquals(activity.getString(R.string.failed), ShadowToast.getTextOfLatestToast());
		assertNull(defaultSound(RingtoneManager.TYPE_RINGTONE));
	}

	@Test
	public void holdingHeaderOpensNothing() {
		row(0).performLongClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
