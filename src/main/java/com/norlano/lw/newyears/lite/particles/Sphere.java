/*
 * Animates and draws firework bursts as point clouds with OpenGL ES 2.0. The constructor builds
 * one shared shell of 160 outward directions, and a pool of 100 reusable SphereParams each holds
 * one burst's position, colour, scale and timing. On each update, once the period clock mTime
 * passes mPeriodTime, a batch of bursts is scheduled by reinitialising free pool entries and
 * adding them to mActiveSpheres. Every listed burst then advances its own curve and is dropped
 * when it ends. drawGPUBuffer draws the same vertex data once per visible burst with that burst's
 * uniforms, and the setters change shared scheduling state and raise mRestartPeriod so the next
 * update starts a fresh period.
 */
package com.norlano.lw.newyears.lite.particles;

import android.content.Context;
import android.opengl.GLES20;

import com.gmc.newyears.livewallpaper.R;

import java.util.ArrayList;

public class Sphere extends Shader
{
    /**
     * One burst's animation state. Instances live as long as the Sphere in mSphereParams and are
     * recycled through init; active marks a slot in use, so the schedulers skip it.
     */
    class SphereParams
    {
        boolean active;
        float slope;
        /**
         * Selects how curvedTime grows with elapsed time: 1 is linear, 2 is quadratic plus linear,
         * and any other value is linear.
         */
        int grade;
        /**
         * Curve value at which the burst ends and frees its slot; it is also the end of the
         * shrinking phase of size.
         */
        float th;
        /**
         * Width of the shrinking window, th minus 0.75, so size falls to zero exactly when
         * curvedTime reaches th; for th 0.93 it is 0.18.
         */
        float thRange;
        /**
         * Clock value at which the burst starts, compared against the globalTime passed to update.
         */
        float startTime;
        float scale;
        float time;

        /**
         * Normalised progress from t/(slope+t), always below 1 for positive t; the shader receives
         * it multiplied by scale.
         */
        float curvedTime;
        /**
         * Value sent as u_Freq; it stays 0 unless activeFreq is set.
         */
        float freq;
        boolean activeFreq;
        float size;
        float[] position;
        float[] color;
        float[] colorBase;
        int colorIndex;
        float colorIntensity;

        boolean started;
        boolean playSound;
        boolean soundIsPlayed;
        /**
         * Last clock value seen while waiting to start, -1 after init; it is used to notice that
         * the clock wrapped past startTime.
         */
        float mLastGlobalTime;
        boolean playSoundSparks;
        boolean soundSparksIsPlayed;

        /**
         * Builds a parked slot: init copies the values, then active is cleared so the slot counts
         * as free for scheduling.
         */
        SphereParams(float slope, int grade, float th, float[] colorBase, float[] position)
        {
            init(slope, grade, th, 0, 1.0f, false, colorBase, position);
            active = false;
        }

        /**
         * Copies colorBase and position element by element into fresh arrays, so callers may reuse
         * or change their arrays afterwards; the schedulers rely on this when they pass one
         * position array for several bursts. It resets started and the sound flags so a recycled
         * slot waits for its startTime again, while time and curvedTime are only zeroed when the
         * burst starts.
         */
        void init(float slope, int grade, float th, float startTime, float scale, boolean activeFreq, float[] colorBase, float[] position)
        {
            this.slope = slope;
            this.grade = grade;
            this.th = th;
            this.thRange = th - 0.75f;
            this.startTime = startTime;
            this.scale = scale;
            this.activeFreq = activeFreq;
            this.colorBase = new float[]{0,0,0};
            this.color = new float[]{0,0,0};
            this.position = new float[]{0,0,0};

            for(int i=0; i<3; i++)
            {
                this.colorBase[i] = colorBase[i];
                this.position[i] = position[i];
            }

            active = true;
            started = false;
            playSound = false;
            soundIsPlayed = false;
            mLastGlobalTime = -1;
            playSoundSparks = false;
            soundSparksIsPlayed = false;
        }

