/*
 * Drives three VolcanoSparks emitters (left, middle, right) through a random sequence of patterns:
 * 0 idle, 1-3 fountain groups, 4-6 repeated bursts. update is called with elapsed seconds; when
 * the state timer runs out it asks every emitter to stop, and only once none is active does it
 * pick the next state and call initMode to start it. Between changes, states above 3 relaunch
 * bursts on their own countdown. During the first two minutes of January 1 the side emitters
 * switch to long-shot particles. setActiveFireworks gates all of this through mEnable and mAll.
 */
package com.norlano.lw.newyears.lite.particles;

import java.util.Calendar;

//
// Picks the number of VolcanoSparkss randomly
//
public class VolcanoSparksController 
{
  	// Shapes
    VolcanoSparks mVSLeft;
    VolcanoSparks mVSMiddle;
    VolcanoSparks mVSRight;
    
    // States
    int NUMBER_OF_STATES = 7; // 0 idle, 1-3 fountains, 4-6 bursts
    int mState;
    /**
     * Counts state changes since the last idle state; it limits when idle may be chosen.
     */
    int mCountActive = 0;
    /**
     * Seconds until a state change is attempted; it keeps going negative while the emitters
     * finish, because the change waits for all three to be inactive.
     */
    float mTimeToNextState;
    /**
     * Which emitter or group fires next in burst states 4 and 5.
     */
    int mBurstIndex;
    float mBurstTimeToNextLaunch;
    boolean mForzeMax = false;
    
    // User activated
    boolean mEnable = false;
    boolean mAll = false;
    
    public VolcanoSparksController(VolcanoSparks volcanoSparks1, VolcanoSparks volcanoSparks2, VolcanoSparks volcanoSparks3)
    {
    	mVSLeft = volcanoSparks1;
    	mVSMiddle = volcanoSparks2;
    	mVSRight = volcanoSparks3;
    	
    	// Init Setings
    	mTimeToNextState = 10.0f + 8.0f * (float)Math.random();
    	// With the timer at zero, the first enabled update already tries to change state, starting
    	// from state 1.
    	mTimeToNextState = 0;
    	mState = (int)(NUMBER_OF_STATES * Math.random());
    	mState = 1;
    	mCountActive = 1;
    }
    
    //
    // Here is where we decide which of the sides will be actived
    //
    void initMode()
    {
    	// Unless all emitters are allowed or long shots are running, the pattern is forced to 3,
    	// which starts only the middle fountain.
    	if (!mAll && !mForzeMax)
    		mState = 3;
    	
    	boolean burstMode = false;
    	// States 4-6 start in burst mode; update then relaunches bursts while the state lasts.
    	if (mState > 3)
    		burstMode = true;
    	switch (mState)
    	{
    	case 1:
    		mVSLeft.activate(burstMode);
    		mVSMiddle.activate(burstMode);
    		mVSRight.activate(burstMode);
    	    break;
    	case 2:
    		mVSLeft.activate(burstMode);
    		mVSRight.activate(burstMode);
    	    break;
    	case 3:
    		mVSMiddle.activate(burstMode);
    		break;
    	case 4:
    		mVSMiddle.activate(burstMode);
    		// The middle emitter fired here, so index 1 makes the next relaunch fire left and
    		// right.
    		mBurstIndex = 1;
    		mBurstTimeToNextLaunch = 1.5f;
    		break;
    	case 5:
    		mVSRight.activate(burstMode);
    		mBurstIndex = 1;
    		mBurstTimeToNextLaunch = 1;
    	    break;
    	case 6:
    		mVSLeft.activate(burstMode);
    		mVSMiddle.activate(burstMode);
    		mVSRight.activate(burstMode);
    		mBurstTimeToNextLaunch = 3;
    	    break;
    	default:
    	    break;  
    	}
    }
    
    public void setActiveFireworks(boolean enable, boolean all)
    {
    	mEnable = enable;
    	mAll = all;
    	// deactivate only stops emitting; emitters go inactive by themselves once their particles
    	// finish.
    	if (!mEnable)
    	{
	        mVSLeft.deactivate();
	        mVSMiddle.deactivate();
	        mVSRight.deactivate();    		
    	}
    	else
    	{
    		if (!mAll)
    		{
    	        mVSLeft.deactivate();
    	        mVSRight.deactivate();    		
    		}
    		
    	}
    }
    
