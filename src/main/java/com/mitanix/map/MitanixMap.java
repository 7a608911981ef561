/*
 * Keeps the map picker's look and API key in one process-wide shared instance and launches
 * MapsActivity. Callers chain setters starting from getInstance() or a static setter, then call
 * build(activity). build fills each unset color, size and text from the library's resources and
 * starts the activity for a result, with mapsRequest as the request code. MapsActivity reads the
 * same instance through getInstance(), so settings must be set before build, and they stay in
 * place for later launches.
 */
package com.mitanix.map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;

import androidx.core.content.ContextCompat;

public class MitanixMap {
    /**
     * Sentinel for a color never set; build replaces it with a resource color, so a caller passing
     * exactly this value also gets the default.
     */
    private final int NO_COLOR = -2;
    /**
     * Sentinel for an unset text size; a size of 0 from the caller is likewise replaced by the
     * default in build.
     */
    private static final int NO_SIZE = 0;
    /**
     * Static so the static setters can store them before any instance exists; mapsRequest is 0
     * when never set.
     */
    private static String mapApiKey;
    private static int mapsRequest;

    private int navigationBarTitleColor = NO_COLOR;
    private int navigationBarBackgroundColor = NO_COLOR;
    private int navigationBarIconColor = NO_COLOR;
    private int sendButtonTextColor = NO_COLOR;
    private int sendButtonBackgroundColor = NO_COLOR;
    /**
     * Sizes are in pixels, and MapsActivity applies them with COMPLEX_UNIT_PX without scaling them
     * again.
     */
    private int navigationBarTitleSize = NO_SIZE;
    private int buttonTextSize = NO_SIZE;
    /**
     * Fonts get no default; when null, MapsActivity keeps the views' own typeface.
     */
    private Typeface navigationBarTitleFont = null;
    private Typeface sendButtonTextFont = null;
    private String sendButtonText = null;
    private String navigationBarTitleText = null;
    private String autoCompleteHintText = null;
    /**
     * Shared instance created lazily by getInstance(). Setters return this field rather than
     * `this`, so chains should start from getInstance() or from a static setter, which creates it.
     */
    static MitanixMap mitanixMap;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static MitanixMap getInstance() {
        if (mitanixMap == null) {
            mitanixMap = new MitanixMap();
        }
        return mitanixMap;
    }

    /**
     * set the api key
     */
    public static MitanixMap setMapApiKey(String mapApiKey) {
        // Read by MapsActivity when it initializes Places.
        MitanixMap.mapApiKey = mapApiKey;
        return getInstance();
    }
    public String getApiKey(){
        return mapApiKey;
    }
    /**
     * Becomes the request code of startActivityForResult in build; the result under this code
     * carries the address, latitude and longitude extras set by MapsActivity.
     */
    public static MitanixMap setMapsRequest(int mapsRequest){
        MitanixMap.mapsRequest = mapsRequest;
        return getInstance();
    }
    public int getMapsRequest(){
        return mapsRequest;
    }
    /**
     * the title text color on the navigation bar
     */
    public int getNavigationBarTitleColor() {
        return navigationBarTitleColor;
    }

    public MitanixMap setNavigationBarTitleColor(int navigationBarTitleColor) {
        this.navigationBarTitleColor = navigationBarTitleColor;
        return mitanixMap;
    }

    /**
     * the Background color on the navigation bar
     */
    public int getNavigationBarBackgroundColor() {
        return navigationBarBackgroundColor;
    }

    public MitanixMap setNavigationBarBackgroundColor(int navigationBarBackgroundColor) {
        this.navigationBarBackgroundColor = navigationBarBackgroundColor;
        return mitanixMap;
    }

    /**
     * the title font on the navigation bar
     */
    public Typeface getNavigationBarTitleFont() {
        return navigationBarTitleFont;
    }

    public MitanixMap setNavigationBarTitleFont(Typeface navigationBarTitleFont) {
        this.navigationBarTitleFont = navigationBarTitleFont;
        return mitanixMap;
    }

    /**
     * the icon color on the navigation bar
     */
    public int getNavigationBarIconColor() {
        return navigationBarIconColor;
    }

    public MitanixMap setNavigationBarIconColor(int navigationBarIconColor) {
        this.navigationBarIconColor = navigationBarIconColor;
        return mitanixMap;
    }

    /**
     * the navigation bar title size
     */
    public int getNavigationBarTitleSize() {
        return navigationBarTitleSize;
    }

    /**
     * Expected in pixels, since it is applied without further conversion.
     */
    public MitanixMap setNavigationBarTitleSize(int navigationBarTitleSize) {
        this.navigationBarTitleSize = navigationBarTitleSize;
        return mitanixMap;
    }

