package com.norlano.lw.newyears.lite.particles;

import android.content.Context;
import android.media.SoundPool;
import android.opengl.GLES20;

import com.gmc.newyears.livewallpaper.R;

import java.nio.Buffer;
import java.nio.FloatBuffer;

//
// All the logic to control the Volcano Sparks
//
public class VolcanoSparks extends Shader {
    static final int STATE_INACTIVE = 1;
    static final int STATE_ACTIVE = 0;
    /** Number of particles per second */
    int mParticlesPerSecond = 50; 
    /** Max time a shot can be alive */
    float mMaxLifeTime = 2.5f; 
    /** Time in seconds for this cycle */
    float mCycleTime;
    /** Particle to render */
    int mParticlesNumberToRender;
    /** Current index with the last particle */
    int mCurrentIndex;
    /** First index with the first particle */
    int mFistIndexToRender;
    int mCurrentOfsetToRender;
    /** Current state of this particle */
    int mState;

    boolean mStop; // Stop emitting new particles
    boolean mFirstCycle;
    int[] bufferUpdateIndexes = {0,0}; // First index before and after the last update
    float[] mPosition = new float[3];
    boolean mBurstMode;
    
    // Sound data
    public SoundPool mSounds;
    public int mSoundFountain;
    public int mSoundFountainBurst;
    int mSoundLoopId = 0;
    boolean mForzeMax = false;
    boolean mIsSoundEnabled = false;
    
    /** Texture handler for this shape */
    int[] mTextureHandler = new int[4]; 
    
    public VolcanoSparks(Context context, int bufferObject)
    {
    	super(context);
        // Standard particle value
        mGPUBuffer = bufferObject;

        // Resources files for the effect
        mVertexResource = R.raw.e_volcanosparks_v;
        mFragmentResource = R.raw.e_volcanosparks_f;
        // Attributes for this shape
        mGPUAtributtes = new String[] {"a_Velocity", "a_InitTime", "a_Duration", "a_Offset"};
        mGPUAtributtesHandle = new int[mGPUAtributtes.length];
        // Uniforms for this shape
        mGPUUniforms = new String[] {"u_MVPMatrix", "u_HeightOfNearPlane", "u_Time", "u_PositionInitial", "u_Texture", "u_Color"};
        mGPUUniformsHandle = new int[mGPUUniforms.length];
        // Initial particle values
        mVerticesNumber = 150;
        mElementsPerVertice = 6;
        // With 150 vertices at 50 per second a cycle lasts 3 seconds, so the ring buffer holds
        // exactly one cycle of emitted particles.
        mCycleTime = (float)mVerticesNumber / mParticlesPerSecond;
        mCurrentIndex = 0;
        // Particles that can still be alive: 50 * ceil(2.5) = 150, which equals the buffer size,
        // so the live window spans the whole ring.
        mParticlesNumberToRender = mParticlesPerSecond * (int)Math.ceil(mMaxLifeTime);
        mFirstCycle = true;
        
        mVerticesData = new float[mVerticesNumber * mElementsPerVertice];
        // Initialize the data of every particle
        for (int i = 0; i < mVerticesNumber; i++)
        	setDataForParticle(i);
        
        setGPUBufferAccessType(GLES20.GL_DYNAMIC_DRAW);
        
        // Initialize the Shader
        initShader();
        
        // Start inactive
        mState = STATE_INACTIVE;
    }
	
    //
    // Main call, activates the fountain, either as a loop or as a single burst
    //
    public void activate(boolean burst)
    {
    	// Activate
    	mState = STATE_ACTIVE;
    	mBurstMode = burst;
    	// Overwritten a few lines below, so mStop always ends false after activation.
    	mStop = burst;
    	// Reset the timers and indexes
    	mTime = 0;
    	mCurrentIndex = 0;
    	mFistIndexToRender = 0;
    	mFirstCycle = true;
    	// And the other variables
    	mStop = false;
    	
    	if (mIsSoundEnabled)
    	{
    		float volume = 1.0f * ((float)Math.random()*.1f + .1f);
    		float rate = 0.7f + (float)Math.random();
    		// Stops any running loop first so two loops never play at once.
    		if (mSoundLoopId != 0)
    			mSounds.stop(mSoundLoopId);
    		mSoundLoopId = 0;
			if (!mBurstMode) // Do not play the loop in burst mode
			{
				mSoundLoopId = mSounds.play(
						mSoundFountain, 
						volume, volume, 
						2, -1, 
						rate);
			}
			else
			{
				mSounds.play(
						mSoundFountainBurst, 
						2.0f*volume, 2.0f*volume, 
						2, 0, 
						rate);	
			}
    	}
    }
    
