/*
 * Shows messages in a list that loads one page at a time as the user scrolls to the bottom.
 * additems advances the page counter and requests the previous index, so the first request is page
 * 0. The success callback parses the "messages" JSON text with Jackson and appends it to
 * allMessages, the list shared with the adapter. Once the server's total is reached, no more pages
 * are requested. flag_loading stops scroll events from starting another request while a
 * scroll-triggered one is pending.
 */
package com.belremex.bdood.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.com.pakcharkh.bdood.R;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.belremex.bdood.entity.Message;
import com.belremex.bdood.list.adapters.MessageAdapter;
import com.belremex.bdood.network.WebService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagesActivity extends AppCompatActivity{
    /**
     * This same list instance is given to MessageAdapter, so appending to it and calling
     * notifyDataSetChanged updates the view.
     */
    ArrayList<Message> allMessages;
    /**
     * Holds the latest parsed page between parsing and the runnable that appends it.
     */
    ArrayList<Message> messages;
    MessageAdapter messageAdapter;
    ProgressBar progressBar;
    /**
     * Total count reported by the server; 0 means it is not known yet, so no stop check is made.
     */
    Integer total = 0 ;
    Boolean flag_loading = false;
    String TAG = "TAG_Messages";
    /**
     * Count of pages requested so far. additems increments it and requests page - 1, so the
     * requests go 0, 1, 2 and so on.
     */
    Integer page = 0;
    Integer pageSize = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the turnover layout, which is why the list and progress bar are looked up by
        // turnover ids.
        setContentView(R.layout.activity_turnover);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        setTitle(getResources().getString(R.string.messages_title));


        progressBar = (ProgressBar)findViewById(R.id.id_progressbar_turnover);
        progressBar.setVisibility(View.GONE);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.bidod),
                android.graphics.PorterDuff.Mode.SRC_IN);

        allMessages = new ArrayList<>();
        ListView listView = (ListView) findViewById(R.id.id_listview_turnover);
        messageAdapter = new MessageAdapter(this,allMessages);
        listView.setAdapter(messageAdapter);

        // The first page is loaded directly, without setting flag_loading.
        additems();

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Once total is known and the list holds that many items, no more pages are
                // requested; e.g. total 7 with pageSize 3 stops after the third page brings the
                // count to 7.
                if(total!=0)
                    if(totalItemCount==total)return;
                // Triggers only when the last row is visible and the list isn't empty, so an empty
                // first page never starts further loads.
                if(firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0)
                {
                    // Blocks further requests until the previous page's UI update clears the flag.
                    // A failure clears it too; after a parse error it stays true and no more pages
                    // load.
                    if(flag_loading == false)
                    {
                        flag_loading = true;
                        additems();
                    }
                }
            }
        });
    }

    void additems(){
        progressBar.setVisibility(View.VISIBLE);
        ++page;
        getMessages(
                page - 1,
                pageSize
        );
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    void getMessages(Integer _page, Integer _pageSize){
        WebService.getInstance().getMessages(
            _page,
            _pageSize,
            new WebService.WSObserver() {
                @Override
                public void onFailed(int responseCode, String message) {
                    super.onFailed(responseCode, message);
                    MessagesActivity.this.runOnUiThread(new Runnable() {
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
                public void onSuccess(Object response) {
                    super.onSuccess(response);
                    try {
                        JSONObject obj = (JSONObject)response;
                        // total arrives as a string field and is parsed to an int; it is refreshed
                        // with every page.
                        total = Integer.parseInt(obj.getString("total"));
                        String allMsg = obj.getString("messages");
                        ObjectMapper mapper = new ObjectMapper();
                        // Jackson maps the "messages" text to a List of Message; a mismatch throws
                        // an IOException, which is only printed.
                        List<Message> list_m = mapper.readValue(
                                allMsg,
                                mapper.getTypeFactory().constructCollectionType(List.class, Message.class)
                        );
                        messages = new ArrayList<>(list_m);
                        MessagesActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The page is appended and the adapter notified inside the UI
                                // runnable, so the list and the ListView change together.
                                allMessages.addAll(messages);
                                messageAdapter.notifyDataSetChanged();
                                flag_loading=false;
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    } catch(JSONException e){
                        e.printStackTrace();
                    } catch(IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        );
    }
}
