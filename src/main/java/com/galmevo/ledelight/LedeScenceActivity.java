/*
 * Shows a list of lamp scene presets, each row a gradient bar with a title and a tinted lamp icon,
 * and sends the chosen scene to the device named by the "handle" extra. onCreate loads the
 * parallel resource arrays through initRes and builds the ListView, and initSubView attaches
 * LightScenceAdapter to that list. On resume and on login or info callbacks, refreshDevInfo caches
 * devInfo and lampInfo, and refreshUI turns the lamp's mode into the highlighted row. Tapping a
 * row calls sendCom with position + 1 as the mode id. A GIF grid adapter and holder share
 * selectedColor and cornorSize for their frame backgrounds.
 */
package com.galmevo.ledelight;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LedeLampInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.GifMovieView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

public class LedeScenceActivity extends BaseActivity 
{
    private GridView gridView;
    private LightScenceAdapter scenceAdapter;
    private ListView listView;
    
    /**
     * The list background and the list selector both use this colour, so a pressed row shows no
     * highlight that differs from the background.
     */
    private int listBGColor = 0xFF191919;
    
    /**
     * Scene titles from a string array; its length sets the row count, and it is indexed in step
     * with imgs, barColors and icColor.
     */
    private String[] desc;
    
    /**
     * Raw resource ids of the nine grid animations, in the same order as desc.
     */
    private int[] imgs;
    private List<GridData> gridDatas;
    
    private MyGridViewAdapter adapter;
    /**
     * Device handle from the "handle" extra (0 when the key is absent); it is used both for the
     * lookup and for ctrlStateMode.
     */
    private int handle;
    /**
     * Set only when the looked-up device info is a LedeLampInfo; while it is null, sendCom refuses
     * every command.
     */
    private LedeLampInfo lampInfo;
    private DevInfo devInfo;
    private int selectedColor;
    private int cornorSize;
    private SoundUtls soundUtls;
    
    private int[][] barColors;
    private int[] icColor;
    
    /**
     * Zero-based row drawn as selected; -1 selects nothing. refreshUI derives it from the lamp's
     * mode.
     */
    private int curSelectedItem = -1; 
    
    private Drawable buildFameBg()
    {
        // The selected frame fills two of the four state slots and the other two are null; each
        // call builds new drawables.
        return ViewUtils.buildStateListDrawable(null, buildSelectedFameBg(), buildSelectedFameBg(), null);
    }
    
    private Drawable buildSelectedFameBg()
    {
        // Both colour arguments are selectedColor, so initRes must have run first, or they are 0.
        return ViewUtils.buildShapeStrokeDrawable(selectedColor, selectedColor, 1, cornorSize);
    }
    
    /**
     * Paints a scene bar: a horizontal gradient in a rounded rect inset by strokeWidth, a
     * translucent white overlay on its upper part, a soft shadow line at the top of the lower
     * strip, and a faint white rounded halo behind it when selected. attachView must run before
     * drawing so the sizes are scaled to pixels.
     */
    public static class ScenceItemDrawable extends Drawable
    {
        private Paint mPaint;
        /**
         * Both sizes are in dp until attachView multiplies them by the screen density; a second
         * attachView on the same instance would scale them again.
         */
        private int shadowOffset = 1;
        private int strokeWidth = 3;
        private int pressed = android.R.attr.state_pressed;
        private int selected = android.R.attr.state_selected;
        /**
         * Holds one state attribute id, or 0 for none, as chosen by setState.
         */
        private int curState = 0;
        private int[] colors;
        private int width;
        private int height;
        
        private RectF rectF;
        private RectF rectTop;
        private RectF rectBottom;
        private RectF rectTemp;
        
        public ScenceItemDrawable(int[] colors) 
        {
            this.colors = colors;
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.FILL);
            
            rectF = new RectF();
            rectTop = new RectF();
            rectBottom = new RectF();
            rectTemp = new RectF();
        }
        
