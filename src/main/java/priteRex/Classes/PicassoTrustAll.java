package priteRex.Classes;

import android.content.Context;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import okhttp3.OkHttpClient;

/**
 * One Picasso for the app's logos, loading over an OkHttp client with the device's certificate
 * and host name checks.
 */
public class PicassoTrustAll {

    private static Picasso mInstance;

    public static Picasso getInstance(Context context) {
        // Built once on first use, from the application context, so this static holds no activity.
        if (mInstance == null) {
            mInstance = new Picasso.Builder(context.getApplicationContext())
                    .downloader(new OkHttp3Downloader(new OkHttpClient())).build();
        }
        return mInstance;
    }
}
