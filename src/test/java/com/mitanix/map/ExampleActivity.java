/*
 * Plays the host app in the tests: onCreate sets the key, request code and bar colours on
 * MitanixMap and then calls build, which starts the picker for a result. onActivityResult then
 * writes the returned address and coordinates into its only view.
 */
package com.mitanix.map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

/** The host app's part: sets up the picker, opens it and shows the place that comes back. */
public class ExampleActivity extends Activity {
    static final int MAPS_REQUEST = 42;
    TextView picked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        picked = new TextView(this);
        setContentView(picked);
        MitanixMap.getInstance().setMapApiKey("YOUR_API_KEY");
        MitanixMap.setMapsRequest(MAPS_REQUEST);
        MitanixMap.getInstance()
                .setNavigationBarBackgroundColor(Color.rgb(0, 96, 100))
                .setNavigationBarIconColor(Color.YELLOW)
                .build(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, and any cancel, leaves the text as it was; a missing coordinate
        // extra reads as 0.
        if (requestCode == MAPS_REQUEST && resultCode == RESULT_OK) {
            picked.setText(data.getStringExtra("address") + " (" + data.getDoubleExtra("latitude", 0)
                    + ", " + data.getDoubleExtra("longitude", 0) + ")");
        }
    }
}
