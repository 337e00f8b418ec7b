/*
 * Fills a list with three rows and binds each row into the shared list-item layout. onCreate
 * creates the adapter and then calls getTimerList, which rebuilds mData and notifies the adapter.
 * The adapter reads mData directly, so the list and the adapter share that one list of maps. The
 * adapter must exist before getTimerList runs, because getTimerList calls notifyDataSetChanged on
 * it.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SceneLinkActivity  extends BaseActivity{
    private ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
    private TimerListAdapter mySceneAdapter;
    ListView list;

    /**
     * Clears mData before refilling it, so calling this again leaves three rows rather than adding
     * three more.
     */
    protected void getTimerList() {
        mData.clear();
        for(int index = 0 ;index<3;index++)
        {
            Map<String, Object> map = new HashMap<String, Object>();
            // The int is joined to the string as text, so row 0 gets the title "0" followed by the
            // scene tab label.
            map.put("title", index+ getString(R.string.tab_scene));
            mData.add(map);
        }
        mySceneAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        list = (ListView)findViewById(R.id.list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_list);

        mySceneAdapter = new TimerListAdapter(this);
        // Uses the list field that initSubView found by id.
        list.setAdapter(mySceneAdapter);
        getTimerList();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    public void onStop()
    {
        super.onStop();
    }
    /**
     * Holds the views found in one inflated row, so a recycled row is not searched again with
     * findViewById.
     */
    public class ViewHolder {
        TextView title;
        ImageView img;
        RelativeLayout bar;
        CheckBox enable;
    }

    /**
     * Builds rows from mData, taking each row's title from its map entry "title".
     */
    private class TimerListAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        private final Context mContext;
        private TimerListAdapter(Context ctx) {
            mContext = ctx;
            mInflater = LayoutInflater.from(mContext);
        }

        private void addClickListener(final ViewHolder holder,final int position) {
            holder.bar.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                }
            });
        }
        @Override
        public int getCount() {
            // Returns 0 when mData is null, so the list then shows no rows.
            return mData == null ? 0 : mData.size();
        }
        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder ;
            // A null convertView means no recycled row is available, so one is inflated and its
            // view lookups are stored in a new holder as the row's tag. Otherwise the holder saved
            // in the tag is reused.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.liststyle_main, null);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.txt_list_defualt_desp1);
                holder.img = (ImageView) convertView.findViewById(R.id.img_list_defualt);
                holder.bar = (RelativeLayout) convertView.findViewById(R.id.rel_list_defualt);
                holder.enable = (CheckBox)convertView.findViewById(R.id.checkbox_switch);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Appending "" turns the stored Object into text; a missing "title" entry would show
            // as "null".
            holder.title.setText(mData.get(position).get("title")+"");
            holder.enable.setVisibility(View.VISIBLE);


            // Sets the listener again on every bind, because a recycled row may now stand for a
            // different position.
            addClickListener(holder,position);

            return convertView;
        }
    }
}
