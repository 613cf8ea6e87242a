/*
 * Shows the splash layout with a VideoView that streams a remote video as its background, then
 * plays a second remote stream when the first ends. onCreate finds the view, sets the first path,
 * registers completion and prepared listeners, and calls start last. The completion listener swaps
 * in the second path and restarts playback. The options menu comes from menu_splash, and the
 * settings item is consumed without doing anything.
 */
package com.zennovo;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageButton;
import android.widget.VideoView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.concurrent.ScheduledExecutorService;

public class TestVideoActivity extends FragmentActivity {

    public static String KEY_PREFERENCE = "KEY_PREFERENCE";
    public static String KEY_FIRSTTIME = "KEY_FIRSTTIME";

    private TestFragmentAdapter mAdapter;
    private AutoScrollViewPager viewPager;
    private CirclePageIndicator pageIndicator;
    private VideoView videoBackground;
    private ImageButton btnStartWatching;
    private ScheduledExecutorService m_updater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The cast needs the layout's view with this id to be a VideoView; a missing id gives null
        // and fails at the next line.
        videoBackground = (VideoView) findViewById(R.id.videBackground);
        String sURIPath = "https://r10---sn-p5qlsnzy.googlevideo.com/videoplayback?ipbits=0&key=yt6&mt=1449850741&upn=Zd1EOGt6mvs&fexp=9407155%2C9414809%2C9416126%2C9418204%2C9420017%2C9420452%2C9421932%2C9422596%2C9422844%2C9423569%2C9423662%2C9423785%2C9424214%2C9424481%2C9425308&itag=5&signature=0FED97D3FAAB623A31A5F0F5C8DF9145769957B9.557662E79C5A5C8336714D7EE6FE42F00D51EC4A&dur=5543.340&sver=3&nh=IgpwcjAxLmlhZDA3KgkxMjcuMC4wLjE&lmt=1436410420376304&sparams=dur%2Cgcr%2Cid%2Cip%2Cipbits%2Citag%2Clmt%2Cmime%2Cmm%2Cmn%2Cms%2Cmv%2Cnh%2Cpl%2Crequiressl%2Csource%2Cupn%2Cexpire&pl=22&mn=sn-p5qlsnzy&mm=31&source=youtube&mime=video%2Fx-flv&ip=203.0.113.1&requiressl=yes&expire=1449872652&mv=u&gcr=us&ms=au&id=o-ACYRVtLZmZko3NzxlQNWgchFctbrocMB7it8kVBUunNe";
        videoBackground.setVideoPath(sURIPath);
        // When the first clip ends, switch to the second one
        videoBackground.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The completion listener stays registered across setVideoPath, so when this
                // second stream ends it is loaded and played again, looping it.
                String sURIPath = "https://r6---sn-p5qlsnzd.googlevideo.com/videoplayback?ipbits=0&mt=1449806796&nh=IgpwcjAzLmlhZDA3KgkxMjcuMC4wLjE&fexp=9410705,9416126,9418204,9418401,9419817,9420452,9421979,9422596,9423624,9423662,9423666,9423979,9423992,9424302,9425307,9425430,9425945&sver=3&signature=E7FE38CB51CA8E05B1CAF1EB9C417DDAE8CCFF.A2FC629660CFB4094473EC859A0DD61590070E0F&mime=video/mp4&dur=179.304&upn=wnJHbDoNjFg&itag=22&ratebypass=yes&ip=203.0.113.1&mn=sn-p5qlsnzd&mm=31&source=youtube&ms=au&id=o-AAPXS3-D6L6cYIgLWerNwnkdSJ-GKbRDoU8vLTSXULmf&pl=22&mv=u&requiressl=yes&key=yt6&sparams=dur,id,ip,ipbits,itag,lmt,mime,mm,mn,ms,mv,nh,pl,ratebypass,requiressl,source,upn,expire&expire=1449828600&lmt=1449723725375456&signature=22";
                videoBackground.setVideoPath(sURIPath);
                // Setting a new path does not begin playback by itself, so start is called again
                // after each switch.
                videoBackground.start();
            }
        });
        // The prepared callback is empty; playback is driven by the start call below instead.
        videoBackground.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {

            }
        });
        // Called before the stream is prepared; VideoView records the request and begins playing
        // once preparation completes.
        videoBackground.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_splash, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed here with no action; other items go to the superclass.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
