package com.norlano.lw.newyears.lite.particles;

import android.content.Context;
import android.opengl.GLES20;

import com.gmc.newyears.livewallpaper.R;

/**
 * Full-screen background quad whose second texture coordinate is scrolled by a time offset and
 * whose colour is scaled by a state factor.
 */
public class Bg extends Shader {

    float mOffset;

    public Bg( Context _context, int _GPUBuffer ) {
        super( _context );

        mGPUBuffer = _GPUBuffer;

        mVertexResource = R.raw.e_bg_v;
        mFragmentResource = R.raw.e_bg_f;

        mGPUAtributtes = new String[] { "a_Position", "a_TexCoor", "a_TexCoor2" };
        mGPUAtributtesHandle = new int[ mGPUAtributtes.length ];

        mGPUUniforms = new String[] { "u_MVPMatrix", "u_Texture","u_Offset", "u_Color" };
        mGPUUniformsHandle = new int[ mGPUUniforms.length ];


        // Six floats per vertex: two of position, then two pairs of texture coordinates; the draw
        // call's strides and offsets depend on this layout.
        mVerticesData = new float[] {
                /*
                 * Position.x
                 * Position.y
                 * TexCoor.s
                 * TexCoor.t
                 * TexCoor2.s
                 * TexCoor2.t
                 */

                // Triangulo 0,0 0,1 1,0
                2.0f, -2.0f, 0.5f,
                1.0f, 1.0f, 0.5f,

                -2.0f, -2.0f, 0.0f,
                1.0f, 0.5f, 0.5f,

                2.0f, 2.0f, 0.5f,
                0.0f, 1.0f, 0.0f,

                // Triangulo 0,1 1,1 1,0
                2.0f, 2.0f, 0.5f,
                0.0f, 1.0f, 0.0f,

                -2.0f, -2.0f, 0.0f,
                1.0f, 0.5f, 0.5f,

                -2.0f, 2.0f, 0.0f,
                0.0f, 0.5f, 0.0f
        };

        mVerticesNumber = 6; // 2 triangulos. 6 vertices

        mElementsPerVertice = 6; // x,y, texture s,t, texture2 s,t

        initShader();
    }

    /**
     * Only the sign of each x and y is kept, so the quad becomes ±aspectRatio wide and ±1 high,
     * then its top edge is lowered to -0.3; each call rebuilds from signs and stays stable when
     * repeated.
     */
    public void setSize(int width, int height) {

        float aspectRatio = (float)width / (float)height;

        float maxX = 1f;
        float maxY = 1f;

        for( int i = 0; i < mVerticesNumber; i++ ) {
            // A zero coordinate would stay zero through signum, so every starting x and y must be
            // non-zero.
            mVerticesData[ (i * 6) + 0 ] = maxX * Math.signum(mVerticesData[ (i * 6) + 0 ]) * aspectRatio;
            mVerticesData[ (i * 6) + 1 ] = maxY * Math.signum(mVerticesData[ (i * 6) + 1 ]);
        }

        // Vertices 2, 3 and 5 are the top corners (2 and 3 are the two copies of the top-right
        // one shared by both triangles); their y is set to -0.3, so the top edge comes down to
        // y = -0.3 and the two triangles still form one quad.
        mVerticesData[ (3 * 6) + 1 ] = -0.3f;
        mVerticesData[ (2 * 6) + 1 ] = -0.3f;
        mVerticesData[ (5 * 6) + 1 ] = -0.3f;

        // re-upload
        mVertexDataFloatBuffer.clear();
        mVertexDataFloatBuffer.put(mVerticesData, 0, mVerticesData.length);
        mVertexDataFloatBuffer.flip();

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mGPUBuffer);
        // The buffer is resized and refilled in full, so a GL context must be current on this
        // thread.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, (mVerticesData.length) * BYTES_PER_FLOAT, mVertexDataFloatBuffer, mGPUBufferAccessType);

    }

    @Override
    public void update(float elapsedSeconds) {
        super.update(elapsedSeconds);
        // The offset grows 0.05 per second and wraps every 20 seconds, staying in [0, 1).
        mOffset = ( mTime * (0.05f) ) % ( 1.0f );
    }

    public void drawGPUBuffer(float[] mMVPMatrix, float[] color, float stateFactor ) {

        // Texture unit 0 is assumed active, matching the sampler value set below.
        GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, mTextureHandler0);

        // Use the shader program.
        GLES20.glUseProgram(mProgramHandle);

        // Bind Attributes
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mGPUBuffer);

        //
        // Vertex - Positions
        GLES20.glEnableVertexAttribArray(mGPUAtributtesHandle[0]);
        GLES20.glVertexAttribPointer(mGPUAtributtesHandle[0], 2, GLES20.GL_FLOAT, false, 6 * BYTES_PER_FLOAT, 0);

        //
        // Vertex - Texture Coor.
        GLES20.glEnableVertexAttribArray(mGPUAtributtesHandle[1]);
        GLES20.glVertexAttribPointer(mGPUAtributtesHandle[1], 2, GLES20.GL_FLOAT, false, 6 * BYTES_PER_FLOAT, 2 * BYTES_PER_FLOAT);

        //
        // Vertex - Second Texture Coor.
        GLES20.glEnableVertexAttribArray(mGPUAtributtesHandle[2]);
        GLES20.glVertexAttribPointer(mGPUAtributtesHandle[2], 2, GLES20.GL_FLOAT, false, 6 * BYTES_PER_FLOAT, 4 * BYTES_PER_FLOAT);

        //
        // Uniforms
        GLES20.glUniformMatrix4fv( mGPUUniformsHandle[0], 1, false, mMVPMatrix, 0);
        GLES20.glUniform1i(mGPUUniformsHandle[1], 0);
        GLES20.glUniform1f(mGPUUniformsHandle[2], mOffset );
        // stateFactor scales only the RGB components; a factor of 0 gives black.
        GLES20.glUniform3f(mGPUUniformsHandle[3], color[0] * stateFactor, color[1] * stateFactor, color[2] * stateFactor);

        // Draw.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, mVerticesNumber);

        disablePointers();
    }
}