    /**
     * the send message size
     */
    public int getButtonTextSize() {
        return buttonTextSize;
    }

    /**
     * Pixel size for the send button text, applied the same way as the title size.
     */
    public MitanixMap setButtonTextSize(int buttonTextSize) {
        this.buttonTextSize = buttonTextSize;
        return mitanixMap;
    }

    /**
     * the send message font
     */
    public Typeface getSendButtonTextFont() {
        return sendButtonTextFont;
    }

    public MitanixMap setSendButtonTextFont(Typeface sendButtonTextFont) {
        this.sendButtonTextFont = sendButtonTextFont;
        return mitanixMap;
    }

    /**
     * the send message text
     */
    public String getSendButtonText() {
        return sendButtonText;
    }

    public MitanixMap setSendButtonText(String sendButtonText) {
        this.sendButtonText = sendButtonText;
        return mitanixMap;
    }

    /**
     * the send message text Color
     */
    public int getSendButtonTextColor() {
        return sendButtonTextColor;
    }

    public MitanixMap setSendButtonTextColor(int sendButtonTextColor) {
        this.sendButtonTextColor = sendButtonTextColor;
        return mitanixMap;
    }

    /**
     * the send message Background color
     */
    public int getSendButtonBackgroundColor() {
        return sendButtonBackgroundColor;
    }

    public MitanixMap setSendButtonBackgroundColor(int sendButtonBackgroundColor) {
        this.sendButtonBackgroundColor = sendButtonBackgroundColor;
        return mitanixMap;
    }

    /**
     * the title text of the navigation bar
     */
    public String getNavigationBarTitleText() {
        return navigationBarTitleText;
    }

    public MitanixMap setNavigationBarTitleText(String navigationBarTitleText) {
        this.navigationBarTitleText = navigationBarTitleText;
        return mitanixMap;
    }

    /**
     * the auto complete hint text
     */
    public String getAutoCompleteHintText() {
        return autoCompleteHintText;
    }

    public MitanixMap setAutoCompleteHintText(String autoCompleteHintText) {
        this.autoCompleteHintText = autoCompleteHintText;
        return mitanixMap;
    }

    /**
     * fills unset values with the default resources and starts the MapsActivity
     * @param context the calling activity
     */
    public void build(Activity context){

        if (navigationBarTitleColor == NO_COLOR)
        {
            navigationBarTitleColor = ContextCompat.getColor(context, R.color.rc_maps_navigation_bar_title_color);
        }

        if (navigationBarBackgroundColor == NO_COLOR)
        {
            navigationBarBackgroundColor = ContextCompat.getColor(context, R.color.rc_maps_navigation_bar_backgroung_color);
        }
        if (navigationBarIconColor == NO_COLOR)
        {
            navigationBarIconColor = ContextCompat.getColor(context, R.color.rc_maps_navigation_bar_icon_color);
        }

        if (sendButtonTextColor == NO_COLOR)
        {
            sendButtonTextColor = ContextCompat.getColor(context, R.color.rc_maps_send_button_text_color);
        }

        if (sendButtonBackgroundColor == NO_COLOR)
        {
            sendButtonBackgroundColor = ContextCompat.getColor(context, R.color.rc_maps_send_button_background_color);
        }

        if (navigationBarTitleSize == NO_SIZE)
        {
            // getDimension converts to pixels and the cast truncates; for example 20sp at density
            // 2.625 and font scale 1 gives 52.5 px, stored as 52.
            navigationBarTitleSize = (int) context.getResources().getDimension(R.dimen.rc_navigation_bar_title_text_size);

        }

        if (buttonTextSize == NO_SIZE)
        {
            buttonTextSize = (int) context.getResources().getDimension(R.dimen.rc_send_message_title_size);

        }

        if (navigationBarTitleFont != null)
        {
            navigationBarTitleFont = mitanixMap.getNavigationBarTitleFont();

        }

        if (sendButtonTextFont != null)
        {
            sendButtonTextFont = mitanixMap.getSendButtonTextFont();
        }

        // Only null counts as unset for texts, so an empty string set by the caller is kept as is.
        if (sendButtonText == null)
        {
            sendButtonText = context.getResources().getString(R.string.rc_send_message_text);
        }

        if (navigationBarTitleText == null)
        {
            navigationBarTitleText = context.getResources().getString(R.string.rc_navigation_bar_title_text);
        }

        if (autoCompleteHintText == null)
        {
            autoCompleteHintText = context.getResources().getString(R.string.rc_auto_complete_hint_text);
        }

        // The intent carries no extras; MapsActivity reads every setting from the shared instance.
        Intent placeIntent = new Intent(context, MapsActivity.class);
        context.startActivityForResult(placeIntent, mapsRequest);

    }
}
