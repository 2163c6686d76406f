package com.lanleno.salati.utils;

/**
 * Constants shared by the screens: preference keys, the JSON names of the maps web API and its
 * addresses. The maps web API is reached at the base address of the system property
 * salati.maps.url, by default Google's service.
 */
public class GlobalVariables {
    public static final String defaultLanguage = "En";
    public static final String keyDefaultLanguage = "keyDefaultLanguage";

    // alarm switches and the index (0 fajr .. 4 ichae) of the next prayer alarm
    public static final String prefKeyAlarmFajr = "prefKeyAlarmFajr";
    public static final String prefKeyAlarmDohr = "prefKeyAlarmDohr";
    public static final String prefKeyAlarmAsr = "prefKeyAlarmAsr";
    public static final String prefKeyAlarmMaghrib = "prefKeyAlarmMaghrib";
    public static final String prefKeyAlarmIchae = "prefKeyAlarmIchae";
    public static final String prefKeyAlarmPrayer = "prefKeyAlarmPrayer";

    // JSON names of the maps web API's answers
    public static final String keyStatus = "status";
    public static final String keyResults = "results";
    public static final String keyId = "place_id";
    public static final String keyName = "name";
    public static final String keyVicinity = "vicinity";
    public static final String keyGeometry = "geometry";
    public static final String keylocation = "location";
    public static final String keylat = "lat";
    public static final String keylng = "lng";
    public static final String KeyFormattedAddress = "formatted_address";

    // intent extras of the device's position
    public static final String keyLatitude = "myLatitude";
    public static final String keyLongitude = "myLongitude";

    private static final String url_maps = System.getProperty("salati.maps.url", "https://maps.googleapis.com");
    public static final String url_mosque = url_maps + "/maps/api/place/nearbysearch/json?types=mosque";
    public static final String url_localisation = url_maps + "/maps/api/geocode/json?sensor=false";
    public static final String url_route = url_maps + "/maps/api/directions/json?";

    // Google's published test ad units
    public static final String ad_unit_id_banniere = "ca-app-pub-3940256099942544/6300978111";
    public static final String ad_unit_id_interstitiel = "ca-app-pub-3940256099942544/1033173712";
}