        /**
         * Before the burst starts, update only watches globalTime. After it starts, update grows
         * time, maps it to curvedTime, derives freq, colour, size and the falling position from
         * it, and finally deactivates the burst once curvedTime passes th.
         */
        void update(float dt, float globalTime)
        {
            if(!active)
                return;

            if(started) {
                float t = 0;

                // Larger bursts run slower: time grows by dt divided by 1+(scale-1)*0.1, so scale
                // 2 gives a divisor of 1.1 and scale 1 leaves dt unchanged.
                float scaleDivisor = 1.0f + (scale - 1.0f) * 0.1f;
                time += 1f * dt / scaleDivisor;
                // playSound latches once scaled time passes 0.2; only init clears it.
                if (time > 0.2f)
                    playSound = true;

                // The first 0.05 of time is a delay in which curvedTime stays 0, so drawGPUBuffer
                // skips the burst.
                if (time > 0.05f)
                {
                    t = (time - 0.05f);

                    if (grade == 1)
                        curvedTime = t;
                    else if (grade == 2)
                        curvedTime = t * t + t;
                    else
                        curvedTime = t + t * 0;

                    // Saturating map t/(slope+t). With slope 0.3 and grade 1, t = 0.3 gives 0.5
                    // and t = 2.7 gives 0.9, which ends a branching burst. With grade 2, th 0.93
                    // is reached near t = 1.55, where t²+t is about 3.99.
                    curvedTime /= (slope + curvedTime);

                    if (activeFreq) {
                        // freq rises as curvedTime nears th. With th 0.9 and curvedTime 0.5 the
                        // base value is 0.5/0.45, about 1.11. At curvedTime equal to th the
                        // divisor is 0.05, giving 10, and the result is then multiplied by t.
                        freq = 0.5f / (th - curvedTime + 0.05f);

                        freq = freq * t;

                        // The sparks sound flag is set only for bursts with activeFreq, once the
                        // curve passes 0.8.
                        if (curvedTime >= 0.8f)
                            playSoundSparks = true;
                    } else
                        freq = 0.0f;

                    // The sphere slowly falls
                    float yPersp = dt*0.2f;
                    // Falls 0.2 units per unit of dt whatever the scale, so a long-lived burst
                    // drifts further down.
                    position[1] -= yPersp;

                    float colorScreenResist = activeFreq ? 1f : 1f;
                    // Brightness falls linearly from 12 at curvedTime 0 to about 9.03 at 0.9. The
                    // base colour is multiplied by it, so the uniform colour holds values well
                    // above 1.
                    colorIntensity = (12.0f - curvedTime*3.3f)*colorScreenResist;
                    for (int i = 0; i < 3; i++) {
                        color[i] = colorBase[i] * colorIntensity;
                    }

                    // Size envelope in units of 0.04 times mHeightOfNearPlane: a half-cosine rise
                    // from 0 to full over curvedTime 0 to 0.6, a plateau until 0.75, then a
                    // quarter-sine fall to 0 at th. For th 0.93, curvedTime 0.84 gives
                    // sin(π/2·0.09/0.18) = sin(π/4), about 0.71 of full.
                    if(curvedTime>0.75f)
                    {
                        size = (float) (Sphere.this.mHeightOfNearPlane * 0.04f * Math.sin(1.5707963267948966*(th-curvedTime)/thRange));
                    }
                    else if(curvedTime<0.6f)
                    {
                        size = Sphere.this.mHeightOfNearPlane * 0.04f * 0.5f*(float) (1.0f-Math.cos(3.141592653589793*curvedTime/0.6f));
                    }
                    else
                        size = Sphere.this.mHeightOfNearPlane * 0.04f;
                    // Past th the slot is freed and time is reset to 0. started stays true, which
                    // is how the removal loop in Sphere.update recognises a finished burst.
                    if (curvedTime > th) {
                        curvedTime = 0.0f;
                        time = curvedTime;
                        active = false;
                    }

                    // The final size is 0.4 of the envelope, and this also applies on the
                    // finishing step.
                    size *= 0.4f;
                }
            }
            else {

                // Starts on the first update whose clock has reached startTime.
                if (globalTime >= startTime) {
                    curvedTime = 0;
                    time = curvedTime;
                    started = true;
                }
                else {
                    // The global time wrapped around into a new period after the start time
                    if(mLastGlobalTime > globalTime && mLastGlobalTime < startTime)
                    {
                        // Example: with startTime 3.9, if the clock goes from 3.85 to 0.05, the
                        // last value 3.85 is above the current one and below 3.9, so the burst
                        // starts now instead of waiting a whole period.
                        curvedTime = 0;
                        time = curvedTime;
                        started = true;
                    }
                }
                // Recorded only while waiting, so the wrap test compares two consecutive clock
                // values from before the start.
                mLastGlobalTime = globalTime;

            }
        }
    }

    /**
     * Fixed pool of 100 bursts; scheduling never allocates SphereParams, and a search that finds
     * no inactive slot adds nothing.
     */
    SphereParams[] mSphereParams = new SphereParams[100];
    /**
     * Bursts scheduled or running, in launch order. Drawing and the per-frame updates walk only
     * this list, and an entry leaves it once it has started and become inactive.
     */
    ArrayList<SphereParams> mActiveSpheres = new ArrayList<SphereParams>(100);

    /**
     * 0 selects the level scheduler and 1 the zone scheduler; activate(1) sets 1.
     */
    int mMode;
    /**
     * 0 while running after activate, 1 once stopped with no bursts left; isActive reports mState
     * == 0.
     */
    int mState;
    /**
     * True when at least one firework kind is on; setActiveFireworkType sets it. When false,
     * update clears the bursts and drawGPUBuffer draws nothing.
     */
    boolean mEnabled;

    float mCurvedTime;
    float mFreq;
    float mSize;

    float mColorIntensity;

    /**
     * Start times for the random scheduler, redrawn each period in [0, mPeriodTime). They are
     * indexed by the remaining launch count, so each launch reads a different entry.
     */
    float[] startTime = new float[10];

    /**
     * Selects the random scheduler in update and the amount-based periods in setFireworkAmount;
     * the code here never sets it to true.
     */
    boolean mRandomMode = false;

    /**
     * Palette of six RGB triples. Colour index i occupies entries 3i to 3i+2, and mActiveColors
     * holds one flag per triple.
     */
    float[] mColors = new float[]
    {
    1.0f, 0.51f, 0.18f,
    1.0f, 0.77f, 0.18f,
    0.5f, 1.0f, 0.5f,
    0.5f, 0.5f, 1.0f,
    0.77f, 0.18f, 1.0f,
    1.0f, 0.2f, 0.2f
    };

    /**
     * When true, the non-random schedulers launch nothing new, and once existing bursts are gone
     * update sets mState to 1.
     */
    boolean mStop;
    /**
     * In zone mode this forces one burst per launch step instead of one or two.
     */
    boolean mForze1Launch;
    boolean[] mActiveColors = new boolean[mColors.length/3];
    /**
     * Flags for the three kinds: 0 gives grade-2 bursts without freq, 1 gives grade-1 bursts with
     * freq, and 2 adds a smaller trailing burst to a kind-1 burst.
     */
    boolean[] mActiveFireworkType = new boolean[3];
    /**
     * Holds the previous kind flags while setForzeMax turns them all on, and restores them when it
     * is turned off.
     */
    boolean[] mActiveFireworkTypeBackup = new boolean[3];
    /**
     * Base weights of the three kinds; they sum to 1.
     */
    float[] mFireworkProb = new float[]{0.4f,0.35f,0.25f};
    /**
     * Half-open interval [lo, hi) per kind for a uniform draw in [0,1). Inactive kinds get
     * [-1,-2), which no draw can fall into.
     */
    float[][] mFireworkProbRange = new float[3][2];

    int mAmountType;
    /**
     * 1 means each candidate burst is dropped with probability mQuantityProb; 0 keeps every
     * candidate.
     */
    int mQuantityMode;
    int mOneLaunchMode;
    float mQuantityProb;

