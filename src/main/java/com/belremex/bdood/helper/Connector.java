/*
 * Loads bundled JSON text from string resources and turns it into turnover, trip and info entities
 * with Jackson. It also builds a list of ten bicycles scattered around a given map position. Each
 * parse method reads its resource, logs the raw text, maps it and returns the result. Any Jackson
 * or IO failure is printed and turns into a null return, so callers must check for null. No state
 * is shared between calls apart from the context: every method creates its own ObjectMapper.
 */
package com.belremex.bdood.helper;

import android.content.Context;
import android.util.Log;

import com.com.pakcharkh.bdood.R;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.maps.model.LatLng;
import com.belremex.bdood.entity.Bicycle;
import com.belremex.bdood.entity.Info;
import com.belremex.bdood.entity.Trip;
import com.belremex.bdood.entity.Turnover;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Connector {
    /**
     * Used only to resolve the string resources; set once by the constructor and never checked for
     * null.
     */
    Context context;
    public Connector(Context context){
        this.context=context;
    }
    ArrayList<Turnover> getTurnovers(){
        String jsonData=context.getString(R.string.turnovers);
        Log.i("turnover",jsonData);
        ObjectMapper objectMapper = new ObjectMapper();
        List<Turnover> myObjects = null;
        try {
            // The element type has to be passed through constructCollectionType because List.class
            // alone carries no element type, and Jackson would then build maps instead of Turnover
            // objects; the list is then copied into an ArrayList to fit the return type.
            myObjects = objectMapper.readValue(jsonData,
                    objectMapper.getTypeFactory().constructCollectionType(List.class, Turnover.class));
            Log.i("turnover","size="+myObjects.size());
            return new ArrayList<Turnover>(myObjects);
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    ArrayList<Trip> getTrips(){
        String jsonData=context.getString(R.string.trips);
        Log.i("trip",jsonData);
        ObjectMapper objectMapper = new ObjectMapper();
        List<Trip> myObjects = null;
        try {
            myObjects = objectMapper.readValue(jsonData,
                    objectMapper.getTypeFactory().constructCollectionType(List.class, Trip.class));
            Log.i("trip","size="+myObjects.size());
            return new ArrayList<Trip>(myObjects);
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Unlike the two list methods, this reads a single JSON object into one Info; on failure it
     * likewise returns null.
     */
    public Info getInfo(){
        String jsonData=context.getString(R.string.info);
        Log.i("info",jsonData);
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            return objectMapper.readValue(jsonData,Info.class);
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Every bicycle is offset on each axis by a random amount up to 0.0015 * i degrees with a
     * random sign, so index 0 sits exactly on latLng and index 9 can be up to 0.0135 degrees away;
     * IDs run 1000 to 1009 and all are "locked". latLng must not be null.
     */
    public ArrayList<Bicycle> getBycicles(LatLng latLng){
        ArrayList<Bicycle> lbici=new ArrayList<>();
        for (int i=0;i<10;i++){
            LatLng rnd=new LatLng(latLng.latitude + Math.random() * .0015 * i * (Math.random() > .5 ? -1 : 1)
                    ,latLng.longitude + Math.random() * .0015 * i * (Math.random() > .5 ? -1 : 1));
            Bicycle bc=new Bicycle();
            bc.setByID(1000+i);
            bc.setLatitude(rnd.latitude);
            bc.setLongitude(rnd.longitude);
            bc.setStatus("locked");
            lbici.add(bc);
        }
        return lbici;
    }
}
