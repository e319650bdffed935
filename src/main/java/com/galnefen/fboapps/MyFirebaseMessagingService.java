/*
 * Receives Firebase Cloud Messaging pushes, turns each data payload into a title and body, saves
 * it to the in-app inbox through CartClass, and posts a system notification that opens
 * PushActivity. onMessageReceived fills the instance fields type, data, title, body and evar33,
 * and sendNotification then reads those same fields, so the parsing has to happen before it runs.
 * type, data and evar33 are only assigned when their key is present, so otherwise they keep
 * whatever value they already held. The push fields are also written to the FranCostPref
 * preferences. onNewToken stores the registration token in the same preferences and, when
 * MainActivity is up, on that activity.
 */
package com.galnefen.fboapps;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import priteRex.Classes.CartClass;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";
    /**
     * The same ID is passed to every notify call, so a new push replaces the previous notification
     * instead of adding another.
     */
    public static final int MESSAGE_NOTIFICATION_ID = 435345;
    /**
     * These fields hold the values parsed from the last message; sendNotification reads them
     * instead of taking parameters.
     */
    String type="";
    String data="";
    String title="";
    String body="";
    String evar33="";
    /**
     * Only a message with a non-empty data map is parsed and stored. The badge update and the
     * notification still run for any message, using whatever the fields already hold.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            // All of these log calls go through MainActivity.getActivity(), so they rely on that
            // activity instance existing when a push arrives.
            MainActivity.getActivity().Logger("notification: "+String.valueOf(remoteMessage.getNotification()));
            MainActivity.getActivity().Logger("notification: "+remoteMessage.toString());
            MainActivity.getActivity().Logger("notification: "+(remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : null));
            MainActivity.getActivity().Logger("Message: " + remoteMessage.getData());
            MainActivity.getActivity().Logger("From: "+remoteMessage.getFrom());

            MainActivity.getActivity().Logger("Message data payload: " + remoteMessage.getData());
            // The data map becomes a JSONObject so it can be extended with the display title and
            // text and handed to CartClass.
            JSONObject payload = new JSONObject(remoteMessage.getData());
            MainActivity.getActivity().Logger("remoteData="+remoteMessage.getData().toString());
            try {
                if(payload.has("type")) {
                    type = payload.getString("type");
                }

                if(payload.has("data")) {
                    data = payload.getString("data");
                }


                if(payload.has("title")) {
                    title = payload.getString("title");
                }else{
                    // Without a title key, the app name string resource is used as the title.
                    title = getString(R.string.app_name);
                }

                if(payload.has("eVar33")) {
                    evar33 = payload.getString("eVar33");
                }
                MainActivity.getActivity().Logger("Evar33="+evar33);

                // tickerText, when sent, overrides any text chosen by type. Otherwise the body is
                // picked from type: for example, "Recommend_none" gives the prompt to name one
                // liked franchise, and an unrecognised type gets the default text.
                if(payload.has("tickerText")) {

                    body = payload.getString("tickerText");
                }else{
                    if(type==null){
                        body = "Own your future - find a " +
                                "franchise you'd like to buy today";
                    }else if(type.equals("Profile")){
                        body = "Own your future - find a " +
                                "franchise you'd like to buy today";
                    }else if(type.equals("Search")) {
                        body = "Own your future - find a " +
                                "franchise you'd like to buy today";
                    }else if(type.equals("Search2")) {
                        body = "Own your future - find a " +
                                "franchise you'd like to buy today";
                    }else if(type.equals("Recommend_cartlead")){
                        body = "Recommended for YOU - We found franchises based on your recent franchise choices";
                    }else if(type.equals("Recommend_lead")){
                        body = "Recommended for YOU - We found franchises based on your recent franchise choices";

                    }else if(type.equals("Recommend_cart")){
                        body = "Recommended for YOU - We found franchises based on your recent franchise choices";
                    }else if(type.equals("Recommend_none")){
                        body = "Recommended for YOU - Tell us just one franchise you like, and we'll recommend others like it";

                    }else if(type.equals("Update")){
                        body = "Time to update? Update your app to get the latest features.";

                    }else{
                        body = "Own your future - find a " +
                                "franchise you'd like to buy today";
                    }

                }
                // The inbox stores the title and text shown, under the names it reads.
                payload.put("title", title).put("message", body);





            } catch (JSONException e) {
                // If parsing fails, the put of title and message is skipped, but the payload is
                // still stored below.
                e.printStackTrace();
            }

            // CartClass gets this service as its context; addMessage receives the payload,
            // including the added title and message keys.
            CartClass cartClass = new CartClass(this);

            cartClass.addMessage(payload);

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
        }

        MainActivity.setBadge(MainActivity.getActivity(),1);
        sendNotification();
    }

    /**
     * Returns the label from its string resource when labelRes is non-zero; otherwise it returns
     * the label stored as plain text in the application info.
     */
    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }
    /**
     * Create and show a simple notification containing the received FCM message.
     *
     */
    private void sendNotification() {

        MainActivity.getActivity().Logger("sendNotification Hit");
        Intent intent = new Intent(this, PushActivity.class);
        // CLEAR_TOP removes any activities above an existing PushActivity so that instance comes
        // to the top instead of a new one being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With FLAG_ONE_SHOT the PendingIntent can be used only once, so tapping either the action
        // button or the notification body opens PushActivity a single time.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        MainActivity.getActivity().Logger("sendNotification Evar33="+evar33);

        // commit() writes synchronously before the notification is posted, so the values are
        // already saved when the user taps it; each new push overwrites them.
        SharedPreferences shared = this.getSharedPreferences("FranCostPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putString("pushType",type);
        editor.putString("pushData",data);
        editor.putString("pushTitle",title);
        editor.putString("evar33",evar33);
        editor.commit();
        // On API 26 and up, the channel's settings govern the sound; setSound only applies on
        // older versions.
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Channel IDs come from the push type, so each type gets its own channel with the same
        // name. A null type is first replaced with AlertOnly.
        if(type==null){
            type = "AlertOnly";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose ID already exists does not reset its importance or the
                // user's settings for it, so repeating this on every push leaves an existing
                // channel as it is.
                NotificationChannel adChannel = new NotificationChannel(type, type, NotificationManager.IMPORTANCE_HIGH);
                NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

                // Create the channel
                notificationManager.createNotificationChannel(adChannel);

                // Create the notification
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, type)
                        .setSmallIcon(R.drawable.logo)
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                        .setContentText(body)
                        .setAutoCancel(true)
                        .addAction(R.drawable.navbarnew,"Open the app", pendingIntent)
                        .setSound(defaultSoundUri);
                // The same one-shot intent serves both the "Open the app" action and a tap on the
                // notification itself.
                notificationBuilder.setContentIntent(pendingIntent);


                // Launch the notification
                notificationManager.notify(MESSAGE_NOTIFICATION_ID, notificationBuilder.build());
            }else{
                NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel adChannel = new NotificationChannel(type, type, NotificationManager.IMPORTANCE_HIGH);

                    // Create the channel
                    notificationManager.createNotificationChannel(adChannel);
                }

                // Create the notification
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, type)
                        .setSmallIcon(R.drawable.logo)
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                        .setContentText(body)
                        .setAutoCancel(true)
                        .addAction(R.drawable.navbarnew,"Open the app", pendingIntent)
                        .setSound(defaultSoundUri);
                notificationBuilder.setContentIntent(pendingIntent);


                // Launch the notification
                notificationManager.notify(MESSAGE_NOTIFICATION_ID, notificationBuilder.build());
            }
        }else if(type.equals("Search")||type.equals("Profile")){



            // Only the channel needs API 26 (O); older versions post the notification without one.
            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel adChannel = new NotificationChannel(type, type, NotificationManager.IMPORTANCE_HIGH);

                // Create the channel
                notificationManager.createNotificationChannel(adChannel);
            }

            // Create the notification
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, type)
                    .setSmallIcon(R.drawable.logo)
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                    .setContentText(body)
                    .setAutoCancel(true)

                    .addAction(R.drawable.navbarnew,"Open the app", pendingIntent)
                    .setSound(defaultSoundUri);
            notificationBuilder.setContentIntent(pendingIntent);


            // Launch the notification
            notificationManager.notify(MESSAGE_NOTIFICATION_ID, notificationBuilder.build());


        }else if(type.equals("AlertOnly")){



            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel adChannel = new NotificationChannel(type, type, NotificationManager.IMPORTANCE_HIGH);

                // Create the channel
                notificationManager.createNotificationChannel(adChannel);
            }

            // Create the notification
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, type)
                    .setSmallIcon(R.drawable.logo)
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                    .setContentText(body)
                    .setAutoCancel(true)
                    .addAction(R.drawable.navbarnew,"Open the app", pendingIntent)
                    .setSound(defaultSoundUri);
            notificationBuilder.setContentIntent(pendingIntent);


            // Launch the notification
            notificationManager.notify(MESSAGE_NOTIFICATION_ID, notificationBuilder.build());


        }else if(type.equals("Search2")){



            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel adChannel = new NotificationChannel(type, type, NotificationManager.IMPORTANCE_HIGH);

                // Create the channel
                notificationManager.createNotificationChannel(adChannel);
            }

            // Create the notification
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, type)
                    .setSmallIcon(R.drawable.logo)
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                    .setContentText(body)
                    .setAutoCancel(true)
                    .addAction(R.drawable.navbarnew,"Open the app", pendingIntent)
                    .setSound(defaultSoundUri);
            notificationBuilder.setContentIntent(pendingIntent);


            // Launch the notification
            notificationManager.notify(MESSAGE_NOTIFICATION_ID, notificationBuilder.build());


        }else{

            MainActivity.getActivity().Logger("v="+Build.VERSION.SDK_INT+"/B="+Build.VERSION_CODES.LOLLIPOP);
            // For any other type, an exception while building or posting is caught here, and no
            // notification appears.
            try {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel adChannel = new NotificationChannel(type, type, NotificationManager.IMPORTANCE_HIGH);

                    // Create the channel
                    notificationManager.createNotificationChannel(adChannel);
                }

                // Create the notification
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, type)
                    .setSmallIcon(R.drawable.logo)
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                    .setContentText(body)
                    .setAutoCancel(true)
                    .addAction(R.drawable.navbarnew, "Open the app", pendingIntent)
                    .setSound(defaultSoundUri);
                notificationBuilder.setContentIntent(pendingIntent);

                // Launch the notification
                notificationManager.notify(MESSAGE_NOTIFICATION_ID, notificationBuilder.build());
            }catch(Exception e){

            }


        }
    }

    /**
     * Saves a refreshed registration token with commit, and copies it onto MainActivity only when
     * that instance exists, since a token can arrive with no UI running.
     */
    @Override
    public void onNewToken(String s) {
        getSharedPreferences("FranCostPref", MODE_PRIVATE).edit().putString("token", s).commit();
        if (MainActivity.getActivity() != null) {
            MainActivity.getActivity().token = s;
        }
    }
}