    float[] mLevels = new float[5];
    /**
     * Per-level tables indexed 0 to 4; the level scheduler uses only levels 1, 2 and 4.
     */
    int[] mLevelsMaxFireworks = new int[]{6, 4, 7, 5, 4};
    float[] mLevelsMax_xPosition = new float[]{2.5f,2f,3.5f,2f,3f};
    float[] mLevelsMaxSize = new float[]{0.9f,1f,1f,1f,1.5f};
    float[] mLevels_yPosition = new float[]{4.5f,5.2f,6.5f,7.2f,8.5f};
    /**
     * A three-by-three grid of launch centres for the zone scheduler, indexed by xPosition and
     * yPosition in 0 to 2.
     */
    float[] mZones_x = new float[]{-4.0f, 0, 4.0f};
    float[] mZones_y = new float[]{5.0f, 6.5f, 8.0f};
    /**
     * Number of true flags in mActiveColors. Colour draws pick an index from 0 to count−1 among
     * the active colours and then map it to a palette index.
     */
    int mActiveColorsNumber;
    /**
     * Scheduling cursor within the period. Launch steps are placed at this time, and it advances
     * by the step length until it reaches mPeriodTime, then loses mPeriodTime, so overshoot
     * carries into the next period. With a 3-unit period and 0.35 steps there are 9 steps, and the
     * next period starts at 0.15.
     */
    float mLastInitTime = 0.0f;
    float mPeriodTime;
    /**
     * Step between launches in zone mode; the level scheduler uses a fixed 0.35 instead.
     */
    float mLaunchTime;

    float mQuick;
    boolean mForzeMax = false;
    /**
     * Set by the setters; update clears all bursts and restarts the clock when it sees it.
     */
    boolean mRestartPeriod;

    /**
     * Sets up the idle state (stopped, all colours on), the parked pool, the shared vertex data
     * and the shader resource ids, then calls initShader. mTime starts at 1.5 periods, so if no
     * restart comes first, the first enabled update schedules a batch at once.
     */
    public Sphere(Context context, int buffer)
    {
        super(context);

        mState = 1;
        mStop = true;
        mForzeMax = false;
        for(int i=0; i<mActiveColors.length; i++)
            mActiveColors[i] = true;
        mActiveColorsNumber = mActiveColors.length;

        mRestartPeriod = false;

        mPeriodTime = 4f;
        mTime = mPeriodTime + 0.5f*mPeriodTime;

        float[] colorBase = new float[]{0,0,0};
        float[] position = new float[]{0,0,0};
        for(int i=0; i<mSphereParams.length; i++)
        {
            // All slots receive the same source arrays, but init copies them, so the slots do not
            // share state.
            mSphereParams[i] = new SphereParams(0.3f, 3,0.98f, colorBase, position);
        }

        mQuick = 0.3f;

        mGPUBuffer = buffer;
        mVertexResource = R.raw.e_explosion_v;
        mFragmentResource = R.raw.e_explosion_f;
        // drawGPUBuffer addresses handles by position: attribute 0 is read as the 3-float
        // velocity, 1 as the offset and 2 as the size; uniform 6 is the sampler. That matches the
        // order of these names.
        mGPUAtributtes = new String[]{"a_Velocity","a_Offset","a_Size"};
        mGPUUniforms = new String[]{"u_MVPMatrix", "u_HeightOfNearPlane", "u_CurvedTime", "u_Freq", "u_PositionInitial","u_Color","u_Texture"};
        mVerticesNumber = 160;
        // Five floats per point: a 3D direction scaled to the shell radius, an offset in [1,4),
        // and a constant 5.
        mElementsPerVertice = 5;
        mVerticesData = new float[mVerticesNumber*mElementsPerVertice];

        float PHI = (float) (Math.PI * (3.0 - Math.sqrt(5.0)));  // Golden angle
        float r; // radius for y
        double angle; // golden angle increment
        float dotAngle;

        float y;
        // Step in y that spreads the 160 points evenly from −1+a/2 to 1−a/2; here a = 0.0125.
        float a = 2.0f / mVerticesNumber;
        float r2;
        float maxLen = 2.0f;

        for (int i = 0; i < mVerticesNumber; i++)
        {
            dotAngle = (float)(2.0f* Math.PI *Math.random());
            dotAngle = (float)(maxLen*(1.0 + 0.01f * Math.random()));

            // Shell radius from 2 to 2.02, so every point lies close to one sphere of radius about
            // 2.
            r2 = dotAngle;

            y = i * a - 1.0f + (a / 2.0f);        // y goes from -1 to 1
            r = (float) Math.sqrt(1.0f - y*y);   // radius at y

            angle = PHI * i;                      // golden angle increment
            // Fibonacci-sphere placement: each point's angle is its index times the golden angle,
            // with random jitter of at most 0.05% on angle and y so the pattern is not perfectly
            // regular.
            mVerticesData[mElementsPerVertice * i + 0] = (float)(r * Math.cos(angle*(1.0f+0.0005f*Math.random()))) * r2;
            mVerticesData[mElementsPerVertice * i + 1] = (float)(r2 * y*(1.0f+0.0005f*Math.random()));                    // y
            mVerticesData[mElementsPerVertice * i + 2] = r2 * (float)(r * Math.sin(angle*(1.0f+0.0005f*Math.random())));

            mVerticesData[mElementsPerVertice * i + 3] = 1.0f+(float)(3*Math.random());
            mVerticesData[mElementsPerVertice * i + 4] = 5.0f;

            angle %= (Math.PI*2.0);
            if(angle>Math.PI)
                angle = angle;
        }

        initShader();
    }

