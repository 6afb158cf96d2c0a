/*
 * Plays one fixed stream in a VideoView with playback controls attached, and switches to a set
 * track index once the player is prepared.
 */
package renmerex.click_tv;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

public class Test extends Activity {

    VideoView Vid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video);

        Vid = (VideoView) findViewById(R.id.videoView);

        Uri video = Uri.parse("http://203.0.113.10:7823/timeshift/USERNAME/PASSWORD/180/2018-10-21:22-30/1029.ts");
        Vid.setVideoURI(video);

        Vid.postInvalidateDelayed(100);
        Vid.requestFocus();
        Vid.setVisibility(VideoView.VISIBLE);
        Vid.start();

        Vid.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.getTrackInfo();
                // Picks track index 4 of the prepared stream; the getTrackInfo result on the line
                // above is not consulted.
                mp.selectTrack(4);
            }
        });

        // The controller is anchored to the video view, so its play, pause and seek controls
        // appear over it.
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(Vid);
        Vid.setMediaController(mediaController);
        mediaController.setVisibility(MediaController.VISIBLE);

    }
}
