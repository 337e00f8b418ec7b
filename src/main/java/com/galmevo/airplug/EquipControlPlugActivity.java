/*
 * Shows a control screen for one plug-type equipment object, which it looks up through CLib from
 * the "eq_handle" extra. onCreate fetches the equipment, wires the grid and the all-open/all-close
 * buttons, and builds a local list of per-group keys. getEqData runs on every start and on some
 * CLib callbacks; it copies learned state and names from the equipment's key array into that list
 * and onto the two fixed buttons (ids 101 and 102). Tapping a learned key sends a control command.
 * Tapping an unlearned key either goes straight to the learn-method dialog, if the equipment
 * already has that key, or first asks CLib to add it; add_key holds the key until EE_EKEY_ADD_OK
 * arrives and learning starts.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Equipment;
import com.ixnezo.clib.Key;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class EquipControlPlugActivity extends BaseActivity
{

	public final static int WAY_1 = 1;
	public final static int WAY_2 = 2;
	public final static int WAY_3 = 3;
	public final static int WAY_4 = 4;
	
	
	private Bundle Extras;
	private KeysAdapter keys_adapter;
	private GridView grid_keys;
	/**
	 * Backing list for the grid: initData fills it with generated keys, and getEqData replaces
	 * matching entries with the equipment's own Key objects.
	 */
	private ArrayList<Key> keys_mData = new ArrayList<Key>();
	private int handle=0;
	private int eq_handle=0;
	/**
	 * Re-read from eq_handle on every getEqData call; while it is null the grid stays empty and
	 * the fixed buttons get no long-press menu.
	 */
	private Equipment eq = null;
	private ImageView img_all_open,img_all_close;
	private TextView txt_open,txt_close;
	/**
	 * Key whose add request is in flight; CallbackHandler passes it to LearnKey on EE_EKEY_ADD_OK,
	 * and LearnKey shows a load-data alert if it is still null.
	 */
	private Key add_key;
	/**
	 * First id of the generated key range: 51 for multi-control equipment, 1 otherwise.
	 */
	private int keybase;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_light);
		Extras = getIntent().getExtras();
		if (Extras != null)
		{
			handle = Extras.getInt("handle", 0);
			eq_handle = Extras.getInt("eq_handle", 0);
            eq =(Equipment)CLib.ObjLookupByHandle(eq_handle);
		}
		// getViews dereferences grid_keys and the two image views, so initSubView must have bound
		// them before this point; it also reads eq, so it runs after the lookup above.
		getViews();
		initData();
	}
	
	
    @Override
    protected void onStart()
    {
    	super.onStart();
    	// Runs on every return to the screen, for example after EquipLearnActivity, so icons
    	// reflect keys learned there.
    	getEqData();
    }
	
	
	private class KeysAdapter extends BaseAdapter 
	{
		private final LayoutInflater mInflater;
		private final Context mContext;
		
		private KeysAdapter(Context context)
		{
			super();
			mContext = context;
			mInflater = LayoutInflater.from(mContext);		
		}

		/**
		 * A key id found in eq.key[0..key_count) exists on the equipment but is unlearned, so it
		 * goes straight to learning; otherwise it must be added first and is learned on the
		 * add-success callback.
		 */
		private void KeyAction(Key key)
		{
			boolean had = false;
			for(int i=0; i<eq.key_count; i++)
			{
				if(eq.key[i].key_id == key.key_id)
				{
					had = true;
					break;
				}
			}
            if(had)
		    { 
				LearnKey(key);
		    }
            else
            {
            	// Stored before the asynchronous add so the EE_EKEY_ADD_OK callback knows which
            	// key to learn.
            	add_key = key;
            	CLib.EqAddKey(EquipControlPlugActivity.this, eq_handle, key.key_id, key.name);       	
            }
		}
		
    	private void addClickListener(ViewHolder holder,final int position,final Key key)
		{
			holder.bar.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(key.had_learned)
					{
						CLib.onClickCtrl(EquipControlPlugActivity.this, eq_handle, key.key_id);
					}
					else
					{
						KeyAction(key);
					}
				}
			});
		}
		
		private void addLongClickListener(ViewHolder holder,final int position,final Key key)
		{
			holder.bar.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					// When the login check fails, no menu is shown but the long press is still
					// consumed.
					if(DevInfo.checkLoginType(handle, EquipControlPlugActivity.this, getBaseContext()))
					{
						String[] items;
	
						items = new String[]
						{ getString(R.string.eq_key_action_rename),
								getString(R.string.eq_key_action_learn)
								};

						new CustomDialog(EquipControlPlugActivity.this).setTitle(key.name).setCancelable(true).setItems(
								items, new CustomDialogInterface.OnClickListener()
								{
									public void onClick(CustomDialogInterface dialog, int which, CharSequence item)
									{
										if (item.equals(getString(R.string.eq_key_action_rename)))
										{
											// Action 1 means rename, sent through EqModNameKey.
											ShowDialogNewName(1, key.key_id,key.name);
										}
										else if (item.equals(getString(R.string.eq_key_action_learn)))
										{
											// A learned key is relearned directly; an unlearned
											// one goes through KeyAction, which may add it first.
											if(key.had_learned)
										    { 
												LearnKey(key);
										    }
				                            else
				                            {
				                            	KeyAction(key);       	
				                            }
										}
										else if (item.equals(getString(R.string.eq_key_action_del)))
										{
											CLib.EqDelKey(EquipControlPlugActivity.this, eq_handle, key.key_id); 
										}
	
										dialog.dismiss();
									}
								}).show();
					}
					// Returning true consumes the long press.
					return true;
				}

				
			});
		}
		
		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.gridstyle_sceneevent_key, null);
				holder = new ViewHolder();
				holder.initViewHolder(convertView);
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			

			// Recycled views keep the previous position's content and listeners, so every bind
			// resets the background, text and image and attaches fresh listeners for this key.
			holder.bar.setBackgroundResource(R.drawable.com_bank_bg);			
	    	Key key = keys_mData.get(position);
	    	holder.key_desp.setText(key.name);
    		holder.img_key.setImageResource(key.img);
    		addClickListener(holder,position,key);
        	addLongClickListener(holder,position,key);
		
			return convertView;
		}

		@Override
		public int getCount()
		{
			return keys_mData == null ? 0 : keys_mData.size();
		}

		@Override
		public Object getItem(int position)
		{
			return keys_mData.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}
	}
	
	public class ViewHolder
	{
		private View bar;
		private TextView key_desp;
	    private ImageView img_key;
		
		
		public void initViewHolder(View view)
		{
			if(view!=null)
			{
				bar = view.findViewById(R.id.rel_eventkey);
				img_key = (ImageView)view.findViewById(R.id.key_image);
				key_desp = (TextView)view.findViewById(R.id.key_text);
			}		
		}
	}
	 
	
	/**
	 * key_action 0 adds the key and 1 renames it; any other value does nothing on OK. OldName must
	 * be non-null because its length sets the cursor position.
	 */
	private void ShowDialogNewName(int key_action,int key_id,String OldName)
	{
		final EditText input_key_name;
		final int action = key_action;
		final int id = key_id;
		input_key_name = new EditText(this);
		input_key_name.setHint(getString(R.string.eq_key_add_hint));
		input_key_name.setText(OldName);
		input_key_name.setSelection(OldName.length());
		// The length limit applies only when CLib info with a limit section is available;
		// otherwise the name length is unrestricted here.
		if((ConfigUtils.getCLibInfo() != null) && (ConfigUtils.getCLibInfo().limit!=null))
        {
			EditTextWatcher ewt = new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_key_name_len);
			input_key_name.addTextChangedListener(ewt);
        }

		new CustomDialog(this).setTitle(getString(R.string.eq_key_add_title))
				.setIcon(android.R.drawable.ic_dialog_info).setView(input_key_name)
				.setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener()
				{
					@Override
					public void onClick(CustomDialogInterface dialog, int which, CharSequence s)
					{
					   String key_name = input_key_name.getText().toString();
					   // An empty name only shows an alert and sends nothing to CLib.
					   if (key_name != null && !key_name.equals(""))
						{
						  if(action == 0)
						  {
							  CLib.EqAddKey(EquipControlPlugActivity.this, eq_handle, id,key_name);
						  }
						  else if(action == 1)
						  {
							  CLib.EqModNameKey(EquipControlPlugActivity.this, eq_handle, id,key_name);
						  }
						}
					   else   
					   {
						   AlertToast.showAlert(EquipControlPlugActivity.this, getString(R.string.eq_key_add_title));
					   }
					}
				}).setNegativeButton(getString(R.string.common_cancle), null).show();
	}
	
    /**
     * Walks the equipment's key array: ids 101 and 102 update the fixed buttons, and other ids
     * replace the grid entry with the same id. Equipment keys with no grid entry are ignored.
     * Example: with two non-multi groups the grid holds ids 1 and 2; if the equipment has a
     * learned key 2, grid position 1 becomes that Key object with the learned image.
     */
    private void getEqData()
    {
        eq = (Equipment)CLib.ObjLookupByHandle(eq_handle);
        if(null != eq)
        {

        	for(int i=0; i<eq.key_count;i++)
        	{
        		Key key = eq.key[i];		
        		if(key.key_id == 101)
        		{
        			if(key.had_learned)
    	    		{
    	    			img_all_open.setImageResource(R.drawable.broad_btn_plug_learned_selector);
    	    		}
    	    		else
    	    		{
    	    			img_all_open.setImageResource(R.drawable.broad_btn_plug_selector);
    	    		}
    	    		// An empty name keeps the current label.
    	    		if(key.name.length()>0)
	    	    	{
	    	    		txt_open.setText(key.name);
	    	    	}

        		}
        		else if(key.key_id == 102)
        		{
        			if(key.had_learned)
    	    		{
    	    			img_all_close.setImageResource(R.drawable.broad_btn_plug_learned_selector);
    	    		}
    	    		else
    	    		{
    	    			img_all_close.setImageResource(R.drawable.broad_btn_plug_selector);
    	    		}
    	    		if(key.name.length()>0)
	    	    	{
	    	    		txt_close.setText(key.name);
	    	    	}
        		}
        		else
        		{
            		for(int j=0; j<keys_mData.size(); j++)
            		{
            			Key mKey = keys_mData.get(j);
            			if(key.key_id == mKey.key_id)
            			{
            				if(key.had_learned)
	            	    		{
	            					// The image is set on the equipment's own Key object, which
	            					// then replaces the generated list entry.
	            					key.img = R.drawable.broad_btn_plug_learned_selector;       	    			
	            	    		}
	            	    		else
	            	    		{
	            	    			key.img = R.drawable.broad_btn_plug_selector;
	            	    		}
	            	    		keys_mData.set(j, key);
	            	    	}
            		}
        		}
        	}
        	// Re-binds every grid cell so changed images and learned states take effect.
        	keys_adapter.notifyDataSetChanged();
        }  
    }
    private void getViews()
	{
    	grid_keys.setScrollingCacheEnabled(true);
		keys_adapter = new KeysAdapter(EquipControlPlugActivity.this);
		grid_keys.setAdapter(keys_adapter);
    	
    	if(null != eq)
        {
    		// Two columns for multi-control equipment or any group count other than 1; a single
    		// non-multi group gets one column.
    		if(eq.is_more_ctrl || eq.group_num != 1)
    		{
    			grid_keys.setNumColumns(2);
    		}
    		else
    		{
    			grid_keys.setNumColumns(1);
    		}  	
    		img_all_open.setImageResource(R.drawable.broad_btn_plug_selector);
    		img_all_close.setImageResource(R.drawable.broad_btn_plug_selector);
    		
    		img_all_open.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{      			
						// The long-press menu shows the button's current label; the login check
						// happens only when an item is chosen.
						showRelearnDialog(101,txt_open.getText().toString());
					
					return true;
				}

				
			});
    		img_all_close.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{      			
						showRelearnDialog(102,txt_close.getText().toString());
					
					return true;
				}

				
			});
        }
	}
    private void initData()
	{
    	
		if(eq == null)
		{
			AlertToast.showAlert(this, getString(R.string.common_err));
		}
		else
		{	
			// Cleared first so that calling this again does not duplicate entries.
			if(null != keys_mData)
	    	{
		    	keys_mData.clear();
		    }
			setTitle(eq.name);
			if(eq.is_more_ctrl)
			{
				// each group has an open key and a close key
				for(int i=0; i<eq.group_num*2; i++)
				{
					keybase = 51;
					Key key = new Key();
				    key.key_id = keybase + i;
					key.img = R.drawable.broad_btn_plug_selector;
					if(i%2 == 0)
					{
						key.name = (i/2+1) + getString(R.string.eq_plug_key_open);
					}
					else
					{
						key.name = (i/2+1) + getString(R.string.eq_plug_key_close);
					}
					keys_mData.add(key);
				}	
			}
			else
			{
			    // One switch key per group, with ids from 1. Example: group_num 2 gives id 1
			    // "1"+switch and id 2 "2"+switch.
			    for(int i=0; i<eq.group_num; i++)
			    {
			    	keybase = 1;
				    Key key = new Key();
				    key.key_id = keybase + i;
				    key.img = R.drawable.broad_btn_plug_selector;
				    key.name = (i+1) + getString(R.string.eq_plug_key_switch);
				    keys_mData.add(key);
			    }
			}
		}
	}

	@Override
	protected void CallbackHandler(int event, int objHandle, int errNo)
    {
		// The base class handles the event first; the cases below add this screen's reactions.
		super.CallbackHandler(event, objHandle, errNo);
    	switch (event)
		{
		case CLib.UE_INFO_MODIFY:
			getEqData();
			break;
			
		// key added, go on to learn it
		case CLib.EE_EKEY_ADD_OK:
			// The add succeeded, so learning continues for the key recorded when the add was sent.
			LearnKey(add_key);
			break;
			
		case CLib.EE_EKEY_ADD_FAIL:
			AlertToast.showAlert(this, getString(R.string.eq_key_add_fail));
			break;
			
		case CLib.EE_EKEY_DEL_FAIL:
			AlertToast.showAlert(this, getString(R.string.eq_key_del_fail));
			break;
			
		case CLib.EE_EKEY_MODIFY_OK:
			getEqData();
			break;
					
		default:
	    	break;
		}
    }
	
	/**
	 * Packs the key name, key id, eq_handle and handle into a bundle, then asks for a learning
	 * method. "Host" passes learn_mode 2 and "equipment" passes 3, and both open
	 * EquipLearnActivity. Cancelling the dialog starts nothing.
	 */
	public void LearnKey(Key key)
	{
		if(key == null)
		{
			AlertToast.showAlert(this, getString(R.string.common_load_data));
		}
		else
		{
			if(DevInfo.checkLoginType(handle, EquipControlPlugActivity.this, getBaseContext()))
			{
				final Intent intent = new Intent();
			    final Bundle bundle = new Bundle();
		
				bundle.putString("key_name", key.name);
				bundle.putInt("key_id", key.key_id);
				bundle.putInt("eq_handle", eq_handle);
				bundle.putInt("handle", handle);
		
				
				String[] items;
				items = new String[]
			    { getString(R.string.eq_learn_method_host),
			      getString(R.string.eq_learn_method_eq)
			     };
				new CustomDialog(this).setTitle(getString(R.string.eq_learn_method_title)).setCancelable(true)
				    .setItems(items, new CustomDialogInterface.OnClickListener()
				    {
					    public void onClick(CustomDialogInterface dialog, int which, CharSequence item)
					    {
					        if (item.equals(getString(R.string.eq_learn_method_host)))
						    {
								
								bundle.putInt("learn_mode", 2);
								intent.setClass(EquipControlPlugActivity.this, EquipLearnActivity.class);
								intent.putExtras(bundle);
								EquipControlPlugActivity.this.startActivity(intent);
								
						    }
					        else if (item.equals(getString(R.string.eq_learn_method_eq)))
							{
								bundle.putInt("learn_mode", 3);
								intent.setClass(EquipControlPlugActivity.this, EquipLearnActivity.class);
								intent.putExtras(bundle);
								EquipControlPlugActivity.this.startActivity(intent);
							}
					        dialog.dismiss();
					    }
				    }).show();
			}
		}
		
	}

	private void showRelearnDialog(final int key_id, final String key_name)
	{
		String[] items;

		items = new String[]
		{ getString(R.string.eq_key_action_rename),
				getString(R.string.eq_key_action_learn)
				};

		new CustomDialog(EquipControlPlugActivity.this).setTitle(key_name).setCancelable(true).setItems(
				items, new CustomDialogInterface.OnClickListener()
				{
					public void onClick(CustomDialogInterface dialog, int which, CharSequence item)
					{
						// When the login check fails, the selection is ignored and the dialog
						// stays open, because dismiss is inside this check.
						if(DevInfo.checkLoginType(handle, EquipControlPlugActivity.this, getBaseContext()))
						{
							if (item.equals(getString(R.string.eq_key_action_learn)))
							{
								// bForceDef=true makes a learned key go to learning instead of
								// sending a control command.
								onClickKey(key_id,key_name,true);
							}
							else if (item.equals(getString(R.string.eq_key_action_rename)))
							{
								ShowDialogNewName(1, key_id,key_name);
							}
	
							dialog.dismiss();
						}
					}
				}).show();
		
	}
	
	
	/**
	 * Finds keyid in the equipment's key array. There are four outcomes: learned and not forced
	 * sends a control; learned and forced relearns; present but unlearned learns; absent creates a
	 * Key, stores it in add_key and requests an add, with learning following on EE_EKEY_ADD_OK.
	 */
	private void onClickKey(int keyid,String keyname,boolean bForceDef)
	{
		if(eq == null)
		{
			return;
		}
		boolean bLearned = false;

		Key key = null;
		boolean had = false;
		for(int i=0; i<eq.key_count; i++)
		{
			key = eq.key[i];
			if(key.key_id == keyid)
			{
				had = true;
				bLearned = key.had_learned;
				break;
			}
		}
		
		if (bLearned == true)
		{					
			if(!bForceDef)
			{
				CLib.onClickCtrl(EquipControlPlugActivity.this, eq_handle, keyid);
			}
			else
			{
				LearnKey(key);
			}
		}
		else
		{
			// had is true only when the loop broke on a match, so key here is the matching entry.
			if(had)
			{
				LearnKey(key);
			}
			else
			{			
				// A fresh Key carries only the id and the label text, which is enough for the add
				// request and the later learn bundle.
				add_key = new Key();
				add_key.key_id = keyid;
				add_key.name = keyname;			
				CLib.EqAddKey(EquipControlPlugActivity.this, eq_handle, add_key.key_id, add_key.name);
			}
		}	
	} 

	
	public void onClickAllOpen(View v)
	{
		// 101 is the fixed all-open key id that getEqData also uses; the current label becomes the
		// name if the key has to be added.
		onClickKey(101,txt_open.getText().toString(),false);
	}
	
	public void onClickAllClose(View v)
	{
		// 102 is the fixed all-close key id, handled the same way as all-open.
		onClickKey(102,txt_close.getText().toString(),false);
	}
	
	

    @Override
    protected void initSubView()
    {
    	grid_keys = (GridView)findViewById(R.id.GridView_controllight_ways);
    	img_all_open = (ImageView)this.findViewById(R.id.img_all_open);
    	img_all_close = (ImageView)this.findViewById(R.id.img_all_close);
    	txt_open = (TextView)this.findViewById(R.id.txt_all_open);
    	txt_close = (TextView)this.findViewById(R.id.txt_all_close);
	    setSubViewOnClickListener(img_all_open);
	    setSubViewOnClickListener(img_all_close);
    }
    
    @Override
    protected void baseViewOnClickListerCallBack(View v)
    {
    	if (v != null)
    	{
	    	// Only the two fixed button ids are dispatched; any other view id is ignored.
	    	switch (v.getId())
	        {
	    	case R.id.img_all_open:
	            onClickAllOpen(v);
	            break;
	            
	    	case R.id.img_all_close:
	    		onClickAllClose(v);
	            break;
	    	}
    	}
    }
}
