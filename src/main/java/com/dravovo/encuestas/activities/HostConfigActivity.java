/*
 * Edit screen for the server host and port held in ConfigManager, prefilled when a serialized
 * config exists. Save stores both values and writes the config. Any exception from that is logged,
 * and the screen finishes either way. The instance is kept in Util.hostConfigActivity until it is
 * destroyed.
 */
package com.dravovo.encuestas.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dravovo.encuestas.R;
import com.dravovo.encuestas.io.Serializer;
import com.dravovo.encuestas.managers.ConfigManager;
import com.dravovo.encuestas.util.Util;

public class HostConfigActivity extends Activity {
	private EditText txtHost;
	private EditText txtPort;
	private Button btnSave;
	private ConfigManager config;
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    Util.hostConfigActivity = this;
	    config = ConfigManager.getInstance();
	    setContentView(R.layout.host_config);
	    txtHost = (EditText) findViewById(R.id.txtHost);
	    txtPort = (EditText) findViewById(R.id.txtPort);
	    btnSave = (Button) findViewById(R.id.btnSave);
	    if (Serializer.getInstance().exists()) {
			txtHost.setText((String) config.get("server"));
			txtPort.setText((String) config.get("port"));
		}
	    btnSave.setOnClickListener(new android.view.View.OnClickListener()
		{
			
			public void onClick(View v) {
				// An exception from add or save is logged under error-saving-host, and finish
				// below runs either way, returning to the previous screen rather than opening
				// MainActivity.
				try {
					config.add("server", txtHost.getText().toString());
				    config.add("port", txtPort.getText().toString());
				    config.save();
				} catch (Exception e) {
					Log.e("error-saving-host","Error while saving host" + e.getMessage());
				}
				finish();
			}
		});
	  }

	  @Override
	  protected void onDestroy() {
	    // The shared field lets go of this screen once it is gone.
	    if (Util.hostConfigActivity == this) {
	      Util.hostConfigActivity = null;
	    }
	    super.onDestroy();
	  }
	  
	}
