/*
 * Base for the GL ES 2.0 effects. A subclass constructor sets shader resources, attribute and
 * uniform names, vertex data and buffer names, then calls initShader. initShader uses bindGPU to
 * compile and link a program only when mProgramHandle is 0, looks up every location, and uploads
 * the vertices and, if given, indices. update accumulates mTime for subclasses to animate with.
 * reload zeroes the program handle so a lost context is rebuilt, and disablePointers undoes the
 * attribute state after each draw.
 */
package com.norlano.lw.newyears.lite.particles;

import android.content.Context;
import android.opengl.GLES20;

import com.norlano.lw.newyears.lite.texture.ShaderProgramBuilder;

import app.render.asset.ResourceReader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class Shader {

    final String TAG = "Shader";
    final boolean DEBUG = false;

    final int BYTES_PER_FLOAT = 4;
    /**
     * Passed to ResourceReader when the shader sources are read.
     */
    boolean IS_ENCRYPTED = false;

    Context mContext;

    //Attributtes on shader ( name and handler )
    String[] mGPUAtributtes;
    /**
     * Filled by bindGPU in the same order as the names; -1 marks a name that is not active in the
     * program.
     */
    int[] mGPUAtributtesHandle;

    //Uniforms on shader ( name and handler )
    String[] mGPUUniforms;
    int[] mGPUUniformsHandle;

    // Source REsources (Vertex Fragment)
    int mVertexResource;
    int mFragmentResource;

    //GPU buffers (vertices and indices)
    int mGPUBuffer = -1;
    /**
     * Index buffer name. -1 means unset, and reload(int) uses mGPUBuffer's -1 to decide which
     * buffer a new name replaces.
     */
    int mGPUibo = -1;

    //Linked shader program
    int mProgramHandle = 0;
    int mTextureHandler0;

    // Aux fot timing
    float mTime = 0f;

    // Usage hint for the vertex buffer
    int mGPUBufferAccessType = GLES20.GL_STATIC_DRAW;

    FloatBuffer mVertexDataFloatBuffer;
    float[] mVerticesData;
    int mVerticesNumber;
    /**
     * Floats per vertex set by subclasses, such as 6 in Bg and 4 in Loading.
     */
    int mElementsPerVertice; // for size

    //for ibo
    short[] mIndicesData;

    ShortBuffer mIndicesDataShortBuffer;
    /**
     * -1 means there is no index buffer. Otherwise initShader copies this many shorts, so it must
     * not exceed mIndicesData.length.
     */
    int mIndicesDataTotalLength;

    //To be override
    public void drawGPUBuffer( float[] mMVPMatrix ) { }

    //Aux
    float mHeightOfNearPlane;

    public Shader( Context _context ) {
        mContext = _context;
        mTextureHandler0 = -1;
        mTime = 0.0f;
        mIndicesDataTotalLength = -1;
    }

    /*
    Advance the shader time
     */
    public void update(float elapsedSeconds) {
        mTime += elapsedSeconds;
    }

    public void resetGlobalTime() {
        // A float near 10000 only resolves steps of about 0.001 s, so resetting keeps small frame
        // times from being lost; time-driven values jump back when it happens.
        if( mTime > 10000.0f ) {
            mTime = 0.0f;
        }
    }

    public void setProgramHandle( int _programHandle ) {
        mProgramHandle = _programHandle;
    }

    public int getProgramHandle() {
        return mProgramHandle;
    }

    public void setGPUBufferAccessType( int accessType ) {
        mGPUBufferAccessType = accessType;
    }

    public void bindGPU() {

        // Compiles and links only when no program exists, but the locations below are looked up on
        // every call.
        if( mProgramHandle == 0 ) {

            //Get Shader Code
            String vertexShader = ResourceReader.readResource( mContext, mVertexResource, IS_ENCRYPTED, false );
            String fragmentShader = ResourceReader.readResource(mContext, mFragmentResource, IS_ENCRYPTED, false );

            //Load and Complie Shader
            int vertexShaderHandle = ShaderProgramBuilder.compileShader( GLES20.GL_VERTEX_SHADER, vertexShader);
            int fragmentShaderHandle = ShaderProgramBuilder.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);

            //Link Shader(s)
            mProgramHandle = ShaderProgramBuilder.linkProgram( vertexShaderHandle, fragmentShaderHandle, mGPUAtributtes );
        }


        // Set program handles for bufferReference. This will later be used to pass in values to the program.
        for( int i = 0; i < mGPUUniformsHandle.length; i++ ) {
            // A -1 location is only logged; GL ES ignores glUniform calls made with location -1.
            mGPUUniformsHandle[i] = GLES20.glGetUniformLocation(mProgramHandle, mGPUUniforms[ i ]);
            if( mGPUUniformsHandle[i] == -1 )
                System.out.println( "========================== " + mGPUUniforms[ i ] + " no necesario" );
        }

        for( int i = 0; i < mGPUAtributtesHandle.length; i++ ) {
            mGPUAtributtesHandle[i] = GLES20.glGetAttribLocation(mProgramHandle, mGPUAtributtes[ i ]);
            if( mGPUAtributtesHandle[i] == -1 )
                System.out.println( "========================== " + mGPUAtributtes[ i ] + " no necesario" );
        }
    }

    public void initShader() {

        // Reallocated here, so the name arrays must already be set; any earlier handle arrays are
        // replaced.
        mGPUAtributtesHandle = new int[ mGPUAtributtes.length ];
        mGPUUniformsHandle = new int[ mGPUUniforms.length ];

        // Needs a current GL context on this thread, like every GLES20 call here.
        bindGPU();

        // Initialize the buffers.
        mVertexDataFloatBuffer = ByteBuffer.allocateDirect(mVerticesData.length * BYTES_PER_FLOAT).order(ByteOrder.nativeOrder()).asFloatBuffer();

        mVertexDataFloatBuffer.clear();
        mVertexDataFloatBuffer.put(mVerticesData, 0, mVerticesData.length);
        // Flip sets the limit to the data length and the position to 0, which is the range
        // glBufferData reads.
        mVertexDataFloatBuffer.flip();

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mGPUBuffer);
        // Size is in bytes: Loading's 24 floats take 96 bytes.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, (mVerticesData.length) * BYTES_PER_FLOAT, mVertexDataFloatBuffer, mGPUBufferAccessType);

        if( mIndicesDataTotalLength != -1 ) {

            // 16 bits per short divided by 8 gives 2 bytes per index, so 6 indices take 12 bytes.
            mIndicesDataShortBuffer = ByteBuffer.allocateDirect( ( mIndicesData.length * 16 ) / 8 ).order( ByteOrder.nativeOrder() ).asShortBuffer();

            mIndicesDataShortBuffer.clear();
            mIndicesDataShortBuffer.put(mIndicesData, 0, mIndicesDataTotalLength);
            mIndicesDataShortBuffer.flip();

            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, mGPUibo);
            GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, (mIndicesDataTotalLength) * 2, mIndicesDataShortBuffer, GLES20.GL_STATIC_DRAW);
            // Unbinds the element buffer so later non-indexed draws do not pick it up.
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
        }

    }

    public void setTextureHandler( int textureHandletoSetTo0 ) {
        mTextureHandler0 = textureHandletoSetTo0;
    }

    public void setHeightOfNearPlane( float hnp ) {
        mHeightOfNearPlane = hnp;
    }

    //Reload After device is lost
    public void reload() {
        // After a context loss the old program name is invalid; zeroing it forces bindGPU to
        // rebuild the program before the vertex data is uploaded again.
        mProgramHandle = 0;
        initShader();
    }

    public void disablePointers() {
        for( int i = 0; i < mGPUAtributtesHandle.length; i++ ) {

            // Skips -1 handles, because -1 is not a valid attribute index for
            // glDisableVertexAttribArray.
            if( mGPUAtributtesHandle[i] >= 0 ) {
                GLES20.glDisableVertexAttribArray(mGPUAtributtesHandle[i]);
            }
        }

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

    }

    /**
     * Takes new buffer names, such as ones generated in a new context, before rebuilding.
     */
    public void reload( int _newBufferGPU0, int _newBufferGPU1 ) {
        mGPUBuffer = _newBufferGPU0;
        mGPUibo = _newBufferGPU1;
        reload();
    }

    public void reload( int _newBufferGPU0 ) {
        // The single name replaces the vertex buffer when one was set; otherwise it becomes the
        // index buffer.
        if( mGPUBuffer != -1 ) {
            mGPUBuffer = _newBufferGPU0;
        } else {
            mGPUibo = _newBufferGPU0;
        }
        reload();
    }
}
