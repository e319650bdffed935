/*
 * Plays one video from a URL passed in the fragment arguments with an ExoPlayer bound to the
 * layout's player view, and reports playback to the com.adobe.mobile Media tracker. onCreateView
 * builds the player, prepares an extractor-based source from the url and starts playback. It then
 * opens a Media session keyed by videoName and sends a page-view map to the hosting MainActivity.
 * A player listener toggles the loader spinner and turns READY, pause and ENDED states into Media
 * play, stop and complete calls. The header and back button close the Media session, release the
 * player and pop the back stack; onDestroyView and onDetach also release it.
 */
package priteRex.Fragments;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.adobe.mobile.Media;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.galnefen.fboapps.MainActivity;
import com.galnefen.fboapps.R;

import java.util.HashMap;

/**
 * The hosting activity must implement OnFragmentInteractionListener, which onAttach checks, and
 * must be a MainActivity, since onCreateView and onClick cast getActivity() to it.
 */
public class VideoFragment extends Fragment implements View.OnClickListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private ProgressBar progressBar;
    /**
     * Spinner that is visible while the player is loading data and invisible otherwise; only
     * onLoadingChanged in the player listener sets it.
     */
    ProgressBar loader;

    private String mParam1;
    private String mParam2;

    /**
     * Both start empty and are replaced only when the arguments bundle carries "url" or
     * "videoName". videoName is the key for every Media call, so open, play, stop, complete and
     * close all refer to the same session.
     */
    String url = "";
    String videoName = "";
    /**
     * Created in onCreateView and used by the listener, onClick and the teardown methods; it stays
     * null until a view has been built.
     */
    SimpleExoPlayer player;

    private OnFragmentInteractionListener mListener;

    public VideoFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment VideoFragment.
     */
    public static VideoFragment newInstance(String param1, String param2) {
        // The strings go into the arguments bundle rather than fields, so they are still there
        // when the framework recreates the fragment through the empty constructor.
        VideoFragment fragment = new VideoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional here; without them both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_video, container, false);

        loader = (ProgressBar) view.findViewById(R.id.loader);

        RelativeLayout header =  (RelativeLayout) view.findViewById(R.id.Header);
        // The header and the back button share this fragment as their click handler, and onClick
        // sends both to the same close path.
        header.setOnClickListener(this);
        ImageButton backBtn =  (ImageButton) view.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // getString with a default keeps the empty field value when a key is missing, so a
            // bundle without "url" leads to an empty Uri being parsed below.
            url = arguments.getString("url", url);
            videoName = arguments.getString("videoName", videoName);
        }

        Handler mainHandler = new Handler();
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        ExoTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        // The track selector is built from the adaptive factory before the player, because the
        // player takes it at construction.
        TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);


        // Create the player
        SimpleExoPlayerView playerView = (SimpleExoPlayerView) view.findViewById(R.id.player_view);
        // The player is built on every onCreateView and released in onDestroyView, so a view that
        // is recreated gets a new player and the old one is not left running.
        player =
                ExoPlayerFactory.newSimpleInstance(MainActivity.getActivity(), trackSelector);
        // Binding lets the view's surface and controls show and drive this particular player
        // instance.
        playerView.setPlayer(player);


        // Produces DataSource instances through which media data is loaded.
        DefaultBandwidthMeter bandwidthMeter1 = new DefaultBandwidthMeter();
        // The data source factory combines a user agent string, built from the activity and a
        // fixed label, with its own bandwidth meter that observes transfers.
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(MainActivity.getActivity(),
                Util.getUserAgent(MainActivity.getActivity(), "yourApplicationName"), bandwidthMeter1);
