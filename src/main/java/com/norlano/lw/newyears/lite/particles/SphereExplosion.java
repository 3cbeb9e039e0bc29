/*
 * Draws brief flash quads at sphere and radial particles and triggers their explosion and spark
 * sounds. The particle lists come from the public mSphere and mRadial fields, which must be set
 * before drawing. mSounds and the two sound IDs are needed only once enableSound(true) has been
 * called. Each per-particle played flag is set before its sound plays, so a sound fires once per
 * particle even across repeated draws.
 */
package com.norlano.lw.newyears.lite.particles;

import android.content.Context;
import android.media.SoundPool;
import android.opengl.GLES20;

import com.gmc.newyears.livewallpaper.R;

public class SphereExplosion extends Shader
{
	public Sphere	mSphere;
	public Radial	mRadial;
	float			mAlpha;
	float			mSize;
	boolean			mRender;
	public int		mSoundExplosion;
	public int		mSoundSparks;
	public SoundPool	mSounds;
	boolean			mIsSoundEnabled	= false;
	
	public SphereExplosion( Context context, int vertexBufferHandle )
	{
		super( context );
		
		mGPUBuffer = vertexBufferHandle;
		mVertexResource = R.raw.e_explosioninit_v;
		mFragmentResource = R.raw.e_explosioninit_f;
		mGPUAtributtes = new String[] { "a_Position", "a_TexCoor" };
		mGPUUniforms = new String[] { "u_MVPMatrix", "u_PositionInitial", "a_Size", "u_Texture" };
		
		// Two triangles form a quad, and each vertex is x, y then u, v, so 6 vertices of 4 floats
		// match mVerticesNumber and mElementsPerVertice.
		mVerticesData = new float[] {
				1.0f, -1.0f, 1.0f, 0.0f,
				-1.0f, -1.0f, 0.0f, 0.0f,
				1.0f, 1.0f, 1.0f, 1.0f,
				1.0f, 1.0f, 1.0f, 1.0f,
				-1.0f, -1.0f, 0.0f, 0.0f,
				-1.0f, 1.0f, 0.0f, 1.0f
		};
		
		mVerticesNumber = 6;
		mElementsPerVertice = 4;
		
		initShader();
	}
	
	@Override
	public void update( float timeDelta )
	{
	}
	
	@Override
	public void drawGPUBuffer( float[] MVPMatrix )
	{
		
		GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, mTextureHandler0 );
		GLES20.glUseProgram( mProgramHandle );
		
		GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, mGPUBuffer );
		GLES20.glEnableVertexAttribArray( mGPUAtributtesHandle[0] );
		// The 16-byte stride is the four floats of each vertex, and texture coordinates start 8
		// bytes in, after x and y.
		GLES20.glVertexAttribPointer( mGPUAtributtesHandle[0], 2, GLES20.GL_FLOAT, false, 16, 0 );
		GLES20.glEnableVertexAttribArray( mGPUAtributtesHandle[1] );
		GLES20.glVertexAttribPointer( mGPUAtributtesHandle[1], 2, GLES20.GL_FLOAT, false, 16, 8 );
		
		GLES20.glUniformMatrix4fv( mGPUUniformsHandle[0], 1, false, MVPMatrix, 0 );
		// Points u_Texture (slot 3 of the uniform list) at texture unit 0.
		GLES20.glUniform1i( mGPUUniformsHandle[3], 0 );
		
		for (int i = 0; i < mSphere.mActiveSpheres.size(); i++)
		{
			Sphere.SphereParams sp = mSphere.mActiveSpheres.get( i );
			
			if (mIsSoundEnabled)
			{
				// Setting soundIsPlayed first stops the sound from repeating on later draws while
				// the particle stays in the list.
				if ((sp.playSound) && (!sp.soundIsPlayed))
				{
					sp.soundIsPlayed = true;
					// Volume and rate both come from base = (scale - 0.5) * 2 + 0.5. Scale 1.0
					// gives base 1.5, volume 0.75 and rate about 0.67, and scale 0.5 gives base
					// 0.5, volume 0.25 and rate 2, so bigger bursts are louder and deeper. At
					// scale 0.25 base is 0, volume is 0 and the rate is infinite until it is
					// clamped to 2.
					float volume = ((sp.scale - 0.5f) * 2 + 0.5f) * 0.5f;
					if (volume > 1) volume = 1;
					if (volume < 0) volume = 0;
					float sound = 1 / ((sp.scale - 0.5f) * 2 + 0.5f);
					if (sound > 2) sound = 2;
					if (sound < 0.5) sound = 0.5f;
					mSounds.play( mSoundExplosion, volume, volume, 1, 0, sound );
				}
				if ((sp.playSoundSparks) && (!sp.soundSparksIsPlayed))
				{
					sp.soundSparksIsPlayed = true;
					float volume = ((sp.scale - 0.5f) * 2 + 0.5f) * 0.5f;
					if (volume > 1) volume = 1;
					if (volume < 0) volume = 0;
					float sound = 1 / ((sp.scale - 0.5f) * 2 + 0.5f);
					if (sound > 2) sound = 2;
					int pitch;
					if (sound < 0.5) pitch = -1;
					else if (sound == 0.5f) pitch = 0;
					else pitch = 1;
					// Sparks play at a tenth of the explosion volume, with priority 0 and normal
					// rate.
					mSounds.play( mSoundSparks, volume * 0.1f, volume * 0.1f, 0, 0, 1f );
				}
			}
			// The flash is drawn only while curvedTime is exactly 0, and then on about one draw in
			// five, so it flickers instead of showing steadily.
			if ((sp.active) && (sp.started) && (sp.curvedTime == 0))
			{
				double chance = 0.2;
				if (Math.random() < chance)
				{
					GLES20.glUniform3f( mGPUUniformsHandle[1], sp.position[0], sp.position[1], sp.position[2] );
					// a_Size (slot 2) is fixed at 1, so every flash has the same size whatever the
					// particle scale.
					GLES20.glUniform1f( mGPUUniformsHandle[2], 1.0f );
					GLES20.glDrawArrays( GLES20.GL_TRIANGLES, 0, 6 );
				}
			}
		}
		
		for (int i = 0; i < mRadial.mActiveRadials.size(); i++)
		{
			Radial.RadialParams sp = mRadial.mActiveRadials.get( i );
			
			if (mIsSoundEnabled)
			{
				if ((sp.playSound) && (!sp.soundIsPlayed))
				{
					sp.soundIsPlayed = true;
					float volume = ((sp.scale - 0.5f) * 2 + 0.5f) * 0.5f;
					if (volume > 1) volume = 1;
					if (volume < 0) volume = 0;
					float sound = 1 / ((sp.scale - 0.5f) * 2 + 0.5f);
					if (sound > 2) sound = 2;
					if (sound < 0.5) sound = 0.5f;
					// A radial explosion plays at half the volume a sphere of the same scale gets,
					// and its sparks below use 0.05 instead of 0.1.
					mSounds.play( mSoundExplosion, volume * 0.5f, volume * 0.5f, 1, 0, sound );
				}
				if ((sp.playSoundSparks) && (!sp.soundSparksIsPlayed))
				{
					sp.soundSparksIsPlayed = true;
					float volume = ((sp.scale - 0.5f) * 2 + 0.5f) * 0.5f;
					if (volume > 1) volume = 1;
					if (volume < 0) volume = 0;
					float sound = 1 / ((sp.scale - 0.5f) * 2 + 0.5f);
					if (sound > 2) sound = 2;
					int pitch;
					if (sound < 0.5) pitch = -1;
					else if (sound == 0.5f) pitch = 0;
					else pitch = 1;
					mSounds.play( mSoundSparks, volume * 0.05f, volume * 0.05f, 0, 0, 1f );
				}
			}
			if ((sp.active) && (sp.started) && (sp.curvedTime == 0))
			{
				double chance = 0.2;
				if (Math.random() < chance)
				{
					GLES20.glUniform3f( mGPUUniformsHandle[1], sp.position[0], sp.position[1], sp.position[2] );
					GLES20.glUniform1f( mGPUUniformsHandle[2], 1.0f );
					GLES20.glDrawArrays( GLES20.GL_TRIANGLES, 0, 6 );
				}
			}
		}
		
		disablePointers();
	}
	
	/**
	 * This gates all sound playback in drawGPUBuffer. While it is off the played flags are not
	 * set, so pending sounds still play once sound is turned on if their particles are still in
	 * the lists.
	 */
	public void enableSound( boolean b )
	{
		mIsSoundEnabled = b;
	}
}
