/*
 * Turns rows of an expandable list into swipeable rows. Dragging a row left scrolls its content to
 * expose a right-hand area, whose width is kept per flat list position in mSlideWidth.
 * onInterceptTouchEvent records the touch start on ACTION_DOWN and picks the current row, keeping
 * the last one in mPreItemView. onTouchEvent settles the drag direction once per gesture, scrolls
 * the row while dragging, and on release snaps it open or shut. Snapping runs through MoveHandler,
 * which steps scrollX toward a target with delayed messages, and mIsShown tracks whether a row is
 * left open.
 */
package com.ixnezo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

public class SwipeListView  extends ExpandableListView {

  private static final int mDuration=50;
  private static final int mDurationStep=10;
  private float mFirstX,mFirstY;
  private View mCurrentItemView,mPreItemView;
  private boolean mIsShown=false,mPreIsShown=true;
  private boolean mScrollEnable=true;

  /**
   * Width of the exposed area for the current row; each ACTION_DOWN on a row replaces it with
   * getSlideWidth for that position.
   */
  private int mRightViewWidth = 200;

  /**
   * Positions at or past this one cannot swipe; since it starts at 0, every row is locked until
   * setUnScrollPos gets a larger value.
   */
  private int mScrollDisablePos;
  /**
   * Null until the drag direction is settled for the gesture; cleared on each ACTION_DOWN.
   */
  private Boolean mIsHorizontal;

  /**
   * Slide widths indexed by flat list position; positions never set read as 0.
   */
  private List<Integer> mSlideWidth = new ArrayList<Integer>(100);
  private boolean autoScrollEnable=false;
  private int autoScrollDuration;
  private int autoScrollSteps = 1;
  public  SwipeListView(Context context) {
      this(context,null);
  }

  public  SwipeListView(Context context, AttributeSet attrs) {
      this(context, attrs,0);
  }

  public  SwipeListView(Context context,final AttributeSet attrs,final int defStyle) {
      super(context, attrs, defStyle);
  }
  public void setOnSwipeListner(SwipeListner listner)
  {
      this.swipeListner = listner;
  }
  public void setUnScrollPos(int pos)
  {
      this.mScrollDisablePos = pos;
  }
  public void setSlideWidth(int pos,int width)
  {
      if(pos <mSlideWidth.size())
          mSlideWidth.set(pos, width);
      else
      {
          // pad missing positions with 0 so the width lands at index pos
          for(int i = mSlideWidth.size();i<pos;i++)
              mSlideWidth.add(0);
          mSlideWidth.add(width);
      }
  }
  public int getSlideWidth(int pos)
  {
      if(pos<mSlideWidth.size())
          return mSlideWidth.get(pos);
      else
          return 0;
  }
  private SwipeListner swipeListner;

  /**
   * Animates the previously touched row back to closed.
   */
  public void cancelSwipe(){
      mIsShown=false;
      hiddenRight(mPreItemView);
  }
  public interface SwipeListner
  {
      public void onSwipeListner(View v,int scrollX,int scrollY);
  }
  public void setAutoScrollEnable(boolean enable,int duration,int steps)
  {
      autoScrollEnable = enable;
      autoScrollSteps = steps;
      autoScrollDuration = duration;
  }
  // child view ids encode the group and child position
  public int getChildViewId(int gp,int cp)
  {
      // For example, group 2, child 5 gives 205; showRight(gp, cp, slideindex) finds the row by
      // this id, so the rows must carry it, and child positions of 100 or more reach the next
      // group's range.
      return gp*100+cp;
  }
  @SuppressLint("HandlerLeak")
  class MoveHandler extends Handler
  {
      int stepX=0;
      int fromX;
      int toX;
      View view;
      int duration;
      private boolean mIsInAnimation=false;
      private void animatioOver(){
          mIsInAnimation=false;
          stepX=0;
      }
      @Override
      public void handleMessage(Message msg) {
          super.handleMessage(msg);

          // stepX is 0 only before the first step, so this branch sets up the move from the
          // message.
          if(stepX==0)
          {
              duration = mDurationStep;
              if(mIsInAnimation)
              {
                  return ;
              }
              mIsInAnimation=true;
              view=(View)msg.obj;
              fromX=msg.arg1;
              toX=msg.arg2;
              // With autoScrollDuration 300 and autoScrollSteps 6, going from 0 to 200 gives 50 ms
              // per step and stepX 33. Otherwise each step is a fifth of the distance every 10 ms,
              // so 0 to 200 moves 40 px at a time.
              if(autoScrollEnable && autoScrollSteps >0)
              {
                  duration= autoScrollDuration/ autoScrollSteps;
                  stepX =(int)((toX - fromX)/ autoScrollSteps);
              }else
                stepX=(int)((toX-fromX)*mDurationStep*1.0/mDuration);
              if(stepX<0 && stepX>-1)
                  stepX=-1;
              else if(stepX>0 && stepX<1)
                  stepX=1;
              // Distances under 10 px jump straight to the target.
              if(Math.abs(toX-fromX)<mDurationStep)
              {
                  view.scrollTo(toX, 0);
                  animatioOver();
                  return;
              }
          }
          fromX+=stepX;
          // The target counts as reached only once fromX passes it. Going 0 to 200 in steps of 40
          // lands on 200, sends one more step to 240, and that step is clamped to 200.
          boolean isLastStep=(stepX>0 && fromX>toX)||(stepX<0 && fromX<toX);
          if(isLastStep)
          {
              fromX=toX;
          }
          view.scrollTo(fromX, 0);

          invalidate();
          if (!isLastStep) {
              sendEmptyMessageDelayed(0, duration);
          }
          else {
              animatioOver();
          }
      }
  }

