/*
 * Edits the events, name and icon of one scene on the controller reached through handle, either
 * creating a new scene (scene_action 1) or changing an existing one (scene_action 2). onCreate
 * reads the target from the intent extras and builds the list, and onResume in edit mode loads the
 * scene's events from CLib into array_events. EventsAdapter renders that list and lets rows be
 * opened or deleted, or, for the home and away scenes (img_resv 3 and 4), ticked.
 * SceneEventActivity adds or edits single events, which come back through onActivityResult and are
 * merged into array_events. SaveSceneClick turns the list into an array for CLib; an add then
 * waits for library callbacks in CallbackHandler before closing, while a modify closes at once.
 */
package com.galmevo.airplug;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.AlarmInfo;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Equipment;
import com.ixnezo.clib.Key;
import com.ixnezo.clib.Scene;
import com.ixnezo.clib.SceneEven;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.UserDefinedIconManager;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.EditTextEnterFilter;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.ArrayList;

public class SceneEditActivity extends BaseActivity
{
    /**
     * Intent extras, read once in onCreate.
     */
    private Bundle Extras;
    /**
     * Request code used when starting SceneEventActivity; onActivityResult compares the returned
     * result code with this same value, so SceneEventActivity must reply with it for the event to
     * be merged.
     */
    private final static int RS_SCENE_EVENT = 100;
    /**
     * Language codes compared with local_language to choose one half of a tab-separated key name.
     */
    private static final String LOCAL_LANGUAGE_CHINESE = "zh";
    private static final String LOCAL_LANGUAGE_ENGLISH = "en";
    /**
     * Progress dialog shown while a newly added scene waits for its custom icon to be attached;
     * created only in SaveSceneClick and closed through stopPDialog.
     */
    private ProgressDialog pDialog;
    TextView txt_next_timer;
    EditText edit_name;
    ImageView img_add;
    Button btn_save;
    private ImageView img_icon;
    private ListView list_event;
    private String scene_name;
    private String local_language;
    /**
     * Working list of the scene's events; rendering, saving and the row listeners all use it, and
     * in edit mode it holds the same SceneEven objects as scene.events, so a change to a row also
     * changes those objects.
     */
    private ArrayList<SceneEven> array_events = new ArrayList<SceneEven>();
    /**
     * Controller handle from the intent; passed to the CLib lookups and to each child activity.
     */
    private int handle = 0;
    private int scene_handle = 0;
    /**
     * 1 for adding a scene and 2 for modifying one, matching the two branches in SaveSceneClick;
     * with any other value neither save branch runs.
     */
    private int scene_action = 0;
    /**
     * Scene kind from the intent; 3 and 4 are the home and away scenes, which hide the add button,
     * lock the name and preselect events in init.
     */
    private int img_resv = 0;
    private int event_action = 0;
    /**
     * Receives the return value of ClUDISpecialSceneAdd3 so the UE_INFO_MODIFY callback can look
     * up the newly added scene by it.
     */
    private int readyToSaveSceneHandle=-4095;
    /**
     * List position restored by init through setSelectionFromTop, together with scrollTop.
     */
    private int scrollPos;
    private int scrollTop;
    /**
     * Created in getViews, so init and the row listeners rely on getViews having run first.
     */
    private EventsAdapter events_adapter;

    /**
     * Scene matched by scene_handle in init; it stays null in add mode, and once it is set
     * onResume no longer reloads the list.
     */
    private Scene scene;
    /**
     * Icon manager for this controller, fetched in onCreate after getViews; every use is
     * null-checked. When it is null, rows fall back to default images and an add finishes on
     * SE_SCENE_ADD_OK instead of UE_INFO_MODIFY.
     */
    private UserDefinedIconManager udiManager;

    /**
     * Child views of one liststyle_main row, stored as the row's tag so recycled rows skip
     * findViewById.
     */
    public class ViewHolder
    {
        ImageView img;
        TextView txt_desp_line1;
        TextView txt_desp_line2;
        CheckBox check_box;
        View bar;
    }

    /**
     * Renders array_events in one of two row modes chosen in getView; the row listeners write back
     * into the same SceneEven objects that SaveSceneClick later sends.
     */
    private class EventsAdapter extends BaseAdapter
    {
        private final Context mContext;
        private final LayoutInflater mInflater;