    //
    // Copy the data stored in the buffer mVerticeData to the buffer to upload to the GPU (mVertexDataFloatBuffer)
    // We do it this way in order to update the correct part of the GPU buffer
    //
    void copyDataToFloatBufferForParticle(int idx)
    {
    	// Position the buffers on the correct index
    	// Both buffers are already synchronized on the correct index
    	((Buffer) mVertexDataFloatBuffer).position(idx * mElementsPerVertice);
    	// Copies one particle's six floats into the same slot of the upload buffer, then resets
    	// the position to 0.
    	mVertexDataFloatBuffer.put(mVerticesData, idx * mElementsPerVertice, mElementsPerVertice);
    	((Buffer) mVertexDataFloatBuffer).position(0);
    }
    
    //
    // Stop emitting; the fountain becomes inactive once the last particles are gone
    //
    public void deactivate()
    {
    	mStop = true;
    }
    
    //
    // Set the GPU attributes and uniforms and draw the particles
    //
    public void drawGPUBuffer(float[] mvpMatrix, float[] color)
    {
        if (mState != STATE_ACTIVE)
        	return;
        
        // set our shader program
        GLES20.glUseProgram(mProgramHandle);

        // Prepare the particle data
        // Vertex position data
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mGPUBuffer);
        // Velocity origin
        GLES20.glEnableVertexAttribArray(mGPUAtributtesHandle[0]);
        // Stride of 24 bytes is six floats per vertex; offsets pick velocity (3 floats), start
        // time, duration and offset.
        GLES20.glVertexAttribPointer(mGPUAtributtesHandle[0], 3, GLES20.GL_FLOAT, false, 6*Float.BYTES, 0);
        // Init time
        GLES20.glEnableVertexAttribArray(mGPUAtributtesHandle[1]);
        GLES20.glVertexAttribPointer(mGPUAtributtesHandle[1], 1, GLES20.GL_FLOAT, false, 6*Float.BYTES, 3*Float.BYTES);
        // Duration
        GLES20.glEnableVertexAttribArray(mGPUAtributtesHandle[2]);
        GLES20.glVertexAttribPointer(mGPUAtributtesHandle[2], 1, GLES20.GL_FLOAT, false, 6*Float.BYTES, 4*Float.BYTES);
        // Offset
        GLES20.glEnableVertexAttribArray(mGPUAtributtesHandle[3]);
        GLES20.glVertexAttribPointer(mGPUAtributtesHandle[3], 1, GLES20.GL_FLOAT, false, 6*Float.BYTES, 5*Float.BYTES);

        // Set the uniform data
        GLES20.glUniformMatrix4fv(mGPUUniformsHandle[0], 1, false, mvpMatrix, 0);
        GLES20.glUniform1f(mGPUUniformsHandle[1], mHeightOfNearPlane);
        GLES20.glUniform3f(mGPUUniformsHandle[3], mPosition[0], mPosition[1], mPosition[2]);
        GLES20.glUniform1i(mGPUUniformsHandle[4], 0); // Texture index
        // Colour is scaled by 4 before it reaches the shader.
        GLES20.glUniform3f(mGPUUniformsHandle[5], color[0]*4.0f, color[1]*4.0f, color[2]*4.0f); // This call must be placed after glUseProgram
        
        // Draw the particles per segments
        for (int i=0; i<getNumberOfSegments(); i++)
        {
            GLES20.glUniform1f(mGPUUniformsHandle[2], getTime(i));
            GLES20.glDrawArrays(GLES20.GL_POINTS, getRenderOffset(i), getRenderParticles(i));
        }
        
