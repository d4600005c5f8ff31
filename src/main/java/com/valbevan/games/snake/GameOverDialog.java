/*
 * Shows the final score and the high score in a dialog with two actions: share the result or start
 * a new round. The constructor fills the views and registers the dialog as the click listener for
 * both buttons. onClick either builds a share intent, attaching the screenshot when the media
 * store accepts it, or hands control back to MainActivity.playAgain and closes.
 */
package com.valbevan.games.snake;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ShareCompat;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.text.NumberFormat;

public class GameOverDialog extends Dialog implements View.OnClickListener{
	
	private MainActivity activity;
	private int score;
	private File screenShootFile;

	public GameOverDialog(MainActivity activity, int score, int high, File screenshot) {
		super(activity);
		
		this.activity = activity;
		setContentView(R.layout.dialog_game_over);
		this.score = score;
		screenShootFile = screenshot;
		TextView tv = findViewById(R.id.high);
		tv.setText(NumberFormat.getInstance().format(high));
		tv = findViewById(R.id.score);
		tv.setText(NumberFormat.getInstance().format(score));
		setTitle(R.string.game_over);
		findViewById(R.id.shareButton).setOnClickListener(this);
		findViewById(R.id.replay).setOnClickListener(this);
		// A tap outside the dialog does not close it, so the player has to pick share or replay.
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.shareButton){
			String imagePath = null;
			// insertImage copies the file into the shared image store and returns its URI as a
			// string. Any exception leaves imagePath null, so the share falls back to text only.
			if (screenShootFile!=null) {
				try {
					imagePath =  MediaStore.Images.Media.insertImage(activity.getContentResolver(), screenShootFile.getAbsolutePath(), null, null);
				} catch (Exception e) {
				}
			}
		    String shareSubject = String.format(activity.getString(R.string.share_subject), NumberFormat.getInstance().format(score));
	        String shareText = 
	            String.format(activity.getString(R.string.share_text), NumberFormat.getInstance().format(score), activity.getString(R.string.play_store_url));

			Intent shareIntent;
			if (imagePath!=null) {	
				ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(activity).setSubject(shareSubject).setText(shareText).setType("image/*")
					.setStream(Uri.parse(imagePath));
		    	shareIntent = builder.getIntent();
			}else{		
				ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(activity).setSubject(shareSubject).setText(shareText).setType("text/plain");
		    	shareIntent = builder.getIntent();
			}
			activity.startActivity(shareIntent);
			
		}else {
			// Any click other than share counts as replay: the activity resets first, then the
			// dialog closes.
			activity.playAgain();
			dismiss();
		}
	}
}