        private EventsAdapter(Context context)
        {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount()
        {
            return (null == array_events ? 0 : array_events.size());
        }

        @Override
        public Object getItem(int n)
        {
            return array_events.get(n);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int n, View view, ViewGroup parent)
        {
            ViewHolder holder = null;
            // A null view means no recycled row is available, so one is inflated and its children
            // cached; otherwise the cached holder is reused.
            if (view == null)
            {
                view = mInflater.inflate(R.layout.liststyle_main, null);
                holder = new ViewHolder();

                holder.bar = view.findViewById(R.id.rel_list_defualt);

                holder.img = (ImageView) view.findViewById(R.id.img_list_defualt);

                holder.txt_desp_line1 = (TextView) view
                        .findViewById(R.id.txt_list_defualt_desp1);

                holder.txt_desp_line2 = (TextView) view
                        .findViewById(R.id.txt_list_defualt_desp2);


                holder.check_box=(CheckBox) view
                        .findViewById(R.id.check_box);

                view.setTag(holder);
            } else
            {
                holder = (ViewHolder) view.getTag();
            }
            // The holder may have belonged to another position, so the text, checkbox and
            // listeners below are all set again for the current event.
            final SceneEven event = (SceneEven) array_events.get(n);
            holder.txt_desp_line1.setText(event.event_name);
            holder.txt_desp_line2.setVisibility(View.VISIBLE);

            // scene_action is tested first, so scene, which is null in add mode, is not read. Home
            // and away scenes in edit mode show a checkbox per event in place of the click and
            // long-click actions.
            if(scene_action==2 && (scene.img_resv==3 || scene.img_resv==4))
            {
                holder.check_box.setVisibility(View.VISIBLE);
                holder.txt_desp_line2.setText(OrganizSecurShow(holder,n,event));
                addClickCheckBoxListener(holder, n, event);
            }
            else
            {
                holder.check_box.setVisibility(View.GONE);
                holder.txt_desp_line2.setText(OrganizGeneralShow(holder, n, event));
                addLongClickListener(holder, n, event);
                addClickListener(holder, n, event);
            }
            return view;
        }

        /**
         *@Description:常规显示
         */
        private String OrganizGeneralShow(ViewHolder holder,int n,final SceneEven event)
        {
            // Builds the second text line of an ordinary row and sets its icon. For enent_type 2
            // the first action value picks the text: 1 gives the on string, 2 the off string and
            // anything else the unknown string, while ev_type 1, 2 and 4 choose which string set
            // and icon apply. For enent_type 1 the names of the keys listed in ac_values are
            // joined, each followed by a space; any other type shows a toast and leaves the text
            // empty.
            String desp = "";
            if (event.enent_type == 2) // 设备事件
            {
                switch (event.ev_type)
                {
                case 1:
                    if (event.ac_values[0] == 1)
                        desp = getString(R.string.sceneedit_key_008_on);
                    else if (event.ac_values[0] == 2)
                        desp = getString(R.string.sceneedit_key_008_off);
                    else
                        desp = getString(R.string.sceneedit_key_unknown);
                    holder.img
                    .setImageResource(R.drawable.device_008);
                    break;
                case 2:
                    if (event.ac_values[0] == 1)
                        desp = getString(R.string.sceneedit_key_record_on);
                    else if (event.ac_values[0] == 2)
                        desp = getString(R.string.sceneedit_key_record_off);
                    else
                        desp = getString(R.string.sceneedit_key_unknown);

                    holder.img
                    .setImageResource(R.drawable.device_003);
                    break;
                case 4:
                {
                    if (event.ac_values[0] == 1)
                    {
                        desp = getString(R.string.sceneedit_event_safe_on);
                    } else if (event.ac_values[0] == 2)
                        desp = getString(R.string.sceneedit_event_safe_off);
                    else
                        desp = getString(R.string.sceneedit_key_unknown);



                    // The icon comes from the equipment found by obj_handle; when there is no
                    // match, the icon is not set here.
                    Equipment eq=(Equipment) CLib
                            .ObjLookupByHandle(event.obj_handle);
                    if (eq != null)
                    {

                        if(udiManager!=null)
                            udiManager.setHolderImage(holder.img, eq);
                        else
                            holder.img.setImageResource(Equipment
                                    .getEqImg(eq.dev_type));

                    }
                    break;
                }

                }
            } else if (event.enent_type == 1)
            {

                Equipment eq = (Equipment) CLib
                        .ObjLookupByHandle(event.obj_handle);
                if (eq != null)
                {
                    // action_num says how many entries of ac_values are read as key ids; a value
                    // of 0 shows the no-key toast every time the row is bound.
                    if(event.action_num>0)
                    {
                        Key key[] = eq.key;
                        // Example: action_num 2, ac_values {5, 7} and keys with ids 5 and 7 named
                        // Up and Down give "Up Down ". A key id with no matching key adds nothing.
                        for (int i = 0; i < event.action_num; i++)
                        {
                            int key_id = event.ac_values[i];
                            for (int j = 0; j < key.length; j++)
                            {
                                Key kk = key[j];
                                // For device types 150 and 154 the text comes from
                                // KeyNameShowRFLamp on the action value, without the key_id
                                // comparison used for the other types.
                                if (eq.dev_type == 150
                                        || eq.dev_type == 154)
                                    desp += (kk.KeyNameShowRFLamp(
                                            SceneEditActivity.this,
                                            key_id)) + " ";
                                else if (kk.key_id == key_id)
                                {
                                    // A name containing a tab holds two parts. local_language is
                                    // only ever set to the zh constant, so the second part is
                                    // used; for example, A\tB gives "B ".
                                    if (kk.name.contains("\t"))
                                    {
                                        if (local_language.equals(LOCAL_LANGUAGE_CHINESE))
                                        {
                                            desp += kk.name.split("\t")[1] + " ";
                                        } else if (local_language.equals(LOCAL_LANGUAGE_ENGLISH))
                                        {
                                            desp += kk.name.split("\t")[0] + " ";
                                        } else
                                        {
                                            desp += kk.name.split("\t")[0] + " ";
                                        }
                                    }
                                    else if(eq.dev_type==52||eq.dev_type==106)
                                    {
                                        // For device types 52 and 106, key id 34 maps to the close
                                        // text; other keys first get air_mod and air_temper filled
                                        // by initAirData, and KeyName2AirName then formats those
                                        // values.
                                        if(kk.key_id==34)
                                            desp += getString(R.string.eq_air_btn_close)+ " ";
                                        else
                                        {
                                            kk.initAirData(SceneEditActivity.this, kk);
                                            desp += kk.KeyName2AirName(SceneEditActivity.this,kk.air_mod, kk.air_temper)+ " ";
                                        }

                                    }
                                     else if(eq.dev_type==152)
                                        desp += kk.KeyNameShowRFCurtain(SceneEditActivity.this,kk)+ " ";
                                    else
                                        desp += kk.name + " ";

                                }
                            }
                        }
                    }
                    else
                    {
                        AlertToast
                                .showAlert(SceneEditActivity.this,
                                        getString(R.string.sceneedit_nokey_info));
                    }

                    // eq is non-null at this point, so the icon is set for any device that was
                    // found, even when action_num is 0.
                    if(udiManager!=null)
                        udiManager.setHolderImage(holder.img, eq);
                    else
                        holder.img.setImageResource(Equipment
                                .getEqImg(eq.dev_type));
                }

            } else
            {
                // Unknown enent_type; this toast appears every time such a row is bound.
                AlertToast
                        .showAlert(SceneEditActivity.this,
                                getString(R.string.sceneedit_unknown_type_info));
            }

            return desp;
        }

        /**
         *@Description:居家模式显示
         */
        private String OrganizSecurShow(ViewHolder holder,int n,final SceneEven event)
        {
            // Builds the second line for a home or away scene and syncs the checkbox and
            // event.is_chosed from ac_values[0]. XX in the sceneedit_event_safe_desp2 template is
            // replaced by the device's push state and YY by the event's state; the on1, off1 and
            // ignore1 strings are then rewritten to a single one of them so the text matches the
            // tick.
            String desp="";


            Equipment eq=(Equipment) CLib
                    .ObjLookupByHandle(event.obj_handle);
            // No device for obj_handle: the text is empty and the checkbox and is_chosed keep
            // their previous values.
            if(eq==null)
                return desp;
            if(udiManager!=null)
                udiManager.setHolderImage(holder.img, eq);
            else
                holder.img.setImageResource(Equipment
                        .getEqImg(eq.dev_type));

            AlarmInfo alarm_info=eq.alarm_info;
            // Without alarm_info the text stays empty and the checkbox is not updated.
            if(alarm_info!=null)
            {
                if(alarm_info.push_enable)
                    desp=getString(R.string.sceneedit_event_safe_desp2).replace("XX", getString(R.string.sceneedit_event_safe_on));
                else
                    desp=getString(R.string.sceneedit_event_safe_desp2).replace("XX", getString(R.string.sceneedit_event_safe_off));
                // In the home scene a first action value of 1 counts as chosen and 2 as ignored;
                // the away scene below reverses this and counts 2 as chosen. For example, home
                // with value 1 ticks the box and YY becomes the on text.
                if(scene.img_resv==3) //居家
                {
                    if (event.ac_values[0] == 1)
                    {
                        holder.check_box.setChecked(true);
                        event.is_chosed=true;
                        desp=desp.replace("YY", getString(R.string.sceneedit_event_safe_on)).replace(getString(R.string.sceneedit_event_safe_ignore1),getString(R.string.sceneedit_event_safe_on1)).replace(getString(R.string.sceneedit_event_safe_off1),getString(R.string.sceneedit_event_safe_on1));
                    }
                    else if(event.ac_values[0] == 2)
                    {
                        holder.check_box.setChecked(false);
                        event.is_chosed=false;
                        desp=desp.replace("YY", getString(R.string.sceneedit_event_safe_ignore)).replace(getString(R.string.sceneedit_event_safe_on1),getString(R.string.sceneedit_event_safe_ignore1)).replace(getString(R.string.sceneedit_event_safe_off1),getString(R.string.sceneedit_event_safe_ignore1));
                    }
                }
                else if(scene.img_resv==4)//外出
                {
                    if (event.ac_values[0] == 1)
                    {
                        holder.check_box.setChecked(false);
                        event.is_chosed=false;
                        desp=desp.replace("YY", getString(R.string.sceneedit_event_safe_ignore)).replace(getString(R.string.sceneedit_event_safe_on1),getString(R.string.sceneedit_event_safe_ignore1)).replace(getString(R.string.sceneedit_event_safe_off1),getString(R.string.sceneedit_event_safe_ignore1));
                    }
                    else if(event.ac_values[0] == 2)
                    {
                        holder.check_box.setChecked(true);
                        event.is_chosed=true;
                        desp=desp.replace("YY", getString(R.string.sceneedit_event_safe_off)).replace(getString(R.string.sceneedit_event_safe_on1),getString(R.string.sceneedit_event_safe_off1)).replace(getString(R.string.sceneedit_event_safe_ignore1),getString(R.string.sceneedit_event_safe_off1));
                    }

                }

            }
            return desp;
        }

        /**
         *@Description:添加点击选择监听
         */
        private void addClickCheckBoxListener(final ViewHolder holder, int n,
                final SceneEven event)
        {
            // Toggling writes the new state into the event. In the home scene, ticked sets
            // ac_values[0] to 1 and unticked sets it to 2; in the away scene, ticked sets 2 and
            // unticked sets 1. is_chosed follows the tick, and it decides whether SaveSceneClick
            // sends the event.
            holder.check_box.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    if(holder.check_box.isChecked())
                    {
                        event.is_chosed=true;
                        if(scene.img_resv==3) // 居家
                        {
                            event.ac_values[0]=1;
                            holder.txt_desp_line2.setText(holder.txt_desp_line2.getText().toString().replace(getString(R.string.sceneedit_event_safe_ignore1),getString(R.string.sceneedit_event_safe_on1)).replace(getString(R.string.sceneedit_event_safe_off1),getString(R.string.sceneedit_event_safe_on1)));
                        }
                        else if(scene.img_resv==4) //外出模式
                        {
                            event.ac_values[0]=2;
                            holder.txt_desp_line2.setText(holder.txt_desp_line2.getText().toString().replace(getString(R.string.sceneedit_event_safe_ignore1),getString(R.string.sceneedit_event_safe_off1)).replace(getString(R.string.sceneedit_event_safe_on1),getString(R.string.sceneedit_event_safe_on1)));
                        }

                    }
                    else
                    {
                        event.is_chosed=false;
                        if(scene.img_resv==3) // 居家
                        {
                            event.ac_values[0]=2;
                            holder.txt_desp_line2.setText(holder.txt_desp_line2.getText().toString().replace(getString(R.string.sceneedit_event_safe_on1),getString(R.string.sceneedit_event_safe_ignore1)).replace(getString(R.string.sceneedit_event_safe_off1),getString(R.string.sceneedit_event_safe_ignore1)));
                        }
                        else if(scene.img_resv==4) //外出模式
                        {
                            event.ac_values[0]=1;
                            holder.txt_desp_line2.setText(holder.txt_desp_line2.getText().toString().replace(getString(R.string.sceneedit_event_safe_off1),getString(R.string.sceneedit_event_safe_ignore1)).replace(getString(R.string.sceneedit_event_safe_on1),getString(R.string.sceneedit_event_safe_ignore1)));
                        }

                    }
                    // Rebinding runs OrganizSecurShow again, which rebuilds the text from the new
                    // ac_values[0], so the text patched above is replaced straight away.
                    events_adapter.notifyDataSetChanged();

                }
            });
        }



        /**
         *@Description:添加点击监听
         */
        private void addClickListener(final ViewHolder holder, final int n,
                final SceneEven event)
        {
            // Opens SceneEventActivity in edit mode (event_action 2) with the event's fields and
            // its list position n; onActivityResult writes the reply back into array_events at
            // that index.
            holder.bar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(SceneEditActivity.this,
                            SceneEventActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("handle", handle);
                    bundle.putInt("event_action", 2);
                    bundle.putInt("enent_type", event.enent_type);
                    bundle.putInt("ev_type", event.ev_type);
                    bundle.putInt("obj_handle", event.obj_handle);
                    bundle.putString("event_name", event.event_name);
                    bundle.putInt("action_num", event.action_num);
                    bundle.putIntArray("ac_values", event.ac_values);
                    bundle.putInt("event_idx", n);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, RS_SCENE_EVENT);
                }
            });
        }

        /**
         *@Description:添加长按删除监听
         */
        private void addLongClickListener(final ViewHolder holder, final int n,
                final SceneEven event)
        {
            // A long press offers a one-item dialog. Choosing delete removes this event object
            // from array_events and refreshes the list; nothing reaches the library until the
            // scene is saved.
            holder.bar
                    .setOnLongClickListener(new android.view.View.OnLongClickListener()
                    {
                        @Override
                        public boolean onLongClick(View v)
                        {

                            String event_name = event.event_name;
                            String[] actions = new String[1];
                            actions[0] = getString(R.string.sceneedit_action_del);
                            new CustomDialog(SceneEditActivity.this)
                                    .setTitle(event_name)
                                    .setCancelable(true)
                                    .setItems(
                                            actions,
                                            new CustomDialogInterface.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(
                                                        CustomDialogInterface dialog,
                                                        int id, CharSequence name)
                                                {
                                                    if (name
                                                            .equals(getString(R.string.sceneedit_action_del)))
                                                    {
                                                        array_events
                                                                .remove(event);
                                                        events_adapter
                                                                .notifyDataSetChanged();
                                                    } else
                                                        dialog.dismiss();
                                                    dialog.dismiss();
                                                }
                                            }).show();
                            // Returning true consumes the long press so the click listener on the
                            // same row does not run after it.
                            return true;
                        }
                    });
        }

    }

    public void imgIconClick(View img)
    {
        // Tapping the icon gives img_icon and the current scene to udiManager and calls setIcon;
        // the chosen image arrives through onActivityResult, which passes every result to
        // setIconResult. In add mode scene is still null here.
        img.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if(udiManager!=null)
                {
                    udiManager.setCurrentTask(img_icon, scene);
                    udiManager.setIcon(SceneEditActivity.this, true);
                }
            }
        });
    }

    public void AddEventClick()
    {
        // Starts SceneEventActivity in add mode (event_action 1) with only the controller handle;
        // the new event comes back through onActivityResult and is appended to the list.
        Intent intent = new Intent(SceneEditActivity.this,
                SceneEventActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("handle", handle);
        bundle.putInt("event_action", 1);
        intent.putExtras(bundle);
        startActivityForResult(intent, RS_SCENE_EVENT);
    }

    public void timerListPage()
    {
        // Opens this scene's timer list without waiting for a result; on return, onResume calls
        // refreshTimer, which updates the next-timer text.
        Intent intent = new Intent(SceneEditActivity.this,
                SceneTimerListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("handle", handle);
        bundle.putInt("scene_handle", scene_handle);
        intent.putExtras(bundle);

        SceneEditActivity.this.startActivity(intent);
    }

    public void TimersClick()
    {
        timerListPage();
    }

    public void SaveSceneClick()
    {
        // The button's clickable flag keeps a second save from starting while one is running; it
        // is cleared at once and set again on the error paths.
        if (DevInfo.checkLoginType(handle, this, getBaseContext())
                && btn_save.isClickable())
        {
            int rt = 0;
            btn_save.setClickable(false);
            scene_name = edit_name.getText().toString();
            if(scene_name!=null&&scene_name.length()>0)
            {
                // Add: events are sent in list order. img_resv 3 and 4 never take this branch.
                if(scene_action==1&&img_resv!=3&&img_resv!=4) //增加
                {
                    SceneEven events[] = null ;
                    events=new SceneEven[array_events.size()];
                    for(int i=0;i<array_events.size();i++)
                    {
                        events[i]=array_events.get(i);
                    }
                    if(!scene_name.equals(""))
                    {
                        // rt is also kept in readyToSaveSceneHandle. A value above 65535 counts as
                        // success: with udiManager, a progress dialog and startTimer with 3000 run
                        // until CallbackHandler finds the scene, and without it the page waits for
                        // SE_SCENE_ADD_OK. Any other value is shown as an error and the page
                        // closes.
                        readyToSaveSceneHandle=rt = CLib.ClUDISpecialSceneAdd3(handle, scene_handle,
                                scene_name,0,array_events.size(),events);
                        if(rt>65535)
                        {
                            if(udiManager!=null)
                            {
                                pDialog = ProgressDialog.show(SceneEditActivity.this, "",getString(R.string.handling));
                                udiManager.startTimer(SceneEditActivity.this, 3000);
                            }
                        }
                        else
                        {
                            CLib.showRSErro(SceneEditActivity.this, rt);
                            btn_save.setClickable(true);
                            finish();
                        }
                    }else
                        AlertToast.showAlert(SceneEditActivity.this, getString(R.string.sceneedit_noname_info));

                }
                else if(scene_action==2&&scene!=null) //修改
                {
                    SceneEven events[] = null ;
                    // Home and away scenes send only the ticked events; for example, three rows
                    // with is_chosed true, false, true give an array of two. Other scenes send
                    // every row.
                    if(scene.img_resv==3||scene.img_resv==4)
                    {
                        ArrayList<SceneEven> list=new ArrayList<SceneEven>();
                        for(int j=0;j<array_events.size();j++)
                        {
                            SceneEven ee=array_events.get(j);
                            if(ee.is_chosed==true)
                                list.add(ee);
                        }
                        events=new SceneEven[list.size()];
                        for(int i=0;i<list.size();i++)
                        {
                            events[i]=list.get(i);
                        }

                    }
                    else
                    {
                        events=new SceneEven[array_events.size()];
                        for(int i=0;i<array_events.size();i++)
                        {
                            events[i]=array_events.get(i);
                        }
                    }

                    // The scene keeps its own img_resv, so modifying it never changes its kind.
                    rt=CLib.ClSceneModify(scene_handle, scene_name, scene.img_resv, events.length, events);

                    // A failure shows the error and re-enables the button, and a success saves any
                    // changed icon; the page closes in both cases.
                    if(rt!=CLib.RS_OK)
                    {
                        CLib.showRSErro(SceneEditActivity.this, rt);
                        btn_save.setClickable(true);
                    }
                    else
                    {
                        if(udiManager!=null)
                            udiManager.saveModifyIcon();
                    }

                    finish();

                }
            }
            else
            {
                AlertToast.showAlert(SceneEditActivity.this, getString(R.string.sceneedit_noname_info));
                btn_save.setClickable(true);
            }
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v)
    {
        super.baseViewOnClickListerCallBack(v);
        // Dispatches clicks for the three views registered in initSubView.
        switch (v.getId())
        {
        case R.id.txt_next_timer:
            TimersClick();
            break;
        case R.id.img_sceneedit_add:
            AddEventClick();
            break;
        case R.id.btn_sceneedit_save:
            SaveSceneClick();
            break;
        default:
            break;
        }
    }

    @Override
    protected void initSubView()
    {
        super.initSubView();
        // These views are only looked up here, and onCreate and getViews both use them, so this
        // must run before those steps.
        txt_next_timer=(TextView)findViewById(R.id.txt_next_timer);
        edit_name=(EditText)findViewById(R.id.edit_sceneedit_name);
        img_add=(ImageView)findViewById(R.id.img_sceneedit_add);
        btn_save=(Button)findViewById(R.id.btn_sceneedit_save);
        img_icon=(ImageView)findViewById(R.id.img_sceneedit_icon);
        list_event=(ListView)findViewById(R.id.listview_sceneedit_list);


        setSubViewOnClickListener(txt_next_timer);
        setSubViewOnClickListener(img_add);
        setSubViewOnClickListener(btn_save);
    }

    private void getViews() {
        // The name length cap is added only when the library reports limits.
        if (ConfigUtils.getCLibInfo() != null && ConfigUtils.getCLibInfo().limit != null) {
            // 设置名称允许输入长度
            edit_name.addTextChangedListener(new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_scene_name_len));
        }
        // The filter is built with the name's text as it is at this point; in onCreate that is
        // before init fills in the scene name.
        edit_name.setFilters(new InputFilter[]{new EditTextEnterFilter(
                getApplicationContext(), edit_name.getText().toString())});
        // 居家场景或者外出场景,场景名称不可编辑
        if (img_resv == 3 || img_resv == 4) {
            edit_name.setClickable(false);
            edit_name.setFocusable(false);
        }
        else {
            edit_name.setClickable(true);
            edit_name.setFocusable(true);
        }
        list_event.setDivider(null);
        events_adapter=new EventsAdapter(this);
        list_event.setAdapter(events_adapter);
        // Edit mode gets a title timer button guarded by the login check; add mode hides the
        // next-timer text.
        if(scene_action==2)
        {
            addTitleButton(R.drawable.com_access_timer, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DevInfo.checkLoginType(handle, SceneEditActivity.this,
                            getBaseContext())) {
                        timerListPage();
                    }
                }
            });
        }
        else
            txt_next_timer.setVisibility(View.GONE);
    }

    public void stopPDialog()
    {
        // pDialog is created only by an add with an icon manager, so it may be null here.
        if((pDialog != null)&& pDialog.isShowing())
            pDialog.dismiss();
    }


    @Override
    public void CallbackHandler(int what, int arg1, int arg2)
    {
        super.CallbackHandler(what, arg1, arg2);
        switch (what)
        {
            // For an add with an icon manager, the save ends here once the scene looked up by
            // readyToSaveSceneHandle exists: the dialog closes, the temporary icon is saved to
            // that scene, the timer stops and the page closes. Until then, each such event only
            // refreshes the timer text.
            case CLib.UE_INFO_MODIFY:
                refreshTimer();
                if(udiManager!=null&&scene_action==1)//上传自定义图片
                {
                    // This local scene hides the field, which stays null in add mode.
                    Scene scene=CLib.SceneLookup(handle, readyToSaveSceneHandle);
                    if(scene!=null)
                    {
                        stopPDialog();
                        udiManager.saveTempIcon(scene);
                        udiManager.stopTimer();
                        AlertToast.showAlert(SceneEditActivity.this,
                                getString(R.string.scene_addok));
                        finish();
                    }
                }
                break;
            case CLib.SE_SCENE_INFO_HAS_CHANGED:
                refreshTimer();
                break;
            // Without an icon manager the add ends here; with one, the page waits for
            // UE_INFO_MODIFY so the icon can be attached.
            case CLib.SE_SCENE_ADD_OK:
                if(udiManager==null)
                {
                    AlertToast.showAlert(SceneEditActivity.this,
                            getString(R.string.scene_addok));
                    finish();
                }

                break;
            // A failure closes the dialog and stops the wait timer, and the page stays open.
            case CLib.SE_SCENE_ADD_FAIL:
                stopPDialog();
                if(udiManager!=null)
                    udiManager.stopTimer();
                AlertToast.showAlert(SceneEditActivity.this,
                        getString(R.string.scene_addfail));
                break;
            case CLib.SE_SCENE_DEL_OK:
                AlertToast.showAlert(SceneEditActivity.this,
                        getString(R.string.scene_delok));
                break;
            case CLib.SE_SCENE_DEL_FAIL:
                AlertToast.showAlert(SceneEditActivity.this,
                        getString(R.string.scene_delfail));
                break;
            case CLib.SE_SCENE_CHANGE_OK:
                AlertToast.showAlert(SceneEditActivity.this,
                        getString(R.string.scene_modok));
                break;
            case CLib.SE_SCENE_CHANGE_FAIL:
                AlertToast.showAlert(SceneEditActivity.this,
                        getString(R.string.scene_modfail));
                break;
            case CLib.SE_SCENE_EXEC_OK:
                AlertToast.showAlert(SceneEditActivity.this,
                        getString(R.string.scene_execok));
                break;
            case CLib.SE_SCENE_EXEC_FAIL:
                AlertToast.showAlert(SceneEditActivity.this,
                        getString(R.string.scene_execfail));
                break;
            default:
                break;
        }
    }

    private void init()
    {
        // Picks the scene whose scene_handle matches; if none matches, scene stays null and the
        // list is left unchanged.
        Scene[] scenes = CLib.SceneListLookup(handle);
        if(scenes!=null)
        {
            Scene sc=new Scene();
            for(int i=0;i<scenes.length;i++)
            {
                sc=scenes[i];
                if(sc.scene_handle==scene_handle)
                {
                    scene=sc;
                    break;

                }
            }
        }
        if (scene != null)
        {
            // Clearing first keeps a repeated call from duplicating rows.
            if (array_events != null)
                array_events.clear();
            SceneEven ee = new SceneEven();
            for (int i = 0; i < scene.events.length; i++)
            {
                ee = scene.events[i];
                // Events of enent_type 2 other than ev_type 4 are named after the slave;
                // enent_type 1 and ev_type 4 events take the equipment name.
                if (ee.enent_type == 2 && ee.ev_type != 4) // 子设备事件
                {
                    Slave sl = (Slave) CLib
                            .ObjLookupByHandle(ee.obj_handle);
                    if (sl != null)
                        ee.event_name = sl.name;
                } else if (ee.enent_type == 1||(ee.enent_type == 2&&ee.ev_type==4 ))// 红外子设备事件
                {
                    Equipment eq = (Equipment) CLib
                            .ObjLookupByHandle(ee.obj_handle);
                    if (eq != null)
                    {
                        ee.event_name = eq.name;
                        // Preselection matches OrganizSecurShow: in the home scene a first action
                        // value of 1 marks the event chosen, and in the away scene 2 does.
                        if (img_resv == 3)
                        {
                            if (ee.ac_values != null && ee.ac_values[0] == 1)
                                ee.is_chosed = true;
                        }
                        else if( img_resv == 4)
                        {
                            if (ee.ac_values != null && ee.ac_values[0] == 2)
                                ee.is_chosed = true;
                        }
                    }
                }
                array_events.add(ee);
            }
            edit_name.setText(scene.scene_name);
            // Edit mode with an icon manager shows the scene's custom icon; otherwise the default
            // image for the scene's img_resv is used.
            if(udiManager!=null&&scene_action==2)
                udiManager.setView(img_icon, scene);
            else
                img_icon.setBackgroundResource(Scene
                        .getDefaultSceneImg(scene.img_resv));

        }
        else if(udiManager!=null&&scene_action==2)
        {
            udiManager.setView(img_icon, scene);
        }
        list_event.setSelectionFromTop(scrollPos, scrollTop);
        events_adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.page_scene_edit);

        Extras = getIntent().getExtras();
        // Without extras, handle, scene_handle and scene_action stay 0, so neither save branch
        // runs.
        if (Extras != null)
        {
            handle = Extras.getInt("handle",0);
            // The key is read as scence_handle, so callers must store the scene handle under that
            // spelling.
            scene_handle = Extras.getInt("scence_handle",0);
            scene_action = Extras.getInt("scene_action",0);
            img_resv = Extras.getInt("img_resv",0);
            // img_add is only assigned in initSubView, so that must have run by this point.
            if (img_resv == 3 || img_resv == 4)
                img_add.setVisibility(View.GONE);
            else
                img_add.setVisibility(View.VISIBLE);
        }
        // getViews runs before udiManager is fetched and does not use it.
        getViews();

        udiManager=UserDefinedIconManager.getInstance(this, handle);
        imgIconClick(img_icon);
        // This is the only assignment of local_language, so key names containing a tab take their
        // second part.
        local_language = LOCAL_LANGUAGE_CHINESE;
    }

    @Override
    public void finish()
    {
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, including icon-picker results, is offered to udiManager first; the event
        // handling below runs only when the result code equals RS_SCENE_EVENT.
        if(udiManager!=null)
            udiManager.setIconResult(this, requestCode, resultCode, data);
        if (resultCode == RS_SCENE_EVENT)
        {
            // event_action is kept in a field; the list is loaded from the library only once, so
            // the event just appended is kept until saving.
            event_action= 0;
            SceneEven event = new SceneEven();
            // Reads the event from extras under the dq_ keys. event_action 1 appends it, and 2
            // overwrites the fields of the row at event_idx, which addClickListener sent as the
            // row position; any other value only refreshes the list.
            Bundle bundle = data.getExtras();
            event_action = bundle.getInt("event_action",0);
            event.enent_type = bundle.getInt("dq_event_type",0);
            event.ev_type = bundle.getInt("dq_ev_type",0);
            event.obj_handle = bundle.getInt("dq_dev_handle",0);
            event.event_name = bundle.getString("dq_event_name");
            event.action_num = bundle.getInt("dq_action_num",0);
            event.ac_values = bundle.getIntArray("dq_ac_values");
            int event_idx = bundle.getInt("event_idx",0);
            if (event_action == 1)
                array_events.add(event);
            else if (event_action == 2)
            {
                SceneEven ee = array_events.get(event_idx);
                if (ee != null)
                {
                    ee.enent_type = event.enent_type;
                    ee.ev_type = event.ev_type;
                    ee.obj_handle = event.obj_handle;
                    ee.event_name = event.event_name;
                    ee.action_num = event.action_num;
                    ee.ac_values = event.ac_values;
                }
            }

            events_adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Add mode sets the name to its own current text, and setSelection below then moves the
        // cursor to the end. In edit mode refreshTimer runs on every resume, so timers changed in
        // SceneTimerListActivity show on return.
        if(scene_action==1)
            edit_name.setText(edit_name.getText().toString());
        else if (scene_action == 2)
        {
            if (scene == null)
                init();
            refreshTimer();
        }
        edit_name.setSelection(edit_name.getText().toString().length());
    }

    private void refreshTimer()
    {
        // Shows the scene's timer state: no timers, off when next_time is 0, and otherwise the
        // next-time label followed by next_time formatted by TimeUtils.durationFormat.
        Scene[] scenes = CLib.SceneListLookup(handle);
        if(scenes!=null)
        {
            Scene sc=null;
            for(int i=0;i<scenes.length;i++)
            {
                sc=scenes[i];
                if(sc.scene_handle==scene_handle)
                {
                    break;
                }
            }
            if(sc!=null)
            {
                if(sc.timer==null||sc.timer.length==0)
                    txt_next_timer.setText(getString(R.string.scenetimer_no_timer));
                else
                {
                    if(sc.next_time==0)
                        txt_next_timer.setText(getString(R.string.scenetimer_off));
                    else
                        txt_next_timer.setText(getString(R.string.sceneedit_next_time)+TimeUtils.durationFormat(getBaseContext(), sc.next_time,true));
                }
            }
        }
    }
}
