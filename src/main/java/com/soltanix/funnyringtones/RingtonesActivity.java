/*
 * Lists sounds under a header row, plays or stops a sound when a row is tapped, and on a long
 * press offers to save the sound and make it the ringtone or notification sound. Both listeners
 * subtract one from the list position to skip the header, look up that name in R.array.musics as a
 * raw resource, and pass on the id. Playback shares one MediaPlayer, the tapped row's icon view,
 * currentIndex and the adapter's playing flags across playOrStop and its completion callback. A
 * long press stores the row title in titleText, which saveas uses as the file name and media
 * title.
 */
package com.soltanix.funnyringtones;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class RingtonesActivity extends Activity {

	ListView myList;
	String titleText;
	TextView title;
	
	// MediaPlayer
	private MediaPlayer player = new MediaPlayer();
	
	// ImageView
	ImageView image;
	
	// Adapter
	ListAdapter adapter;
	
	// ArrayString
	String[] categ;
	
	// Sound
	int music;
	
	// Position
	int currentIndex;
	ImageView firstImage;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		myList = (ListView)findViewById(R.id.lista);

		// Header
		View header = getLayoutInflater().inflate(R.layout.listview_header_row,null);
		// The header takes position 0, so item positions start at 1.
		myList.addHeaderView(header);
		
		categ = getResources().getStringArray(R.array.categorias);

		// Adapter
		adapter = new ListAdapter(this, R.layout.listview_item_row, categ, categ.length);
		myList.setAdapter(adapter);
		
		// Long Click
		myList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView parent, View view, int position,
					long id) {
				
				// Position 0 is the header. Position 3, for example, maps to musics[2] and to the
				// adapter's third entry.
				if(position > 0)
				{
					music = getResources().getIdentifier(getResources().getStringArray(
							R.array.musics)[position-1],"raw","com.soltanix.funnyringtones");
	
					title = (TextView) view.findViewById(R.id.txtTitle);
					// Kept in a field because saveas runs later, from the dialog callback.
					titleText = title.getText().toString();
					
					setAs(music);
				}
				
				// Returning true consumes the long press, so the click listener does not also run.
				return true;
			}
		});
		
		// Click
		myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				if(position > 0)
				{
					// Resets the previous row's icon before image is pointed at the tapped row.
					if (player.isPlaying() && image != null) {
						image.setImageResource(R.drawable.play);
					}

					music = getResources().getIdentifier(
							getResources().getStringArray(R.array.musics)[position-1],
							"raw", "com.soltanix.funnyringtones");
					image = (ImageView) view.findViewById(R.id.prox);

					playOrStop(music, position);
					// Set after playOrStop, because playOrStop compares aPosition with the row
					// tapped before.
					currentIndex = position;
				}
			}
		});
	}

	public void playOrStop(int aMusic, int aPosition) {
		// Whether the player was stopped, finished or never started, it is released and a new one
		// is built for aMusic.
		if (!player.isPlaying()) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			player.release();
			player = MediaPlayer.create(getApplicationContext(), aMusic);
			player.start();
			image.setImageResource(R.drawable.pause);
			adapter.playing[aPosition-1] = true;
		} else if (player.isPlaying() && currentIndex == aPosition) {
			// The same row was tapped again, so playback stops and its flag clears.
			player.stop();
			image.setImageResource(R.drawable.play);
			adapter.playing[aPosition-1] = false;
		} else if (player.isPlaying() && currentIndex != aPosition) {
			// Another row was tapped, so the old sound is replaced. If row 2 is playing and row 5
			// is tapped, playing[1] becomes false and playing[4] true.
			player.stop();
			player.release();
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			player = MediaPlayer.create(getApplicationContext(), aMusic);
			player.start();
			image.setImageResource(R.drawable.pause);
			adapter.playing[currentIndex-1] = false;
			adapter.playing[aPosition-1] = true;
		}

		// Attached to whichever player exists after the branch, including a stopped one.
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {

				// currentIndex is updated right after playOrStop returns, so by the time the sound
				// ends it names the row that started it.
				image.setImageResource(R.drawable.play);
				adapter.playing[currentIndex-1] = false;
			}
		});

	}
	
	public void setAs(final int aMusic) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.set);
		// The index of the chosen option reaches saveas as type. aMusic is final so the listener
		// can capture it.
		builder.setItems(R.array.options, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				saveas(aMusic,which);
			}
		});
		builder.show();
	}
	
	@SuppressLint("SdCardPath")
	public boolean saveas(int ressound, int type) {
		InputStream fIn = getBaseContext().getResources()
				.openRawResource(ressound);
		byte[] buffer = null;
		try {
			// The buffer is sized by available() and filled by a single read call.
			int size = fIn.available();
			buffer = new byte[size];
			fIn.read(buffer);
			fIn.close();
		} catch (IOException e) {
			// A read failure returns false without the failure toast that write errors show.
			return false;
		}
		String path = "/sdcard/sounds/";
		String filename = titleText + ".mp3";
		if (!(new File(path)).exists()) {
			(new File(path)).mkdirs();
		}
		try {
			FileOutputStream save = new FileOutputStream(path + filename);
			try {
				save.write(buffer);
				save.flush();
			} finally {
				// Runs even when write fails, and the catch below then shows the failure toast.
				save.close();
			}
		} catch (FileNotFoundException e) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.failed),
					Toast.LENGTH_SHORT).show();
			return false;

		} catch (IOException ioe) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.failed),
					Toast.LENGTH_SHORT).show();
			return false;
		}
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
				.parse("file://" + path + filename)));
		File file = new File(path, filename);
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, titleText);
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
		values.put(MediaStore.MediaColumns.ARTIST, "cssounds ");
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
		values.put(MediaStore.Audio.Media.IS_ALARM, true);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(file
				.getAbsolutePath());
		// Deletes any MediaStore row with the same path before inserting, so saving the same title
		// again leaves one row.
		getContentResolver().delete(uri,
				MediaStore.MediaColumns.DATA + "=?",
				new String[] { file.getAbsolutePath() });
		// The returned Uri is what RingtoneManager sets as the default below.
		Uri newUri = this.getContentResolver().insert(uri, values);

		// type follows the order of R.array.options: 0 sets the ringtone and 1 sets the
		// notification sound. Any other choice only saves and registers the file, yet still shows
		// the success toast.
		if (type == 0) {
			RingtoneManager.setActualDefaultRingtoneUri(this,
					RingtoneManager.TYPE_RINGTONE, newUri);
		} else if (type == 1) {
			RingtoneManager.setActualDefaultRingtoneUri(this,
					RingtoneManager.TYPE_NOTIFICATION, newUri);
		}
		Toast.makeText(getApplicationContext(),
				getResources().getString(R.string.success),
				Toast.LENGTH_SHORT).show();

		return true;
	}

	@Override
	public void onBackPressed() {
		// Stops playback and then finishes the activity. The player is not released here.
		if (player.isPlaying()) {
			player.stop();
		}
		super.finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Stops sound once the activity is no longer visible, but keeps the player for a later
		// tap.
		if(player.isPlaying())
		{
			player.stop();
		}
	}
	
}
