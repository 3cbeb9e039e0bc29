/*
 * Schedules and draws firework bursts as clouds of textured points. A fixed pool of 100
 * RadialParams entries is reused. Each time the inherited mTime passes mPeriodTime, update()
 * starts a new period: it initialises free entries with a color, position, scale and start time
 * and adds them to mActiveRadials. It then runs each entry's own clock and drops those that have
 * finished. drawGPUBuffer() sets per-burst uniforms and draws the 26 shared vertices once per
 * visible burst. The setters change colors, types and amount and raise mRestartPeriod, so the next
 * update() clears every burst and schedules a fresh period.
 */
package com.norlano.lw.newyears.lite.particles;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.gmc.newyears.livewallpaper.R;

import java.util.ArrayList;

public class Radial extends Shader{

    /**
     * One burst's state: a local clock, the eased progress curvedTime, size, color, oscillation
     * freq, placement and rotation. The sound flags are raised once their thresholds pass, and
     * only init() lowers them again.
     */
    class RadialParams{
        float time;
        float slope;
        float startTime;
        float mLastGlobalTime;
        /**
         * thRange is the length of the shrink phase, from curvedTime 0.75 up to th; for th 0.93 it
         * is 0.18.
         */
        float th, thRange;
        int grade;
        boolean active, started;
        boolean activeFreq;
        float curvedTime, colorIntensity;
        float size, freq;
        float[] color, colorBase;
        float[] position;
        float[] MMatrix = new float[16];
        float scale;

        boolean playSound;
        boolean soundIsPlayed;
        boolean playSoundSparks;
        boolean soundSparksIsPlayed;
        int colorIndex;
        /**
         * Runs the full init() and then marks the entry inactive, so every pool entry starts out
         * free for the scheduler.
         */
        RadialParams(float slope, int grade, float th, float[] color, float position[]){
            init(slope, grade, th, 0, 1, false, color, position);
            active = false;
        }

        /**
         * Copies color and position element by element into new arrays. The scheduler reuses one
         * position array for several sparks, so later sparks cannot move earlier ones. Leaves the
         * entry active but not started, waiting for globalTime to reach startTime.
         */
        void init(float slope, int grade, float th, float startTime, float scale, boolean activeFreq, float[] color, float position[]){
            this.slope = slope;
            this.grade = grade;
            this.th = th;
            this.thRange = th - 0.75f;
            this.startTime = startTime;
            this.scale = scale;
            this.activeFreq = activeFreq;
            colorBase = new float[]{0,0,0};
            this.color = new float[]{0,0,0};
            this.position = new float[]{0,0,0};
            for(int i=0; i<3; i++) {
                colorBase[i] = color[i];
                this.position[i] = position[i];
            }
            active = true;
            started = false;

            Matrix.setIdentityM(MMatrix, 0);
            // Two random tilts, each 50*cos of a random angle, so each lies in [-50, 50] degrees:
            // first about Y, then about X.
            Matrix.rotateM(MMatrix, 0, 50*(float)Math.cos(Math.random()*Math.PI*2), 0, 1, 0);
            Matrix.rotateM(MMatrix, 0, 50*(float)Math.cos(Math.random()*Math.PI*2), 1, 0, 0);

            // -1 marks "no previous reading", so with a non-negative globalTime the first call
            // cannot take the clock-went-back branch.
            mLastGlobalTime = -1;

            playSound = false;
            soundIsPlayed = false;
            playSoundSparks = false;
            soundSparksIsPlayed = false;
        }