        private Shader buildShader(int[] colors)
        {
            // The gradient spans the full bounds rectF, not the inset rect, and CLAMP holds the
            // end colours; two equal colours give a solid fill.
            return new LinearGradient(rectF.left, rectF.top, 
                    rectF.right, rectF.top, colors, null, Shader.TileMode.CLAMP);
        }
        
        
        private void drawItem(Canvas canvas,RectF rect,int[] colors)
        {
            // The corner radius is 20% of the height, and the lower strip is 1.2 times that.
            // Example: a 60 px rect gives radius 12 and a 14.4 px strip, so rectTop covers the top
            // 45.6 px.
            float radius = rect.height() * 0.2f;
            float offset = radius * 1.2f;
            rectTop.set(rect.left, rect.top, rect.right, rect.bottom - offset);
            rectBottom.set(rectTop.left, rectTop.bottom, rectTop.right, rect.bottom);
            mPaint.setAlpha(255);
            mPaint.setShader(buildShader(colors));
            canvas.drawRoundRect(rect, radius, radius, mPaint);
            // After the gradient fill, clipping to rectTop and repainting the same rounded shape
            // in 0xBB white whitens all of it above the strip, so the gradient shows at full
            // strength only in the lower strip.
            canvas.save();
            canvas.clipRect(rectTop);
            mPaint.setShader(null);
            mPaint.setColor(0xBBFFFFFF);
            canvas.drawRoundRect(rect, radius, radius, mPaint);
            canvas.restore();
            // Clipped to the lower strip, rectTop itself is cut away, because it ends where the
            // strip begins; only its shadow, shifted down by shadowOffset, lands inside as a dark
            // line along the strip's top edge.
            canvas.save();
            canvas.clipRect(rectBottom);
            mPaint.setShadowLayer(1f, 0f, shadowOffset, 0x26000000);
            canvas.drawRect(rectTop, mPaint);
            // Cleared so that later fills with this paint carry no shadow.
            mPaint.clearShadowLayer();
            canvas.restore();
            
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void attachView(View view)
        {
            // Under hardware acceleration on many Android versions, shadow layers are drawn only
            // for text, so the view is switched to software rendering to make the strip's shadow
            // appear.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) //Android 3.0
            {
                view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            
            float density = view.getContext().getResources().getDisplayMetrics().density;
            shadowOffset = Math.round(shadowOffset * density);
            strokeWidth = Math.round( strokeWidth * density);
            
            // As the background, this drawable gets the view's state changes through setState, so
            // selecting the row redraws it.
            view.setBackgroundDrawable(this);
        }
        
        @Override
        public void setAlpha(int alpha)
        {}

        @Override
        public void setColorFilter(ColorFilter cf)
        {}

        @Override
        public int getOpacity()
        {return 0;}

        @Override
        public void draw(Canvas canvas)
        {
            // The size is taken from the first canvas drawn and kept after that. rectTemp is inset
            // by strokeWidth on every side to leave room for the selection halo.
            if(width == 0 || height == 0)
            {
                width = canvas.getWidth();
                height = canvas.getHeight();
                rectF.set(0, 0, width, height);
                rectTemp.set(strokeWidth, strokeWidth, width - strokeWidth, height - strokeWidth);
            }
            
            // Only the selected state adds the halo; pressed is recorded, but it draws the same as
            // no state.
            if(curState == selected)
            {
                mPaint.setAlpha(255);
                float radius = rectF.height() * 0.2f;
                mPaint.setColor(0x55FFFFFF);
                canvas.drawRoundRect(rectF, radius, radius, mPaint);
            }
            
            drawItem(canvas, rectTemp, colors);
        }
        
        @Override
        public boolean isStateful() {
            return true;
        }
        
        @Override
        public boolean setState(int[] stateSet)
        {
            // Reduces the view's state set to one value, with selected taking precedence over
            // pressed. The checks don't use i, so the first pass decides; a null or empty set
            // gives 0.
            int[] stateMask = {0};
            if(stateSet != null)
            {
                for(int i = 0;i < stateSet.length;i++)
                {
                    if (StateSet.stateSetMatches(new int[]{ selected }, stateSet)) 
                    {
                        stateMask[0] = selected;
                        break;
                    }
                    
                    if (StateSet.stateSetMatches(new int[]{ pressed }, stateSet)) 
                    {
                        stateMask[0] = pressed;
                        break;
                    }
                }
            }
            // onStateChange returns true for any non-null mask, so every call invalidates the
            // drawable.
            return onStateChange(stateMask);
        }

        @Override
        protected boolean onStateChange(int[] state)
        {
            boolean bRef = false;
            if(state != null)
            {
                curState = state[0];
                invalidateSelf();
                bRef = true;
            }
            return bRef;
        }
    }
    
    /**
     * Builds one list row in code: a padded FrameLayout root holding a RelativeLayout bar, with
     * the title on the left and the lamp icon on the right.
     */
    public static class ScenceListHolder
    {
        /**
         * These sizes are dp values, converted to pixels in the constructor; txtSize is left in dp
         * because setTextSize is called with COMPLEX_UNIT_DIP.
         */
        private int itemHeight = 91;
        private int contentHeight = 82;
        private int innerHeight = 64;
        private int padding = 13;
        private int paddingTop = 7;
        private int paddingBottom = 2;
        private int innerPaddingLeft = 23;
        private int innerPaddingRight = 18;
        private int innerPaddingTop = 3;
        private int txtSize = 18;
        private int imgSize = 30;
        
        private int listBGColor = 0xFF191919;
        
        private View clickBar;
        private View rootView;
        private TextView txtTitle;
        private ImageView imgView;
        
        private Context context;
        
        public ScenceListHolder(Activity context)
        {
            this.context = context;
            
            float density = this.context.getResources().getDisplayMetrics().density;
            itemHeight = Math.round(itemHeight * density);
            contentHeight = Math.round(contentHeight * density);
            innerHeight = Math.round(innerHeight * density);
            padding = Math.round(padding * density);
            paddingTop = Math.round(paddingTop * density);
            paddingBottom = Math.round(paddingBottom * density);
            innerPaddingLeft = Math.round(innerPaddingLeft * density);
            innerPaddingRight = Math.round(innerPaddingRight * density);
            innerPaddingTop = Math.round(innerPaddingTop * density);
            imgSize = Math.round(imgSize * density);

            FrameLayout rootBar = new FrameLayout(context);
            rootBar.setBackgroundColor(listBGColor);
            
            // The row height is the content height plus the vertical paddings: 82 + 7 + 2 = 91 dp.
            AbsListView.LayoutParams fl = new AbsListView.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, itemHeight);
            FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, contentHeight);

            RelativeLayout contentBar = new RelativeLayout(context);
            contentBar.setGravity(Gravity.CENTER_VERTICAL);
            // The bottom padding of contentHeight - innerHeight (18 dp, or 36 px at density 2)
            // keeps the title and icon above the bar's lower strip.
            contentBar.setPadding(innerPaddingLeft, innerPaddingTop, innerPaddingRight, contentHeight - innerHeight);
            
            RelativeLayout.LayoutParams rp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            
            RelativeLayout.LayoutParams rp2 = new RelativeLayout.LayoutParams(imgSize, imgSize);
            rp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            
            txtTitle = new TextView(context);
            txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, txtSize);
            
