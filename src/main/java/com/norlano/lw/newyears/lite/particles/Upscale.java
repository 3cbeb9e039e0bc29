/*
 * Draws one textured quad with the upscaling shader program and resizes that quad to the screen
 * aspect ratio. The quad starts at ±2 on both axes. setSize rewrites the quad and uploads it
 * again, so it needs a current GL context.
 */
package com.norlano.lw.newyears.lite.particles;

import android.content.Context;
import android.opengl.GLES20;

import com.gmc.newyears.livewallpaper.R;

public class Upscale extends Shader
{
	public Upscale( Context context, int vertexBufferHandle )
	{
		super( context );
		
		mGPUBuffer = vertexBufferHandle;
		mVertexResource = R.raw.e_upscaling_v;
		mFragmentResource = R.raw.e_upscaling_f;
		mGPUAtributtes = new String[] { "a_Position", "a_TexCoor" };
		mGPUAtributtesHandle = new int[mGPUAtributtes.length];
		mGPUUniforms = new String[] { "u_MVPMatrix", "u_Texture" };
		mGPUUniformsHandle = new int[mGPUUniforms.length];
		mVerticesData = new float[] {
				2.0f, -2.0f, 1.0f, 0.0f,
				-2.0f, -2.0f, 0.0f, 0.0f,
				2.0f, 2.0f, 1.0f, 1.0f,
				2.0f, 2.0f, 1.0f, 1.0f,
				-2.0f, -2.0f, 0.0f, 0.0f,
				-2.0f, 2.0f, 0.0f, 1.0f
		};
		mVerticesNumber = 6;
		mElementsPerVertice = 4;
		
		initShader();
	}
	
	@Override
	public void drawGPUBuffer( float[] MVPMatrix )
	{
		GLES20.glUseProgram( mProgramHandle );
		
		GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, mGPUBuffer );
		GLES20.glEnableVertexAttribArray( mGPUAtributtesHandle[0] );
		GLES20.glVertexAttribPointer( mGPUAtributtesHandle[0], 2, GLES20.GL_FLOAT, false, 16, 0 );
		GLES20.glEnableVertexAttribArray( mGPUAtributtesHandle[1] );
		GLES20.glVertexAttribPointer( mGPUAtributtesHandle[1], 2, GLES20.GL_FLOAT, false, 16, 8 );
		GLES20.glUniformMatrix4fv( mGPUUniformsHandle[0], 1, false, MVPMatrix, 0 );
		// No texture is bound in this method, so the sampler reads whatever the caller left bound
		// on unit 0.
		GLES20.glUniform1i( mGPUUniformsHandle[1], 0 );
		
		GLES20.glDrawArrays( GLES20.GL_TRIANGLES, 0, 6 );
		
		disablePointers();
	}
	
	public void setSize( int w, int h )
	{
		float aspect = (float) w / (float) h;
		
		// keep each corner's sign, stretch x by the aspect ratio
		for (int i = 0 ; i < 6 ; i++)
		{
			// With w = 1080 and h = 1920 the aspect is 0.5625, so corner (2, -2) becomes (0.5625,
			// -1), while texture coordinates stay as they were.
			mVerticesData[ i * 4 + 0] = Math.signum( mVerticesData[ i * 4 + 0] ) * aspect;
			mVerticesData[ i * 4 + 1] = Math.signum( mVerticesData[ i * 4 + 1] ) * 1.0f;
		}
		
		mVertexDataFloatBuffer.clear();
		mVertexDataFloatBuffer.put( mVerticesData, 0, mVerticesData.length );
		// flip sets the limit to the floats just written and the position back to 0, so
		// glBufferData reads the whole array from its start.
		mVertexDataFloatBuffer.flip();
		
		GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, mGPUBuffer );
		// Uploads the full array again into the buffer handle given to the constructor, replacing
		// its contents.
		GLES20.glBufferData( GLES20.GL_ARRAY_BUFFER, mVerticesData.length * BYTES_PER_FLOAT, mVertexDataFloatBuffer, mGPUBufferAccessType );
	}
}
