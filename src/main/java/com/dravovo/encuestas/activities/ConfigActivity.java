/*
 * Settings screen that shows the saved server and port when a serialized config exists, along with
 * the device serial from Util.getESN. Pressing Accept stores both fields in ConfigManager, saves
 * them and opens MainActivity. While it exists, the screen is published in Util.configActivity.
 */
package com.dravovo.encuestas.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dravovo.encuestas.R;
import com.dravovo.encuestas.io.Serializer;
import com.dravovo.encuestas.managers.ConfigManager;
import com.dravovo.encuestas.util.Util;

public class ConfigActivity extends Activity{

	private Button btnAceptar;
    private TextView txtServer;
    private TextView txtPort;    
    private TextView txtSerial;
    private ConfigManager config = ConfigManager.getInstance();

    /**
     * Without a saved file, the server and port fields keep their layout defaults; the serial is
     * filled in either way.
     */
    private void populateConfig() {
		if (Serializer.getInstance().exists()) {
			txtServer.setText((String) config.get("server"));
			txtPort.setText((String) config.get("port"));
		}
		txtSerial.setText(Util.getESN());
	}

	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.configActivity = this;
        setContentView(R.layout.config);
        btnAceptar = (Button) findViewById(R.id.btnAceptar);
        txtServer = (TextView) findViewById(R.id.txtServer);
        txtPort   = (TextView) findViewById(R.id.txtPuerto);
        txtSerial = (TextView) findViewById(R.id.txtSerial);
        populateConfig();
        
        btnAceptar.setOnClickListener(new Button.OnClickListener() {

                public void onClick(View v) {
                        // Values are stored as typed text without checks, and the port stays a
                        // String, matching the String casts used when it is read back.
                        config.add("server", txtServer.getText().toString());
                        config.add("port", txtPort.getText().toString());
                        config.save();
                        
                        Intent intent = new Intent(ConfigActivity.this, MainActivity.class);
                        startActivity(intent);
                }
        });
    }

	@Override
	protected void onDestroy() {
		// The shared field lets go of this screen once it is gone.
		if (Util.configActivity == this) {
			Util.configActivity = null;
		}
		super.onDestroy();
	}
	
}
