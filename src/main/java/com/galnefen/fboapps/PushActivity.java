package com.galnefen.fboapps;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import java.util.Calendar;

public class PushActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push);

        TextView copyrightText = (TextView) this.findViewById(R.id.copyrightText);

        copyrightText.setText("Copyright (c) "+ Calendar.getInstance().get(Calendar.YEAR)+" Sample Apps Co. All rights reserved.");

		MainActivity.getActivity().Logger("Push Activity Hit");

		Intent newintent = new Intent(PushActivity.this, MainActivity.class);

		// SINGLE_TOP with CLEAR_TOP delivers the intent to a MainActivity already on top instead
		// of creating another one; NEW_TASK lets it start or join its task.
		newintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_SINGLE_TOP |
				Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(newintent);

		final Handler mHandler = new Handler();

		// After 1000 ms this screen closes, so pressing Back from MainActivity does not return
		// here.
		mHandler.postDelayed(new Runnable(){
			@Override
			public void run(){
				  	finish();
			}
		},1000);
    }

	/**
	 * Finishes the shared MainActivity on both tablets and phones.
	 */
	public void closeBackground(){
		if(isTablet()){
			MainActivity.getActivity().finish();
		}else{
			MainActivity.getActivity().finish();
		}
	}

	public boolean isForeground(String packageName){

		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// getRunningTasks(1) returns at most one entry, the front task, and that task's top
		// activity decides the result.
		ComponentName componentInfo = manager.getRunningTasks(1).get(0).topActivity;
		MainActivity.getActivity().Logger("componentInfo.getPackageName()="+componentInfo.getPackageName()+"/PackageName="+packageName);
		MainActivity.getActivity().Logger("class="+componentInfo.getClassName());
		if(componentInfo.getPackageName().equals(packageName)){
			return true;
		}else{
			return false;
		}
	}

	public boolean isTablet(){
		try
		{
			// Compute screen size
			DisplayMetrics dm = getResources().getDisplayMetrics();
			// Pixels divided by dots per inch give inches. A 1200x1920 screen at 240 dpi on both
			// axes is 5 by 8 inches, with a diagonal of about 9.43, so it counts as a tablet.
			float screenWidth  = dm.widthPixels / dm.xdpi;
			float screenHeight = dm.heightPixels / dm.ydpi;
			double size = Math.sqrt(Math.pow(screenWidth, 2) +
					Math.pow(screenHeight, 2));

			// Screens of 6.6 inches or more count as tablets
			return size >= 6.6;

		}
		catch(Throwable t)
		{
			// Any failure while reading the metrics counts as a phone.
			return false;
		}
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_push, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
