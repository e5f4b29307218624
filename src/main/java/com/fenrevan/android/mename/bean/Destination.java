/*
 * Serializable record of one leg of a trip, with every value held as a string. It covers dates,
 * ticket dates, origin and destination country and city codes, display texts for them,
 * accommodation and distance type, host, and per-diem values. The two static methods turn a list
 * of legs into org.json arrays with different key sets. toJSONArray sends the full leg, including
 * ticket dates and host. toJSONArrayToGetExpenses sends destinations under code keys and numbers
 * each leg. A few getters and field initialisers replace null with a default; the other getters
 * can return null.
 */
package com.fenrevan.android.mename.bean;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Destination implements Serializable {
    /**
     * Fields ending in Text1 hold display strings beside the code fields. Their getters turn null
     * into an empty string, and neither JSON builder reads them.
     */
    private String fromDate, toDate , fromCountryText,ticketStartDate ,ticketEndDate ,
            fromCountryText1 , toCountryText1,fromCityText1 ,toCityText1;
    private String formCountry;
    /**
     * Like the Text1 fields, its getter returns an empty string instead of null.
     */
    private String acomodationText1;


    @Override
    public String toString() {
        // Debug text covering the values the JSON builders send, but none of the display-text
        // fields. acomodation is labelled accommodationType to match its JSON key.
        return "Destination{" +
               "fromDate='" + fromDate + '\'' +
               ", toDate='" + toDate + '\'' +
               ", ticketStartDate='" + ticketStartDate + '\'' +
               ", ticketEndDate='" + ticketEndDate + '\'' +
               ", formCountry='" + formCountry + '\'' +
               ", toCountry='" + toCountry + '\'' +
               ", accommodationType='" + acomodation + '\'' +
               ", fromCity='" + fromCity + '\'' +
               ", toCity='" + toCity + '\'' +
               ", distanceType='" + distanceType + '\'' +
               ", host='" + host + '\'' +
               ", DailyPerDiem='" + DailyPerDiem + '\'' +
               ", total_hours_per_diem='" + total_hours_per_diem + '\'' +

               '}';
    }

    public String getFromCountryText1() {
        return fromCountryText1 == null ? "" :fromCountryText1;
    }

    public String getToCountryText1() {
        return toCountryText1 == null ? "" :toCountryText1;
    }

    public String getFromCityText1() {
        return fromCityText1 == null ? "" :fromCityText1;
    }

    public String getToCityText1() {
        return toCityText1 == null ? "" :toCityText1;
    }

    public void setToCity(String toCity) {
        this.toCity = toCity;
    }

    private String  toCountry;
    /**
     * Starts as an empty string rather than null, so accommodationType is sent in both JSON forms
     * unless a setter stores null.
     */
    private String acomodation = "";
    private String fromCity, toCity,distanceType,host,DailyPerDiem;
    /**
     * Also starts as an empty string, so total_hours_per_diem is sent unless set to null.
     */
    private String total_hours_per_diem ="";

    /**
     * Unlike the Text1 getters, this and getFromCountryText return null when unset.
     */
    public String getFromCityText() {
        return fromCityText;
    }

    public void setFromCityText(String fromCityText) {
        this.fromCityText = fromCityText;
    }

    private String fromCityText;

    public void setFormCountry(String formCountry) {
        this.formCountry = formCountry;
    }
    public void setAcomodation(String acomodation) {
        this.acomodation = acomodation;
    }

    /**
     * Builds one JSONObject per leg, in list order. The array is created before the loop, so the
     * result is never null. A null list ends in the generic catch and returns an empty array. An
     * exception midway returns the legs built so far, and every exception is only printed. With
     * org.json, put with a null value drops the key, so a leg with unset fields yields an object
     * missing those keys.
     */
    public static JSONArray toJSONArray(List<Destination> destinationObjects) {
        JSONArray jsonArray = null;
        try {

            jsonArray = new JSONArray();
            for (int i = 0; i < destinationObjects.size(); i++) {
                JSONObject obj = new JSONObject();
                obj.put("from", destinationObjects.get(i).getFromDate());
                obj.put("to", destinationObjects.get(i).getToDate());
                obj.put("ticket_start_date", destinationObjects.get(i).getTicketStartDate());
                obj.put("ticket_end_date", destinationObjects.get(i).getTicketEndDate());

                // from_country is read from the field named formCountry.
                obj.put("from_country", destinationObjects.get(i).getFormCountry());
                obj.put("to_country", destinationObjects.get(i).getToCountry());
                obj.put("accommodationType", destinationObjects.get(i).getAcomodation());


                obj.put("from_city", destinationObjects.get(i).getFromCity());
                obj.put("to_city", destinationObjects.get(i).getToCity());
                // getDistanceType never returns null, so distance_type is always present, sent as
                // "-1" when unset.
                obj.put("distance_type", destinationObjects.get(i).getDistanceType());
                obj.put("host", destinationObjects.get(i).getHost());
                obj.put("daily_per_diem", destinationObjects.get(i).getDailyPerDiem());
                obj.put("total_hours_per_diem", destinationObjects.get(i).getTotal_hours_per_diem());


                jsonArray.put(obj);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return jsonArray;

    }
    /**
     * Variant for the expense request. It numbers each leg, sends the destination country, city
     * and distance under code keys, and leaves out ticket dates and host. Error handling and the
     * never-null result match toJSONArray.
     */
    public static JSONArray toJSONArrayToGetExpenses(List<Destination> destinationObjects) {
        JSONArray jsonArray = null;
        try {

            jsonArray = new JSONArray();
            for (int i = 0; i < destinationObjects.size(); i++) {
                JSONObject obj = new JSONObject();
                // The serial is the list index plus one, as a string: the third leg, i = 2, is
                // sent as "3". Reordering the list renumbers the legs.
                obj.put("multi_trip_serial", String.valueOf(i+1));
                obj.put("from", destinationObjects.get(i).getFromDate());
                obj.put("to", destinationObjects.get(i).getToDate());

                obj.put("from_country", destinationObjects.get(i).getFormCountry());
                // The same destination values that toJSONArray sends as to_country and to_city go
                // out here as country_code and city_code.
                obj.put("country_code", destinationObjects.get(i).getToCountry());
                obj.put("from_city", destinationObjects.get(i).getFromCity());

                obj.put("accommodationType", destinationObjects.get(i).getAcomodation());


                obj.put("city_code", destinationObjects.get(i).getToCity());
                obj.put("distance_code", destinationObjects.get(i).getDistanceType());
                obj.put("daily_per_diem", destinationObjects.get(i).getDailyPerDiem());
                obj.put("total_hours_per_diem", destinationObjects.get(i).getTotal_hours_per_diem());



                jsonArray.put(obj);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return jsonArray;

    }
    public String getDailyPerDiem() {
        return DailyPerDiem;
    }

    public void setDailyPerDiem(String dailyPerDiem) {
        DailyPerDiem = dailyPerDiem;
    }

    public String getTotal_hours_per_diem() {
        return total_hours_per_diem;
    }

    public void setTotal_hours_per_diem(String total_hours_per_diem) {
        this.total_hours_per_diem = total_hours_per_diem;
    }

    public String getFormCountry() {
        return formCountry;
    }

    public String getAcomodation() {
        return acomodation;
    }
    public String getAcomodationText1() {
        return acomodationText1 == null ? "" :acomodationText1 ;
    }

    public void setAcomodationText1(String acomodationText1) {
        this.acomodationText1 = acomodationText1;
    }

    public String getFromCity() {
        return fromCity;
    }

    public String getToCity() {
        return toCity;
    }

    /**
     * Returns "-1" when no distance type has been set, so a new leg reports that value instead of
     * null.
     */
    public String getDistanceType() {
        return distanceType == null ? "-1" :distanceType ;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public String getFromCountryText() {
        return fromCountryText;
    }

    public void setFromCountryText(String fromCountryText) {
        this.fromCountryText = fromCountryText;
    }

    public void setFromCountryText1(String fromCountryText1) {
        this.fromCountryText1 = fromCountryText1;
    }

    public void setToCountryText1(String toCountryText1) {
        this.toCountryText1 = toCountryText1;
    }

    public void setFromCityText1(String fromCityText1) {
        this.fromCityText1 = fromCityText1;
    }

    public void setToCityText1(String toCityText1) {
        this.toCityText1 = toCityText1;
    }

    public String getToCountry() {
        return toCountry;
    }

    public void setToCountry(String toCountry) {
        this.toCountry = toCountry;
    }

    public void setFromCity(String fromCity) {
        this.fromCity = fromCity;
    }

    public void setDistanceType(String distanceType) {
        this.distanceType = distanceType;
    }

    public String getTicketStartDate() {
        return ticketStartDate;
    }

    public void setTicketStartDate(String ticketStartDate) {
        this.ticketStartDate = ticketStartDate;
    }

    public String getTicketEndDate() {
        return ticketEndDate;
    }

    public void setTicketEndDate(String ticketEndDate) {
        this.ticketEndDate = ticketEndDate;
    }


}
