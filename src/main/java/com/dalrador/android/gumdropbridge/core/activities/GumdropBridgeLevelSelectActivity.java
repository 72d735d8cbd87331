/*
 * Shows every level in a horizontal gallery with its saved high score and a locked overlay, and
 * launches a level when it is tapped, but only if that level is unlocked. The inner adapter asks
 * the activity for each item view through getLevelView. The activity refreshes the adapter in
 * onStart and scrolls to the most recently played level in onResume. Each launch raises the saved
 * play count, which showRatingsRequest reads together with other persisted values to decide
 * whether to ask the player for a rating.
 */
package com.dalrador.android.gumdropbridge.core.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import com.dalrador.android.fcgeneral.activities.FCActivity;
import com.dalrador.android.gumdropbridge.core.GumdropBridgeApplication;
import com.dalrador.android.gumdropbridge.core.GumdropBridgeLevels;
import com.dalrador.android.gumdropbridge.core.GumdropBridgePersistence;
import com.dalrador.android.gumdropbridge.core.R;

public class GumdropBridgeLevelSelectActivity extends FCActivity
{
	/**
	 * When true, both the tap handler and getLevelView treat every level as unlocked and skip the
	 * persisted unlock check.
	 */
	public static final boolean UNLOCK_ALL = false;

	protected LevelSelectionAdapter m_levelAdapter;
	protected Gallery m_gallery;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        m_levelAdapter = null;
        m_gallery = null;
        setupGalleryLayout();
        
