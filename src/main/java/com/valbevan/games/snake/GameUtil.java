/*
 * Keeps the game's persistent state in one private SharedPreferences file: the high score, a flag
 * marking a saved game, and the saved score, direction and snake body. saveGame writes the flag
 * and the three values, and MainActivity reads them back through the getters on the next start.
 * getSavedSegment rebuilds the body from the comma list that convertToString produces. The class
 * also renders the current game into a PNG in the external cache for sharing, and reports whether
 * a network is connected.
 */
package com.valbevan.games.snake;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.valbevan.games.snake.game.Game;
import com.valbevan.games.snake.game.Segment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class GameUtil {
	/**
	 * Created by the first getInstance call and reused afterwards, whatever Context later callers
	 * pass.
	 */
	private static GameUtil instance = null;
	private SharedPreferences settings ;
	private GameUtil(Context activity) {
		try {
			// The preference file is named after the package. If this lookup throws, settings is
			// left null.
			String settingsName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).packageName;
			settings = activity.getSharedPreferences(settingsName, Context.MODE_PRIVATE);
		} catch (Exception e) {
		}
	}
	static public GameUtil getInstance(Context activity){
		if (instance == null) {
			instance = new GameUtil(activity);
		}
		return instance;
	}
	public int getHighScore(){
		return settings.getInt("high", 0);
	}
	public void setHighScore(int newHigh){
		settings.edit().putInt("high", newHigh).commit();
	}
	public File takeScreenshot(GameView gameView){
		// The bitmap is square, using the view's width for both sides. The game draws itself into
		// it rather than the screen being captured.
		Bitmap bitmap = Bitmap.createBitmap(gameView.getWidth(), gameView.getWidth(), Bitmap.Config.ARGB_8888);  
		Canvas canvas = new Canvas(bitmap);
		gameView.getGame().draw(canvas);
        File imagePath = new File(gameView.getContext().getExternalCacheDir(), gameView.getResources().getString( R.string.image_filename));  
        // The file is returned even if writing failed; the error is only logged.
        saveBitmap(bitmap, imagePath); 
        return imagePath;
	}
    private static void saveBitmap(Bitmap bitmap, File imagePath) {  
        
        try (FileOutputStream fos = new FileOutputStream(imagePath)) {    
            // PNG is lossless, so the quality argument 90 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);  
            fos.flush();  
        } catch (FileNotFoundException e) {  
            Log.e("GameOverDialogFragment", "Unable to write file", e);  
        } catch (IOException e) {  
            Log.e("GameOverDialogFragment", "Unable to write file", e);  
        }  
           
     }
	public void setIsAnySavedGames(boolean b) {
		settings.edit().putBoolean("sesos",b).commit();
	}
	public boolean isAnySavedGame() {
		return settings.getBoolean("sesos",false);
		
	}
	public void saveGame(Game game) {
		// Each value is committed separately. The flag is set first, so it is already true before
		// the other values are written.
		setIsAnySavedGames(true);
		settings.edit().putInt("score",game.getScore()).commit();
		settings.edit().putInt("direction",game.getDir()).commit();
		settings.edit().putString("segments",convertToString(game)).commit();
	}
	public boolean isOnline(Context context) {
	    ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
	    if (netInfo == null || !netInfo.isConnected()) {
	        return false;
	    }
	    return true;
	}
	public int getSavedScore(){
		return settings.getInt("score",0);
	}
	public int getSavedDirection(){
		return settings.getInt("direction",0);
	}
	private String convertToString(Game game) {
		String pos="";
		Segment s;
		for (s=game.getHead(); s!=null;s=s.next){
			// Each segment appends "x,y," walking from the head along next, so head (3,4) followed
			// by (2,4) gives "3,4,2,4," with a trailing comma.
			pos+=s.x+","+s.y+",";
		}
		return pos;
	}
	
	// Rebuilds the linked segments from the saved positions and returns the last one
	public Segment getSavedSegment(){
		String xyS=settings.getString("segments","");
		if (xyS.equals("")) {
			return null;
		}
		// split drops the trailing empty string, leaving an even count: "3,4,2,4," becomes four
		// parts.
		String[] xy=xyS.split(",");
		Segment tail = new Segment(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
		for (int index = 2; index < xy.length; index+=2) {
			Segment st =new Segment(Integer.parseInt(xy[index]), Integer.parseInt(xy[index+1]));
			// Segments are linked in saved order, with prev and next set both ways. The one
			// returned is the last written, here (2,4), whose prev is (3,4).
			tail.next = st;
			st.prev = tail;
			tail = st;
		}
		
		
		return tail;
	}
}
