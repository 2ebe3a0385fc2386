/*
 * Shows a product introduction page whose video player is shown or hidden by messages that reach
 * onMessage after onCreate asks the presenter to load video information. The presenter comes from
 * getLogic in initLogics. One message code makes the player and its caption visible, sets up the
 * video and loads its thumbnail; the other hides both. Lifecycle hooks keep the player in step
 * with the activity: playback is released on pause and resumed on resume, and back presses go to
 * the player first.
 */
package com.raltetec.globalcard.moudle.setting.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raltetec.globalcard.R;
import com.raltetec.globalcard.base.BaseActivity;
import com.raltetec.globalcard.moudle.setting.logic.ProductIntroducePresenter;

/**
 * 产品介绍界面
 */
public class ProductIntroduceActivity extends BaseActivity implements View.OnClickListener {


    private JZVideoPlayerStandard videoPlayer;

    private TextView videoTextView;


    /**
     * Caches thumbnails in memory and on disk, honours EXIF orientation and decodes as RGB_565,
     * which uses two bytes per pixel instead of four.
     */
    final DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565).build();

    private ProductIntroducePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_intro);

        setTextById(R.id.tv_title, getString(R.string.setting_my_product_introduce_title));
        setBackButtonVisible(true);

        // Relies on initLogics having set presenter before this line. onMessage writes into the
        // two view fields assigned below, so they must be bound before a reply is handled.
        presenter.loadVideoInfo();

        videoTextView = (TextView) findViewById(R.id.tv_product_video);
        videoPlayer = (JZVideoPlayerStandard) findViewById(R.id.videoplayer);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            // 显示视频
            case 268435507:
                videoTextView.setVisibility(View.VISIBLE);
                videoPlayer.setVisibility(View.VISIBLE);

                JZVideoPlayer.goOnPlayOnResume();

                videoPlayer.replayTextView.setText(getString(R.string.replay));

                videoPlayer.setUp(
                        "https://media.example/video/intro.mp4",
                        0, getString(R.string.setting_my_product_introduce_title));


                ImageLoader.getInstance().displayImage(
                        "https://media.example/video/intro.jpg", videoPlayer.thumbImageView,
                        imageOptions);

                break;

            // 隐藏视频
            case 268435508:
                videoTextView.setVisibility(View.GONE);
                videoPlayer.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        JZVideoPlayer.goOnPlayOnResume();
    }

    @Override
    public void onBackPressed() {
        // backPress returning true means the player consumed the press, so the activity stays
        // open.
        if (!JZVideoPlayer.backPress()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void initLogics() {
        presenter = (ProductIntroducePresenter) getLogic(ProductIntroducePresenter.class);
    }

    @Override
    public void onClick(View v) {

    }
}
