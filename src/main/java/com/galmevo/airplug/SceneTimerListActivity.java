/*
 * Lists the timers of one scene and lets the user add, open, enable or delete them. getTimerList
 * finds the scene whose scene_handle came in the launch extras and copies its timers into mData.
 * mData is the row source for the inner TimerListAdapter. Row clicks and the add button open
 * SceneAddTimerActivity, with action 2 to edit a row and action 1 to add one. The enable checkbox
 * and the long-press delete call CLib directly. CallbackHandler rebuilds the list on every library
 * event, so changes made here or elsewhere reappear after the next event.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Scene;
import com.ixnezo.clib.Timer;
import com.ixnezo.clib.VideoInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SceneTimerListActivity extends BaseActivity
{

    /**
     * One map per timer, with keys title, hour, minute, week, enable and id. Rows are filled in
     * the same order as timeList, so an adapter position indexes both mData and timeList.
     */
    private ArrayList<Map<String,Object>>mData=new ArrayList<Map<String,Object>>();
    private Bundle Extras;
    private boolean ShowTitle=true;
    int handle;
    int scene_handle;
    Scene scenes[];

    Scene scene=null;
    /**
     * Timers of the selected scene. If a later lookup finds no matching scene, this keeps the
     * array from the previous successful lookup.
     */
    Timer timeList[];
    LinearLayout lin_first_timer;

    TextView tv_next_timer_name;
    TextView tv_next_timer_infor;
    ListView lv_timer_list;
    private TimerListAdapter myTimerAdapter;
    VideoInfo video_timer_infor=new VideoInfo();
    /**
     * Each event rebuilds the list, including events outside the three timer cases, because the
     * default branch also calls getTimerList.
     */
    @Override  
    public  void CallbackHandler(int  event, int obj_handle,int  callback_handle)	
    {
        Log.CLib.i(String.format("Recv message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle, callback_handle));
        super.CallbackHandler(event,obj_handle, callback_handle);
  
        Log.Annotation.e("Recv a mesage, event = " + event);
        switch(event)
        {
            case CLib.SE_SCENE_TIMER_ADD:
            case CLib.SE_SCENE_TIMER_DEL:
            case CLib.SE_SCENE_TIMER_CHANGE:
            	getTimerList();
            	break;
            default:
            	getTimerList(); 
                break;
         }
    }

    /**
     * Rebuilds the list from the library's current scene data, in four steps: find the scene,
     * replace the adapter, refill mData in timeList order, then notify the adapter. It needs
     * handle, scene_handle and lv_timer_list set before it runs.
     */
    protected void getTimerList()
    {
        Scene scenes[]=CLib.SceneListLookup(handle);
        if(scenes!=null)
        {
            Scene tmp_scene=new Scene();
            // Linear search by scene_handle that stops at the first match. When SceneListLookup
            // returns null or nothing matches, timeList is not reassigned.
            for(int i = 0 ; i < scenes.length; i++)
            {
                tmp_scene =scenes[i];
                if(tmp_scene.scene_handle == scene_handle)
                {
                    timeList=tmp_scene.timer;
                    break;
                }
            }
        }
        // A fresh adapter is attached on every refresh, so it always reads the mData refilled
        // below.
        myTimerAdapter = new TimerListAdapter(this);
        lv_timer_list.setAdapter(myTimerAdapter);
        // Cleared before refilling, so repeated refreshes do not duplicate rows.
        mData.clear();

        int num=0;
        if(timeList!=null)num=timeList.length;
        Timer tmp;
        for(int i=0;i<num; i++)
        {
            Map<String,Object> map=new HashMap<String,Object>();
            tmp=timeList[i];
            map.put("title", tmp.name);
            map.put("hour", tmp.hour);
            map.put("minute", tmp.minute);
            map.put("week", tmp.week);
            map.put("enable", tmp.enable);
            map.put("id", tmp.id);
            mData.add(map);
        }
        myTimerAdapter.notifyDataSetChanged();
    }

    /**
     * Binds the views used later; lv_timer_list must be bound before getTimerList attaches its
     * adapter.
     */
    @Override
	protected void initSubView() {
		super.initSubView();
		tv_next_timer_name = (TextView)findViewById(R.id.tv_next_timer_name);
		tv_next_timer_infor = (TextView)findViewById(R.id.tv_next_timer_infor);
		lin_first_timer = (LinearLayout) findViewById(R.id.lin_first_timer);
		lv_timer_list = (ListView)findViewById(R.id.lv_timer_list);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plug_timer_list);
        setTitleVisibility(false);
        setTitle(getString(R.string.scenetimer_timer_list));
        Extras=getIntent().getExtras();
        // The listener reads handle, scene_handle and timeList when clicked, not now, so the
        // extras read below are in place by then.
        addTitleButton(R.drawable.controls_com_add_button_selector, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(DevInfo.checkLoginType(handle, SceneTimerListActivity.this, getBaseContext()))
                {
                    Intent intent = new Intent(SceneTimerListActivity.this,SceneAddTimerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("slave_handle", scene_handle);
                    // With action 1 (add), num passes the current timer count, or 0 when no timer
                    // array was found.
                    bundle.putInt("num", timeList!=null?timeList.length:0);
                    bundle.putInt("action", 1);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        // Without extras, handle and scene_handle stay 0 and ShowTitle stays true.
        if(Extras != null)
	    {
	    	handle = Extras.getInt("handle", 0);
            scene_handle=Extras.getInt("scene_handle",0);
            ShowTitle=Extras.getBoolean("ShowTitle", true);
	    	 Log.CLib.i(String.format("参数, handle=%d, scene_handle=%d", handle ,scene_handle));
	    	System.out.println("at handle:"+Integer.toHexString(handle)+",at s_handle:"+Integer.toHexString(scene_handle));
	    }
        // The title is hidden above while the screen is set up and shown here only when the
        // caller's ShowTitle allows it.
        setTitleVisibility(ShowTitle);
        lin_first_timer.setVisibility(View.GONE);
        // Runs after scene_handle is read, because the scene lookup matches on it.
        getTimerList();
    }
    @Override
    protected void onResume() 
    {
        super.onResume();
	}

    @Override
    protected void onStart() 
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }
    /**
     * Adapter over the outer activity's mData. Row positions are indexes into both mData and
     * timeList.
     */
    private class TimerListAdapter extends BaseAdapter 
    {

        private final LayoutInflater mInflater;
        private final Context mContext;
        private TimerListAdapter(Context context)
        {
            mContext=context;
            this.mInflater=LayoutInflater.from(mContext);
        }
        @Override
        public int getCount() 
        {
            // Row count follows mData, which getTimerList refills on each refresh.
            return (mData==null ) ? 0 : mData.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) 
        {
            // The position doubles as the id, since rows carry no separate stable key.
            return position;
        }

        @Override
        public View getView(final int position, View convertView,ViewGroup parent)
        {
        	final ViewHolder holder;
            // A row is inflated only when no recycled view is supplied. Its child views are cached
            // in a ViewHolder stored as the tag, so recycled rows skip the lookups.
            if (convertView == null)
            {
            	convertView = mInflater.inflate(R.layout.liststyle_sublist, null);
            	holder=new ViewHolder();
            	holder.title=(TextView)convertView.findViewById(R.id.text_main_title);
            	holder.time=(TextView)convertView.findViewById(R.id.text_sub_title);
                holder.week=(TextView)convertView.findViewById(R.id.text_sub_title2);
                holder.enable=(CheckBox)convertView.findViewById(R.id.check_box);
                holder.img=(ImageView)convertView.findViewById(R.id.iv_liststyle_icon);
                holder.bar=(RelativeLayout)convertView.findViewById(R.id.rl_list_bar);
                convertView.setTag(holder);
            }
            else
                holder = (ViewHolder) convertView.getTag();
            // The "" + prefix turns the value into a string; a null name would show as "null".
            holder.title.setText(""+mData.get(position).get("title"));
            holder.img.setVisibility(View.GONE);
            // Numbers are not zero-padded: hour 7 and minute 5 give "7:5", followed by the
            // plug_begin string.
            holder.time.setText((mData.get(position).get("hour")).toString()+":"+(mData.get(position).get("minute")).toString()+getString(R.string.plug_begin));
            if((Boolean)mData.get(position).get("enable"))
            {
                holder.enable.setChecked(true);
            }
            else
            {
                holder.enable.setChecked(false);
            }
            // The stored week value is turned into display text by TimeUtils.getWeek.
            holder.week.setText(TimeUtils.getWeek((Integer)mData.get(position).get("week"),getBaseContext()));
            // Listeners are bound again on every call because a recycled row may now stand for a
            // different position.
            addClickListener(holder,position);
            addLongClickListener(holder,position);
            return convertView;
        }
        private void addClickListener(final ViewHolder h,final int position)
        {
            h.bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Action 2 opens the editor for this row, passing its id, name, enable flag,
                    // start time and week text.
                    Intent intent = new Intent(SceneTimerListActivity.this,SceneAddTimerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("slave_handle", scene_handle);
                    bundle.putInt("action", 2);
                    bundle.putInt("id", (Integer) mData.get(position).get("id"));
                    bundle.putString("name",""+mData.get(position).get("title"));
                    bundle.putBoolean("enable", (Boolean) mData.get(position).get("enable"));
                    // Same unpadded hour:minute form as the row's time text, e.g. "7:5".
                    bundle.putString("startTime", mData.get(position).get("hour") + ":" + mData.get(position).get("minute"));
                    // The week text is taken from the row's TextView, so it is the already
                    // formatted day text, not the raw week value.
                    bundle.putString("despWeek",h.week.getText().toString());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            h.enable.setOnClickListener(new View.OnClickListener()
            {
				@Override
				public void onClick(View v)
				{
					 // The checkbox has already toggled when this runs. Its new state is written
					 // into the timeList entry at the same index as the row before the whole timer
					 // is sent to ClSceneTimerModify.
					 timeList[position].enable = h.enable.isChecked();
					 if(CLib.ClSceneTimerModify(timeList[position],scene_handle)==CLib.RS_OK)AlertToast.showAlert(SceneTimerListActivity.this, getString(R.string.common_success));
					 else AlertToast.showAlert(SceneTimerListActivity.this, getString(R.string.common_fail));
				}
            });
        }
        private void addLongClickListener(final  ViewHolder h,final int position)
        {
            // Long press offers a single delete item for this row's timer.
            h.bar.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v)
                {
                    CustomDialog dialog=new CustomDialog(SceneTimerListActivity.this);
                    dialog.setTitle(""+mData.get(position).get("title"));
                    dialog.setCancelable(true);
                    dialog.setItems(new String[]{getString(R.string.plug_time_del)}, new CustomDialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(CustomDialogInterface dialog, int which, CharSequence name)
                        {
                            // The chosen item is matched by its label text, which is the only item
                            // offered.
                            if(name.equals(getString(R.string.plug_time_del)))
                            {
                                // The list is not rebuilt here; it changes when a later library
                                // event makes CallbackHandler call getTimerList.
                                if(CLib.ClSceneTimerDel(scene_handle, timeList[position].id)==CLib.RS_OK)AlertToast.showAlert(SceneTimerListActivity.this, getString(R.string.common_success));
                                else AlertToast.showAlert(SceneTimerListActivity.this, getString(R.string.common_fail));
                            }
                        }
                    }).show();
                    // Returning true consumes the long press, so the row click does not also run.
                    return true;
                }
            });
        }
    }
    /**
     * Caches a row's child views so getView can rebind a recycled row without searching its layout
     * again.
     */
    public class ViewHolder {
        RelativeLayout bar;
        TextView title;
        TextView time;
        TextView week;
        CheckBox enable;
        ImageView img;
    }

}
