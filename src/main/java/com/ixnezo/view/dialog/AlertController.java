/*
 * Builds and shows a dialog-style popup from a fixed layout, filling its title, message, list,
 * custom view and up to three buttons from public fields that callers set before show(). The
 * constructor inflates the layout into a full-screen, focusable PopupWindow and caches its views
 * in a DialogHolder. Each show() runs create(), which rebuilds the list adapter if items, a cursor
 * or an adapter were given. setupView() then lays out content, buttons and title and picks
 * background slices for the visible panels. Button and list clicks reach their listeners through
 * Messages handled by a ButtonHandler on the constructing thread's looper, which also dismisses
 * the dialog.
 */
package com.ixnezo.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.BitmapUtils;
import com.galmevo.airplug.R;

import java.lang.ref.WeakReference;

public class AlertController {
	
	/**
	 * 是否可用返回按键取消 对话框
	 */
	public boolean				mCancelable;
	private Context				mContext;
	/**
	 * The dialog passed to every click listener and the target of dismissal messages; the
	 * ButtonHandler holds the same object weakly.
	 */
	private CustomDialogInterface		mDialogInterface;
	private PopupWindow			mDialog;
	/**
	 * Created in the constructor with the no-argument Handler constructor, so it runs messages on
	 * the looper of the thread that built the controller, which must have one.
	 */
	private Handler				mHandler;
	private LayoutInflater		mInflater;
	/**
	 * 列表控件的适配器
	 */
	public ListAdapter			mAdapter;
	private int					titleColor	= 0;
	private boolean				showTitleLine	= true;
	private BitmapUtils			bitmapUtils;
	private int 					bgRid = 0;
	private int 					btnTextColor = 0;
	private View mDecorView;
	
	/**
	 * 多选列表各项的选中状态
	 */
	
	public boolean				[] mCheckedItems;
	private Message				mButtonPositiveMessage;
	private Message				mButtonNegativeMessage;
	private Message				mButtonNeutralMessage;
	
	
	/**
	 * Dispatches queued button messages to their listeners and dismiss requests to the dialog. The
	 * button codes are the negative DialogInterface constants, so they never clash with
	 * MSG_DISMISS_DIALOG.
	 */
	private class ButtonHandler extends Handler {
		// Button clicks have Message.what as the BUTTON{1,2,3} constant

		private WeakReference<CustomDialogInterface>	mDialog;

		public ButtonHandler(CustomDialogInterface dialog) {
			mDialog = new WeakReference<CustomDialogInterface>(dialog);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case DialogInterface.BUTTON_POSITIVE:
				case DialogInterface.BUTTON_NEGATIVE:
				case DialogInterface.BUTTON_NEUTRAL:
					((CustomDialogInterface.OnClickListener) msg.obj).onClick(mDialog.get(), msg.what, "");
					break;
				// Falls through into default, which only breaks.
				case MSG_DISMISS_DIALOG:
					((CustomDialogInterface) msg.obj).dismiss();
				default:
					break;
			}
		}

