/*
 * Binds each _ModelTrip to a row_trip layout for a list widget. Each row shows the start time, the
 * distance followed by the meter unit, and the rent amount followed by the currency unit.
 */
package com.belremex.bdood.list.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.com.pakcharkh.bdood.R;
import com.belremex.bdood.entity._ModelTrip;

import java.util.ArrayList;

/**
 * One row per trip: start time, distance and rent amount.
 */
public class TripsAdapter2 extends ArrayAdapter<_ModelTrip> {

    public TripsAdapter2(Context context, ArrayList<_ModelTrip> trips) {
        super(context, 0, trips);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when no recycled view is offered. A recycled row still holds
        // its previous trip's text, so all three fields are overwritten here.
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_trip, parent, false);
        // A null rent amount leaves the amount view empty instead of printing "null" before the
        // unit. A rent amount of 1000 becomes "1000 " followed by the summary_amount_cap string.
        _ModelTrip trip = getItem(position);
        ((TextView) convertView.findViewById(R.id.row_trip_date)).setText(trip.getStartTime());
        ((TextView) convertView.findViewById(R.id.row_trip_distance)).setText(trip.getDistance() + " " + getContext().getString(R.string.summary_meter_cap));
        ((TextView) convertView.findViewById(R.id.row_trip_amount)).setText(trip.getRentAmount() == null ? "" : trip.getRentAmount() + " " + getContext().getString(R.string.summary_amount_cap));
        return convertView;
    }
}
