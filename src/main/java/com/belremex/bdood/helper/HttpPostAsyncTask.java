/*
 * Sends an HTTP POST with a JSON body on a background thread and returns the response body as
 * text. The body is given to the constructor and the URL as the first execute argument. Any status
 * other than 200, and any exception, yields an empty string. Exceptions are only logged, so
 * callers see failure as "".
 */
package com.belremex.bdood.helper;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpPostAsyncTask extends AsyncTask<String, Void, String> {

    /**
     * Request body set by the constructor; when null the POST goes out with no body.
     */
    String data=null;
    public HttpPostAsyncTask(String senddataa)
    {
        data=senddataa;
    }

    @Override
    protected String doInBackground(String... params) {
        String line="";
        try
        {
            // Only params[0] is read; further execute arguments are ignored.
            URL url = new URL(params[0]);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestMethod("POST");
            // send the JSON body, if any
            if(data!=null)
            {
                OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
                writer.write(data);
                writer.flush();
            }
            // Asking for the response code completes the request; only 200 is read, so any other
            // status, including other 2xx codes, leaves line empty.
            if(urlConnection.getResponseCode()==200)
            {
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // read fills up to 1024 bytes per call and returns -1 at end of stream, which ends
                // the loop.
                byte[] contents = new byte[1024];
                int bytesRead=0;
                while((bytesRead = in.read(contents)) != -1)
                {
                    body.write(contents, 0, bytesRead);
                }
                // decoded once, so a character split between two reads stays whole
                line = body.toString("UTF-8");
            }
            urlConnection.disconnect();
        }
        catch(Exception ex)
        {
            // String.valueOf turns a null exception message into the text "null" before logging.
            Log.v("ContentValues", String.valueOf(ex.getLocalizedMessage()));
        }
        return line;
    }
}