		private static final int	MSG_DISMISS_DIALOG	= 1;
	}
	
	/**
	 * 按钮点击监听器
	 */
	View.OnClickListener	mButtonHandler					= new View.OnClickListener()
															{
																public void onClick(View v) {
																	Message m = null;
																	// Clicks are matched by identity against the
																	// holder's three buttons. A button with no stored
																	// message, because it has no listener, sends nothing
																	// but is still dismissed below.
																	if (v == Holder.ButtonPositive && mButtonPositiveMessage != null) {
																		// Message.obtain copies the stored template, so the
																		// original stays unsent and can be copied again on a
																		// later click.
																		m = Message.obtain(mButtonPositiveMessage);
																	}
																	else if (v == Holder.ButtonNegative && mButtonNegativeMessage != null) {
																		m = Message.obtain(mButtonNegativeMessage);
																	}
																	else if (v == Holder.ButtonNeutral && mButtonNeutralMessage != null) {
																		m = Message.obtain(mButtonNeutralMessage);
																	}
																	// The button message and the dismiss message both go
																	// to mHandler in this order, so the listener runs
																	// before the dialog is dismissed.
																	if (m != null) {
																		m.sendToTarget();
																	}
																	
																	// 发送关闭消息
																	mHandler.obtainMessage(ButtonHandler.MSG_DISMISS_DIALOG, mDialogInterface).sendToTarget();
																}
															};
	public CharSequence		[]	mItems;
	public String				mLabelColumn;
	public String				mIsCheckedColumn;

	public CharSequence			mTitle							= null;
	public CharSequence			mMessage						= null;
	public View					mView;

	public int					mIconId							= 0;
	public CharSequence			mPositiveButtonText				= null;
	public CustomDialogInterface.OnClickListener	mPositiveButtonListener			= null;
	public CharSequence			mNegativeButtonText				= null;
	public CustomDialogInterface.OnClickListener	mNegativeButtonListener			= null;
	public CharSequence			mNeutralButtonText				= null;
	public CustomDialogInterface.OnClickListener	mNeutralButtonListener			= null;
	/** 列表点击监听器 */
	public CustomDialogInterface.OnClickListener	mOnClickListener				= null;
	/** 多选列表点击监听器 */
	public CustomDialogInterface.OnMultiChoiceClickListener	mOnCheckboxClickListener		= null;
	/** 列表控件 */
	public RecycleListView			mListView;
	/** 列表是否单选 */
	public boolean				mIsSingleChoice;
	/** 列表是否多选 */
	public boolean				mIsMultiChoice;
	public AdapterView.OnItemSelectedListener mOnItemSelectedListener;
	public OnPrepareListViewListener mOnPrepareListViewListener;

	/** 列表选择 预设项 */
	public int					mCheckedItem					= -1;
	/**
	 * Copied onto the list view in createListView and returned by its recycleOnMeasure override.
	 */
	public boolean			mRecycleOnMeasure				= true;
	public Cursor mCursor;

	/**
	 * Content is inflated and the popup created here, so Holder is ready for setters such as
	 * setTitleColor and setLineColor before show().
	 */
	public AlertController(Context context, CustomDialog CustomDialogInterface, View decorView) {
		mContext = context;
		mDecorView = decorView;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bitmapUtils = BitmapUtils.getInstance(context);
		mDialogInterface = CustomDialogInterface;
		mHandler = new ButtonHandler(CustomDialogInterface);

		installContent();
	}

	/**
	 * Called on every show(), so fields changed between shows take effect and the list view is
	 * rebuilt each time.
	 */
	private void create() {
		if (mItems != null || mCursor != null || mAdapter != null) {
			createListView();
		}
		setupView();
	}
	

	
	private void createListView() {
		// Detaches the list left from a previous show so its old parent does not keep it alongside
		// the new one.
		if (mListView != null && mListView.getParent() != null) {
			((ViewGroup) mListView.getParent()).removeView(mListView);
		}
		// Inflated without a parent; setupContent places it in the content panel later.
		mListView = (RecycleListView) mInflater.inflate(R.layout.select_dialog, null);
		if (mIsMultiChoice){
			if (mCursor == null) {
				// Multi-choice over mItems always replaces any adapter the caller set. Each row
				// re-applies its checked state from mCheckedItems when it is drawn.
				mAdapter = new ArrayAdapter<CharSequence>(mContext, R.layout.select_dialog_multichoice, R.id.text1, mItems) {
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						View view = super.getView(position, convertView, parent);
						if (mCheckedItems != null && mCheckedItems[position]) {
							mListView.setItemChecked(position, true);
						}
						return view;
					}
				};
			} else {
				mAdapter = new CursorAdapter(mContext, mCursor, false) {
					private final int mLabelIndex;
					private final int mIsCheckedIndex;

					{
						// Column indexes are resolved once from the cursor; getColumnIndexOrThrow
						// throws IllegalArgumentException if mLabelColumn or mIsCheckedColumn is
						// not in it.
						final Cursor cursor = getCursor();
						mLabelIndex = cursor.getColumnIndexOrThrow(mLabelColumn);
						mIsCheckedIndex = cursor.getColumnIndexOrThrow(mIsCheckedColumn);
					}

					@Override
					public void bindView(View view, Context context, Cursor cursor) {
						CheckedTextView text = (CheckedTextView) view.findViewById(R.id.text1);
						text.setText(cursor.getString(mLabelIndex));
						// A row is checked only when its checked column holds exactly 1; any other
						// value unchecks that position.
						mListView.setItemChecked(cursor.getPosition(), cursor.getInt(mIsCheckedIndex) == 1);
					}

					@Override
					public View newView(Context context, Cursor cursor, ViewGroup parent) {
						return mInflater.inflate(R.layout.select_dialog_multichoice, parent,
								false);
					}
				};
			}
		}else{
			int layout = mIsSingleChoice ? R.layout.select_dialog_singlechoice:
					R.layout.select_dialog_item;
			if (mCursor == null) {
				// Without a cursor, a caller-supplied mAdapter is kept. Only if it is null are
				// mItems wrapped in an ArrayAdapter using the single-choice or plain item row.
				mAdapter =  mAdapter != null ? mAdapter : new ArrayAdapter<CharSequence>(mContext, layout, R.id.text1, mItems);
			}else{
				// A cursor takes priority over mAdapter and binds mLabelColumn to each row's text1
				// view.
				mAdapter = new SimpleCursorAdapter(mContext, layout, mCursor, new String[]{mLabelColumn}, new int[]{R.id.text1});
			}
		}
		 if(mOnPrepareListViewListener != null){
			 mOnPrepareListViewListener.onPrepareListView(mListView);
		 }
		if (mOnClickListener != null) {
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView parent, View view, int position, long id) {
					// Passes the item text only for array-backed lists; cursor and custom adapters
					// get an empty string. Plain lists dismiss on a tap, while single-choice lists
					// stay open.
					mOnClickListener.onClick(mDialogInterface, position, mItems == null ? "" : mItems[position]);
					if (!mIsSingleChoice) {
						mDialogInterface.dismiss();
					}
				}
			});
		} else if (mOnCheckboxClickListener != null) {
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView parent, View view, int position, long id) {
					if (mCheckedItems != null) {
						// In multiple-choice mode the list view has already toggled the row, so
						// its current state is copied into mCheckedItems before the listener is
						// told.
						mCheckedItems[position] = mListView.isItemChecked(position);
					}
					mOnCheckboxClickListener.onClick(mDialogInterface, position,
							mListView.isItemChecked(position));
				}
			});
		}
		if (mOnItemSelectedListener != null) {
			mListView.setOnItemSelectedListener(mOnItemSelectedListener);
		}
		if(mIsSingleChoice){
			mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}else if(mIsMultiChoice){
			mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		}
		mListView.mRecycleOnMeasure = mRecycleOnMeasure;
	}
	
	
	
	private DialogHolder Holder;

	/**
	 * 加载对话框视图
	 */
	private void installContent() {
		View dialogView = mInflater.inflate(R.layout.alert_dialog, null);
		Holder = new DialogHolder();
		Holder.initHolderView(dialogView);
		
		// The style colour is applied at construction; setTitleColor can replace it on the title
		// and divider later.
		int color = AppStyleManager.getStyleRGBColor(mContext);
		Holder.title.setTextColor(color);
		Holder.titleDivider.setBackgroundColor(color);
		// A full-screen, focusable popup. The visible dialog box is the dialog_border view inside
		// it, which setOutsideCancelable uses as the hit area.
		mDialog = new PopupWindow(dialogView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
	}
	
	/**
	 * 设置背景UI
	 */
	private void setBackground(LinearLayout topPanel, LinearLayout contentPanel, View customPanel,
			boolean hasButtons, boolean hasTitle, View buttonPanel) {
		// The four slices decorate a stack of panels: top for the first, middle for inner ones,
		// bottom for the last, and full when only one panel shows. A non-zero bgRid replaces all
		// four with one drawable.
		int topBright = R.drawable.dialog_bg_top;
		int centerBright = R.drawable.dialog_bg_middle;
		int bottomBright = R.drawable.dialog_bg_bottom;
		int fullBright = R.drawable.dialog_bg_full;
		
		if(bgRid != 0){
			fullBright = topBright = centerBright = bottomBright = bgRid;
		}

		// Turns true once a panel has been given the top slice, so later inner panels get the
		// middle slice.
		boolean firstChild = false;
		View[] panels = new View[4];
		int pos = 0;
		if (hasTitle) {
			panels[pos++] = topPanel;
		}
		// The content panel always takes a slot, but it is stored as null when hidden, and null
		// slots are skipped below.
		panels[pos++]   = (contentPanel.getVisibility() == View.GONE) ? null : contentPanel;
		// customPanel is counted whenever it is non-null, whatever its visibility.
		if (customPanel != null) {
			panels[pos++] = customPanel;
		}
		if (hasButtons) {
			panels[pos++] = buttonPanel;
		}
		View lastView = null;
		// Each panel is painted one step late, once the next visible panel is known. Example with
		// title, content and buttons: the title gets top, the content gets middle, and the
		// buttons, coming last, get bottom. A lone content panel gets full.
		for (int i = 0; i < panels.length; i++) {
			View v = panels[i];
			if (v == null)
				continue;
			if (lastView != null) {
				if (firstChild) {
					bitmapUtils.display(lastView, centerBright);
				} else {
					bitmapUtils.display(lastView, topBright);
				}
				firstChild = true;
			}
			lastView = v;
		}

		if (lastView != null) {
			if (firstChild) {
				bitmapUtils.display(lastView, bottomBright);
			} else {
				bitmapUtils.display(lastView, fullBright);
			}
		}

		// The adapter is attached only here, after setupContent has placed the list in the layout.
		if (mListView != null && mAdapter != null) {
			mListView.setAdapter(mAdapter);
			// mCheckedItem of -1 means no preset; any larger value both checks that row and
			// scrolls to it.
			if (mCheckedItem > -1) {
				mListView.setItemChecked(mCheckedItem, true);
				mListView.setSelection(mCheckedItem);
			}
		}
	}
	
	/**
	 * 设置按钮内容和点击监听器
	 */
	private boolean setupButtons() {
		// Each shown button sets one bit, so the result is true when at least one of the three
		// button texts is non-empty.
		int BIT_BUTTON_POSITIVE = 1;
		int BIT_BUTTON_NEGATIVE = 2;
		int BIT_BUTTON_NEUTRAL = 4;
		int whichButtons = 0;
		if (TextUtils.isEmpty(mPositiveButtonText)) {
			Holder.ButtonPositive.setVisibility(View.GONE);
		} else {
			if(btnTextColor != 0){
				Holder.ButtonPositive.setTextColor(btnTextColor);
			}
			Holder.ButtonPositive.setText(mPositiveButtonText);
			Holder.ButtonPositive.setVisibility(View.VISIBLE);
			// Passing a null Message makes setButton build one from mHandler with the listener.
			// With a null listener no message is stored, and a click only dismisses.
			setButton(DialogInterface.BUTTON_POSITIVE,mPositiveButtonText, mPositiveButtonListener, null);
			Holder.ButtonPositive.setOnClickListener(mButtonHandler);
			whichButtons = whichButtons | BIT_BUTTON_POSITIVE;
		}

		if (TextUtils.isEmpty(mNegativeButtonText)) {
			Holder.ButtonNegative.setVisibility(View.GONE);
		} else {
			if(btnTextColor != 0){
				Holder.ButtonNegative.setTextColor(btnTextColor);
			}
			Holder.ButtonNegative.setText(mNegativeButtonText);
			Holder.ButtonNegative.setVisibility(View.VISIBLE);
			setButton(DialogInterface.BUTTON_NEGATIVE,mNegativeButtonText, mNegativeButtonListener, null);
			Holder.ButtonNegative.setOnClickListener(mButtonHandler);
			whichButtons = whichButtons | BIT_BUTTON_NEGATIVE;
		}

		if (TextUtils.isEmpty(mNeutralButtonText)) {
			Holder.ButtonNeutral.setVisibility(View.GONE);
		} else {
			if(btnTextColor != 0){
				Holder.ButtonNeutral.setTextColor(btnTextColor);
			}
			Holder.ButtonNeutral.setText(mNeutralButtonText);
			Holder.ButtonNeutral.setVisibility(View.VISIBLE);
			setButton(DialogInterface.BUTTON_NEUTRAL,mNeutralButtonText, mNeutralButtonListener, null);
			Holder.ButtonNeutral.setOnClickListener(mButtonHandler);
			whichButtons = whichButtons | BIT_BUTTON_NEUTRAL;
		}
		return whichButtons != 0;
	}
	
	/**
	 * 设置对话框内容文字
	 */
	private void setupContent(LinearLayout contentPanel) {
		Holder.scrollView.setFocusable(false);
		if (Holder.message != null) {
			if (mMessage != null) {
				Holder.message.setText(mMessage);
			} else {
				Holder.message.setVisibility(View.GONE);
				// With no message the text view is dropped, and the list, if any, takes the scroll
				// view's place. The content panel then gets weight 1 to fill the remaining height.
				// The list is placed only on this branch, so it appears only when mMessage is
				// null.
				Holder.scrollView.removeView(Holder.message);
				if (mListView != null) {
					contentPanel.removeView(Holder.scrollView);
					contentPanel.addView(mListView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT));
					contentPanel.setLayoutParams(new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, 0, 1.0f));
				} else {
					// With neither a message nor a list, the content panel is hidden, and
					// setBackground then treats it as an empty slot.
					contentPanel.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * 设置对话框标题和图标
	 */
	private boolean setupTitle(LinearLayout topPanel) {
		boolean hasTextTitle = true;
		if (!TextUtils.isEmpty(mTitle)) {
			Holder.title.setText(mTitle);
			// An icon id above 0 is loaded into the icon view. An id of 0 hides the icon and moves
			// its padding onto the title. A negative id leaves the icon view untouched.
			if (mIconId > 0) {
				bitmapUtils.display(Holder.icon, mIconId);
			} else if (mIconId == 0) {
				Holder.title.setPadding(Holder.icon.getPaddingLeft(), Holder.icon.getPaddingTop(),
						Holder.icon.getPaddingRight(), Holder.icon.getPaddingBottom());
				Holder.icon.setVisibility(View.GONE);
			}
		} else {
			// An empty or null title hides the whole top panel, and returning false keeps
			// setBackground from giving it a slot.
			Holder.title_template.setVisibility(View.GONE);
			Holder.icon.setVisibility(View.GONE);
			topPanel.setVisibility(View.GONE);
			hasTextTitle = false;
		}
		return hasTextTitle;
	}
	
	private void setupView() {
		LinearLayout contentPanel = Holder.contentPanel;
		// Content goes first because it may hide the content panel, and setBackground reads that
		// visibility at the end.
		setupContent(contentPanel);
		boolean hasButtons = setupButtons();
		LinearLayout topPanel = Holder.topPanel;
		boolean hasTitle = setupTitle(topPanel);
		
		if (hasButtons == false) {
			Holder.buttonPanel.setVisibility(View.GONE);
		}
		if (mView != null) {
			// A View can have only one parent, so the custom view is detached from any earlier
			// dialog or layout before it is added.
			if (mView.getParent() != null) {
				((ViewGroup) mView.getParent()).removeView(mView);
			}
			Holder.custom.addView(mView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
			if (mListView != null) {
				// With both a list and a custom view, the custom panel's weight is set to 0 so the
				// list's weight-1 content panel takes the spare height.
				LinearLayout.LayoutParams customParams = (LinearLayout.LayoutParams) Holder.customPanel
						.getLayoutParams();
				customParams.weight = 0;
			}
		} else {
			Holder.customPanel.setVisibility(View.GONE);
		}
		if (hasTitle && (mMessage != null || mView != null) && showTitleLine) {
			Holder.titleDivider.setVisibility(View.VISIBLE);
		}
		if (hasTitle) {
			View divider;
			// Uses the plain divider when a message, custom view or list follows the title, and
			// the top-style divider otherwise. Either one shows only while showTitleLine is true.
			if (mMessage != null || mView != null || mListView != null) {
				divider = Holder.titleDivider;
			}else{
				//如果title下没有紧接着列表，或文字，使用title 下方有横线ui
				divider = Holder.titleDividerTop;
			}
			if (Holder.titleDivider != null && showTitleLine) {
				divider.setVisibility(View.VISIBLE);
			}
		}
		setBackground(topPanel, contentPanel, Holder.customPanel, hasButtons, hasTitle, Holder.buttonPanel);
	}
	
	/**
	 * 关闭对话框
	 */
	public void cancel() {
		// Dismisses only while showing, so repeated calls do nothing.
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
	
	public void setBgRid(int bgRid){
		this.bgRid = bgRid;
	}
	
	public void setBtnTextColor(int color){
		this.btnTextColor = color;
	}
	
	public void setButton(int whichButton, CharSequence text, CustomDialogInterface.OnClickListener listener,
			Message msg) {
		// An explicit Message wins over the listener; when both are null the button stores no
		// message.
		if (msg == null && listener != null) {
			msg = mHandler.obtainMessage(whichButton, listener);
		}
		switch (whichButton) {
			case DialogInterface.BUTTON_POSITIVE:
				mPositiveButtonText = text;
				mButtonPositiveMessage = msg;
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				mNegativeButtonText = text;
				mButtonNegativeMessage = msg;
				break;
			case DialogInterface.BUTTON_NEUTRAL:
				mNeutralButtonText = text;
				mButtonNeutralMessage = msg;
				break;
			default:
				// Only the three DialogInterface button constants are accepted.
				throw new IllegalArgumentException("Button does not exist");
		}
	}
	
	
	public void setLineColor(Drawable d){
		// Sets the drawable as both background and image of the two button dividers, then hides
		// the lineTop1 and lineTop2 views.
		Holder.lineLeft.setBackgroundDrawable(d);
		Holder.lineLeft.setImageDrawable(d);
		Holder.lineRight.setBackgroundDrawable(d);
		Holder.lineRight.setImageDrawable(d);
		Holder.lineTop2.setVisibility(View.GONE);
		Holder.lineTop1.setVisibility(View.GONE);
	}
	
	public void setOutsideCancelable(boolean cancelable){
		if (cancelable){
			mDialog.setOutsideTouchable(true);
			// The interceptor sees every touch on the full-screen popup. A touch whose x and y
			// fall outside the border view's left, top, right and bottom bounds dismisses the
			// popup.
			mDialog.setTouchInterceptor(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					int x = (int) motionEvent.getX();
					int y = (int) motionEvent.getY();
					int top = Holder.border.getTop();
					int left = Holder.border.getLeft();
					int right = Holder.border.getRight();
					int bottom = Holder.border.getBottom();
					Rect r = new Rect(left, top, right, bottom);
					if (!r.contains(x,y)){
						cancel();
					}
					// Returning false lets the touch continue through normal dispatch, including
					// touches inside the dialog.
					return false;
				}
			});
		}else{
			mDialog.setOutsideTouchable(false);
			mDialog.setTouchInterceptor(null);
		}
	}
	
	public class DialogHolder{
		public TextView title;
		public ImageView icon;
		public TextView message;
		public FrameLayout custom;
		public Button ButtonPositive;
		public Button ButtonNegative;
		public Button ButtonNeutral;
		public LinearLayout contentPanel;
		public LinearLayout title_template;
		public LinearLayout topPanel;
		public FrameLayout customPanel;
		public LinearLayout buttonPanel;
		public FrameLayout custom_layout;
		public ScrollView scrollView;
		public LinearLayout border;
		public ImageView titleDivider;
		public View titleDividerTop;
		public ImageView lineLeft;
		public ImageView lineRight;
		public ImageView lineTop1;
		public ImageView lineTop2;
		public void initHolderView(View dialogView_simple){
			
			// A null view leaves every holder field null.
			if (dialogView_simple != null){
				icon = (ImageView) dialogView_simple.findViewById(R.id.icon);
				title = (TextView) dialogView_simple.findViewById(R.id.alertTitle);
				titleDivider = (ImageView) dialogView_simple.findViewById(R.id.titleDivider);
				titleDividerTop  = dialogView_simple.findViewById(R.id.titleDividerTop);
				message = (TextView) dialogView_simple.findViewById(R.id.message);
				custom = (FrameLayout) dialogView_simple.findViewById(R.id.custom);
				ButtonPositive = (Button) dialogView_simple.findViewById(R.id.button1);
				ButtonNegative = (Button) dialogView_simple.findViewById(R.id.button2);
				ButtonNeutral = (Button) dialogView_simple.findViewById(R.id.button3);
				contentPanel = (LinearLayout) dialogView_simple.findViewById(R.id.contentPanel);
				topPanel = (LinearLayout) dialogView_simple.findViewById(R.id.topPanel);
				customPanel = (FrameLayout) dialogView_simple.findViewById(R.id.customPanel);
				buttonPanel = (LinearLayout) dialogView_simple.findViewById(R.id.buttonPanel);
				custom = (FrameLayout) dialogView_simple.findViewById(R.id.custom);
				scrollView = (ScrollView) dialogView_simple.findViewById(R.id.scrollView);
				title_template = (LinearLayout) dialogView_simple.findViewById(R.id.title_template);
				border = (LinearLayout) dialogView_simple.findViewById(R.id.dialog_border);
				lineLeft = (ImageView) dialogView_simple.findViewById(R.id.buttonDivider1);
				lineRight = (ImageView) dialogView_simple.findViewById(R.id.buttonDivider2);
				lineTop1 = (ImageView) dialogView_simple.findViewById(R.id.img_bottom_line);
				lineTop2 = (ImageView) dialogView_simple.findViewById(R.id.buttonPanelDivider);
			}
		}
	}
	
	/**
	 * 设置标题文字及标题下方分割线颜色
	 */
	public void setTitleColor(int color) {
		titleColor = color;
		// The colour is stored and applied at once, so calling this before show() is enough.
		Holder.title.setTextColor(titleColor);
		Holder.titleDivider.setColorFilter(titleColor);
		// Visibility here follows showTitleLine at the moment of this call. setupView can still
		// show a divider again during show().
		if (!showTitleLine) {
			Holder.titleDivider.setVisibility(View.GONE);
		} else {
			Holder.titleDivider.setVisibility(View.VISIBLE);
			Holder.titleDivider.setBackgroundColor(titleColor);
		}
	}
	
	/**
	 * 设置标题下方分割线是否显示
	 */
	public void setTitleLineVisible(boolean visible) {
		// Read later by setTitleColor and by setupView during show().
		showTitleLine = visible;
	}
	
	/**
	 * 显示对话框
	 */
	public void show() {
		// A second show() while visible does nothing; otherwise the content is rebuilt before the
		// popup appears.
		if (!mDialog.isShowing()) {
			if (mCancelable) {
				// mCancelable only chooses between an empty BitmapDrawable and no background for
				// the popup.
				mDialog.setBackgroundDrawable(new BitmapDrawable());
			} else {
				mDialog.setBackgroundDrawable(null);
			}
			create();
			// Uses the decor view given to the constructor as the parent for the popup window,
			// centred with no offset.
			mDialog.showAtLocation(mDecorView, Gravity.CENTER, 0, 0);
		}
	}
	
	
	/**
	 * A ListView whose measure-time recycling can be switched off. Every constructor starts the
	 * flag at true, and createListView copies mRecycleOnMeasure into it.
	 */
	public static class RecycleListView extends ListView {
		boolean	mRecycleOnMeasure;

		public RecycleListView(Context context) {
			super(context);
			mRecycleOnMeasure = true;
		}

		public RecycleListView(Context context, AttributeSet attrs) {
			super(context, attrs);
			mRecycleOnMeasure = true;
		}

		public RecycleListView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			mRecycleOnMeasure = true;
		}

		/**
		 * Overrides ListView's recycleOnMeasure hook so measuring follows the flag.
		 */
		@Override
		protected boolean recycleOnMeasure() {
			return mRecycleOnMeasure;
		}
	}
	
	/**
	 * Receives the freshly inflated list view during show(), after the adapter is chosen but
	 * before click listeners, choice mode and the adapter itself are applied.
	 */
	public interface OnPrepareListViewListener{
		/**
		 * 设置ListView, 在show 对话框时调用
		 */
		void onPrepareListView(ListView listView);
	}

}
