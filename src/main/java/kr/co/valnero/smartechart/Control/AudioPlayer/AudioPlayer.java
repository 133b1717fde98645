/*
 * A compound view that inflates a player layout, loads the given audio source into a MediaPlayer
 * and starts playback from the five-argument constructor. The pause, play and fast-forward buttons
 * drive the player. A Handler runnable re-posts itself every 100 ms and copies the current
 * position into the seek bar and into the elapsed and remaining labels. Dragging the seek bar
 * pauses those ticks, seeks when the finger lifts and resumes through the play button's handler.
 * Detaching from the window stops the ticks and releases the player.
 */
package kr.co.valnero.smartechart.Control.AudioPlayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import kr.co.valnero.smartechart.R;

public class AudioPlayer extends LinearLayout {
	private String audioFile;
	/**
	 * Positions and the total duration are in milliseconds, as MediaPlayer reports them.
	 */
	private double timeElapsed = 0, finalTime = 0;
	private int forwardTime = 2000, backwardTime = 2000;
	
	private MediaPlayer mediaPlayer;
	
	Context mContext;
	LayoutInflater inflater;
	View viewAudioPlayer;
	private MediaController mediaController;
	
	TextView textView_AudioDuraion;
	TextView textView_AudioRemain;
	TextView textView_Title;
	
	private SeekBar seekbar;
	Button button_Pause, button_Play, button_Ff;
	/**
	 * The Handler binds to the looper of the thread that builds the view, so the ticks run on that
	 * thread.
	 */
	private Handler durationHandler = new Handler();
	
	/**
	 * This constructor neither inflates the layout nor creates a player, so every other field
	 * stays null.
	 */
	public AudioPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	public AudioPlayer(Context context, AttributeSet attrs, String url, String unit, String counselOrsurgery) {
        super(context, attrs);
        audioFile = url;
        
        mContext = context;
		inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		viewAudioPlayer = inflater.inflate(R.layout.ct_audioplayer, this, false); 
		addView(viewAudioPlayer);
		
		// This must come after addView, because findViewById only searches views already added as
		// children.
		initLayout();
		textView_Title.setText(unit + " " + counselOrsurgery);
		
		mediaPlayer = new MediaPlayer();
        
		try {
            mediaPlayer.setDataSource(audioFile);
            // prepare() blocks until the source is ready, so a slow source stalls the constructor.
            mediaPlayer.prepare();
            finalTime = mediaPlayer.getDuration();
            seekbar.setMax((int) finalTime);
            
            mediaPlayer.start();
            timeElapsed = mediaPlayer.getCurrentPosition();
            seekbar.setProgress((int) timeElapsed);
            updateSeekBar();
        } catch (IllegalStateException | IOException e) {
            e.printStackTrace();
            button_Play.setEnabled(false);
            button_Pause.setEnabled(false);
            button_Ff.setEnabled(false);
            seekbar.setEnabled(false);
        }
    }
	
	private void resizeDisplay() {
	}

	private void initLayout() {
		textView_AudioDuraion = (TextView) findViewById(R.id.TextView_AudioDuraion);
		textView_AudioRemain = (TextView) findViewById(R.id.TextView_AudioRemain);
		textView_Title = (TextView) findViewById(R.id.TextView_Title);
		seekbar = (SeekBar) findViewById(R.id.SeekBar_audio);
		button_Pause = (Button) findViewById(R.id.Button_pause);
		button_Play = (Button) findViewById(R.id.Button_play);
		button_Ff = (Button) findViewById(R.id.Button_ff);
		button_Pause.setOnClickListener(pauseOnClickListener);
		button_Play.setOnClickListener(playOnClickListener);
		button_Ff.setOnClickListener(ffOnClickListener);
		seekbar.setOnSeekBarChangeListener(seekbarChangeListener);
		// The label shows the source path until the first tick replaces it with elapsed time.
		textView_AudioDuraion.setText(audioFile);
	}
	
	private OnClickListener pauseOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			mediaPlayer.pause();
			button_Play.setVisibility(Button.VISIBLE);
			button_Pause.setVisibility(Button.GONE);
		}
	};
	
	private OnClickListener playOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			mediaPlayer.start();
			timeElapsed = mediaPlayer.getCurrentPosition();
			seekbar.setProgress((int) timeElapsed);
			updateSeekBar();
			button_Pause.setVisibility(Button.VISIBLE);
			button_Play.setVisibility(Button.GONE);
		}
	};
	
	private OnClickListener ffOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			// A jump that would pass the end is ignored; with finalTime 10000 and timeElapsed
			// 9000, 9000 + 2000 = 11000 > 10000, so nothing happens.
			if((timeElapsed + forwardTime) <= finalTime) {
				timeElapsed = timeElapsed + forwardTime;
				mediaPlayer.seekTo((int) timeElapsed);
			}
		}
	};
	
	private SeekBar.OnSeekBarChangeListener seekbarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		// The last dragged position. It starts at the thumb's position when the touch begins.
		int userSelectedPosition = 0;

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (null != mediaPlayer) {
				// Ticks are removed again before the seek, and performClick restarts playback,
				// posts the ticker again and swaps the buttons.
				durationHandler.removeCallbacks(updateSeekBarTime);
				mediaPlayer.seekTo(userSelectedPosition);

	            button_Play.performClick();
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Stopping the ticks keeps the ticker from moving the thumb while the user drags it.
			durationHandler.removeCallbacks(updateSeekBarTime);
			userSelectedPosition = seekBar.getProgress();
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Progress set by the ticker arrives with fromUser false, so only drags change the
			// stored position.
			if (fromUser) {
				userSelectedPosition = progress;
			}
		}
	};
	
	@Override
	protected void onDetachedFromWindow() {
		// Ticks have to stop before release, because run() calls getCurrentPosition on the player,
		// which is then nulled.
		durationHandler.removeCallbacks(updateSeekBarTime);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		
		super.onDetachedFromWindow();
	}

	private Runnable updateSeekBarTime = new Runnable() {
		public void run() {
			timeElapsed = mediaPlayer.getCurrentPosition();
			seekbar.setProgress((int) timeElapsed);
			double timeRemaining = finalTime - timeElapsed;
			// Minutes, then the seconds left after whole minutes, without zero padding; 125000 ms
			// gives 2 minutes and 125 − 120 = 5 seconds, shown as "2:5 ".
			textView_AudioDuraion.setText(String.format("%d:%d ", TimeUnit.MILLISECONDS.toMinutes((long) timeElapsed), TimeUnit.MILLISECONDS.toSeconds((long) timeElapsed)-TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) timeElapsed))));
			textView_AudioRemain.setText(String.format("%d:%d ", TimeUnit.MILLISECONDS.toMinutes((long) timeRemaining), TimeUnit.MILLISECONDS.toSeconds((long) timeRemaining)-TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) timeRemaining))));
			// Re-posting itself keeps the loop running until removeCallbacks is called, even while
			// paused.
			durationHandler.postDelayed(this, 100);
		}
	};

	private void updateSeekBar() {
		durationHandler.postDelayed(updateSeekBarTime, 100);
	}
}