// Produces Extractor instances for parsing the media data.
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
// This is the MediaSource representing the media to be played.


        // Prepare the player with the source.
        MediaSource videoSource = new ExtractorMediaSource(Uri.parse(url),
                dataSourceFactory, extractorsFactory, null, null);

        // prepare loads the source. setPlayWhenReady(true) then starts playback once enough is
        // buffered, which reaches the READY branch of the listener with playWhenReady true.
        player.prepare(videoSource);
        player.setPlayWhenReady(true);

        // These callbacks drive the loader spinner and the Media tracking calls; the remaining
        // interface methods are left empty.
        player.addListener(new ExoPlayer.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            public void onTimelineChanged(Timeline timeline, Object manifest) {
                Log.d("player", "onTimelineChanged" + timeline.toString());
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                Log.d("player", "onTracksChanged");
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                Log.d("player", "onLoadingChanged");
                // INVISIBLE rather than GONE keeps the spinner's space in the layout, so nothing
                // shifts as loading starts and stops.
                if (isLoading) {
                    loader.setVisibility(View.VISIBLE);
                } else {
                    loader.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                String stateString;
                // Each state becomes a label for the log line at the end; only READY and ENDED
                // also report to Media.
                switch (playbackState) {
                    case ExoPlayer.STATE_IDLE:
                        stateString = "idle";
                        break;
                    case ExoPlayer.STATE_BUFFERING:
                        stateString = "buffering";
                        break;
                    case ExoPlayer.STATE_READY:
                        // In READY, playWhenReady tells a pause apart from playing: pausing a
                        // ready player reports Media.stop, and resuming reports Media.play.
                        // Example: pausing at 12345 ms reports 12.345.
                        if (!playWhenReady) {
                            Media.stop(videoName, player.getCurrentPosition() / 1000.0);
                            stateString = "pause";
                        } else {
                            stateString = "ready";
                            // Media takes the playback position in seconds.
                            Media.play(videoName, player.getCurrentPosition() / 1000.0);
                        }
                        break;
                    // ENDED reports completion at the current position, the same ms-to-seconds
                    // conversion as above.
                    case ExoPlayer.STATE_ENDED:
                        stateString = "ended";
                        Media.complete(videoName, player.getCurrentPosition() / 1000.0);
                        break;
                    default:
                        // Any other state is logged with its raw number appended, for example
                        // "unknownState7".
                        stateString = "unknownState" + playbackState;
                        break;
                }
                Log.d("player", "onPlayerStateChanged with playWhenRead=" + playWhenReady + " and playbackState=" + stateString);
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.d("player", "onPlayerError");
            }

            public void onPositionDiscontinuity() {
                Log.d("player", "onPositionDiscontinuity");
            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onSeekProcessed() {

            }

        });


        // Page-view data: eVar26 gets the label with MainActivity.prefix, eVar27 gets it with only
        // a leading space, and fragmentSiteCat receives the prefixed page name.
        HashMap<String, String> globalData = new HashMap<String, String>();
        globalData.put("eVar26", MainActivity.prefix +  " Video" );
        globalData.put("eVar27", " Video");
        ((MainActivity) getActivity()).fragmentSiteCat( MainActivity.prefix + " Video", globalData);

        // The session is keyed by videoName and takes the duration the player reports at this
        // moment, right after prepare. The callback ignores its data.
        Media.open(
                Media.settingsWith(videoName, player.getDuration(), "FO_Video_Player", "Player1"),

                new Media.MediaCallback() {
                    @Override
                    public void call(Object data) {

                    }
                });


        return view;
    }

    /**
     * Forwards a Uri to the attached activity; it does nothing once onDetach has cleared
     * mListener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The rethrow names the activity, so a host without the interface fails at attach time
        // with a readable message.
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        // The player belongs to this view; a view made again builds its own.
        player.release();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // The player is released before super.onDetach(), if a view ever built one. After
        // onDestroyView or the back button has already released it, this releases it again.
        if (player != null) {
            player.release();
        }
        super.onDetach();
        // After detach the listener is cleared, so onButtonPressed no longer calls into the old
        // activity.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public boolean isTablet() {
        boolean bReturn = false;
        try {
            // Compute screen size

            DisplayMetrics dm = getResources().getDisplayMetrics();
            float screenWidth = dm.widthPixels / dm.xdpi;
            float screenHeight = dm.heightPixels / dm.ydpi;
            // Diagonal in inches, from the pixel count divided by dots per inch on each axis. At
            // 1080x1920 and 420 dpi this gives 2.57 by 4.57, about 5.25 inches, so not a tablet.
            // At 1600x2560 and 320 dpi it gives 5 by 8, about 9.43, so a tablet.
            double size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
            // Tablet devices have a screen diagonal of at least 6.6 inches
            if (size >= 6.6)
                bReturn = true;
        } catch (Throwable t) {
            // Any failure, for example resources being unavailable, reports a non-tablet.
            bReturn = false;
        }
        return bReturn;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored entirely while MainActivity.canClick() returns false.
        boolean canClick = ((MainActivity) VideoFragment.this.getActivity()).canClick();

        if (canClick) {

            switch (v.getId()) {
                // No break: a header click falls through to the back-button case and closes the
                // video the same way.
                case R.id.Header:

                case R.id.backBtn:

                    // The Media session is closed first, then the player is released, then this
                    // fragment is popped off the back stack, which leads to onDestroyView and
                    // onDetach.
                    Media.close(videoName);
                    player.release();
                    VideoFragment.this.getFragmentManager().popBackStack();
                    break;
            }
        }
    }
}
