/*
 * Binds each Message in the given list to a row_message layout for a list widget. Each row shows
 * the subject, the text and the created date, set as they are with no formatting.
 */
package com.belremex.bdood.list.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.com.pakcharkh.bdood.R;
import com.belremex.bdood.entity.Message;

import java.util.ArrayList;

/**
 * One row per message: subject, text and date.
 */
public class MessageAdapter extends ArrayAdapter<Message> {

    public MessageAdapter(Context context, ArrayList<Message> messages) {
        super(context, 0, messages);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when the list hands over no recycled view. A recycled row
        // keeps its old text, so every field has to be set again on each call.
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_message, parent, false);
        Message message = getItem(position);
        ((TextView) convertView.findViewById(R.id.row_message_subject)).setText(message.subject);
        ((TextView) convertView.findViewById(R.id.row_message_text)).setText(message.text);
        ((TextView) convertView.findViewById(R.id.row_message_date)).setText(message.createdDate);
        return convertView;
    }
}
