/*
 * Acts as an invisible relay: it shows a layout, copies the launching intent's data URI into a new
 * intent for AMUUIDSendService, starts that service and finishes at once.
 */
package net.ixvino.amsdk.impl.activities.fake;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import net.ixvino.amsdk.R;
import net.ixvino.amsdk.impl.service.AMUUIDSendService;

public class AMFakeActivityUUIDSendServiceLauncher extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fake_activity);
		
		Intent actIntent = getIntent();
		Intent serviceIntent = new Intent(this, AMUUIDSendService.class);
		
		serviceIntent.setData(actIntent.getData());
		
		startService(serviceIntent);
		
		finish();
	}
}
