package com.lanleno.salati.classes;

/**
 * A city of the database: its names, position, standard time zone (hours from UTC) and the
 * PrayTime calculation method customary there. Cities sort by name.
 */
public class City implements Comparable<City> {
    private int id;
    private String city;
    private String countryName;
    private String countryCode;
    private double latitude;
    private double longitude;
    private double altitude;
    private double timeZone;
    private int methode;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public double getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(double timeZone) {
        this.timeZone = timeZone;
    }

    public int getMethode() {
        return methode;
    }

    public void setMethode(int methode) {
        this.methode = methode;
    }

    @Override
    public int compareTo(City other) {
        return city.compareToIgnoreCase(other.city);
    }
}
