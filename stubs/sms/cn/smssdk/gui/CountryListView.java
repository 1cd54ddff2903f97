// Stand-in for the SMS verification SDK's cn.smssdk.gui.CountryListView (a sign-in service that
// can't be had here): the SDK's countries in one group (0), filtered by onSearch.
package cn.smssdk.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import cn.smssdk.SMSSDK;

public class CountryListView extends GroupListView {

    /** {name, zone, id} of every country. */
    private ArrayList<String[]> countries;
    /** {name, zone, id} of the rows shown. */
    private ArrayList<String[]> shown = new ArrayList<String[]>();
    private ArrayAdapter<String> adapter;

    public CountryListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        countries = SMSSDK.getCountryList();
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
        setAdapter(adapter);
        onSearch("");
    }

    /**
     * Shows the countries whose name (lower case) or dialling code contains text.
     */
    public void onSearch(String text) {
        shown.clear();
        adapter.clear();
        for (String[] c : countries) {
            if (c[0].toLowerCase().contains(text) || c[1].contains(text)) {
                shown.add(c);
                adapter.add(c[0] + "  +" + c[1]);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns {name, zone, id} of the shown row.
     */
    public String[] getCountry(int group, int position) {
        return shown.get(position);
    }
}
