package com.jalmeto.cadrage.viewfinder.simulationview.openglnewCam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.jalmeto.cadrage.R;
import com.jalmeto.cadrage.viewfinder.simulationview.opengl.Texture2d;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

/**
 * Utility functions to streamline the communication between OpenGL and Android
 */
public class OpenglNCUtil {

    private static final String TAG = "OPENGL-Util";

    /**
     * Prepares the Shader Program
     * @param vshCode Vertex Shader Code
     * @param fshCode Fragment Shader Code
     * @return the program handle if successful otherwise 0
     */
    public static int createProgram(String vshCode, String fshCode) {
        // Both shaders are compiled before the program exists. A failed compile returns 0 without
        // being checked here, so the failure shows up as a failed link and a returned 0.
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vshCode);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fshCode);
        int mProgram = GLES20.glCreateProgram();
        // add the vertex shader to program
        if (mProgram != 0) {

            GLES20.glAttachShader(mProgram, vertexShader);

            // add the fragment shader to program
            GLES20.glAttachShader(mProgram, fragmentShader);

            // creates OpenGL ES program executables
            GLES20.glLinkProgram(mProgram);

            // Check the link status
            final int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(mProgram, GLES20.GL_LINK_STATUS, linkStatus, 0);
            // On link failure the program is deleted, so callers only ever see 0 and never a
            // half-built handle.
            if (linkStatus[0] != GLES20.GL_TRUE) {
                GLES20.glDeleteProgram(mProgram);
                mProgram = 0;
            }
        }
        // The program keeps its own reference to attached shaders, so they can be flagged for deletion here.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        return mProgram;
    }

    /**
     * Prepares a shader
     * @param shaderType Either VertexShader or Frament Shader
     * @param source The code itself
     * @return the shader handle if successful otherwise 0
     */
    private static int loadShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        if (shader != 0) {
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);

            // Check the compile status
            final int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            // A compile status of 0 is GL_FALSE; the shader is deleted and 0 is returned in its
            // place.
            if (compiled[0] == 0) {
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
        }
        return shader;
    }

    //HELPER FOR BUFFERS THAT PUSH DATA TO OPENGL

     /**
     * Allocates a direct buffer in native byte order for 32bit data
     * @param numberOfElements The size of the buffer in bytes
     * @return An IntBuffer ready for use as input for OpenGL Functions
     */
     public static IntBuffer allocateInttBuffer(int numberOfElements ){
         // The argument is a byte count and the IntBuffer holds a quarter of it, e.g. 48 bytes
         // give room for 12 ints.
         ByteBuffer astoreLater = ByteBuffer.allocateDirect(numberOfElements);
         // GET NATIVE ORDER FOR BETTER PERFORMANCE
         astoreLater.order(ByteOrder.nativeOrder());
         IntBuffer vertexLengthBuffer = astoreLater.asIntBuffer();
         return vertexLengthBuffer;
     }

    /**
     * Allocates a direct buffer in native byte order for 32bit float data
     * @param numberOfElements The size of the buffer in bytes
     * @return A FloatBuffer ready for use as input for OpenGL Functions
     */
    public static FloatBuffer allocateFloatBuffer(int numberOfElements){
        // The FloatBuffer holds a quarter of the bytes, e.g. a quad of 4 vertices with 2 floats
        // each needs 8 floats, so 32 bytes.
        ByteBuffer tempBuffer = ByteBuffer.allocateDirect(numberOfElements);
        // GET NATIVE ORDER FOR BETTER PERFORMANCE
        tempBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer referenceBuffer = tempBuffer.asFloatBuffer();
        return referenceBuffer;
    }

    /**
     * Allocates a direct buffer in native byte order for 16bit data
     * @param numberOfElements The size of the buffer in bytes
     * @return A ShortBuffer ready for use as input for OpenGL Functions
     */
    public static ShortBuffer allocateShortBuffer(int numberOfElements)
    {
        // The ShortBuffer holds half of the bytes, e.g. 6 indices need 12 bytes.
        ByteBuffer buffPos = ByteBuffer.allocateDirect(numberOfElements);
        // GET NATIVE ORDER FOR BETTER PERFORMANCE
        buffPos.order(ByteOrder.nativeOrder());
        ShortBuffer textureCoorBuffer = buffPos.asShortBuffer();
        return textureCoorBuffer;
    }

    /**
     * Capacity equals the argument; the byte order only matters for multi-byte views later taken
     * from this buffer.
     */
    public static ByteBuffer allocateByteBuffer(int numberOfElements)
    {
        ByteBuffer tempBuffer = ByteBuffer.allocateDirect(numberOfElements);
        // GET NATIVE ORDER FOR BETTER PERFORMANCE
        tempBuffer.order(ByteOrder.nativeOrder());
        return tempBuffer;
    }

    // ******************* ERROR HANLDING
     /**
     * Checks for a pending OpenGL error and throws if one occurred
     */

    private static void checkGlError(String glOperation, String glObject) {
        int error;
        // Throws on the first error read, so any further queued error flags stay pending for the
        // next glGetError.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            throw new RuntimeException(glObject + ": glError " + error);
        }
    }

    public static String DirectDisplayShader_fsh()
    {
        // The camera stream of a SurfaceTexture is bound as an external texture, so it needs
        // samplerExternalOES. The extension directive must come first and end in a newline because
        // preprocessor lines are line-based.
        return "#extension GL_OES_EGL_image_external : require\n"
                + "varying highp vec2 textureCoordinate;"
                + "uniform samplerExternalOES videoFrame;"
                + "void main()"
                + "{"
                + "gl_FragColor = texture2D(videoFrame, textureCoordinate);"
                + "}";
    }
    public static String DirectDisplayShader_vsh()
    {

        // Position is passed through unchanged in clip space; only the xy part of the texture
        // coordinate reaches the fragment shader.
        return "attribute vec4 position;"
                + "attribute vec4 inputTextureCoordinate;"
                + "varying vec2 textureCoordinate;"
                + "void main()"
                + "{"
                + "\tgl_Position = position;"
                + "\ttextureCoordinate = inputTextureCoordinate.xy;"
                + "}";
    }

     public static String DirectDrawShader_fsh(){
         // Flat colour for drawn shapes. ES 2.0 fragment shaders have no default float precision,
         // hence the precision line.
         return "precision mediump float;"
                 + "uniform vec4 vColor;"
                 + "void main(){"
                 + "gl_FragColor = vColor;"
                 + "}";

     };
    public static String DirectDrawShader_vsh(){
        return "attribute vec4 vPosition;"
                + "void main(){"
                + "gl_Position = vPosition;"
                + "}";
    };
    public static String DisplayCapsShader_fsh(){
        // Samples an ordinary 2D texture, unlike the external camera texture above.
        return "varying highp vec2 texCoord;"
                + "uniform sampler2D capBtm;"
                + "void main()"
                + "{"
                + "gl_FragColor = texture2D(capBtm, texCoord);"
                + "}";
    };
    public static String DisplayCapsShader_vsh(){
        return "attribute vec4 vCapPos;"
                + "attribute vec4 inputTextureCoord;"
                + "varying vec2 texCoord;"
                + "void main(){"
                + "\tgl_Position = vCapPos;"
                + "\ttexCoord = inputTextureCoord.xy;"
                + "}";

    };

    // Must be called with a current EGL context
     public static Texture2d setUpControlerTexture(Context myContext){
        // One texture name is generated and handed to the returned Texture2d.
        int[] capSprites = new int[1];
        // Reads and clears one pending error flag, so the checks below mostly report errors from
        // this method.
        GLES20.glGetError();
        Bitmap buttonSourceTop = BitmapFactory.decodeResource(myContext.getResources(), R.drawable.cam_target);
        GLES20.glGenTextures(1, capSprites, 0);
        int error = 0;
        // Errors are only logged; the method carries on and still returns a texture.
        if((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR)
        {
            Log.d("ControlTargetMaker:", "Error while generating captures1 -" + error);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, capSprites[0]);
        if((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR)
        {
            Log.d("ControlTargetMaker:", "Error while generating captures2 -" + error);
        }
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
        // ES 2.0 requires clamp-to-edge wrapping and a non-mipmap min filter for non-power-of-two
        // textures, which these settings meet.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Uploads level 0 only, with no mipmaps generated, so the min filter must stay
        // non-mipmapped.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, buttonSourceTop, 0);
        if((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR)
        {
            Log.d("ControlTargetMaker:", "Error while generating captures3 -" + error);
        }

         Texture2d textureCTRL = null;
         textureCTRL = new Texture2d(buttonSourceTop.getHeight(), buttonSourceTop.getWidth(), capSprites);

         if(buttonSourceTop != null) {
            // GL keeps its own copy after the upload, so the bitmap pixels are no longer needed.
            buttonSourceTop.recycle();
        }

         return textureCTRL;
    }



}