    //
    // Regular update call
    //
    public void update(float time)
    {
    	// Nothing to do while disabled
    	if (!mEnable)
    		return;

    	// During the first two minutes of the new year use the long shots
    	Calendar currentTime = Calendar.getInstance();
   		// Local time; true from 00:00:00 to 00:01:59 on January 1.
   		if (	currentTime.get(Calendar.MONTH) == Calendar.JANUARY 
        	 && currentTime.get(Calendar.DAY_OF_MONTH) == 1 
        	 && currentTime.get(Calendar.HOUR_OF_DAY) == 0 
        	 && currentTime.get(Calendar.MINUTE) <= 1
        	)
    	{
    		// Switch to the long shots once all the fountains are inactive
    		if (!mForzeMax)
    		{
        		mVSLeft.deactivate();
        		mVSMiddle.deactivate();
        		mVSRight.deactivate();
        		// The particles are regenerated only on the side emitters, then state 1 starts all
        		// three as fountains.
        		if (!mVSLeft.isActive() 
        			&& !mVSMiddle.isActive() 
        			&& !mVSRight.isActive())
        		{
        			mForzeMax = true;
        			mState = 1;
		    		mVSLeft.setForzeMax(true);
		    		mVSRight.setForzeMax(true);
		    		initMode();
        		}
    		}
    		return;
    	}

    	// get rid of the large fireworks
        if (mForzeMax)
    	{
    		mVSLeft.deactivate();
    		mVSMiddle.deactivate();
    		mVSRight.deactivate();
    		// Once all three finish, the sides get normal particles again and the regular cycle
    		// resumes.
    		if (!mVSLeft.isActive() 
    			&& !mVSMiddle.isActive() 
    			&& !mVSRight.isActive())
    		{
    			mVSLeft.setForzeMax(false);
        		mVSRight.setForzeMax(false);
    			mForzeMax = false;
    		}
    		return;
    	}
    	
        //
        // Change the state of the fountains
        // It can only change them if they are not active
        //
        int previousState = mState;
    	mTimeToNextState -= time;
    	if (mTimeToNextState <= 0)
    	{
    		// Make sure all fountains are inactive
    		mVSLeft.deactivate();
    		mVSMiddle.deactivate();
    		mVSRight.deactivate();

    		// Deactivate does not set the state immediately to inactive.
    		if (!mVSLeft.isActive() 
    				&& !mVSMiddle.isActive() 
    				&& !mVSRight.isActive())
    		{
    	    	// The next state lasts 10 to 18 seconds.
    	    	mTimeToNextState = 10.0f + 8.0f * (float)Math.random();
    	    	mState = (int)(NUMBER_OF_STATES * Math.random());
    	    	// A repeat moves one state forward, e.g. 2 becomes 3 and 6 wraps to 0.
    	    	if (mState == previousState)
    	    	{
    	    	    mState++;
    	    	    mState %= NUMBER_OF_STATES;
    	    	}
    	    	// A fountain state is followed by a burst state
    	    	if (previousState < 4 && previousState > 0 && mState < 4)
    	    	{
    	    	    mState = 4 + (int)(3.0f * Math.random());
    	    	}
    	    	// Idle only after some active states
    	    	if (mCountActive < 4 && mState == 0)
    	    	{
    	    	    mState = mCountActive + (int)(3.0f * Math.random());
    	    	}
    	    	mCountActive++;
    	    	if (mState == 0)
    	    	{
    	    	    // Idle lasts only 4 to 8 seconds and restarts the count.
    	    	    mCountActive = 0;
    	    	    mTimeToNextState = 4.0f + 4.0f * (float)Math.random();
    	    	}
        		initMode();
    		}
    	}
    	
    	// Relaunch the bursts while the state lasts
    	else
    	{
    	    // This countdown runs in every state, but only states above 3 act on it.
    	    mBurstTimeToNextLaunch -= time;
    	    if (mState > 3 &&
    	        mBurstTimeToNextLaunch < 0)
    	    {
    	        switch (mState)
    	        {
        	        // State 4 alternates the middle emitter with the left and right pair every 1.6
        	        // seconds.
        	        case 4:
        	            if (mBurstIndex == 0)
        	            {
            	            mVSMiddle.activate(true);
        	            }
        	            else
        	            {
        	                mVSLeft.activate(true);
        	                mVSRight.activate(true);

        	            }
        	    		mBurstIndex++;
        	    		mBurstIndex %= 2;
        	            mBurstTimeToNextLaunch = 1.6f;
            	    	break;
        	        // State 5 sweeps right, middle, left, one emitter every 1.1 seconds.
        	        case 5:
        	            if (mBurstIndex == 0)
        	            {
            	            mVSRight.activate(true);
        	            }
        	            else if (mBurstIndex == 1)
        	            {
            	            mVSMiddle.activate(true);
        	            }
        	            else if (mBurstIndex == 2)
        	            {
            	            mVSLeft.activate(true);
        	            }
        	    		mBurstIndex++;
        	    		mBurstIndex %= 3;
        	            mBurstTimeToNextLaunch = 1.1f;
            	    	break;
        	        // State 6 fires all three together every 3.2 seconds.
        	        case 6:
        	    		mVSLeft.activate(true);
        	    		mVSMiddle.activate(true);
        	    		mVSRight.activate(true);
        	            mBurstTimeToNextLaunch = 3.2f;
            	    	break;
        	    	default:
            	    	break;
    	        }
    	    }
    	
    	}
    	
    }
    
}