  /**
   * Clearing autoScrollEnable makes touch-driven moves use the fixed fifth-of-distance stepping;
   * mIsShown turns false before the animation ends.
   */
  private void hiddenRight(View view) {
      autoScrollEnable = false;
      if(view!=null)
      {
          Message msg=new MoveHandler().obtainMessage();
          msg.obj=view;
          msg.arg1=view.getScrollX();
          msg.arg2=0;
          msg.sendToTarget();
          mIsShown=false;
      }
  }
  private boolean isHitCurItemLeft(float x) {
      // True when x lies left of the exposed area, on the row's own content: with a list 1080 wide
      // and a width of 200, any x below 880.
      return x<getWidth()-mRightViewWidth;
  }
  /**
   * Does nothing while mScrollEnable is false, as set on the last ACTION_DOWN.
   */
  private void showRight(View view) {
      autoScrollEnable = false;
      if(view!=null && mScrollEnable )
      {
          Message msg=new MoveHandler().obtainMessage();
          msg.obj=view;
          msg.arg1=view.getScrollX();
          msg.arg2=mRightViewWidth;
          msg.sendToTarget();
          mIsShown=true;
      }
  }
  private void hiddenRightImm(View view) {
      if(view!=null)
      {
          view.scrollTo(0, 0);
          mIsShown=false;
      }
  }
  private void clearPressedState() {
      if(mCurrentItemView!=null){
          mCurrentItemView.setPressed(false);
      }

      setPressed(false);
      refreshDrawableState();
  }
  private boolean judgeScrollDirection(float dx,float dy)
  {
      boolean result=true;
      // Needs more than 30 px along one axis and more than twice the movement on the other. dx 40
      // with dy 15 is horizontal; dx 20 stays undecided and returns false, so the next move tries
      // again.
      if(Math.abs(dx)>30 && Math.abs(dx)>(Math.abs(dy) *2) )
          mIsHorizontal=true;
      else if(Math.abs(dy)>30 && (Math.abs(dy)>Math.abs(dx)*2))
          mIsHorizontal=false;
      else
      {
          result=false;
      }
      return result;
  }

