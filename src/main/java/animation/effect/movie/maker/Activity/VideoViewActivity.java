package animation.effect.movie.maker.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import animation.effect.movie.maker.R;

/**
 * Plays a finished video. "backpressed" is true when the user came from My creations, where Back
 * returns; after a render the screens that made the video are gone, so Back leads home.
 */
public class VideoViewActivity extends BaseActivity {

    private VideoView videoView;
    private boolean backpressed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);
        backpressed = getIntent().getBooleanExtra("backpressed", false);
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());

        videoView = findViewById(R.id.videoView);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoPath(getIntent().getStringExtra("filepath"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    public void onBackPressed() {
        if (backpressed) {
            finish();
        } else {
            Intent intent = new Intent(this, DashboardActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }
}