        // Disable buffers
        disablePointers();

    }
    
    //
    // Enable sound for this firework
    //
    public void enableSound(boolean enable)
    {
    	mIsSoundEnabled = enable;
    	// The old loop is stopped even when sound is being disabled.
    	if (mSoundLoopId != 0)
    		mSounds.stop(mSoundLoopId);
		// The loop plays only while the fountain runs, and not in burst mode
		if (mIsSoundEnabled && !mBurstMode && mState == STATE_ACTIVE)
		{
			float volume = 1.0f * ((float)Math.random()*.1f + .1f);
			float rate = 0.7f + (float)Math.random();
			mSoundLoopId = 0;
			mSoundLoopId = mSounds.play(
					mSoundFountain, 
					volume, volume, 
					2, -1, 
					rate);
		}
    }
    
    //
    // The rendering is done in one or two segments
    // If the firework has overflow the buffer and it is not the first cycle, the rendering has to be two segments
    //
    int getNumberOfSegments()
    {
    	// One segment while the window starts at zero or above; a negative first index means the
    	// live particles straddle the buffer end.
    	if (mFirstCycle == true || mFistIndexToRender >= 0)
    		return 1;
    	else
    		return 2;
    }
    
    //
    // Functions to get the values for the segments
    //
    int getRenderOffset(int segment)
    {
    	int offset = mFistIndexToRender;
    	if (segment == 0)
    	{
        	if (mFistIndexToRender < 0)
        		offset = 0;
    	}
    	else
    		offset += mVerticesNumber;
    	mCurrentOfsetToRender = offset;
    	return offset;
    }
    int getRenderParticles(int segment)
    {
    	int particles;
    	if (segment == 0)
    		particles = mCurrentIndex;
    	else
    		particles = mVerticesNumber;
    	// Depends on mCurrentOfsetToRender set by getRenderOffset for the same segment, so
    	// getRenderOffset must be called first.
    	return particles - mCurrentOfsetToRender;
    }
    float getTime(int segment)
    {
    	if (segment == 0)
    		return mTime;
    	else
    		return mTime + mCycleTime;
    }
    
    public boolean isActive()
    {
    	return mState == STATE_ACTIVE;
    }
    
    //
    // Calculate the inital position for each particle
    //
    void setDataForParticle(int i)
    {
    	// Calculate params
    	double angle = (Math.random() - 0.5) * (Math.PI / 8.0);
    	float radio = (float) (4.5 - (Math.random() * .5));
    	double duration = Math.random() * .1f;
    	
    	// In forced max mode, go for the long long shots
    	if (mForzeMax)
    	{
        	angle *= 0.5;
        	radio *= 1.3f;
    	}
    	
    	// Fill up the array of particles to render
    	// Point 1
    	mVerticesData[i * mElementsPerVertice + 0] = (float)(radio * Math.sin(angle)); 
    	mVerticesData[i * mElementsPerVertice + 1] = (float)(radio * Math.cos(angle));
    	mVerticesData[i * mElementsPerVertice + 2] = (float)duration;
    	// Spreads start times over the cycle: particle 120 gets 2 plus a random part below 1,
    	// since i / mParticlesPerSecond is integer division.
    	mVerticesData[i * mElementsPerVertice + 3] = (float)(i / mParticlesPerSecond + Math.random()); // Fancy effect
    	mVerticesData[i * mElementsPerVertice + 4] = 2.0f;
    	mVerticesData[i * mElementsPerVertice + 5] = (float)Math.random();
    }
    
    //
    // Regenerate all the particles with or without the long shots and upload them to the GPU
    //
    public void setForzeMax(boolean enable)
    {
    	mForzeMax = enable;
    	
    	// Reset all the particles
    	for (int i = 0; i < mVerticesNumber; i++)
        	setDataForParticle(i);
        
        // Set the data in the float buffer
    	((Buffer) mVertexDataFloatBuffer).clear();
    	// Rewrites the whole buffer, since every particle changed; used only outside the
    	// ring-buffer update.
    	mVertexDataFloatBuffer.put(mVerticesData, 0, mVerticesData.length);
    	((Buffer) mVertexDataFloatBuffer).flip();
    	
    	// Copy the data to the GPU
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mGPUBuffer);
        GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, 
        		0, 
        		mVerticesData.length*Float.BYTES, 
        		mVertexDataFloatBuffer);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }
    
    public void setPosition(float x, float y, float z)
    {
    	mPosition[0] = x;
    	mPosition[1] = y;
    	mPosition[2] = z;
    }
    
    //
    // Advance the time and upload the regenerated particles to the GPU
    //
    @Override
    public void update(float deltaTime)
    {
    	if (mState != STATE_ACTIVE)
    		return;
    	
    	// Get the time
    	super.update(deltaTime);
	
    	// Get the time
    	if (mTime >= mCycleTime && mStop == false && !mBurstMode)
    	{
    		// Subtracting rather than zeroing keeps the leftover fraction so emission does not
    		// drift.
    		mTime -= mCycleTime;
    		mFirstCycle = false; // It did a complete cycle once
    	}
    	
    	// Stop drawing testing time
    	if (mBurstMode && mTime > 3)
    	{
    		// Let it fall down and then deactivate
    		mState = STATE_INACTIVE;
    	}
    	
    	// Bursts do not regenerate particles after the first second
    	if (mBurstMode && mTime >= 1
    		)
    	{
        	// The time info is calculated inside the Shader
        	return;
    	}
    	
    	// Stop drawing normal mode
    	if (mStop && mTime >= mCycleTime + 2)
    	{
    		mState = STATE_INACTIVE;
    		if (!mBurstMode)
    		{
	    		if (mSoundLoopId != 0)
	    			mSounds.stop(mSoundLoopId);
	    		mSoundLoopId = 0;
    		}
    	}
    	
    	// Update the state of the buffer

    	// Get the current particle; once stopped the time runs past the cycle, and the index stays
    	// at the end of the buffer
    	mCurrentIndex = Math.min(mVerticesNumber, (int)(Math.ceil(mTime) * mParticlesPerSecond));
    	// Calculate the new first index
    	int firstIndex = mFistIndexToRender;
    	// Goes negative after a wrap, because mTime was reduced by mCycleTime; a negative value
    	// makes the draw use two segments.
    	mFistIndexToRender = mCurrentIndex - mParticlesNumberToRender;
    	// If it is the fitst cycle, freeze the first index to zero in order to start drawing the particles
    	if (mFirstCycle)
    	{
	    	if (mFistIndexToRender < 0)
	    		mFistIndexToRender = 0;
    	}
    	
    	// Upload to the GPU the data
    	bufferUpdateIndexes[0] = firstIndex;
    	bufferUpdateIndexes[1] = mFistIndexToRender;
    	if (firstIndex != mFistIndexToRender)
    	{
        	// Both ends are shifted by mVerticesNumber so that a negative first index still gives
        	// a non-negative modulo in the loop below.
        	firstIndex += mVerticesNumber;
        	int lastIndex = mFistIndexToRender + mVerticesNumber;
        	// When the window moved backwards, as after a cycle wrap, the start is folded back
        	// into the first lap so the loop still runs forward.
        	if (lastIndex < firstIndex)
	    		firstIndex %= mVerticesNumber;
        	for (int i = firstIndex; i < lastIndex; i++)
        	{
            	setDataForParticle(i % mVerticesNumber);
            	copyDataToFloatBufferForParticle(i % mVerticesNumber);
        	}
        	
        	
        	// Upload the data to the GPU
        	// Does it have to be uploaded in several segments?
        	if (firstIndex != lastIndex)
        	{
        		// If the changed range does not cross the end of the buffer it goes up in one
        		// call; otherwise it is split into a tail and a head upload.
        		if ((firstIndex % mVerticesNumber) < (lastIndex % mVerticesNumber))
        		{
	        		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mGPUBuffer);
	                for (int segment=0; segment<1 /*The emiter have always only one segment*/; segment++)
	                {
	                    GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, 
	                    		(segment*mVerticesNumber * mElementsPerVertice*Float.BYTES + (firstIndex%mVerticesNumber) * mElementsPerVertice*Float.BYTES), // Offset in bytes, 
	                    		(lastIndex%mVerticesNumber - firstIndex%mVerticesNumber) * mElementsPerVertice*Float.BYTES, 
	                    		((Buffer) mVertexDataFloatBuffer).position(segment * mVerticesNumber * mElementsPerVertice + (firstIndex%mVerticesNumber) * mElementsPerVertice));
	                }
        		}
        		else
        		{
            		// Update the buffer for the drawing
	        		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mGPUBuffer);
	                for (int segment=0; segment<1 /*The emiter have always only one segment*/; segment++)
	                {
	                    GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, 
	                    		(segment*mVerticesNumber * mElementsPerVertice*Float.BYTES + (firstIndex%mVerticesNumber) * Float.BYTES*mElementsPerVertice), // Offset in bytes, 
	                    		(mVerticesNumber - (firstIndex%mVerticesNumber)) * Float.BYTES*mElementsPerVertice, 
	                    		((Buffer) mVertexDataFloatBuffer).position(segment * mVerticesNumber * mElementsPerVertice + (firstIndex%mVerticesNumber) * mElementsPerVertice));
	                    // The second call covers the part that wrapped round to the start of the
	                    // buffer.
	                    GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, 
	                    		(segment*mVerticesNumber * mElementsPerVertice*Float.BYTES), // Offset in bytes, 
	                    		(lastIndex%mVerticesNumber) * Float.BYTES*mElementsPerVertice, 
	                    		((Buffer) mVertexDataFloatBuffer).position(mVerticesNumber * segment * mElementsPerVertice ));
	                }        			
        		}
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
                
        	}
    	}
		
    }
}
