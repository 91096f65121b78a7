/*
 * Screen with three clickable rows: one opens the base class's menu, one sends a plain-text share
 * of the about text and download URL, and one offers the installed APK file through the Bluetooth
 * app. onCreate sets the layout, calls the base class's menuInit, binds the rows, and then makes
 * this activity their single click listener, so onClick dispatches by view id.
 */
package ir.zenrerix.android.store.demo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.rey.material.widget.LinearLayout;

import ir.zenrerix.android.store.demo.R;
import ir.zenrerix.android.store.demo.global.G;

import java.io.File;

public class ShareActivity extends ActivityEnhanced implements View.OnClickListener {
	private LinearLayout liniDrawerIcon, liniShareApp, liniBluetooth;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		menuInit();
		xmlInit();
		activitySet();
	}

	private void xmlInit() {
		liniDrawerIcon = (LinearLayout) findViewById(R.id.liniDrawerIcon);
		liniShareApp = (LinearLayout) findViewById(R.id.liniShareApp);
		liniBluetooth = (LinearLayout) findViewById(R.id.liniBluetooth);
	}

	private void activitySet() {
		liniDrawerIcon.setOnClickListener(this);
		liniShareApp.setOnClickListener(this);
		liniBluetooth.setOnClickListener(this);
		menuShare();
	}

	private void sendBluetooth(){
		// sourceDir is the path of this app's installed APK, so the file offered is the app
		// package itself.
		String filePath = getApplicationContext().getApplicationInfo().sourceDir;

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("*/*");
		// setPackage limits the intent to activities in the com.android.bluetooth package, though
		// the chooser is still shown.
		intent.setPackage("com.android.bluetooth");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
		startActivity(Intent.createChooser(intent, "Share app"));
	}

	private void shareLink(){
		// The body is the about text, a fixed Persian line and the download URL, separated by
		// blank lines; both fields are read at click time, so they hold whatever
		// SplashActivity.getSplash stored.
		String shareBody = G.about_text+"\n\nلطفا برای دانلود نرم افزار اندروید فروشگاه روی لینک زیر کلیک کنید:\n\n"+G.appUpdateUrl;
		try {
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
			sendIntent.setType("text/plain");
			startActivity(sendIntent);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.liniDrawerIcon :
				// The click is ignored while menu is null.
				if(menu!=null)menu.showMenu();
				break;
			case R.id.liniShareApp:
				shareLink();
				break;
			case R.id.liniBluetooth:
				sendBluetooth();
				break;
		}
	}
}
