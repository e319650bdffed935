/*
 * Keeps one location answer as plain strings, filled field by field through setters and read back
 * through three getters: city, region and the two-letter country. Each value, coordinates and
 * offsets included, is kept exactly as given, with no parsing or checking, so a caller that needs
 * a number has to convert it itself.
 */
package com.zenrenor.digitalelementsdk;

/**
 * Where the device is, as the geo lookup answers it. Unset fields are null.
 */
public class GEOInfo {
    private String area_code;
    private String city;
    private String city_code;
    private String city_conf;
    private String conn_speed;
    private String conn_type;
    private String continent_code;
    private String country;
    private String country_conf;
    private String country_code;
    /**
     * Kept as text, so the offset is not turned into a number or a time zone here.
     */
    private String gmt_offset;
    private String in_dst;
    /**
     * Latitude and longitude stay strings, unlike the doubles that GPSTracker returns, so the two
     * sources cannot be compared without converting.
     */
    private String latitude;
    private String longitude;
    private String metro_code;
    private String postal_code;
    private String postal_conf;
    private String region;
    private String region_conf;
    private String region_code;
    private String two_letter_country;

    /**
     * Returns null until setCity has been called, and afterwards whatever string was last passed
     * in.
     */
    public String getCity() {
        return city;
    }

    public String getRegion() {
        return region;
    }

    /**
     * The getter keeps the field's underscore, so its name matches the setter and field rather
     * than normal Java casing.
     */
    public String getTwo_letter_country() {
        return two_letter_country;
    }

    /**
     * Each setter replaces the earlier value outright, and passing null puts the field back to
     * unset.
     */
    public void setArea_code(String area_code) {
        this.area_code = area_code;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCity_code(String city_code) {
        this.city_code = city_code;
    }

    public void setCity_conf(String city_conf) {
        this.city_conf = city_conf;
    }

    public void setConn_speed(String conn_speed) {
        this.conn_speed = conn_speed;
    }

    public void setConn_type(String conn_type) {
        this.conn_type = conn_type;
    }

    public void setContinent_code(String continent_code) {
        this.continent_code = continent_code;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountry_conf(String country_conf) {
        this.country_conf = country_conf;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public void setGmt_offset(String gmt_offset) {
        this.gmt_offset = gmt_offset;
    }

    public void setIn_dst(String in_dst) {
        this.in_dst = in_dst;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setMetro_code(String metro_code) {
        this.metro_code = metro_code;
    }

    public void setPostal_code(String postal_code) {
        this.postal_code = postal_code;
    }

    public void setPostal_conf(String postal_conf) {
        this.postal_conf = postal_conf;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setRegion_conf(String region_conf) {
        this.region_conf = region_conf;
    }

    public void setRegion_code(String region_code) {
        this.region_code = region_code;
    }

    public void setTwo_letter_country(String two_letter_country) {
        this.two_letter_country = two_letter_country;
    }
}
