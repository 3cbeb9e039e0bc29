/*
 * Draws a coloured glow quad over each started sphere particle during the middle of its life and
 * sums a scene light intensity from spheres and radials. The intensity is reset at the start of
 * each drawGPUBuffer call and read afterwards through getIntensty, so it reflects only the most
 * recent draw. mSphere and mRadial must be set before drawing. Radials add to the intensity but
 * draw no quad.
 */
package com.norlano.lw.newyears.lite.particles;

import android.content.Context;
import android.opengl.GLES20;

import com.gmc.newyears.livewallpaper.R;

public class SphereLight extends Shader
{
	public Sphere						mSphere;
	public Radial						mRadial;
	float								mAlpha;
	float								mSize;
	boolean								mRender;
	float								mIntensity;
	
	/**
	 * Six RGB entries are chosen by colorIndex, so colorIndex must stay within 0..5 to avoid
	 * reading past the 18 floats.
	 */
	float[]								mColors	= {     1f, 0.2f, 0.1f,
		1f, 0.4f, 0.1f,
		0.1f, 1f, 0.1f,
		0.1f, 0.1f, 1f,
		0.4f, 0.1f,   1f,
		1f, 0.1f, 0.1f,
														};
	
	public SphereLight( Context context, int vertexBufferHandle )
	{
		super( context );
		
		mGPUBuffer = vertexBufferHandle;
		mVertexResource = R.raw.e_explosionlight_v;
		mFragmentResource = R.raw.e_explosionlight_f;
		mGPUAtributtes = new String[] { "a_Position", "a_TexCoor" };
		mGPUUniforms = new String[] { "u_MVPMatrix", "u_PositionInitial", "u_Color", "a_Size", "a_Alpha", "u_Texture" };
		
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
		GLES20.glVertexAttribPointer( mGPUAtributtesHandle[0], 2, GLES20.GL_FLOAT, false, 16, 0 );
		GLES20.glEnableVertexAttribArray( mGPUAtributtesHandle[1] );
		GLES20.glVertexAttribPointer( mGPUAtributtesHandle[1], 2, GLES20.GL_FLOAT, false, 16, 8 );
		
		GLES20.glUniformMatrix4fv( mGPUUniformsHandle[0], 1, false, MVPMatrix, 0 );
		// Points u_Texture (slot 5 of the uniform list) at texture unit 0.
		GLES20.glUniform1i( mGPUUniformsHandle[5], 0 );
		
		mIntensity = 0.0f;
		
		for (int i = 0; i < mSphere.mActiveSpheres.size(); i++)
		{
			Sphere.SphereParams sp = mSphere.mActiveSpheres.get( i );
			float timeScale = 0.95f;
			// The glow ends at 95% of th; with th = 1 it is drawn while curvedTime is in (0.3,
			// 0.95].
			float endTime = sp.th * timeScale;
			if ((sp.active) && (sp.started) && (sp.curvedTime > 0.3f) && (sp.curvedTime <= endTime))
			{
				float targetSize = 2.8f;
				float headSize = 1.0f;
				float alpha = sp.curvedTime;
				// Size grows linearly with curvedTime: with scale 1 and curvedTime 0.5 it is 0.5 *
				// 2.8 = 1.4.
				float size = ((0 * headSize) + (alpha * (1 - 0) * headSize)) * (sp.scale * targetSize * headSize);
				// alpha follows half a sine over 0..endTime and peaks at 1 when curvedTime is half
				// of endTime.
				alpha = 1.0f * (float) Math.sin( (sp.curvedTime - 0) * Math.PI / (endTime - 0) );
				float r = 0.15f;
				// Each sphere adds 0.15 times its envelope before the frequency modulation below,
				// so the flicker does not dim the scene intensity.
				mIntensity += alpha * r;
				if (sp.freq > 0)
				{
					r = 0.65f;
					// cos(freq) + 0.7 spans -0.3..1.7; negative values clamp to 0 and dividing by
					// 1.7 maps the result to 0..1, then it is scaled by 0.65. freq 0 leaves alpha
					// at 0.65 of its value, and freq pi gives 0.
					float freqEffect = (float) Math.cos( sp.freq );
					freqEffect = freqEffect + 0.7f;
					if (freqEffect < 0) freqEffect = 0;
					alpha *= ((freqEffect / 1.7f) * r);
				}
				float[] color = { 1, 1, 1 };
				color[0] = 1 - (((1 - mColors[sp.colorIndex * 3 + 0])) * sp.curvedTime);
				color[1] = 1 - (((1 - mColors[sp.colorIndex * 3 + 1])) * sp.curvedTime);
				color[2] = 1 - (((1 - mColors[sp.colorIndex * 3 + 2])) * sp.curvedTime);
				
				GLES20.glUniform3f( mGPUUniformsHandle[1], sp.position[0], sp.position[1], sp.position[2] );
				
				for (int j = 0; j < 3; j++)
					color[j] *= 3.5f;
					
				// The color uniform gets the palette entry scaled by 3.5, so a channel of 1 is
				// sent as 3.5.
				GLES20.glUniform3f( mGPUUniformsHandle[2],
						mColors[sp.colorIndex * 3 + 0] * 3.5f,
						mColors[sp.colorIndex * 3 + 1] * 3.5f,
						mColors[sp.colorIndex * 3 + 2] * 3.5f );
				GLES20.glUniform1f( mGPUUniformsHandle[3], size );
				GLES20.glUniform1f( mGPUUniformsHandle[4], alpha );
				
				GLES20.glDrawArrays( GLES20.GL_TRIANGLES, 0, 6 );
			}
		}
		
		for (int i = 0; i < mRadial.mActiveRadials.size(); i++)
		{
			Radial.RadialParams sp = mRadial.mActiveRadials.get( i );
			float timeScale = 0.95f;
			float endTime = sp.th * timeScale;
			// Radials add to intensity at 0.05 each while active and started, until 95% of th, where
			// the sine would turn negative.
			if (!sp.active || !sp.started || sp.curvedTime > endTime)
				continue;
			float alpha = 1.0f * (float) Math.sin( (sp.curvedTime - 0) * Math.PI / (endTime - 0) );
			float r = 0.05f;
			mIntensity += alpha * r;
		}
		
		disablePointers();
	}
	
	/**
	 * Returns the sum built by the last drawGPUBuffer call, or 0 if no draw has happened yet.
	 */
	public float getIntensty()
	{
		return mIntensity;
	}
	
}
