package com.mitanix.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {
    private ExampleActivity caller;

    @Before
    public void setUp() {
        MitanixMap.mitanixMap = null;
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
    }

    private ActivityController<MapsActivity> openPicker() {
        caller = Robolectric.setupActivity(ExampleActivity.class);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(ExampleActivity.MAPS_REQUEST, started.requestCode);
        return Robolectric.buildActivity(MapsActivity.class, started.intent).setup();
    }

    @Test
    public void buildOpensThePickerWithTheDefaultLook() {
        MapsActivity picker = openPicker().get();
        TextView title = picker.findViewById(R.id.custom_title_text);
        Button send = picker.findViewById(R.id.autocomplete_save_button);
        assertEquals("Choisir une adresse", title.getText().toString());
        assertEquals((int) picker.getResources().getDimension(R.dimen.rc_navigation_bar_title_text_size), title.getTextSize(), 0);
        assertEquals("Envoyer", send.getText().toString());
        assertEquals(picker.getColor(R.color.rc_maps_send_button_text_color), send.getCurrentTextColor());
    }
}
