/*
 * Chooses which firework effect runs, driving a Sphere and a Radial through a small state machine
 * timed by update. initMode maps each state to activate calls: 1 starts both at level 0, 2 starts
 * the sphere at level 1, and 3 and 4 start the radial at levels 1 and 2. When the timer runs out,
 * both effects are asked to stop, and the next state is picked only once neither is still active.
 * forzeMax and the first two minutes of January 1 both override this cycle.
 */
package com.norlano.lw.newyears.lite.particles;

import java.util.Calendar;

public class FireworksController {

    int mState;
    float mTimeToNextState;
    int NUMBER_OF_STATES = 5;
    int mCountActive = 0;
    /**
     * Once mCountActive reaches this, the picks in cases 1 and 2 gain one extra random slot.
     */
    int MIN_STATES_TO_BREAK = 5;
    /**
     * Per-state counters; only entries 3 and 4 are read, to keep the radial levels balanced.
     */
    int[] mStatesTransitions = new int[NUMBER_OF_STATES];
    Radial mRadial;
    Sphere mSphere;
    /**
     * True during the New Year window, so the switch to max mode runs once per window and is
     * undone once afterwards.
     */
    boolean mForzeMax = false;

    /**
     * While true, update only counts down the ten seconds set by forzeMax, and reset is ignored.
     */
    boolean mForzeMaxOnStart = false;

    public FireworksController( Sphere _sphere, Radial _radial ) {
        mRadial = _radial;
        mSphere = _sphere;
        mState = 1;
        for( int i = 0; i < mStatesTransitions.length; i++ ) {
            mStatesTransitions[i] = 0;
        }
        setTimeToNextState();
        mCountActive = 1;
        initMode();
    }

    public void forzeMax() {
        mForzeMaxOnStart = true;
        mState = 1;
        mSphere.setForzeMaxOnStart(true);
        initMode();
        mTimeToNextState = 10.0f;
    }

    void initMode() {
        switch( mState ) {
            case 0:
                break;
            case 2:
                mSphere.activate( 1 );
                break;
            case 3:
                mRadial.activate( 1 );
                break;
            case 4:
                mRadial.activate( 2 );
                break;
            default:
                mSphere.activate( 0 );
                mRadial.activate( 0 );
                break;
        }
    }

    public void reset() {
        if( mForzeMaxOnStart )
            return;

        mTimeToNextState = 0.0f;
    }

    void setTimeToNextState() {
        // Random duration in [16, 24) seconds.
        mTimeToNextState = (float)Math.random() * 8 + 16;
    }

    public void update( float elapsedSeconds ) {

        if( mForzeMaxOnStart ) {
            mTimeToNextState -= elapsedSeconds;
            if( mTimeToNextState <= 0 ) {
                // cancelar el modo
                mForzeMaxOnStart = false;
                mSphere.setForzeMaxOnStart(false);
            } else {
                return;
            }
        }

        Calendar cal = Calendar.getInstance(); // creates calendar

        // Calendar months are zero-based, so this is January 1 from 00:00:00 to 00:01:59 local
        // time.
        if( cal.get( Calendar.MONTH ) == 0 && cal.get( Calendar.DAY_OF_MONTH ) == 1 &&
                cal.get( Calendar.HOUR_OF_DAY ) == 0 && cal.get( Calendar.MINUTE ) <= 1 ) {
            // si es momento de festejar...

            if( !mForzeMax ) {
                mForzeMax = true;
                mState = 1;
                mSphere.setForzeMax(true);
                mRadial.setForzeMax(true);
                initMode();
            }

            return;
        } else {
            if( mForzeMax ) {
                mSphere.setForzeMax(false);
                mRadial.setForzeMax(false);
                mForzeMax = false;
            }
        }

        mTimeToNextState -= elapsedSeconds;
        if( mTimeToNextState <= 0 ) {

            // If either effect still reports active, return without resetting the timer; it stays
            // at or below zero, so the next update retries before the count rises.
            mRadial.deactivate();
            mSphere.deactivate();

            if( mSphere.isActive() ) {
                return;
            }

            if( mRadial.isActive() ) {
                return;
            }

            mCountActive++;

            switch ( mState ) {
                case 0:
                    //init...
                    mState = 1 + (int)( (NUMBER_OF_STATES - 1) * Math.random() );
                    mCountActive = 0;
                    break;
                case 1:
                 { int maxR = ( mCountActive >= MIN_STATES_TO_BREAK )? ( ( NUMBER_OF_STATES - 2 ) + 1 ) : ( NUMBER_OF_STATES - 2 );
                    int r = (int)( maxR * Math.random() );
                    mState = 2 + r;
                    if( ( mCountActive >= MIN_STATES_TO_BREAK ) && ( r > 0 ) ) {
                        mState--;
                    }
                }
                    break;
                case 2:
                 { int maxR = ( mCountActive >= MIN_STATES_TO_BREAK )? ( ( NUMBER_OF_STATES - 3 ) + 1 ) : ( NUMBER_OF_STATES - 3 );
                    int r = (int)( maxR * Math.random() );
                    mState = 3 + r;
                    if( ( mCountActive >= MIN_STATES_TO_BREAK ) && ( r > 0 ) ) {
                        mState--;
                    }
                }
                    break;
                default:
                    mState = 1;
                    break;
            }

            setTimeToNextState();

            // A disabled sphere moves states 1 and 2 to 3 and 4; a disabled radial then moves 3
            // and 4 back by two. With both disabled, 1 goes to 3 and back to 1.
            if( mState > 0 && mState < 3 &&
                    !mSphere.isEnable() ) {
                mState += 2;
            }
            if( mState > 2 && mState < 5 &&
                    !mRadial.isEnable() ) {
                mState -= 2;
            }
            if( mState > 2 && mState < 5 &&
                    mRadial.isEnable() ) {
                // Example: with counts 2 for state 3 and 6 for state 4, 2 < 3 picks state 3.
                if( mStatesTransitions[3] < mStatesTransitions[4] - 3 ) {
                    mState = 3;
                }
                if( mStatesTransitions[4] < mStatesTransitions[3] - 3 ) {
                    mState = 4;
                }
            }

            initMode();
        }
    }

}