    /**
     * Starts a show. It clears the stop flag, picks a period of 3, 5 or 7 with about equal chance,
     * and sets mTime one below the period so the first batch comes soon.
     */
    public void activate(int type)
    {
        mState = 0;
        mLastInitTime = 0;
        mStop = false;

        float val = (float)(Math.random());
        mPeriodTime = val<0.333f ? 3.0f:(val<0.66f?5.0f:7.0f);
        mTime = mPeriodTime-1.0f;

        mMode = 0;
        // Type 1 selects the zone scheduler with 0.25 between launch steps and a random launch
        // style. Styles 1 and 2 fall back to 0 when kind 0 or kind 2, respectively, is off.
        if(type==1)
        {
            mMode = 1;
            mLaunchTime = 0.25f;
            mForze1Launch = Math.random() < 0.5f;
            mOneLaunchMode = (int)(3*Math.random());
            if(mOneLaunchMode==1 && !mActiveFireworkType[0])
                mOneLaunchMode = 0;
            if(mOneLaunchMode==2 && !mActiveFireworkType[2])
                mOneLaunchMode = 0;
        }

        // Re-rolls the quantity setting, which is random for amount 3.
        setSyncQuantity();
    }

    /**
     * Only stops new scheduling; running bursts finish, and update then sets the idle state.
     */
    public void deactivate()
    {
        mStop = true;
    }

        @Override
        public void drawGPUBuffer(float[] mvpMatrix)
    {
        // The texture is bound even when disabled; the early return only skips drawing.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureHandler0);
        if(!mEnabled) return;

        GLES20.glUseProgram(mProgramHandle);

        // 3 velocity + 1 offset + 1 size floats, 4 bytes each
        final int stride = (3+1+1)*BYTES_PER_FLOAT;

        // All three attributes read from the one buffer mGPUBuffer with a 20-byte stride: velocity
        // at byte 0, offset at 12 and size at 16. This must match mElementsPerVertice and the
        // layout filled in the constructor.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mGPUBuffer);
        GLES20.glEnableVertexAttribArray(mGPUAtributtesHandle[0]);
        GLES20.glVertexAttribPointer(mGPUAtributtesHandle[0], 3, GLES20.GL_FLOAT, false, stride, 0);

        GLES20.glEnableVertexAttribArray(mGPUAtributtesHandle[1]);
        GLES20.glVertexAttribPointer(mGPUAtributtesHandle[1], 1, GLES20.GL_FLOAT, false, stride, 3*BYTES_PER_FLOAT);

        GLES20.glEnableVertexAttribArray(mGPUAtributtesHandle[2]);
        GLES20.glVertexAttribPointer(mGPUAtributtesHandle[2], 1, GLES20.GL_FLOAT, false, stride, 4*BYTES_PER_FLOAT);

        GLES20.glUniformMatrix4fv(mGPUUniformsHandle[0], 1, false, mvpMatrix, 0);

        // One GL_POINTS draw of all 160 points per visible burst. Bursts that have not started, or
        // whose curve is still at or below 0.1, are skipped, which hides the early rise of each
        // burst.
        for(int i=0; i<mActiveSpheres.size(); i++)
        {
            SphereParams sp = mActiveSpheres.get(i);
            if(!sp.active || !sp.started || sp.curvedTime<=0.1f)
                continue;

            GLES20.glUniform1f(mGPUUniformsHandle[1], sp.size);
            // Progress is multiplied by scale first, so a larger burst sends a larger value for
            // the same progress.
            GLES20.glUniform1f(mGPUUniformsHandle[2], sp.curvedTime*sp.scale);

            GLES20.glUniform1f(mGPUUniformsHandle[3], sp.freq);
            GLES20.glUniform3f(mGPUUniformsHandle[4], sp.position[0], sp.position[1], sp.position[2]);
            GLES20.glUniform3f(mGPUUniformsHandle[5], sp.color[0], sp.color[1], sp.color[2]);

            // The sampler reads texture unit 0.
            GLES20.glUniform1i(mGPUUniformsHandle[6], 0);

            GLES20.glDrawArrays(GLES20.GL_POINTS, 0, mVerticesNumber);
        }

        disablePointers();
    }

    /**
     * Has a side effect: when no kind is enabled it forces mState to 1, so a disabled object
     * always reports inactive.
     */
    public boolean isActive()
    {
        if(!mEnabled)
            mState = 1;

        return mState == 0 ? true:false;
    }

    /**
     * True when any of the three kinds is on, false only when all are off.
     */
    public boolean isEnable()
    {
        boolean value = false;
        for(int i=0; i<mActiveFireworkType.length; i++)
        {
            if(value || mActiveFireworkType[i])
                value = true;
        }
        return value;
    }

    /**
     * colorIndex must be 0 to 5. The active colours are recounted from scratch, so repeating the
     * same call keeps the count right.
     */
    public void setActiveFireworkColor(boolean active, int colorIndex)
    {
        mActiveColors[colorIndex] = active;
        int count = 0;
        for(int i=0; i<mActiveColors.length; i++)
            if(mActiveColors[i])
                ++count;
        mActiveColorsNumber = count;

        mRestartPeriod = true;
    }

    /**
     * Rebuilds mFireworkProbRange so the active kinds share the whole [0,1) range. Each active
     * weight grows in proportion to itself. With kind 1 off, otherProb is 0.35 and selfProb 0.65,
     * so kind 0 gets 0.4+0.4·0.35/0.65 ≈ 0.615 and kind 2 gets ≈ 0.385, giving the ranges
     * [0,0.615) and [0.615,1.0). With every kind off, every range becomes [-1,-2).
     */
    public void setActiveFireworkType(boolean active, int fireworkTypeIndex)
    {
        mActiveFireworkType[fireworkTypeIndex] = active;

        float otherProb = 0.0f;
        float selfProb = 0.0f;
        for(int i=0; i<mActiveFireworkType.length; i++)
        {
            if(mActiveFireworkType[i])
                selfProb += mFireworkProb[i];
            else
                otherProb += mFireworkProb[i];
        }
        // Spread the probability of the inactive types over the active ones
        float sum = 0.0f;
        for(int i=0; i<mActiveFireworkType.length; i++)
        {
            if(mActiveFireworkType[i])
            {
                float differenceProb = mFireworkProb[i] * otherProb/selfProb;
                mFireworkProbRange[i][0] = sum;
                sum += (mFireworkProb[i] + differenceProb);
                mFireworkProbRange[i][1] = sum;
            }
            else
            {
                mFireworkProbRange[i][0] = -1.0f;
                mFireworkProbRange[i][1] = -2.0f;
            }
        }

        mEnabled = isEnable();

        mRestartPeriod = true;
    }

