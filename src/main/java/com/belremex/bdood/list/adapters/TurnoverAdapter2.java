/*
 * Binds each TurnoverHistory entry to a row_turnover layout for a list widget. Each row shows the
 * amount with the currency unit, the transaction type and the datetime.
 */
package com.belremex.bdood.list.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.com.pakcharkh.bdood.R;
import com.belremex.bdood.entity.TurnoverHistory;

import java.util.ArrayList;

/**
 * One row per transaction: amount, type and time.
 */
public class TurnoverAdapter2 extends ArrayAdapter<TurnoverHistory> {

    public TurnoverAdapter2(Context context, ArrayList<TurnoverHistory> turnovers) {
        super(context, 0, turnovers);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view is inflated only when no recycled one is offered. Reused rows get all three texts
        // replaced.
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_turnover, parent, false);
        // An amount of 500 shows as "500 " followed by the summary_amount_cap string. The type and
        // datetime are shown as they are.
        TurnoverHistory turnover = getItem(position);
        ((TextView) convertView.findViewById(R.id.row_turnover_amount)).setText(turnover.amount + " " + getContext().getString(R.string.summary_amount_cap));
        ((TextView) convertView.findViewById(R.id.row_turnover_type)).setText(turnover.type);
        ((TextView) convertView.findViewById(R.id.row_turnover_date)).setText(turnover.datetime);
        return convertView;
    }
}