            imgView = new ImageView(context);
            imgView.setBackgroundResource(R.drawable.lede_sc_lamp_shadow);
            imgView.setImageResource(R.drawable.lede_sc_lamp);
            
            rootBar.addView(contentBar, fp);
            rootBar.setPadding(padding, paddingTop, padding, paddingBottom);
            rootBar.setLayoutParams(fl);
            
            contentBar.addView(txtTitle, rp1);
            contentBar.addView(imgView, rp2);
            // The inner bar, not the root, receives the scene drawable, the click listener and the
            // selected flag; the root is what the list shows.
            clickBar = contentBar;
            rootView = rootBar;
        }
        
        public void initContent(int colorTint,int[] bgColor,String title)
        {
            // Each call builds a new drawable from bgColor, so sizes are scaled once per drawable.
            // colorTint recolours the lamp icon.
            new ScenceItemDrawable(bgColor).attachView(clickBar);
            imgView.setColorFilter(colorTint);
            // A white tint hides the icon completely by making it transparent.
            if(colorTint == Color.WHITE)
                imgView.setAlpha(0);
            txtTitle.setText(title);
        }
        
        public void setItemClickListener(OnClickListener listener)
        {
            clickBar.setOnClickListener(listener);
        }
        
        public void setSelected(boolean state)
        {
            clickBar.setSelected(state);
        }
        
        public View getRootView()
        {
            return rootView;
        }
    }
    
    
    /**
     * Supplies one row per desc entry; barColors and icColor hold nine entries each, so the string
     * array must hold no more than nine.
     */
    private class LightScenceAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            return desc.length;
        }

        @Override
        public Object getItem(int position)
        {
            return desc[position];
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // A new holder is built on each call and convertView is ignored, so every row gets its
            // own views and its own drawable.
            ScenceListHolder holder = new ScenceListHolder(LedeScenceActivity.this);
            holder.initContent(icColor[position], barColors[position], desc[position]);
            
            // The highlight comes from curSelectedItem; refreshUI calls notifyDataSetChanged so
            // the rows are rebuilt with the new selection.
            holder.setSelected(curSelectedItem == position);
            holder.setItemClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) 
                {
                    // Mode ids are one-based: row 0 sends 1, and row 5 sends 6, which sendCom
                    // treats as the read scene.
                    sendCom(position + 1);
                }
            });
            return holder.getRootView();
        }
        
        
    }
    
    
    /**
     * A vertical cell with a GIF above a centred label; its starting background is the state-list
     * frame.
     */
    private class GridHolder
    {
        public ViewGroup bar;
        public GifMovieView gifMovieView;
        public TextView txtView;
        
        public GridHolder()
        {
            LinearLayout ll = new LinearLayout(LedeScenceActivity.this);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setLayoutParams(new AbsListView.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            ll.setGravity(Gravity.CENTER);
            
            gifMovieView = new GifMovieView(LedeScenceActivity.this);
            
            txtView = new TextView(LedeScenceActivity.this);
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            txtView.setLayoutParams(lp2);
            txtView.setGravity(Gravity.CENTER);

            ll.addView(gifMovieView);
            ll.addView(txtView);
            
            ll.setBackgroundDrawable(buildFameBg());
            
            bar = ll;
        }
        
        public void setHolderDada(GridData data)
        {
            gifMovieView.setMovie(data.mMovie);
            txtView.setText(data.desc);
            
            // A selected entry gets the fixed frame and any other entry gets none, which replaces
            // the state-list frame set in the constructor.
            if(data.selected)
            {
                bar.setBackgroundDrawable(buildSelectedFameBg());
            }
            else
            {
                bar.setBackgroundDrawable(null);
            }

            bar.setSelected(data.selected);
            // The tag points back to the holder, so the view can lead back to its parts.
            bar.setTag(this);
        }
    }
    
    private class MyGridViewAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            return gridDatas.size();
        }

        @Override
        public Object getItem(int position)
        {
            return gridDatas.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            return buildItem(parent, position);
        }
        
        /**
         * A holder is reused only when the parent view carries one as its tag; otherwise a new
         * cell is built.
         */
        private View buildItem(ViewGroup parent,int position)
        {
            GridHolder holder = null;
            
            if(parent != null)
            {
                holder = (GridHolder) parent.getTag();
            }
            
            if( holder == null )
            {
                holder = new GridHolder();
            }
            
            holder.setHolderDada(gridDatas.get(position));
            
            onItemClickListener(holder.bar, position);
            
            return holder.bar;
        }
        
        private void onItemClickListener(View view,final int position)
        {
            // A grid cell tap sends the same one-based mode id as a list row.
            view.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v)
                {
                    sendCom(position + 1);
                }
            });
        }
    }
    
    
    /**
     * One grid cell's data; the GIF is decoded when the object is built, so all nine are decoded
     * in initRes.
     */
    private class GridData
    {
        public int imgRes;
        public String desc;
        public boolean selected;
        
        public Movie mMovie;
       
        
        public GridData(int img,String desc,boolean selected)
        {
            this.imgRes = img;
            this.desc = desc;
            this.selected = selected;
            
            mMovie = Movie.decodeStream(getResources().openRawResource(img));
        }
    }
    
    /**
     * Must run before any row is built, since both adapters and the frame builders read what it
     * sets.
     */
    private void initRes()
    {
        desc = getResources().getStringArray(R.array.lede_light_scence);
        
        int res1 = R.drawable.airplug_rf_light_sc_cool;
        int res2 = R.drawable.airplug_rf_light_sc_hart;
        int res3 = R.drawable.airplug_rf_light_sc_bright;
        int res4 = R.drawable.airplug_rf_light_sc_read;
        int res5 = R.drawable.airplug_rf_light_sc_cute;
        int res6 = R.drawable.airplug_rf_light_sc_cold;
        int res7 = R.drawable.airplug_rf_light_sc_bright;
        int res8 = R.drawable.airplug_rf_light_sc_bright;
        int res9 = R.drawable.airplug_rf_light_sc_warm;
        
        imgs = new int[]{res1,res2,res3,res4,res5,res6,res7,res8,res9};
        
        gridDatas = new ArrayList<GridData>();
        
        // Reads desc[i] for i from 0 to 8, so the string array must hold at least nine titles.
        for(int i = 0;i < imgs.length;i++)
        {
            GridData data = new GridData(imgs[i], desc[i], false);
            gridDatas.add(data);
        }
        
        selectedColor = getResources().getColor(R.color.warm_yellow);
        cornorSize = getResources().getDimensionPixelSize(R.dimen.space_main_mid);
        
        // Row i gives the gradient colours for scene i. Two equal colours give a solid bar, and
        // the first row's six colours give a rainbow.
        barColors = new int[][]{
                new int[]{0xffff0000,0xffffff00,0xff00ff00,0xff00ffff,0xff0000ff,0xffff00ff}, //cool
                new int[]{0xff000000,0xffff00ff},//hart
                new int[]{0xff000000,0xff84c1ff},// bright
                new int[]{0xff331400,0xff331400},// read
                new int[]{0xfffe0000,0xfffe0000},//cute
                new int[]{0xff90ff9f,0xff90ff9f},//cold
                new int[]{0xff0000fe,0xff0000fe},
                new int[]{0xffb0cfc9,0xffb0cfc9},
                new int[]{0xffff7f00,0xffff7f00},//warm
        };
        
        // Icon tint per row, indexed like barColors; none of them is Color.WHITE, so every icon
        // stays visible.
        icColor = new int[]{
              Color.RED,Color.MAGENTA,0xff84c1ff,0xff331400,0xfffe0000,0xff90ff9f,0xff0000fe,0xffb0cfc9,0xffff7f00  
        };
    }

    @Override
    protected void CallbackHandler(int command, int param1, int param2)
    {
        // The base class handles the event first; then login and info-change events re-read the
        // device and pass the command and param1 to checkStatus.
        super.CallbackHandler(command, param1, param2);
        
        switch (command)
        {
            case CLib.UE_LOGOUT:
            case CLib.UE_LOGIN_OFFLINE:
            case CLib.UE_LOGIN_ONLINE:
            case CLib.UE_LOGIN_ERROR:
                refreshDevInfo();
                checkStatus(command, param1, devInfo);
                break;
                
            case CLib.UE_INFO_MODIFY:
                refreshDevInfo();
                checkStatus(command, param1, devInfo);
                break;
                
            default:
                break;
        }
    }
    
    private void refreshDevInfo()
    {
        // A phone user is looked up directly by handle; otherwise the device is the master device
        // of the user with this handle. If that user is not found, devInfo keeps its earlier
        // value.
        if(isPhoneUser)
        {
            devInfo = CLib.DevLookup(handle);
        }
        else
        {
            UserManager userManager = UserManager.sharedUserManager();
            UserInfo UserNode = userManager.findUserByHandle(handle);
            if(UserNode != null)
            {
                devInfo = UserNode.getMasterDeviceInfo();
            }
        }
        
        // Only a LedeLampInfo updates lampInfo and the UI; any other result leaves both as they
        // were.
        if(devInfo != null 
                && devInfo.com_udp_info != null
                && devInfo.com_udp_info.device_info != null
                && devInfo.com_udp_info.device_info instanceof LedeLampInfo)
        {
            lampInfo = (LedeLampInfo) devInfo.com_udp_info.device_info;
            
            refreshUI();
        }
    }
    
    private void refreshUI()
    {
        int curItem = -1;
        if(lampInfo != null)
        {
            // modeId is one-based, so mode 3 maps to row 2. Mode 0 gives -1, unless the read-scene
            // flag is set, and then it maps to row 5, matching the mode 6 that sendCom sends for
            // that row.
            curItem = lampInfo.modeId - 1;
            
            if(curItem == -1)
            {
                if(lampInfo.isReadScence())
                    curItem = 5;
            }
        }
        curSelectedItem = curItem;
        
        if(scenceAdapter != null)
            scenceAdapter.notifyDataSetChanged();
    }
    
    private void sendCom(int modeId)
    {
        // Commands are refused with an offline toast until refreshDevInfo has found a
        // LedeLampInfo; a later lookup can clear devInfo while lampInfo is kept, so both are
        // checked.
        if(lampInfo == null || devInfo == null || !devInfo.is_online)
        {
            AlertToast.showAlert(getBaseContext(), getString(R.string.sys_dev_offline));
            return;
        }
        
        // The cached lampInfo is changed before sending, and the lamp is switched on along with
        // the mode change.
        lampInfo.modeId = modeId;
        lampInfo.onoff = true;
                
        if(modeId == 6)
        {
            lampInfo.setReadScence();
        }
        
        // A non-zero result is shown as an error message; only 0 plays the confirmation sound.
        int res = lampInfo.ctrlStateMode(handle);
        if(res != 0)
        {
            CLib.showRSErro(getBaseContext(), res);
        }
        else
        {
            soundUtls.playSound(1);
        }
    }
    
    @Override
    protected void initSubView()
    {
        super.initSubView();
        
        // Tapping the error status bar closes the screen.
        setErrStausClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        
        
        gridView = (GridView) findViewById(R.id.gv_rf_scence);
        
        scenceAdapter = new LightScenceAdapter();
        
        // Depends on listView having already been created in onCreate before this runs.
        listView.setAdapter(scenceAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        
        // The handle must be known before initRes and before any device lookup in onResume.
        handle = bundle.getInt("handle", 0);
        initRes();
        
        FrameLayout rootView = new FrameLayout(this);
        rootView.setBackgroundColor(Color.BLACK);
        listView = new ListView(this);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        // Keeping the selector the same colour as the background means a touch draws no visible
        // highlight.
        listView.setSelector(new ColorDrawable(listBGColor));
        listView.setBackgroundColor(listBGColor);
        rootView.addView(listView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        
        setImmerseAdjustEnable(true);
        setTabImmerseStyle(true);

        setContentView(rootView);
        setStatusErrFullScreenEnabled(true);
        setTitle(getString(R.string.lede_panel_title));
        // The title bar is shown unless the "ShowTitle" extra is false.
        setTitleVisibility(bundle.getBoolean("ShowTitle", true));
        
        // The sound pool is created here; onStart re-applies the sound and vibration settings, and
        // onDestroy releases the pool.
        soundUtls = new SoundUtls();
        soundUtls.initEplugSoundPool(this);
        
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if(soundUtls != null)
            soundUtls.release();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The device is re-read on every resume so the highlighted scene reflects changes made
        // while away; checkStatus gets command 0 and the handle.
        refreshDevInfo();
        checkStatus(0, handle, devInfo);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The sound and vibration settings are re-read on each start, so changes made while the
        // screen was stopped take effect.
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
    }
}