    /**
     * Amount 0 to 3 maps, through setSyncQuantity, to drop probabilities of 0.6 or 0.4, no drop,
     * or a random choice; in random mode it also sets the period.
     */
    public void setFireworkAmount(int amountIndex)
    {
        mAmountType = amountIndex;

        if(mRandomMode)
        {
            if(mAmountType==0)
                mPeriodTime = 8.0f;
            if(mAmountType==1)
                mPeriodTime = 4.0f;
            if(mAmountType==2)
                mPeriodTime = 2.0f;
            if(mAmountType==3)
                mPeriodTime = 2.0f;
        }

        setSyncQuantity();

        mRestartPeriod = true;
    }

    /**
     * Turning it on saves the current kind flags, enables all three kinds and sets a 7-unit
     * period; turning it off restores the saved flags. The setActiveFireworkType call passes kind
     * 0's own value, so the flags stay as they are while the ranges, mEnabled and mRestartPeriod
     * are updated.
     */
    void setForzeMax(boolean forzeMax)
    {
        mForzeMax = forzeMax;

        if(mForzeMax)
        {
            for(int i=0; i<mActiveFireworkTypeBackup.length; i++)
            {
                mActiveFireworkTypeBackup[i] = mActiveFireworkType[i];
                mActiveFireworkType[i] = true;
                mPeriodTime = 7.0f;
            }
        }
        else
        {
            for(int i=0; i<mActiveFireworkTypeBackup.length; i++)
                mActiveFireworkType[i] = mActiveFireworkTypeBackup[i];
        }

        setActiveFireworkType(mActiveFireworkType[0], 0);

        setSyncQuantity();
    }

    /**
     * Unlike setForzeMax, this keeps the kind flags, and when passed false it only clears
     * mForzeMax.
     */
    void setForzeMaxOnStart(boolean forzeMax)
    {
        mForzeMax = forzeMax;

        if(mForzeMax)
        {
            mPeriodTime = 7.0f;

            setActiveFireworkType(mActiveFireworkType[0], 0);

            setSyncQuantity();
        }
    }

    /**
     * Forced-maximum mode is checked first and overrides the amount setting, keeping every
     * candidate.
     */
    void setSyncQuantity()
    {
        if(mForzeMax)
        {
            mQuantityMode = 0;
            return;
        }
        if(mAmountType==0)
        {
            mQuantityMode = 1;
            mQuantityProb = 0.6f;
            return;
        }
        if(mAmountType==1)
        {
            mQuantityMode = 1;
            mQuantityProb = 0.4f;
            return;
        }

        if(mAmountType==2)
        {
            mQuantityMode = 0;
            return;
        }

        // Amount 3, and any other unmatched value, draws one of the three settings at random with
        // weights 50/30/20.
        float msync = (float)Math.random();
        if (msync < 0.5f)                               // 50%
        {
            mQuantityMode = 1;
            mQuantityProb = 0.6f;
        }
        else if (msync < 0.8f)                          // 30%
        {
            mQuantityMode = 1;
            mQuantityProb = 0.4f;
        }
        else                                            // 20%
        {
            mQuantityMode = 0;
        }
    }

