/*
 * Treats the children of one ViewAnimator as nested menus and keeps a stack of the child indices
 * it came from. A click target pushes the shown index and switches forward using the forward
 * animations. Back pops an index and switches using the backward animations, and it finishes the
 * activity once the stack is empty. Call setViewAnimator before wiring any target. Choose the four
 * slide animations through the setMenu*Animation methods; until they are called, those fields are
 * null.
 */
package com.dalrador.android.fcgeneral.activities;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ViewAnimator;

import java.util.EmptyStackException;
import java.util.Stack;

public class FCMenuAnimatorActivity extends FCActivity{
	protected static final int ANIMATION_TYPE_IN_FROM_RIGHT = 0;
	protected static final int ANIMATION_TYPE_OUT_TO_RIGHT = 1;
	protected static final int ANIMATION_TYPE_IN_FROM_LEFT = 2;
	protected static final int ANIMATION_TYPE_OUT_TO_LEFT = 3;
	/**
	 * Length of each slide, in milliseconds.
	 */
	private static final long TRANSLATE_ANIMATION_DURATION_MS = 300;
	protected ViewAnimator m_viewAnimator;
	/**
	 * Indices of previously shown children, with the most recent on top.
	 */
	protected Stack<Integer> m_viewStack;
	private Animation m_forwardInAnimation;
	private Animation m_forwardOutAnimation;
	private Animation m_backwardInAnimation;
	private Animation m_backwardOutAnimation;
	
	@Override
	public void onCreate(Bundle bundle){
		super.onCreate(bundle);
		
		m_viewStack = new Stack<Integer>();
	}
	
	private void pushViewIndex(int viewIndex){
		m_viewStack.push(viewIndex);
	}
	
	private int popViewIndex(){
		Integer viewIndex = m_viewStack.pop();
		return viewIndex.intValue();
	}
	
	protected void setViewAnimator(int resId){
		m_viewAnimator = (ViewAnimator)findViewById(resId);
	}
	
	/**
	 * Compares by identity against direct children only, and returns -1 when the view is not one
	 * of them.
	 */
	protected int getAnimatorIndexForView(View view){
		final int numChildren = m_viewAnimator.getChildCount();
		for(int child = 0; child < numChildren; ++child){
			if(m_viewAnimator.getChildAt(child) == view){
				return child;
			}
		}
		
		return -1;
	}
	
	/***
	 * param sourceId
	 * param targetId
	 * Sets the source view's onClick listener to bring up the target view. Call setViewAnimator
	 * first!
	 */
	protected void setOnClickTarget(int sourceId, int targetId){
		View sourceView = findViewById(sourceId);
		View targetView = findViewById(targetId);
		setOnClickTargetByView(sourceView, targetView);
	}
	
	protected void setOnClickTargetByView(View sourceView, View targetView){
		// The index is resolved once, here, so targetView must already be a child of
		// m_viewAnimator when the listener is wired.
		final int animatorIndex = getAnimatorIndexForView(targetView);
		View.OnClickListener onClickListener = new View.OnClickListener(){
			public void onClick(View v){
				// The animations are set before setDisplayedChild so that the switch uses the
				// forward pair.
				setForwardAnimation();
				
				// Example: while child 0 is shown, a click on a target at index 2 pushes 0 and
				// displays child 2.
				pushViewIndex(m_viewAnimator.getDisplayedChild());
				m_viewAnimator.setDisplayedChild(animatorIndex);
			}
		};
		sourceView.setOnClickListener(onClickListener);
	}
	
	private void setForwardAnimation(){
		m_viewAnimator.setInAnimation(m_forwardInAnimation);
		m_viewAnimator.setOutAnimation(m_forwardOutAnimation);
	}
	
	private void setBackwardAnimation(){
		m_viewAnimator.setInAnimation(m_backwardInAnimation);
		m_viewAnimator.setOutAnimation(m_backwardOutAnimation);
	}
	
	/**
	 * Returns false only when the stack is empty, so callers can fall back to leaving the
	 * activity. Example: after going from child 0 to child 2, the first Back pops 0 and shows
	 * child 0; the second Back finds nothing to pop.
	 */
	private boolean goBack(){
		setBackwardAnimation();
		boolean wentBack = false;
		
		try{
			int viewIndex = popViewIndex();
			m_viewAnimator.setDisplayedChild(viewIndex);
			wentBack = true;
		}
		catch(final EmptyStackException e){
			
		}
		
		return wentBack;
	}
	
	/**
	 * RELATIVE_TO_SELF makes each delta a fraction of the view's own size. A fromXDelta of 1
	 * starts one full width to the right, and 0 is the resting position.
	 */
	private Animation getFlightAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, long durationMillis){
        Animation flightAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
						    					  fromXDelta,
						    					  Animation.RELATIVE_TO_SELF,
						    					  toXDelta,
						    					  Animation.RELATIVE_TO_SELF,
						    					  fromYDelta,
						    					  Animation.RELATIVE_TO_SELF,
						    					  toYDelta);
        flightAnimation.setDuration(durationMillis);
        // The accelerate interpolator starts slowly and speeds up toward the end position.
        flightAnimation.setInterpolator(new AccelerateInterpolator());
        
        Animation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(100);
        
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new AccelerateInterpolator());
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(flightAnimation);
        
        return flightAnimation;
	}
	
	/**
	 * Maps a type constant to a horizontal slide: in-types end at 0, and out-types start at 0. An
	 * unknown type gives null.
	 */
	private Animation getAnimation(int animationType){
		Animation animation;
		switch(animationType){
		case ANIMATION_TYPE_IN_FROM_LEFT:
			animation = getFlightAnimation(-1, 0, 0, 0, TRANSLATE_ANIMATION_DURATION_MS);
			break;
		case ANIMATION_TYPE_IN_FROM_RIGHT:
			animation = getFlightAnimation(1, 0, 0, 0, TRANSLATE_ANIMATION_DURATION_MS);
			break;
		case ANIMATION_TYPE_OUT_TO_LEFT:
			animation = getFlightAnimation(0, -1, 0, 0, TRANSLATE_ANIMATION_DURATION_MS);
			break;
		case ANIMATION_TYPE_OUT_TO_RIGHT:
			animation = getFlightAnimation(0, 1, 0, 0, TRANSLATE_ANIMATION_DURATION_MS);
			break;
		default:
			animation = null;
		}
		
		return animation;
	}
	
	protected void setMenuBackwardInAnimation(int animationType){
		m_backwardInAnimation = getAnimation(animationType);
	}
	
	protected void setMenuBackwardOutAnimation(int animationType){
		m_backwardOutAnimation = getAnimation(animationType);
	}
	
	protected void setMenuForwardInAnimation(int animationType){
		m_forwardInAnimation = getAnimation(animationType);
	}
	
	protected void setMenuForwardOutAnimation(int animationType){
		m_forwardOutAnimation = getAnimation(animationType);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Before API level 5 (ECLAIR) there is no onBackPressed, so Back is handled here instead.
		// A repeat count of 0 ignores the auto-repeats sent while the key is held.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			if(goBack()){
				return true;
			}
			else{
				return super.onKeyDown(keyCode, event);
			}			
		}
		else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void onBackPressed(){
		// With no history left, the activity closes, as a default Back press would.
		if(!goBack()){
			finish();
		}
	}
}