        /**
         * Before the start it only watches globalTime. Afterwards it advances time by dt and does
         * nothing visible for the first 0.05 s. Once curvedTime passes th, the entry frees itself.
         */
        void update(float dt, float globalTime){
            if(!active)return;

            if(started){

                time += dt;

                if(time > 0.2f){
                    playSound = true;
                }

                if(time > 0.05f) {

                    float timeS = time - 0.05f;

                    // Grade 1 eases linearly, grade 2 uses t²+t, and any other grade uses t
                    // itself.
                    if (grade == 1) {
                        curvedTime = timeS;
                    } else if (grade == 2) {
                        curvedTime = timeS * timeS+timeS;
                    } else {
                        curvedTime = timeS*0.0f+timeS;
                    }

                    // Maps into [0, 1) but never reaches 1, so th must stay below 1. Grade 1 with
                    // slope 0.3 reaches th 0.9 at timeS = 2.7. Grade 2 reaches th 0.93 when t²+t ≈
                    // 3.99, that is timeS ≈ 1.56.
                    curvedTime = curvedTime / (slope + curvedTime);


                    if (activeFreq) {
                        // The oscillation rate climbs as curvedTime nears th. At curvedTime 0 with
                        // th 0.9 it is 0.5/0.95 ≈ 0.53 per second of timeS; at curvedTime = th it
                        // becomes 10 times timeS.
                        freq = 0.5f / ((th - curvedTime) + 0.05f);
                        freq *= timeS;

                        if(curvedTime >= 0.8f){
                            playSoundSparks = true;
                        }
                    } else {
                        freq = 0.0f;
                    }

                    // Brightness falls linearly from 12 at curvedTime 0 to about 8.9 at curvedTime
                    // 0.93, scaling the base color.
                    if (activeFreq) {
                        colorIntensity = 12 - curvedTime*3.3f;
                        for (int i = 0; i < 3; i++)
                            color[i] = colorBase[i] * colorIntensity;
                    } else {
                        colorIntensity = 12 - curvedTime*3.3f;
                        for (int i = 0; i < 3; i++)
                            color[i] = colorBase[i] * colorIntensity;
                    }

                    // Three phases: a half-cosine growth from 0 to full size over curvedTime 0 to
                    // 0.6, a plateau up to 0.75, then a sine shrink. At 0.75 the sine argument is
                    // π/2, giving full size; at th it reaches 0.
                    if (curvedTime > 0.75f){
                        size = mHeightOfNearPlane * 0.03f * (float)  Math.sin(Math.PI/2*(th-curvedTime)/(thRange));
                    }else if(curvedTime < 0.6f){
                        if(activeFreq) {
                            size = mHeightOfNearPlane * 0.03f * 0.5f * (float) (1 - Math.cos(Math.PI * curvedTime / 0.6f));
                        }else{
                            size = mHeightOfNearPlane * 0.03f * 0.5f * (float) (1 - Math.cos(Math.PI * curvedTime / 0.6f));
                        }
                    }else{
                        size = mHeightOfNearPlane * 0.03f;
                    }

                    // started stays true here. Radial.update() relies on that to tell finished
                    // entries (active false, started true) from ones still waiting.
                    if (curvedTime > th) {
                        curvedTime = 0.0f;
                        time = 0;
                        active = false;
                    }

                    // Applied after the phase choice, so full size is 0.012 × mHeightOfNearPlane;
                    // the draw multiplies it by 0.8 again.
                    size *= 0.4f;

                }
            }else{
                if(globalTime >= startTime){
                    curvedTime = 0;
                    time = 0;
                    started = true;
                }else if(mLastGlobalTime > globalTime){
                    if(mLastGlobalTime < startTime) {
                        curvedTime = 0;
                        time = 0;
                        started = true;
                    }
                }
                mLastGlobalTime = globalTime;
            }

        }
    }

    /**
     * Fixed pool. Entries with active false are free, and mActiveRadials holds the entries
     * currently scheduled or running.
     */
    RadialParams[] mRadialParams = new RadialParams[100];
    ArrayList<RadialParams> mActiveRadials = new ArrayList<RadialParams>(mRadialParams.length);

    /**
     * Random start offsets within a period; only the random-mode branch reads them.
     */
    float[] startTime = new float[10];
    float mSize, mCurvedTime, mFreq;
    float mLaunchTime;
    float mColorIntensity;

    /**
     * Six RGB triples; color k occupies mColors[3k] to mColors[3k+2].
     */
    float [] mColors = {
            1.0f, 0.51f, 0.18f,
            1.0f, 0.77f, 0.18f,
            0.5f, 1.0f, 0.5f,
            0.5f, 0.5f, 1.0f,
            0.77f, 0.18f, 1.0f,
            1.0f, 0.2f, 0.2f
    };
    /**
     * Per-color enable flags, one per triple; mActiveColorsNumber counts the true ones.
     */
    boolean[] mActiveColors = new boolean[mColors.length/3];
    int mActiveColorsNumber;
    /**
     * Three firework types with base weights 0.7, 0.1 and 0.2. mFireworkProbRange holds each
     * type's [low, high) slice of [0, 1), filled by setActiveFireworkType(). Until that runs,
     * every slice is [0, 0) and no type can be drawn.
     */
    boolean[] mActiveFireworkType = new boolean[3];
    float[] mFireworkProb = new float[]{0.7f, 0.1f, 0.2f};
    float[][] mFireworkProbRange = new float[3][2];

