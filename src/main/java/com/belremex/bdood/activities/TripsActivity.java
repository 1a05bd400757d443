/*
 * Shows the user's trip history as a list that loads more pages from the web service while the
 * user scrolls. additems hands out the next page number, and getTrips parses the response and
 * appends it on the UI thread to allTrips, the list the adapter draws. The server's total and
 * flag_loading decide in onScroll whether another page is requested. Tapping a row that has a rent
 * amount opens TripSummaryActivity with that trip as JSON, which shows it read-only.
 */
package com.belremex.bdood.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.com.pakcharkh.bdood.R;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.belremex.bdood.entity._ModelTrip;
import com.belremex.bdood.list.adapters.TripsAdapter2;
import com.belremex.bdood.network.WebService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TripsActivity extends AppCompatActivity{

    /**
     * Holds only the most recently parsed page, built on the network callback and handed to the UI
     * thread for appending.
     */
    ArrayList<_ModelTrip> trips;
    /**
     * The adapter's backing list. It only grows, by appends made on the UI thread.
     */
    ArrayList<_ModelTrip> allTrips;

    TripsAdapter2 tripsAdapter;
    ListView listView;

    /**
     * Trip count reported by the server. It is 0 until the first response, and onScroll treats 0
     * as not yet known.
     */
    Integer total=0;

    Boolean flag_loading=false;
    String TAG="TAG_Trips";
    Boolean tripSummaryLoading=false;
    int Trip_Summary=101;
    /**
     * page is the zero-based number of the next page to request, and pageSize is the number of
     * rows per request.
     */
    Integer page=0,pageSize=10;
    ProgressBar progressBar;

    Boolean isStopped=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_turnover);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        setTitle(getResources().getString(R.string.trip_history_title));

        progressBar=(ProgressBar)findViewById(R.id.id_progressbar_turnover);
        progressBar.setVisibility(View.GONE);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.bidod), PorterDuff.Mode.SRC_IN);



        allTrips=new ArrayList<>();

        listView= (ListView) findViewById(R.id.id_listview_turnover);
        tripsAdapter=new TripsAdapter2(this,allTrips);
        listView.setAdapter(tripsAdapter);
        // Requests page 0 straight away, so the list fills without any scrolling.
        additems();


        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                // For example, with total 23, after pages of 10, 10 and 3 rows totalItemCount is
                // 23 and no more requests are made.
                if(total!=0 && totalItemCount==total)//all items loaded
                    return;

                // Fires when the last loaded row is visible. For example, with 10 rows loaded and
                // rows 5 to 9 on screen, 5 + 5 equals 10.
                if(firstVisibleItem+visibleItemCount==totalItemCount && totalItemCount!=0 && flag_loading==false )
                {
                    Log.i(TAG,"firstVisibleItem="+firstVisibleItem+" visibleItemCount="+visibleItemCount
                            +" totalItemCount="+totalItemCount);
                    // Set before the request so repeated onScroll calls don't fetch the same page
                    // twice. Every response clears it.
                    flag_loading=true;
                    additems();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes allTrips directly, because the adapter draws from that same
                // list.
                _ModelTrip trip = allTrips.get(position);
                // Rows without a rent amount do not open a summary.
                if (trip.getRentAmount() != null) {

                    Bundle bundle = new Bundle();

                    Gson gson = new Gson();

                    if (trip != null)
                        bundle.putString("data", gson.toJson(trip));

                    Intent i = new Intent(TripsActivity.this, TripSummaryActivity.class);
                    i.putExtras(bundle);

                    // The request code lets onActivityResult recognise this screen's return.
                    startActivityForResult(i, Trip_Summary);
                    overridePendingTransition(R.anim.slide1, R.anim.slide1_out);
                }
            }
        });

    }


    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Re-enables the list whenever the summary screen returns, whatever its result code.
        if(requestCode == Trip_Summary){
            tripSummaryLoading = false;
            listView.setEnabled(true);
        }
    }

    /**
     * Takes the current page number and then advances it, so consecutive calls request consecutive
     * pages. onFailed steps it back by one.
     */
    void additems(){
        progressBar.setVisibility(View.VISIBLE);

        Integer _page = page;
        page++;
        getTrips(_page, pageSize);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }


    void getTrips(Integer pageNo, Integer perPage){
        WebService.getInstance().getTrips(pageNo, perPage, new WebService.WSObserver()
        {
            @Override
            public void onFailed(int errorCode, String errorDesc)
            {
                super.onFailed(errorCode, errorDesc);
                // onDestroy sets isStopped. Responses that arrive after that are ignored.
                if(isStopped)
                    return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // the page is asked for again on the next scroll
                        page--;
                        flag_loading=false;
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onSuccess(Object o)
            {
                super.onSuccess(o);
                if(isStopped)
                    return;

                try {
                    JSONObject jo=((JSONObject) o);
                    // The response needs "total" as an integer string and "trips" as a JSON array
                    // string, which Jackson maps into _ModelTrip objects.
                    total=Integer.parseInt(jo.getString("total"));
                    String ss=jo.getString("trips");

                    ObjectMapper mapper = new ObjectMapper();
                    List<_ModelTrip> myObjects = mapper.readValue(ss,
                            mapper.getTypeFactory().constructCollectionType(List.class, _ModelTrip.class));

                    trips=new ArrayList(myObjects);

                   runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              allTrips.addAll(trips);
                              tripsAdapter.notifyDataSetChanged();
                              flag_loading=false;
                              progressBar.setVisibility(View.GONE);
                          }
                      });



                }catch (JSONException ej)
                {
                    // On a parse error nothing is posted to the UI thread, so flag_loading stays
                    // true and the spinner stays visible.
                    ej.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isStopped is checked at the start of both web-service callbacks.
        isStopped=true;
    }
}