        // The rating check runs once per creation, after the gallery is built.
        showRatingsRequest();
    }
    
    @Override
    protected void onStart()
    {
    	super.onStart();
    	
    	// Refreshing here redraws the scores and lock states, which may have changed while another
    	// activity, such as a played level, was in front.
    	if (null != m_levelAdapter)
    	{
        	m_levelAdapter.notifyDataSetChanged();
    	}
    }
    
    /**
     * Adapter whose item and item id are both the position, so a gallery position, its item id and
     * its level id are the same number; building each view is left to the owning activity.
     */
    class LevelSelectionAdapter extends BaseAdapter
    {
        protected GumdropBridgeLevelSelectActivity m_activity;

        public LevelSelectionAdapter(GumdropBridgeLevelSelectActivity activity)
        {
            super();
            m_activity = activity;
        }

        @Override
        public int getCount()
        {
            // One gallery item for each level in the level list.
            return GumdropBridgeLevels.getNumLevels();
        }

        @Override
        public Object getItem(int position)
        {
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            return m_activity.getLevelView(position, convertView, parent);
        }
    }
    
    protected void setupGalleryLayout()
    {
        setContentView(R.layout.level_select_activity_layout);
        m_gallery = (Gallery)findViewById(R.id.levelSelectGallery);
        
        m_levelAdapter = new LevelSelectionAdapter(this);
        m_gallery.setAdapter(m_levelAdapter);
        
        m_gallery.setOnItemClickListener
        (
        	new AdapterView.OnItemClickListener()
        	{
        		@Override
        		public void onItemClick(AdapterView<?> parent, View v, int position, long id)
        		{
        			boolean isUnlocked;
        			// Because getItemId returns the position, the id is the index of the tapped
        			// level.
        			final int levelId = (int)id;
        			if (UNLOCK_ALL)
        			{
        				isUnlocked = true;
        			}
        			else
        			{
        				isUnlocked = GumdropBridgePersistence.getLevelUnlocked(GumdropBridgeLevelSelectActivity.this, levelId);
        			}
        			
        			// Taps on locked levels are ignored and give no feedback.
        			if (isUnlocked)
        			{
        				launchLevel(levelId);
        			}
        		}
        	}
        );
        
        // Unselected items are drawn fully opaque instead of faded.
        m_gallery.setUnselectedAlpha(1.0f);
    }
    
    protected void updateGalleryPosition()
    {
    	if (m_gallery != null)
    	{
    		// The stored level index is used directly as the gallery position, which works because
    		// positions and level ids are equal.
    		final int levelIndex = GumdropBridgePersistence.getMostRecentlyPlayedLevel(this);
    		m_gallery.setSelection(levelIndex, false);
    	}
    }

    @Override
    protected void onResume()
    {
    	// The selection is set without animation, before super.onResume.
    	updateGalleryPosition();
    	super.onResume();
    }
    
    protected void incrementPlayCount()
    {
    	final int playCount = GumdropBridgePersistence.getPlayCount(this);
    	GumdropBridgePersistence.writePlayCount(this, playCount + 1);
    }

    /**
     * Reuses existingView when the gallery passes one and only looks up its text views; the font
     * is loaded and applied only to a newly inflated view, and recycled views keep it. Level 0
     * shows a fixed start prompt, while other levels show "Score: " followed by the stored score,
     * or "--" when none is saved. The locked overlay is set on every call, because a recycled view
     * may still carry another level's lock state.
     */
    protected View getLevelView(int levelId, View existingView, ViewGroup parent)
    {
    	TextView levelName;
    	TextView highScore;
    	View levelView = existingView;
    	
        if (levelView == null)
        {
            final LayoutInflater inflater = getLayoutInflater();
            levelView = inflater.inflate(R.layout.level_select_activity_level_view, null);
             
            final String fontName = "Arvo-Bold.ttf";
            final Typeface gameFont = Typeface.createFromAsset(getAssets(), "fonts/" + fontName);

            levelName = (TextView)levelView.findViewById(R.id.levelActivityLevelViewLevelName);
            levelName.setTypeface(gameFont);

            highScore = (TextView)levelView.findViewById(R.id.levelActivityLevelViewHighScore);
            highScore.setTypeface(gameFont);
        }
        else
        {
            levelName = (TextView)levelView.findViewById(R.id.levelActivityLevelViewLevelName);
            highScore = (TextView)levelView.findViewById(R.id.levelActivityLevelViewHighScore);
        }

        levelName.setText(GumdropBridgeLevels.getLevelName(levelId));
        
        if (levelId == 0)
        {
        	highScore.setText("Start here!");
        }
        else
        {
	        String highScoreText = GumdropBridgePersistence.getLocalHighScore(this, levelId);
	        
	        if (highScoreText == null)
	        {
	        	highScoreText = "--";
	        }
	        
	        highScore.setText("Score: " + highScoreText);
        }
        
        boolean isUnlocked;
        
        if (UNLOCK_ALL)
        {
        	isUnlocked = true;
        }
        else
        {
        	isUnlocked = GumdropBridgePersistence.getLevelUnlocked(this, levelId);
        }
        
        final View lockedView = levelView.findViewById(R.id.levelActivityLevelViewLockedLayout);
        
        if (isUnlocked)
        {
        	lockedView.setVisibility(View.GONE);
        }
        else
        {
        	lockedView.setVisibility(View.VISIBLE);
        }

        return levelView;
    }
    
    /**
     * Counts the play before starting, so tutorial launches also raise the play count. Level 0
     * opens the tutorial activity, and any other id opens the game activity class supplied by the
     * application. Both receive the level id under the "LevelId" extra.
     */
    protected void launchLevel(int levelId)
    {
    	incrementPlayCount();
    	
    	Intent i;
    	
    	if (levelId == 0)
    	{
    		i = new Intent(this, GumdropBridgeTutorialActivity.class);
    	}
    	else
    	{
    		i = new Intent(this, ((GumdropBridgeApplication)getApplicationContext()).getGameActivityClass());
    	}
    	
    	i.putExtra("LevelId", levelId);
    	startActivity(i);
    }
    
    public void showRatingsRequest()
    {
    	final int playCount = GumdropBridgePersistence.getPlayCount(this);

    	// All three conditions must hold: at least 20 plays, level 8 unlocked, and the stored flag
    	// still allowing the request.
    	if (playCount >= 20 && GumdropBridgePersistence.getLevelUnlocked(this, 8) && GumdropBridgePersistence.getShowRatingsRequest(this))
    	{
    		Runnable r = new Runnable()
    		{
    			@Override
    			public void run()
    			{
    				showRatingsRequestDialog();
    			}
    		};
    		
    		// Posted to the UI thread because it builds and shows a dialog.
    		runOnUiThread(r);
    	}
    }
    
    public void showRatingsRequestDialog()
    {
    	AlertDialog.Builder alert = new AlertDialog.Builder(this);

    	alert.setTitle("We need your help!");
    	alert.setIcon(R.drawable.android_market_icon);
    	
    	LayoutInflater inflater = getLayoutInflater();
    	View dialogView = inflater.inflate(R.layout.ratings_request_layout, null);
    	alert.setView(dialogView);

    	alert.setPositiveButton("Rate it!", new DialogInterface.OnClickListener()
    	{
    		public void onClick(DialogInterface dialog, int whichButton)
    		{
    			// Opens the market page for this build, using the URI supplied by the application.
    			Intent i = new Intent(Intent.ACTION_VIEW, ((GumdropBridgeApplication)getApplicationContext()).getThisVersionMarketUri());
    			startActivity(i);
    		}
    	});

    	alert.setNegativeButton("No thanks", new DialogInterface.OnClickListener()
    	{
    		public void onClick(DialogInterface dialog, int whichButton)
    		{
    			// CANCEL
    		}
    	});
    	
    	// The flag is cleared before the dialog appears, so whatever the user chooses, later
    	// showRatingsRequest calls skip the dialog unless the flag is set to true again.
    	GumdropBridgePersistence.writeShowRatingsRequest(this, false);
    	alert.show();
    }
}