    boolean mdoubleSpark;
    boolean mForze1Launch;

    int mQuantityMode;

    boolean mRandomMode = false;
    float mPeriodTime;

    int mAmountType;
    float mQuantityProb;

    int mOneLaunchMode;

    /**
     * Launch centres form a 3 × 3 grid, indexed separately along x and y.
     */
    float[] mZones_x = new float[]{-4,0,4};
    float[] mZones_y = new float[]{5,6.5f,8};
    float mQuick;

    boolean mEnabled = false;
    boolean mRestartPeriod;

    /**
     * Carries how far the last period's launch cursor overshot mPeriodTime, so launch spacing
     * stays even across periods.
     */
    float mLastInitTime = 0.0f;

    /**
     * mState 0 means shown as active; 1 means idle, which isActive() reports as false.
     */
    int mState;
    boolean mStop;

    /**
     * mTime starts at 1.5 × mPeriodTime, so the first update() with a type enabled immediately
     * begins a period. Every type flag starts false, so mEnabled stays false until
     * setActiveFireworkType() turns one on.
     */
    public Radial(Context context, int GPUBuffer) {
        super(context);

        mState = 1;
        mStop  = true;
        mForzeMax = false;
        for (int i=0; i<mActiveColors.length; i++){
            mActiveColors[i] = true;
        }
        mActiveColorsNumber = mActiveColors.length;

        mRestartPeriod = false;
        mPeriodTime = 1.0f;
        mTime = mPeriodTime + (mPeriodTime/2.0f);

        float[] position = new float[]{0,0,0};
        float[] color = new float[]{0,0,0};
        for(int i=0; i<mRadialParams.length; i++){
            // Every entry is given the same color and position arrays, but init() copies their
            // values, so the entries do not share them.
            mRadialParams[i] = new RadialParams(0.3f, 3, 0.98f, color, position);
        }

        mQuick = 0.3f;


        mGPUBuffer = GPUBuffer;


        mVertexResource = R.raw.e_radial_v;
        mFragmentResource = R.raw.e_radial_f;
        mGPUAtributtes = new String[]{
                "a_Velocity",
                "a_Offset",
                "a_Size"
        };
        mGPUUniforms = new String[]{
                "u_MVPMatrix",
                "u_HeightOfNearPlane",
                "u_CurvedTime",
                "u_Freq",
                "u_PositionInitial",
                "u_Color",
                "u_Texture",
                "u_MMatrix"
        };

        // Each vertex holds five floats: a direction (x, y, z), an offset and a size. These match
        // a_Velocity, a_Offset and a_Size and the pointer layout in drawGPUBuffer().
        mVerticesNumber = 26;
        mElementsPerVertice = 5;
        mVerticesData = new float[mVerticesNumber * mElementsPerVertice];

        double PI = Math.PI;
        float sizeBase = 2.0f;

        // Vertices are spread evenly around a circle of radius about 2 with under 1 % jitter. The
        // offset is random in [1, 4) and the size is always 7.
        for(int i=0; i<mVerticesNumber; i++){
            double amount = (float) (2*PI * i/mVerticesNumber);

            float r = (float) (sizeBase*(1.0f+Math.random()*0.01f));

            mVerticesData[i*mElementsPerVertice + 0] = r *  (float) Math.cos(amount);
            mVerticesData[i*mElementsPerVertice + 1] = r *  (float) Math.sin(amount);
            mVerticesData[i*mElementsPerVertice + 2] = 0.0f;
            mVerticesData[i*mElementsPerVertice + 3] = 1.0f + (float)(3 * Math.random());
            mVerticesData[i*mElementsPerVertice + 4] = 7.0f;
        }

        initShader();

    }