    /**
     * Per-frame driver. It clears bursts when disabled or when a setter asked for a restart,
     * schedules a new batch when the clock passes the period, advances every listed burst with the
     * shared clock, removes finished ones, and sets the idle state once stopped and empty.
     */
    @Override
    public void update(float dt)
    {
        super.update(dt);

        for(int i=0; i<mLevels.length; i++)
        {
            mLevels[i] -= dt;
        }


        if(!mEnabled && mActiveSpheres.size()>0)
        {
            for (int k = mActiveSpheres.size() - 1; k >= 0; k--)
            {
                SphereParams sp = mActiveSpheres.get(k);
                sp.active = false;
                sp.started = false;
                mActiveSpheres.remove(sp);
            }
        }

        // A restart drops every listed burst and sets the clock one below the period end, so
        // changed settings apply to a fresh batch instead of mixing with bursts scheduled under
        // the old ones.
        if(mRestartPeriod)
        {
            for (int k = mActiveSpheres.size() - 1; k >= 0; k--)
            {
                SphereParams sp = mActiveSpheres.get(k);
                sp.active = false;
                sp.started = false;
                mActiveSpheres.remove(sp);
            }
            mRestartPeriod = false;

            mTime = mPeriodTime-1.0f;
        }

        if(!mEnabled) return;

        // New period: the clock is wrapped by subtracting the period, keeping any overshoot, and
        // bursts already listed keep running across the boundary.
        if(mTime > mPeriodTime)
        {
            for (int i = 0; i < mLevels.length; i++) {
                mLevels[i] = 0.0f;
            }

            for (int k = 0; k < mActiveSpheres.size(); k++)
            {
                boolean active = mActiveSpheres.get(k).active;
            }

            mTime -= mPeriodTime;

            for(int i=0; i<startTime.length; i++)
            {
                startTime[i] = (float)(Math.random()*mPeriodTime);
            }

            // Set to 1 after a random-mode launch of the split kind, so the next free slot becomes
            // its smaller follower.
            int chained2Fireworks = 0;

            // Random mode places at most this many launches per period, ten.
            int nLaunches = startTime.length;
            if(!mRandomMode)
            {
                if(!mStop)
                {
                    if(mMode == 1)
                    {
                        // Each zone launch step uses one cell of the 3×3 grid, then moves one cell
                        // in x and in y in directions fixed for the period, wrapping 2 to 0 and 0
                        // to 2, so launches sweep diagonally across the grid.
                        int xPosition = (int)(3*Math.random());

                        int xPositionIncrement = Math.random()<0.5f ? -1 : 1;
                        int yPositionIncrement = Math.random()<0.5f ? -1 : 1;

                        int yPosition = (int)(3*Math.random());

                        // Start of the pool search. It only moves forward within a period, so one
                        // period scans the 100 slots at most once.
                        int ic = 0;
                        while(mLastInitTime < mPeriodTime)
                        {
                            // Two positions among the active colours; the +1 modulo bump makes
                            // them differ whenever at least two colours are active.
                            int colorIndexBase = (int) (mActiveColorsNumber * Math.random());
                            int colorIndexTarget = (int) (mActiveColorsNumber * Math.random());
                            if (colorIndexTarget == colorIndexBase && mActiveColorsNumber > 0)
                                colorIndexTarget = (colorIndexTarget + 1) % mActiveColorsNumber;

                            // Map the indices among active colors to indices in mColors
                            int activeColorCount = 0;
                            // Maps the n-th active colour to its palette index. With colours 0 and
                            // 2 off and colorIndexBase 1, the count reaches 2 at j = 3, so the
                            // palette index becomes 3.
                            for (int j = 0; j < mActiveColors.length; j++) {
                                if (mActiveColors[j])
                                    ++activeColorCount;

                                if (colorIndexBase == (activeColorCount - 1)) {
                                    colorIndexBase = j;
                                    break;
                                }

                            }
                            activeColorCount = 0;
                            for (int j = 0; j < mActiveColors.length; j++) {
                                if (mActiveColors[j])
                                    ++activeColorCount;

                                if (colorIndexTarget == (activeColorCount - 1)) {
                                    colorIndexTarget = j;
                                    break;
                                }

                            }


                            float[] colorBase = new float[3];
                            float[] colorTarget = new float[3];

                            for (int i = 0; i < colorBase.length; i++) {
                                colorBase[i] = mColors[colorIndexBase * 3 + i];
                                colorTarget[i] = mColors[colorIndexTarget * 3 + i];
                            }

                            float[] position = new float[3];

                            // One or two bursts per step, grouped around the zone centre.
                            int baseCount = 1 + (int)(2*Math.random());

                            boolean branch = false;
                            boolean split = false;

                            // Picks the kind from mFireworkProbRange: kind 0 leaves both flags
                            // false, kind 1 sets branch, and kind 2 sets branch and split.
                            float fireworkTypeRandom = (float) Math.random();
                            for(int i=0; i<mActiveFireworkType.length; i++)
                            {
                                if(fireworkTypeRandom >= mFireworkProbRange[i][0] && fireworkTypeRandom < mFireworkProbRange[i][1])
                                {
                                    if(i==1)
                                        branch = true;
                                    else if(i==2)
                                    {
                                        branch = true;
                                        split = true;
                                    }
                                }
                            }

                            if(mForze1Launch)
                                baseCount = 1;

                            // The launch style overrides the drawn kind: style 1 forces the plain
                            // kind, style 2 the split kind, and style 0 keeps the draw.
                            if(mOneLaunchMode==1)
                            {
                                branch = false;
                                split = false;
                            }
                            else if(mOneLaunchMode==2)
                            {
                                branch = true;
                                split = true;
                            }

                            for(int c=0; c<baseCount; c++)
                            {
                                // Quantity thinning drops each candidate with probability
                                // mQuantityProb, so amount 0 keeps about 40% of candidates and
                                // amount 1 about 60%.
                                if(mQuantityMode == 1 && Math.random() < mQuantityProb)
                                    continue;

                                float angle = (float) (2.0f*Math.PI*Math.random());
                                float orientationRadius = (float) (2.5f*Math.random());

                                // Offset of up to 2.5 units in a random direction from the zone
                                // centre; z is jittered within ±0.5.
                                position[0] = mZones_x[xPosition] + (float)Math.cos(angle)*orientationRadius;
                                position[1] = mZones_y[yPosition] + orientationRadius*(float)Math.sin(angle);
                                position[2] = (float)((Math.random()-0.5f) * 1.0f * 1f); // Z

                                // The start time is jittered by ±5% of the cursor and clamped at
                                // 0; the scale is drawn from 0.8 to 1.48.
                                float startTime = mLastInitTime*(1.0f + 0.1f*((float)Math.random()-0.5f));
                                startTime = startTime < 0 ? 0 : startTime;
                                float scale = 0.8f * (1.0f + 0.85f*(float)Math.random()); // Scale

                                // Use an inactive sphere particle to animate it depending of his parameters
                                SphereParams sp0 = null;
                                // Takes the first free slot from ic on, so the bursts of one
                                // period fill the pool in order.
                                for (int k = ic; k < mSphereParams.length; k++)
                                {
                                    if (mSphereParams[k].active)
                                        continue;

                                    // Branching bursts use the linear curve ending at 0.9 with
                                    // freq; plain bursts use the quadratic curve ending at 0.93
                                    // without freq.
                                    if (branch)
                                        mSphereParams[k].init(0.3f, 1, 0.9f, startTime, scale, true, colorBase, position);
                                    else
                                        mSphereParams[k].init(0.3f, 2, 0.93f, startTime, scale, false, colorBase, position);
                                    mSphereParams[k].colorIndex = colorIndexBase;

                                    mActiveSpheres.add(mSphereParams[k]);
                                    ic = k + 1;
                                    sp0 = mSphereParams[k];

                                    break;
                                }

                                // The split kind adds a follower in the second colour at the same
                                // spot, at 0.45 of the scale and starting 0.05 later, so a smaller
                                // burst appears where the first one is.
                                if(split)
                                {
                                    for (int k = ic; k < mSphereParams.length; k++) {
                                        SphereParams sp1 = mSphereParams[k];
                                        if (sp1.active)
                                            continue;

                                        sp1.init(0.3f, 2, 0.93f, startTime, scale, false, colorTarget, position);

                                        // Copied from sp0 so the follower starts where the first
                                        // burst is, even though both were given the same array.
                                        for (int z = 0; z < 3; z++)
                                            sp1.position[z] = sp0.position[z];

                                        sp1.scale = sp0.scale * 0.45f;
                                        sp1.startTime = sp0.startTime + 0.05f;
                                        sp1.colorIndex = colorIndexTarget;
                                        mActiveSpheres.add(sp1);
                                        ic = k + 1;

                                        break;
                                    }
                                }
                            }

                            // The cursor moves by mLaunchTime, 0.25 here, so a 5-unit period gets
                            // 20 launch steps.
                            mLastInitTime += mLaunchTime;
                            xPosition += xPositionIncrement;
                            if(xPosition < 0)
                                xPosition = 2;
                            if(xPosition > 2)
                                xPosition = 0;
                            yPosition += yPositionIncrement;
                            if(yPosition < 0)
                                yPosition = 2;
                            if(yPosition > 2)
                                yPosition = 0;
                        }

                        // Keeps the overshoot past the period as the offset of the next period's
                        // first step.
                        mLastInitTime -= mPeriodTime;
                    }
                    else
                    {
                        // The level scheduler picks one colour pair per period and reuses it for
                        // every step.
                        int colorIndexBase = (int) (mActiveColorsNumber * Math.random());
                        int colorIndexTarget = (int) (mActiveColorsNumber * Math.random());
                        if (colorIndexTarget == colorIndexBase && mActiveColorsNumber > 0)
                            colorIndexTarget = (colorIndexTarget + 1) % mActiveColorsNumber;

                        // Map the indices among active colors to indices in mColors
                        int activeColorCount = 0;
                        for (int j = 0; j < mActiveColors.length; j++) {
                            if (mActiveColors[j])
                                ++activeColorCount;

                            if (colorIndexBase == (activeColorCount - 1)) {
                                colorIndexBase = j;
                                break;
                            }

                        }
                        activeColorCount = 0;
                        for (int j = 0; j < mActiveColors.length; j++) {
                            if (mActiveColors[j])
                                ++activeColorCount;

                            if (colorIndexTarget == (activeColorCount - 1)) {
                                colorIndexTarget = j;
                                break;
                            }

                        }


                        float[] colorBase = new float[3];
                        float[] colorTarget = new float[3];

                        for (int i = 0; i < colorBase.length; i++) {
                            colorBase[i] = mColors[colorIndexBase * 3 + i];
                            colorTarget[i] = mColors[colorIndexTarget * 3 + i];
                        }

                        // Starts at 2 so that, after the switch below, the first step uses level
                        // 1, then 4, then 2.
                        int level = 2;
                        int ic = 0;
                        while(mLastInitTime < mPeriodTime)
                        {
                            // Levels cycle 2 -> 1 -> 4 -> 2
                            if(level == 2)
                                level = 1;
                            else if(level == 1)
                                level = 4;
                            else if(level == 4)
                                level = 2;

                            float[] position = new float[3];

                            // Bursts per step: 3 or 4 normally, 2 or 4 on level 1 (4 with 30%
                            // chance), and always 2 on level 4.
                            int maxFireworks = mLevelsMaxFireworks[level];
                            int baseCount = (int)(2*Math.random()) + 3;
                            if(level == 1)
                                baseCount = (Math.random() < 0.3 ? 2 : 0) + 2;
                            if(level == 4)
                                baseCount = 2;
                            if(maxFireworks == 0)
                                maxFireworks += 2;

                            // Horizontal spacing fills the level's width: level 1 gives 2·8/5 =
                            // 3.2, level 2 gives 3.5·8/8 = 3.5 and level 4 gives 3·8/5 = 4.8.
                            // Pairs double it half the time.
                            float xStep = mLevelsMax_xPosition[level]*8.0f/(maxFireworks + 1);
                            if(baseCount == 2 && Math.random() < 0.5f)
                                xStep *= 2.0f;

                            boolean branch = false;
                            boolean split = false;

                            float fireworkTypeRandom = (float) Math.random();
                            for(int i=0; i<mActiveFireworkType.length; i++)
                            {
                                if(fireworkTypeRandom >= mFireworkProbRange[i][0] && fireworkTypeRandom < mFireworkProbRange[i][1])
                                {
                                    if(i==1)
                                        branch = true;
                                    else if(i==2)
                                    {
                                        branch = true;
                                        split = true;
                                    }
                                }
                            }

                            for(int c=0; c<baseCount; c++)
                            {
                                if(mQuantityMode == 1 && Math.random() < mQuantityProb)
                                    continue;

                                float angle = (float) (2.0f*Math.PI*Math.random());
                                float orientationRadius = (float) (Math.random()*1.0f);

                                // Bursts are centred on x = 0. With 3 bursts and xStep 3.5 they
                                // sit at −3.5, 0 and 3.5 before a random offset of up to 1 unit.
                                position[0] = c*xStep - (baseCount-1)*xStep/2.0f + (float)Math.cos(angle)*orientationRadius;
                                if(baseCount == 1)
                                    position[0] = (float)(Math.random()-0.5f)*2.0f*xStep + (float)Math.cos(angle)*orientationRadius;

                                float yOffset = (float)Math.random() - 0.5f;
                                // Height comes from the level table plus the radial offset and a
                                // ±0.5 jitter.
                                position[1] = mLevels_yPosition[level] + orientationRadius*(float)Math.sin(angle) + yOffset;
                                position[2] = (float)((Math.random()-0.5f) * 1.0f * 1f); // Z

                                // Starts within ±0.25 of the cursor, clamped at 0; the scale is
                                // the level's size ±10%.
                                float startTime = ((float)Math.random() - 0.5f)*0.5f + mLastInitTime;
                                startTime = startTime < 0 ? 0 : startTime;
                                float scale = mLevelsMaxSize[level]*(((float)Math.random() - 0.5f)*0.2f + 1.0f); // Scale

                                float[] firstColor;
                                float[] secondColor;
                                int firstColorIndex;
                                int secondColorIndex;
                                // Levels 1 and 4 lead with the base colour and level 2 with the
                                // target, so consecutive levels swap which colour of the pair
                                // comes first.
                                if(level != 1 && level != 4)
                                {
                                    firstColor = colorTarget;
                                    firstColorIndex = colorIndexTarget;
                                    secondColor = colorBase;
                                    secondColorIndex = colorIndexBase;
                                }
                                else
                                {
                                    firstColor = colorBase;
                                    firstColorIndex = colorIndexBase;
                                    secondColor = colorTarget;
                                    secondColorIndex = colorIndexTarget;
                                }

                                // Use an inactive sphere particle to animate it depending of his parameters
                                SphereParams sp0 = null;
                                for (int k = ic; k < mSphereParams.length; k++)
                                {
                                    if (mSphereParams[k].active)
                                        continue;

                                    if (branch)
                                        mSphereParams[k].init(0.3f, 1, 0.9f, startTime, scale, true, firstColor, position);
                                    else
                                        mSphereParams[k].init(0.3f, 2, 0.93f, startTime, scale, false, firstColor, position);
                                    mSphereParams[k].colorIndex = firstColorIndex;

                                    mActiveSpheres.add(mSphereParams[k]);
                                    ic = k + 1;
                                    sp0 = mSphereParams[k];

                                    break;
                                }

                                if(split)
                                {
                                    for (int k = ic; k < mSphereParams.length; k++) {
                                        SphereParams sp1 = mSphereParams[k];
                                        if (sp1.active)
                                            continue;

                                        sp1.init(0.3f, 2, 0.93f, startTime, scale, false, secondColor, position);

                                        for (int z = 0; z < 3; z++)
                                            sp1.position[z] = sp0.position[z];

                                        sp1.scale = sp0.scale * 0.45f;
                                        sp1.startTime = sp0.startTime + 0.05f;
                                        sp1.colorIndex = secondColorIndex;
                                        mActiveSpheres.add(sp1);
                                        ic = k + 1;

                                        break;
                                    }
                                }
                            }

                            // Fixed 0.35 step, so a 7-unit period gets 20 steps.
                            mLastInitTime += 0.35f;
                        }

                        mLastInitTime -= mPeriodTime;
                    }
                }
            }
            else
            {
                // The random scheduler fills free slots in pool order. Each gets a random active
                // colour and a position with x in ±5, y from 4 to 9 and z in ±0.5.
                SphereParams sp0 = null;
                for(int k=0; k<mSphereParams.length; k++)
                {
                    SphereParams sp = mSphereParams[k];

                    if(sp.active)
                        continue;
                    int colorIndexTarget = (int) (mActiveColorsNumber * Math.random());
                    int idx = 0;
                    for(int i=0; i<mActiveColors.length; i++)
                    {
                        if(mActiveColors[i])
                            ++idx;

                        if(colorIndexTarget == (idx-1))
                        {
                            colorIndexTarget = i;
                            break;
                        }

                    }


                    float[] colorBase = new float[3];
                    for(int i=0; i<colorBase.length; i++)
                    {
                        colorBase[i] = mColors[colorIndexTarget*3 + i];
                    }
                    float[] position;

                    position = new float[]{(float)(1.0f*(Math.random()-0.5f)*2f*5f), (float)Math.random()*5.0f + 4f, (float) (1f*(Math.random()-0.5f))};

                    boolean branch = false;
                    boolean split = false;

                    float fireworkTypeRandom = (float) Math.random();
                    for(int i=0; i<mActiveFireworkType.length; i++)
                    {
                        if(fireworkTypeRandom >= mFireworkProbRange[i][0] && fireworkTypeRandom < mFireworkProbRange[i][1])
                        {
                            if(i==1)
                                branch = true;
                            else if(i==2)
                            {
                                branch = true;
                                split = true;
                            }
                        }
                    }

                    // The previous firework was split: this one becomes its child
                    if(chained2Fireworks == 1)
                    {
                        branch = false;
                        split = false;
                    }

                    // A burst that follows a split gets the follower setup: plain curve, copied
                    // position, 0.45 of the scale and a start 0.05 later.
                    if(branch && chained2Fireworks==0)
                        sp.init(0.3f, 1, 0.9f, startTime[nLaunches-1], (float)Math.random()*0.5f+1.0f, true, colorBase, position);
                    else
                        sp.init(0.3f, 2, 0.93f, startTime[nLaunches-1], (float)Math.random()*0.5f+1.0f, false, colorBase, position);

                    if(chained2Fireworks == 1 && sp0 != null)
                    {
                        for (int z = 0; z < 3; z++) {
                            sp.position[z] = sp0.position[z];
                        }
                        sp.scale = sp0.scale * 0.45f;
                        sp.startTime = sp0.startTime + 0.05f;
                        // A child does not count as a launch
                        if(nLaunches > 1)
                            nLaunches++;
                    }

                    sp.colorIndex = colorIndexTarget;
                    mActiveSpheres.add(sp);
                    sp0 = sp;

                    // Stops after nLaunches slots. Each follower first adds one to the count, so
                    // it does not use up a launch unless only one launch remains.
                    if(--nLaunches <= 0)
                        break;

                    // Only a split-kind burst makes the next slot a follower, and a follower never
                    // chains another because its split is cleared.
                    chained2Fireworks = split ? 1 : 0;
                }
            }
        }

        SphereParams sp;
        // Every listed burst, started or waiting, receives the shared clock mTime, which its
        // start-time tests compare against.
        for (int k = 0; k < mActiveSpheres.size(); k++) {
            sp = mActiveSpheres.get(k);
            if(!sp.active)
                continue;

            sp.update(dt, mTime);
        }

        // Only finished bursts, inactive yet still marked started, are removed;
        // SphereParams.update clears active without clearing started when a burst ends. The list
        // is walked from its end, so a removal skips no other burst.
        for (int k = mActiveSpheres.size() - 1; k >= 0; k--) {
            sp = mActiveSpheres.get(k);
            if(!sp.active)
                if(sp.started)
                    mActiveSpheres.remove(sp);
        }

        // Idle is reported only once stopping was requested and every burst has left the list.
        if(mStop && mActiveSpheres.size()==0)
            mState = 1;

    }
}
