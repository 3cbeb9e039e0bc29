/*
 * Loading image quad: two triangles with texture coordinates, sized to the screen by setSize and
 * drawn with whatever texture is bound to unit 0. The constructor must fill the names, shader
 * resources and vertex data before initShader uploads them.
 */
package com.norlano.lw.newyears.lite.particles;

import android.content.Context;
import android.opengl.GLES20;

import com.gmc.newyears.livewallpaper.R;

public class Loading extends Shader {

    public float mAlpha;

    public Loading( Context _context, int _GPUBuffer ) {
        super( _context );

        mGPUBuffer = _GPUBuffer;

        mVertexResource = R.raw.e_loaling_vert;
        mFragmentResource = R.raw.e_loaling_frag;

        mGPUAtributtes = new String[] { "a_Position", "a_TexCoor" };
        mGPUAtributtesHandle = new int[ mGPUAtributtes.length ];

        mGPUUniforms = new String[] { "u_MVPMatrix", "u_Texture" };
        mGPUUniformsHandle = new int[ mGPUUniforms.length ];


        // Four floats per vertex. Bottom corners carry t = 1 and top corners t = 0, so texture row
        // 0 lands at the top edge.
        mVerticesData = new float[] {
                /**
                 Vertex.x
                 Vertex.y
                 Textura.x
                 Textura.y
                 **/
                1f, -1f,
                1f, 1f,

                -1f, -1f,
                0f, 1f,

                1f, 1f,
                1f, 0f,

                1f, 1f,
                1f, 0f,

                -1f, -1f,
                0f, 1f,

                -1f, 1f,
                0f, 0f
        };

        mVerticesNumber = 6;

        mElementsPerVertice = 4;

        // Runs last because it reads every array and count set above.
        initShader();

        mAlpha = 1.0f; //100%
    }

    /**
     * Only the signs of x and y are kept, so repeated calls rebuild the same quad without
     * compounding. When the 30% slice of the screen exceeds 196 pixels, the factor shrinks the
     * quad relative to the plain aspect ratio.
     */
    public void setSize(int width, int height) {

        float imageSizeSVG = 196;
        float percentage = 0.30f;

        float scaledHeight = percentage * height;
        float scaledWidth = percentage * width;

        float ratio = (float)width / (float)height;

        // Half width of the quad; its half height is twice this value
        float scale;

        if( ratio > 1.0f ) {
            // Landscape example: with 1920x1080, ratio is about 1.78 and scaledHeight is 324 > 196,
            // so factor is about 1.07 and scale is about 0.28.
            float factor = ( scaledHeight > imageSizeSVG ) ? ratio * imageSizeSVG / scaledHeight : ratio;
            scale = 1.0f / factor * percentage;
        } else {
            float factor = ( scaledWidth > imageSizeSVG ) ? ratio * imageSizeSVG / scaledWidth : ratio;
            // Portrait example: with 1080x1920, ratio is 0.5625 and scaledWidth is 324, so factor
            // is about 0.34 and scale is about 0.10.
            scale = factor * percentage;
        }

        float scaleY = 2.0f * scale;

        for( int i = 0; i < mVerticesNumber; i++ ) {
            mVerticesData[ (i * 4) + 0 ] = Math.signum(mVerticesData[ (i * 4) + 0 ]) * scale;
            mVerticesData[ (i * 4) + 1 ] = Math.signum(mVerticesData[ (i * 4) + 1 ]) * scaleY;
        }

        // re-upload
        mVertexDataFloatBuffer.clear();
        // Writes the same 24 floats the buffer was allocated for, then flips so glBufferData reads
        // from 0 up to the limit.
        mVertexDataFloatBuffer.put(mVerticesData, 0, mVerticesData.length);
        mVertexDataFloatBuffer.flip();

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mGPUBuffer);
        // Replaces the whole vertex buffer: 24 floats times 4 is 96 bytes.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, (mVerticesData.length) * BYTES_PER_FLOAT, mVertexDataFloatBuffer, mGPUBufferAccessType);
    }

    /**
     * No texture is bound here; the sampler reads unit 0, so the caller must bind the image
     * beforehand.
     */
    @Override
    public void drawGPUBuffer(float[] mMVPMatrix ) {

        // Use the shader program.
        GLES20.glUseProgram(mProgramHandle);

        // Bind Attributes
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mGPUBuffer);

        //
        // Vertex - Positions
        GLES20.glEnableVertexAttribArray(mGPUAtributtesHandle[0]);
        GLES20.glVertexAttribPointer(mGPUAtributtesHandle[0], 2, GLES20.GL_FLOAT, false, 4 * BYTES_PER_FLOAT, 0);

        //
        // Vertex - Texture Coor.
        GLES20.glEnableVertexAttribArray(mGPUAtributtesHandle[1]);
        // Stride is 16 bytes per vertex, and texture coordinates start 8 bytes in, after x and y.
        GLES20.glVertexAttribPointer(mGPUAtributtesHandle[1], 2, GLES20.GL_FLOAT, false, 4 * BYTES_PER_FLOAT, 2 * BYTES_PER_FLOAT);

        // Uniforms
        GLES20.glUniformMatrix4fv( mGPUUniformsHandle[0], 1, false, mMVPMatrix, 0);
        GLES20.glUniform1i(mGPUUniformsHandle[1], 0);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, mVerticesNumber);

        // Disables the attribute arrays and unbinds both buffer targets, so the next shader starts
        // from a clean state.
        disablePointers();
    }
}