  public boolean isPreSwiped(){
      return mPreIsShown;
  }
  public boolean isSwiped(){
      return mIsShown;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
      boolean isIntercept=true;
      float x=ev.getX();
      float y=ev.getY();
      switch (ev.getAction()) {
          case MotionEvent.ACTION_DOWN:
              mIsHorizontal=null;
              mFirstX=x;
              mFirstY=y;
              // pointToPosition counts group and child rows alike, and that flat index keys both
              // mSlideWidth and mScrollDisablePos.
              int postion = this.pointToPosition((int) mFirstX, (int) mFirstY);
              if(postion!= AdapterView.INVALID_POSITION )
              {
                  mRightViewWidth = getSlideWidth(postion);
                  if(postion >= mScrollDisablePos)
                      mScrollEnable = false;
                  else
                      mScrollEnable = true;
                  // The row touched before becomes mPreItemView, which later steps compare with
                  // mCurrentItemView to tell a new row from the open one.
                  View tempView=getChildAt(postion-getFirstVisiblePosition());
                  mPreItemView=mCurrentItemView;
                  mCurrentItemView= tempView;
              }
              break;
          case MotionEvent.ACTION_UP:
          case MotionEvent.ACTION_CANCEL:
              // A tap on another row, or on the current row's content, closes the open row and
              // consumes the event, so the tap does not reach the list.
              if(mIsShown) {
                  if (mPreItemView != mCurrentItemView || isHitCurItemLeft(x))
                  {
                      hiddenRight(mPreItemView);
                      return true;
                  }
              }
              break;
          case MotionEvent.ACTION_MOVE:
              float dx=x-mFirstX;
              float dy=y-mFirstY;
              // Moves of at least 5 px on both axes take the gesture into onTouchEvent; a move
              // along one axis alone falls through to the list's own test.
              if(Math.abs(dx)>=5 && Math.abs(dy)>=5)
                  return true;
              break;
          default:
              break;
      }
      isIntercept=super.onInterceptTouchEvent( ev);
      return isIntercept;
  }
  @Override
  public boolean onTouchEvent(MotionEvent ev) {
      boolean isTouch=true;
      float x=ev.getX();
      float y=ev.getY();
      switch (ev.getAction()) {

          case MotionEvent.ACTION_MOVE:
              float dx=x-mFirstX;
              float dy=y-mFirstY;
              if(mScrollEnable)
              {
                  // Once mIsHorizontal is set it stays set for the gesture, so the row keeps
                  // following the finger even when later moves turn vertical.
                  if(mIsHorizontal!=null || judgeScrollDirection(dx, dy))
                  {
                      if (mIsHorizontal)
                      {
                          if(mIsShown){
                              if(mPreItemView!=mCurrentItemView && mPreItemView!=null)
                              {
                                  hiddenRight(mPreItemView);
                              }
                          }
                          // Dragging the already open row starts from its open offset: with width
                          // 200, a 50 px drag to the right gives dx -150 and scrollX 150.
                          if(mIsShown && mPreItemView==mCurrentItemView)
                              dx-=mRightViewWidth;
                          // Only offsets strictly between 0 and the width are applied, so the row
                          // never scrolls right of rest or past the exposed area.
                          if(dx<0 && dx >-mRightViewWidth && mCurrentItemView != null)
                          {
                              mCurrentItemView.scrollTo((int)-dx, 0);
                              if(swipeListner != null)
                                  swipeListner.onSwipeListner(mCurrentItemView, (int)-dx, 0);
                          }
                          requestDisallowInterceptTouchEvent( true);
                          return true;
                      }
                      else if(mIsShown && mPreItemView!=null){
                          hiddenRight(mPreItemView);
                      }
                  }
              }
              break;

          case MotionEvent.ACTION_UP:
          case MotionEvent.ACTION_CANCEL:
              // Saves whether a row was open during this gesture before the release logic below
              // changes mIsShown.
              mPreIsShown = mIsShown;
              clearPressedState();
              if(mIsShown && mPreItemView != null
                      && (mPreItemView != mCurrentItemView || mIsHorizontal == null || !mIsHorizontal))
              {
                  hiddenRight(mPreItemView);
              }
              if(mIsHorizontal!=null && mIsHorizontal )
              {
                  // A release more than half the width left of the start opens the row: with width
                  // 200, a 120 px drag opens it and an 80 px drag closes it.
                  if(mFirstX - x > mRightViewWidth/2)
                  {
                      showRight(mCurrentItemView);
                  }
                  else if (mCurrentItemView != null)
                  {
                      hiddenRight(mCurrentItemView);
                  }
                  requestDisallowInterceptTouchEvent( true);
                  return true;
              }
              break;
          default:
              break;
      }
      isTouch=super.onTouchEvent( ev);
      return isTouch;
  }
  public int getRightViewWidth() {
      return mRightViewWidth;
  }
  /**
   * Works only for a row that is currently a child view. autoScrollEnable is set after the open
   * message is queued, so the step that runs later uses the auto-scroll timing.
   */
  public void showRight(int gp,int cp,int slideindex) {
      if(mIsShown )
          hiddenRightImm(mCurrentItemView);
      mCurrentItemView=this.findViewById(getChildViewId(gp,cp));
      if(mCurrentItemView!=null)
      {
          // A slide width of 0 at slideindex keeps the current width.
          if(getSlideWidth(slideindex) != 0)
            mRightViewWidth=getSlideWidth(slideindex);
          showRight(mCurrentItemView);
          autoScrollEnable = true;
      }
  }
  public void showRight() {
      if(mCurrentItemView!=null)
          showRight(mCurrentItemView);
  }

  /**
   * Leaves autoScrollEnable unchanged, so a row opened by showRight(gp, cp, slideindex) closes
   * with the same step timing.
   */
  public void hideRight() {
      if(mIsShown && mCurrentItemView!=null)
      {
          Message msg=new MoveHandler().obtainMessage();
          msg.obj=mCurrentItemView;
          msg.arg1=mCurrentItemView.getScrollX();
          msg.arg2=0;
          msg.sendToTarget();
          mIsShown=false;
      }
  }
}