    /**
     * Mode 0 launches every 0.35 s and forces one-launch mode 1. Mode 2 launches every 0.25 s with
     * one spark per launch. Other modes launch every 0.25 s and draw one-launch mode 0, 1 or 2 at
     * random. Modes 1 and 2 fall back to 0 when the type they force (type 0 or type 2) is
     * disabled.
     */
    public void activate(int mode){
        mState = 0;
        mTime = 0;

        mLastInitTime = 0;

        mStop = false;


        mOneLaunchMode = (int) (Math.random() * 3);
        if(mode == 0){
            mLaunchTime = 0.35f;
            mOneLaunchMode = 1;
        }else{
            mLaunchTime = 0.25f;
        }

        if(mode == 2){
            mLaunchTime = 0.25f;
            mForze1Launch = true;
        }else{
            mForze1Launch = false;
        }

        if(mOneLaunchMode == 1 && !mActiveFireworkType[0]){
            mOneLaunchMode = 0;
        }

        if(mOneLaunchMode == 2 && !mActiveFireworkType[2]){
            mOneLaunchMode = 0;
        }

        // Whether a companion pair's first burst also oscillates; never set when type 1 is off.
        mdoubleSpark = (Math.random() < 0.5);
        if(!mActiveFireworkType[1]){
            mdoubleSpark = false;
        }

        // This must run before the mode-2 override below, since it rewrites mQuantityMode.
        setSyncQuantity();

        if(mForze1Launch){
            mQuantityMode = 0;
        }

    }

    /**
     * Only stops new scheduling. Running bursts finish, and update() then sets mState to 1.
     */
    public void deactivate(){
        mStop = true;
    }

    /**
     * The texture is bound even when disabled. Attribute handles follow mGPUAtributtes order, and
     * uniform handles follow mGPUUniforms order. Each started, active burst whose curvedTime
     * exceeds 0.1 is drawn as all 26 points, with its own size, progress × scale, freq, position,
     * color and rotation.
     */
    @Override
    public void drawGPUBuffer(float[] VPMatrix) {

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureHandler0);

        if(!mEnabled)return;

