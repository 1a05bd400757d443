/*
 * Lists the user's turnover records in pages of ten from the web service, adding a page each time
 * the user scrolls to the last row. additems hands out the next page number, and getTurnovers
 * parses the response and appends it on the UI thread to allTurnovers, the list the adapter draws.
 * onScroll stops asking once the loaded count reaches the server's total, and flag_loading blocks
 * overlapping requests. A failed request rolls the page number back so the same page is requested
 * again.
 */
package com.belremex.bdood.activities;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.com.pakcharkh.bdood.R;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.belremex.bdood.entity.TurnoverHistory;
import com.belremex.bdood.list.adapters.TurnoverAdapter2;
import com.belremex.bdood.network.WebService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TurnoverActivity extends AppCompatActivity{

    /**
     * Latest parsed page only, handed from the network callback to the UI thread.
     */
    ArrayList<TurnoverHistory> turnovers;
    ArrayList<TurnoverHistory> allTurnovers;

    TurnoverAdapter2 turnoverAdapter;
    ListView listView;

    /**
     * Server-reported record count. It stays 0 until the first response, and 0 means not yet
     * known.
     */
    Integer total=0;

    Boolean flag_loading=false;
    String TAG="TAG_TurnoverActivity";

    /**
     * page is the zero-based number of the next page to request, and pageSize is the number of
     * rows per request.
     */
    Integer page=0,pageSize=10;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_turnover);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        setTitle(getResources().getString(R.string.trip_transActions));

        progressBar=(ProgressBar)findViewById(R.id.id_progressbar_turnover);
        progressBar.setVisibility(View.GONE);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.bidod), PorterDuff.Mode.SRC_IN);



        allTurnovers=new ArrayList<>();

        listView= (ListView) findViewById(R.id.id_listview_turnover);
        turnoverAdapter=new TurnoverAdapter2(this,allTurnovers);
        listView.setAdapter(turnoverAdapter);
        // Requests page 0 straight away so the list fills without scrolling.
        additems();


        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                // For example, with total 15, once 10 + 5 rows are loaded totalItemCount equals 15
                // and scrolling asks for nothing more.
                if(total!=0 && totalItemCount==total)//all items loaded
                    return;

                // True when the last loaded row is on screen. For example, rows 3 to 9 visible
                // gives 3 + 7 = 10 of 10 loaded.
                if(firstVisibleItem+visibleItemCount==totalItemCount && totalItemCount!=0 && flag_loading==false )
                {
                    Log.i(TAG,"firstVisibleItem="+firstVisibleItem+" visibleItemCount="+visibleItemCount
                            +" totalItemCount="+totalItemCount);
                    // Set before the request to block duplicate loads from repeated scroll events.
                    // Every response clears it.
                    flag_loading=true;
                    additems();
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    void additems(){
        progressBar.setVisibility(View.VISIBLE);

        // Keeps the current number for this request and advances page, so the next call asks for
        // the following page.
        Integer _page = page;
        page++;
        getTurnovers(_page, pageSize);
    }

    void getTurnovers(Integer pageNo, Integer perPage){
        // Callbacks post their UI changes with runOnUiThread.
        WebService.getInstance().getTurnovers(pageNo, perPage, new WebService.WSObserver()
        {
            @Override
            public void onFailed(int errorCode, String errorDesc)
            {
                super.onFailed(errorCode, errorDesc);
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
                try {
                    JSONObject jo=((JSONObject) o);
                    // The response needs "total" as an integer string and "turnOvers" as a JSON
                    // array string, which Jackson maps into TurnoverHistory objects.
                    total=Integer.parseInt(jo.getString("total"));
                    String ss=jo.getString("turnOvers");

                    ObjectMapper mapper = new ObjectMapper();
                    List<TurnoverHistory> myObjects = mapper.readValue(ss,
                            mapper.getTypeFactory().constructCollectionType(List.class, TurnoverHistory.class));

                    turnovers=new ArrayList(myObjects);

                   runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              // Appends to the adapter's own list, so the notify shows the new
                              // rows.
                              allTurnovers.addAll(turnovers);
                              turnoverAdapter.notifyDataSetChanged();
                              flag_loading=false;
                              progressBar.setVisibility(View.GONE);
                          }
                      });



                }catch (JSONException ej)
                {
                    // On a parse error nothing reaches the UI thread, so flag_loading stays true
                    // and the spinner stays shown.
                    ej.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