        GLES20.glUseProgram(mProgramHandle);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mGPUBuffer);

        GLES20.glEnableVertexAttribArray(mGPUAtributtesHandle[0]);
        GLES20.glVertexAttribPointer(mGPUAtributtesHandle[0], 3, GLES20.GL_FLOAT, false,
                5 * BYTES_PER_FLOAT, 0);

        GLES20.glEnableVertexAttribArray(mGPUAtributtesHandle[1]);
        GLES20.glVertexAttribPointer(mGPUAtributtesHandle[1], 1, GLES20.GL_FLOAT, false,
                5 * BYTES_PER_FLOAT, 3 * BYTES_PER_FLOAT);

        GLES20.glEnableVertexAttribArray(mGPUAtributtesHandle[2]);
        GLES20.glVertexAttribPointer(mGPUAtributtesHandle[2], 1, GLES20.GL_FLOAT, false,
                5 * BYTES_PER_FLOAT, 4 * BYTES_PER_FLOAT);

        GLES20.glUniformMatrix4fv(mGPUUniformsHandle[0], 1, false, VPMatrix, 0);

        for(int i=0; i<mActiveRadials.size(); i++) {

            RadialParams radial = mActiveRadials.get(i);
            if(!radial.active || !radial.started) continue;
            if( radial.curvedTime > 0.1f){
                GLES20.glUniform1f(mGPUUniformsHandle[1], radial.size * 0.8f);
                GLES20.glUniform1f(mGPUUniformsHandle[2], radial.curvedTime * radial.scale);
                GLES20.glUniform1f(mGPUUniformsHandle[3], radial.freq);
                GLES20.glUniform3f(mGPUUniformsHandle[4], radial.position[0], radial.position[1], radial.position[2]);
                GLES20.glUniform3f(mGPUUniformsHandle[5], radial.color[0], radial.color[1], radial.color[2]);
                GLES20.glUniform1i(mGPUUniformsHandle[6], 0);

                GLES20.glUniformMatrix4fv(mGPUUniformsHandle[7], 1, false, radial.MMatrix, 0);

                GLES20.glDrawArrays(GLES20.GL_POINTS, 0, mVerticesNumber);
            }

        }

        disablePointers();
    }

    /**
     * Disabling forces the idle state, so a disabled instance never reports active.
     */
    public boolean isActive(){
        if(!mEnabled)mState = 1;
        if(mState != 0 ) return false;
        return true;
    }

    /**
     * Once any flag is found true, any stays true: true if at least one firework type is enabled.
     */
    public boolean isEnable(){
        boolean any = false;
        for(int i=0; i<mActiveFireworkType.length; i++){
            if(any || mActiveFireworkType[i])any = true;
            else any = false;
        }
        return any;
    }

    /**
     * index must be in [0, 6). Turning every color off leaves mActiveColorsNumber at 0, and
     * scheduling then falls back to the first color.
     */
    public void setActiveFireworkColor(boolean state, int index){

        mActiveColors[index] = state;
        // Recounting from scratch keeps the count right when the same index is set to the same
        // state twice.
        int counter = 0;
        for(int i=0; i<mActiveColors.length; i++){
            if(mActiveColors[i]) counter++;
        }
        mActiveColorsNumber = counter;

        mRestartPeriod = true;

    }

    /**
     * A disabled type's weight is shared among enabled types in proportion to their own weights,
     * so the ranges still fill [0, 1). With type 1 off, type 0 gets [0, 0.778) and type 2 gets
     * [0.778, 1.0). A disabled type gets [-1, -2), which no draw can hit. Division happens only
     * for enabled types, so totalEnableWeight is non-zero there.
     */
    public void setActiveFireworkType(boolean state, int index){

        mActiveFireworkType[index] = state;

        float totalDisableWeight = 0.0f;
        float totalEnableWeight = 0.0f;
        for(int i=0; i< mActiveFireworkType.length; i++){
            if (!mActiveFireworkType[i])
                totalDisableWeight = totalDisableWeight + mFireworkProb[i];
            else
                totalEnableWeight = totalEnableWeight + mFireworkProb[i];
        }

        float accumulateWeight = 0.0f;
        for(int i=0; i< mActiveFireworkType.length; i++){
            if (!mActiveFireworkType[i]){
                mFireworkProbRange[i][0] = -1.0f;
                mFireworkProbRange[i][1] = -2.0f;
            }else{
                float ponderator = mFireworkProb[i]*totalDisableWeight/totalEnableWeight;
                float weight = mFireworkProb[i] + ponderator;
                mFireworkProbRange[i][0] = accumulateWeight;
                accumulateWeight += weight;
                mFireworkProbRange[i][1] = accumulateWeight;
            }
        }

        mEnabled = isEnable();
        mRestartPeriod = true;

    }

    /**
     * The period length changes only in random mode; the quantity settings are refreshed either
     * way, and the current period is discarded.
     */
    public void setFireworkAmount(int amount){
        mAmountType = amount;
        if(mRandomMode) {
            if (mAmountType == 0) {
                mPeriodTime = 8.0f;
            }

            if (mAmountType == 1) {
                mPeriodTime = 4.0f;
            }

            if (mAmountType == 2) {
                mPeriodTime = 2.0f;
            }

            if (mAmountType == 3) {
                mPeriodTime = 2.0f;
            }
        }

        setSyncQuantity();

        mRestartPeriod = true;
    }

    boolean mForzeMax;
    /**
     * Takes effect from the next period; unlike the other setters it leaves the current period
     * running.
     */
    void setForzeMax(boolean state){
        mForzeMax = state;
        setSyncQuantity();
    }

    /**
     * Mode 0 keeps every spark. Mode 1 drops each spark with probability mQuantityProb. For
     * amounts above 2 the choice is random: 50 % drop 0.15, 20 % drop 0.3, 30 % keep all.
     */
    void setSyncQuantity(){

        if(mForzeMax){
            mQuantityMode = 0;
            return;
        }

        if(mAmountType == 0){
            mQuantityMode = 1;
            mQuantityProb = 0.3f;
        } else if(mAmountType == 1){
            mQuantityMode = 1;
            mQuantityProb = 0.15f;
        } else if(mAmountType == 2){
            mQuantityMode = 0;
        }else{

            float prob = (float) Math.random();
            if(prob < 0.5f){
                mQuantityMode = 1;
                mQuantityProb = 0.15f;
            } else if(prob < 0.7){
                mQuantityMode = 1;
                mQuantityProb = 0.3f;
            } else{
                mQuantityMode = 0;
            }
        }


    }

    @Override
    public void update(float dt)
    {
        super.update(dt);

        // The list is walked from its end, so a removal shifts no element still to be visited.
        if(!mEnabled && mActiveRadials.size()>0){
            for(int i=mActiveRadials.size()-1; i>=0; i--) {
                RadialParams radialTmp = mActiveRadials.get(i);
                radialTmp.active = false;
                radialTmp.started = false;
                mActiveRadials.remove(radialTmp);
            }
        }

        // Returns every entry to the pool and pushes mTime just past the period, so this same call
        // schedules a fresh period.
        if(mRestartPeriod){
            for(int i=mActiveRadials.size()-1; i>=0; i--) {
                RadialParams radialTmp = mActiveRadials.get(i);
                radialTmp.active = false;
                radialTmp.started = false;
                mActiveRadials.remove(radialTmp);
            }
            mRestartPeriod = false;
            mTime = mPeriodTime + 0.1f;
        }

        if(!mEnabled)return;

        // Subtracting, instead of zeroing, keeps the overshoot. The drop is also what bursts
        // detect as the clock going back.
        if(mTime > mPeriodTime){
            mTime -= mPeriodTime;

            for(int i=0; i<startTime.length; i++){
                startTime[i] = (float)(Math.random()*mPeriodTime);
            }

            // counts down through startTime, one entry per launched radial
            int active_number = startTime.length;
            int index = 0;

            if(!mRandomMode) {
                //Quantity Sync Mode

                boolean activeFreq = false;
                boolean activeFreq2 = false;

                // While stopped, no new bursts are scheduled, but running ones still advance
                // below.
                if(!mStop) {
                    // A cursor steps through the period by launchTime. Example: period 1,
                    // launchTime 0.25, carry 0.1 gives launches at 0.1, 0.35, 0.6 and 0.85, ending
                    // at 1.1 with 0.1 carried over.
                    float time = mLastInitTime;

                    // The zones start random and step by ±1 on both axes after each launch,
                    // wrapping within 0 to 2.
                    int zone_index = (int) (3.0f * Math.random());
                    int zone_index_increment = (Math.random() < 0.5) ? -1 : 1;
                    int zone_index_y = (int) (3.0f * Math.random());
                    int zone_index_y_increment = (Math.random() < 0.5) ? -1 : 1;

                    float launchTime = mLaunchTime;
                    while (time < mPeriodTime) {

                        // Ranks among the active colors; the two loops below turn a rank into an
                        // mColors index.
                        int src_index = (int) (mActiveColorsNumber * Math.random());
                        int dst_index = (int) (mActiveColorsNumber * Math.random());

                        // Moves dst off src so a companion burst gets a second color when
                        // possible; with one active color it wraps back to the same one, with
                        // none both stay on the first color.
                        if (dst_index == src_index && mActiveColorsNumber > 0) dst_index = (dst_index + 1) % mActiveColorsNumber;

                        // Counts true flags until the count minus one equals the rank. With flags
                        // F,T,F,T,T,T, rank 2 maps to index 4. With no active colors nothing
                        // matches and the index stays 0.
                        int c = 0;
                        for (int i = 0; i < mActiveColors.length; i++) {
                            if (mActiveColors[i]) c++;
                            if (src_index == (c - 1)) {
                                src_index = i;
                                break;
                            }
                        }
                        c = 0;
                        for (int i = 0; i < mActiveColors.length; i++) {
                            if (mActiveColors[i]) c++;
                            if (dst_index == (c - 1)) {
                                dst_index = i;
                                break;
                            }
                        }

                        float[] color = new float[3];
                        float[] color2 = new float[3];
                        for (int i = 0; i < 3; i++) {
                            color[i] = mColors[src_index * 3 + i];
                            color2[i] = mColors[dst_index * 3 + i];
                        }

                        float[] position = new float[3];

                        // One to three sparks per launch, each placed within radius 1 of the
                        // current zone centre.
                        int spark_amount = 1 + (int) (3.0f * Math.random());

                        // Weighted type draw. If no range contains prob, ponderateIndex stays -1
                        // and a plain burst results.
                        int ponderateIndex = -1;
                        float prob = (float) Math.random();
                        for (int i = 0; i < mActiveFireworkType.length; i++) {
                            if (mFireworkProbRange[i][0] <= prob && prob < mFireworkProbRange[i][1]) {
                                ponderateIndex = i;
                                break;
                            }
                        }

                        // Type 1 gives a single oscillating burst. Type 2 gives a companion pair
                        // whose first burst oscillates only when mdoubleSpark is set. Otherwise
                        // the burst is plain.
                        if (ponderateIndex == 1) {
                            activeFreq = true;
                            activeFreq2 = false;
                        } else if (ponderateIndex == 2) {
                            activeFreq = mdoubleSpark;
                            activeFreq2 = true;
                        } else {
                            activeFreq = false;
                            activeFreq2 = false;
                        }

                        if (mForze1Launch) spark_amount = 1;

                        // A one-launch mode overrides the draw: 1 forces plain bursts, 2 forces
                        // pairs, and 0 keeps the draw.
                        if(mOneLaunchMode == 1){
                            activeFreq = false;
                            activeFreq2 = false;
                        }else if(mOneLaunchMode == 2){
                            activeFreq = mdoubleSpark;
                            activeFreq2 = true;
                        }


                        for (int SPARK = 0; SPARK < spark_amount; SPARK++) {

                            boolean processSpark = mQuantityMode != 1 || !(Math.random() < mQuantityProb);

                            if (!processSpark) continue;

                            // z lies in [-0.5, 0.5). The array is reused for every spark of this
                            // launch.
                            float angle = (float) (2 * Math.PI * Math.random());
                            float radius = (float) (Math.random() * 1.0);
                            position[0] = mZones_x[zone_index] + (float) Math.cos(angle) * radius;
                            position[1] = mZones_y[zone_index_y] + radius * (float) Math.sin(angle);
                            position[2] = (float) (Math.random() - 0.5) * 1.0f * 1.0f;

                            // Jitters the start by up to ±0.25 s around the cursor, clamped so it
                            // never starts before 0.
                            float initItemTime = time + ((float) Math.random() - 0.5f) * 0.5f;
                            if(initItemTime < 0) initItemTime = 0;

                            float scale1 = 0.8f * (1 + 0.2f*((float)Math.random()));

                            // Scans from just past the last slot taken. If no free entry remains
                            // the spark is dropped, and the companion search from the same index
                            // finds none either.
                            int index_tmp = index;
                            for (; index_tmp < mRadialParams.length; index_tmp++) {
                                if (!mRadialParams[index_tmp].active) {

                                    // Oscillating bursts use grade 1 ending at 0.9; plain ones use
                                    // grade 2 ending at 0.93.
                                    if(activeFreq) {
                                        mRadialParams[index_tmp].init(0.30f, 1, 0.9f, initItemTime, scale1, activeFreq, color, position);
                                    }else{
                                        mRadialParams[index_tmp].init(0.30f, 2, 0.93f, initItemTime, scale1, activeFreq, color, position);
                                    }

                                    mRadialParams[index_tmp].colorIndex = src_index;

                                    mActiveRadials.add(mRadialParams[index_tmp]);

                                    index = index_tmp + 1;
                                    break;
                                }
                            }

                            // The companion takes the first burst's spot and rotation, turned 7°
                            // about Z. It uses color2, is 0.65 times as large and starts 0.05 s
                            // later.
                            if(activeFreq2){
                                // companion burst at the same spot, slightly rotated, smaller and a bit later
                                for (int i = index; i < mRadialParams.length; i++) {
                                    if (!mRadialParams[i].active) {

                                        if(activeFreq) {
                                            mRadialParams[i].init(0.30f, 1, 0.9f, initItemTime, scale1, activeFreq, color2, position);
                                        }else{
                                            mRadialParams[i].init(0.30f, 2, 0.93f, initItemTime, scale1, activeFreq, color2, position);
                                        }

                                        for (int n = 0; n < 3; n++)
                                            mRadialParams[i].position[n] = mRadialParams[index_tmp].position[n];

                                        for (int n = 0; n < 16; n++)
                                            mRadialParams[i].MMatrix[n] = mRadialParams[index_tmp].MMatrix[n];

                                        Matrix.rotateM(mRadialParams[i].MMatrix, 0, 7, 0, 0, 1);
                                        mRadialParams[i].scale = mRadialParams[index_tmp].scale * 0.65f;
                                        mRadialParams[i].startTime = mRadialParams[index_tmp].startTime + 0.05f;
                                        mRadialParams[i].colorIndex = src_index;

                                        mActiveRadials.add(mRadialParams[i]);

                                        index = i + 1;
                                        break;
                                    }
                                }
                            }

                        }
                        time += launchTime;

                        zone_index += zone_index_increment;
                        if (zone_index < 0) zone_index = 2;
                        if (zone_index > 2) zone_index = 0;

                        zone_index_y += zone_index_y_increment;
                        if (zone_index_y < 0) zone_index_y = 2;
                        if (zone_index_y > 2) zone_index_y = 0;
                    }
                    // Keeps the cursor's overshoot for the next period.
                    mLastInitTime = time - mPeriodTime;

                }
            }else{
                // Random mode fills free entries, at most ten per period, taking start times from
                // the end of startTime as active_number counts down.
                for (int i = 0; i < mRadialParams.length; i++) {
                    if (!mRadialParams[i].active) {

                        int src_index = (int) (mActiveColorsNumber * Math.random());
                        int c = 0;
                        for (int j = 0; j < mActiveColors.length; j++) {
                            if (mActiveColors[j]) c++;
                            if (src_index == (c - 1)) {
                                src_index = j;

                                break;
                            }
                        }

                        float[] color = new float[3];
                        for (int n = 0; n < 3; n++) {
                            color[n] = mColors[src_index * 3 + n];
                        }

                        float[] position = new float[]{(float) (10.0f * (Math.random() - 0.5f)), 4.0f + (float) (5.0f * Math.random()), (float) (1.0f * (Math.random() - 0.5f))};

                        // Oscillation comes with 30 % chance only while type 1 is on. It is forced
                        // when type 0 is off, because every non-oscillating burst here counts as
                        // type 0.
                        boolean TimeToActivateFreq = Math.random() < 0.3;

                        if (mActiveFireworkType[1]) {
                            TimeToActivateFreq = TimeToActivateFreq;
                        } else {
                            TimeToActivateFreq = false;
                        }

                        if (!mActiveFireworkType[0] && !TimeToActivateFreq) TimeToActivateFreq = true;

                        if (TimeToActivateFreq) {
                            mRadialParams[i].init(0.30f, 1, 0.9f, startTime[active_number - 1], 0.7f + (float) Math.random() * 0.25f, true, color, position);
                        } else {
                            mRadialParams[i].init(0.30f, 2, 0.93f, startTime[active_number - 1], 0.7f + (float) Math.random() * 0.25f, false, color, position);
                        }


                        // An entry at an odd pool index copies placement from the entry just
                        // before it in the pool, forming a pair as in sync mode.
                        if (i % 2 == 1) {
                            for (int n = 0; n < 3; n++)
                                mRadialParams[i].position[n] = mRadialParams[i - 1].position[n];
                            for (int n = 0; n < 16; n++)
                                mRadialParams[i].MMatrix[n] = mRadialParams[i - 1].MMatrix[n];
                            Matrix.rotateM(mRadialParams[i].MMatrix, 0, 7, 0, 0, 1);
                            mRadialParams[i].scale = mRadialParams[i - 1].scale * 0.65f;
                            mRadialParams[i].startTime = mRadialParams[i - 1].startTime + 0.05f;
                        }

                        mRadialParams[i].colorIndex = src_index;

                        mActiveRadials.add(mRadialParams[i]);


                        if (--active_number == 0)
                            break;
                    }
                }
            }


        }

        // Entries scheduled in this call are advanced here too, with mTime as their global clock.
        for(int i=0; i<mActiveRadials.size(); i++){
            RadialParams radialTmp = mActiveRadials.get(i);

            if(radialTmp.active) {
                radialTmp.update(dt, mTime);
            }
        }

        // Walked from the end, so a removal skips no other finished burst.
        for(int i=mActiveRadials.size()-1; i>=0; i--) {
            RadialParams radialTmp = mActiveRadials.get(i);
            // Only entries that started and then finished are removed; ones still waiting for
            // their start time stay listed.
            if (!radialTmp.active && radialTmp.started) {
                mActiveRadials.remove(radialTmp);
            }
        }

        // Idle only once stopped and every burst has finished.
        if(mStop && mActiveRadials.size() == 0) mState = 1;

    }
}
