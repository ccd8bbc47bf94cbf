package com.jalmeto.cadrage.viewfinder.simulationview.openglSTX;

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

public class OpenglSTXUtil
{
  private static final String TAG = "OPENGL-Util";

  /**
   * Compiles both sources, attaches them to a new program and links it, then returns the program
   * id, or 0 if creation or linking fails. 35633 and 35632 are GL_VERTEX_SHADER and
   * GL_FRAGMENT_SHADER. A shader that failed to compile comes back as 0, attaching 0 raises a GL
   * error, and linking without both shaders fails, so the result is also 0.
   */
  public static int createProgram(String vertexSource, String fragmentSource)
  {
    int vertexShader = loadShader(35633, vertexSource);
    int pixelShader = loadShader(35632, fragmentSource);

    int program = GLES20.glCreateProgram();
    if (program != 0) {
      GLES20.glAttachShader(program, vertexShader);
      GLES20.glAttachShader(program, pixelShader);
      GLES20.glLinkProgram(program);
      int[] linkStatus = new int[1];
      // 35714 is GL_LINK_STATUS; any value other than GL_TRUE (1) counts as a failed link, and the
      // program is deleted.
      GLES20.glGetProgramiv(program, 35714, linkStatus, 0);
      if (linkStatus[0] != 1)
      {
        GLES20.glDeleteProgram(program);
        program = 0;
      }
    }
    // Deleting the shaders is allowed even after a successful link, because GL defers deletion
    // while they stay attached and frees them with the program. GL ignores deletion of id 0.
    GLES20.glDeleteShader(vertexShader);
    GLES20.glDeleteShader(pixelShader);
    return program;
  }

  /**
   * Creates and compiles one shader, returning 0 if glCreateShader fails or the compile status
   * (35713, GL_COMPILE_STATUS) is false. The info log is never read, so a compile error leaves no
   * message.
   */
  private static int loadShader(int shaderType, String source)
  {
    int shader = GLES20.glCreateShader(shaderType);

    if (shader != 0) {
      GLES20.glShaderSource(shader, source);
      GLES20.glCompileShader(shader);
      int[] compiled = new int[1];
      GLES20.glGetShaderiv(shader, 35713, compiled, 0);
      if (compiled[0] == 0)
      {
        GLES20.glDeleteShader(shader);
        shader = 0;
      }
    }
    return shader;
  }

  /**
   * size is in bytes, not elements: allocateInttBuffer(16) yields an IntBuffer with capacity 4.
   * GLES20 calls that take a Buffer need direct storage, and native byte order keeps multibyte
   * values readable by the driver.
   */
  public static IntBuffer allocateInttBuffer(int size) {
    ByteBuffer byteBuf = ByteBuffer.allocateDirect(size);
    byteBuf.order(ByteOrder.nativeOrder());
    IntBuffer buffer = byteBuf.asIntBuffer();
    return buffer;
  }

  /**
   * The same byte-count rule applies: allocateFloatBuffer(48) holds 12 floats, for example four
   * vertices of three coordinates each.
   */
  public static FloatBuffer allocateFloatBuffer(int size) {
    ByteBuffer byteBuf = ByteBuffer.allocateDirect(size);
    byteBuf.order(ByteOrder.nativeOrder());
    FloatBuffer buffer = byteBuf.asFloatBuffer();
    return buffer;
  }

  /**
   * allocateShortBuffer(12) holds 6 shorts, for example the indices of two triangles.
   */
  public static ShortBuffer allocateShortBuffer(int size) {
    ByteBuffer byteBuf = ByteBuffer.allocateDirect(size);
    byteBuf.order(ByteOrder.nativeOrder());
    ShortBuffer buffer = byteBuf.asShortBuffer();
    return buffer;
  }

  /**
   * Returned with position 0 and limit equal to size.
   */
  public static ByteBuffer allocateByteBuffer(int size) {
    ByteBuffer byteBuf = ByteBuffer.allocateDirect(size);
    byteBuf.order(ByteOrder.nativeOrder());
    return byteBuf;
  }

  /**
   * Reads one pending GL error and, if it is nonzero, throws a RuntimeException naming op and the
   * error code. Any further queued errors stay pending.
   */
  private static void checkGlError(String TAG, String op)
  {
    int error = GLES20.glGetError();
    if (error != 0) {
      throw new RuntimeException(op + ": glError " + error);
    }
  }

  /**
   * Decodes the cam_target drawable, creates a texture, sets linear filtering with clamp-to-edge
   * wrapping, and uploads the bitmap as level 0. GL errors are only logged, so a Texture2d is
   * returned even when a step failed. The other three setUp methods repeat these steps for their
   * own drawables.
   */
  public static Texture2d setUpControlerTexture(Context zkntx)
  {
    // Reads and discards any earlier error, so the checks below report only this method's own
    // calls.
    GLES20.glGetError();
    Bitmap mBMP = BitmapFactory.decodeResource(zkntx.getResources(), R.drawable.cam_target);
    int[] textures = new int[1];
    GLES20.glGenTextures(1, textures, 0);
    int err = GLES20.glGetError();
    if (err != 0) {
      Log.d("ControlTargetMaker:", "Error while generating captures1 -" + err);
    }
    GLES20.glBindTexture(3553, textures[0]);
    err = GLES20.glGetError();
    if (err != 0) {
      Log.d("ControlTargetMaker:", "Error while generating captures2 -" + err);
    }

    // 3553 is GL_TEXTURE_2D. The min and mag filters (10241, 10240) are set to GL_LINEAR (9729),
    // and S and T wrapping (10242, 10243) to GL_CLAMP_TO_EDGE (33071).
    GLES20.glTexParameteri(3553, 10241, 9729);
    GLES20.glTexParameteri(3553, 10240, 9729);
    GLES20.glTexParameteri(3553, 10242, 33071);
    GLES20.glTexParameteri(3553, 10243, 33071);

    // Uploads into whatever texture is bound to GL_TEXTURE_2D, so the bind above must come first;
    // the level-0 image takes the bitmap's own format.
    GLUtils.texImage2D(3553, 0, mBMP, 0);
    err = GLES20.glGetError();
    if (err != 0) {
      Log.d("ControlTargetMaker:", "Error while generating captures3 -" + err);
    }
    // Height is passed before width. The bitmap can be recycled right after this because GL now
    // holds its own copy of the pixels.
    Texture2d texture = new Texture2d(mBMP.getHeight(), mBMP.getWidth(), textures);
    if (mBMP != null) {
      mBMP.recycle();
    }
    return texture;
  }

  /**
   * Same steps as setUpControlerTexture, using the cam_focus drawable.
   */
  public static Texture2d setUpFocusControlerTexture(Context zkntx) {
    GLES20.glGetError();

    Bitmap mBMP = BitmapFactory.decodeResource(zkntx.getResources(), R.drawable.cam_focus);
    int[] textures = new int[1];
    GLES20.glGenTextures(1, textures, 0);
    int err = GLES20.glGetError();
    if (err != 0) {
      Log.d("ControlTargetMaker:", "Error while generating captures1 -" + err);
    }
    GLES20.glBindTexture(3553, textures[0]);
    err = GLES20.glGetError();
    if (err != 0) {
      Log.d("ControlTargetMaker:", "Error while generating captures2 -" + err);
    }

    GLES20.glTexParameteri(3553, 10241, 9729);
    GLES20.glTexParameteri(3553, 10240, 9729);
    GLES20.glTexParameteri(3553, 10242, 33071);
    GLES20.glTexParameteri(3553, 10243, 33071);

    GLUtils.texImage2D(3553, 0, mBMP, 0);
    err = GLES20.glGetError();
    if (err != 0) {
      Log.d("ControlTargetMaker:", "Error while generating captures3 -" + err);
    }
    Texture2d texture = new Texture2d(mBMP.getHeight(), mBMP.getWidth(), textures);
    if (mBMP != null) {
      mBMP.recycle();
    }
    return texture;
  }

  /**
   * Same steps as setUpControlerTexture, using the cam_exposure drawable.
   */
  public static Texture2d setUpExposureTexture(Context zkntx)
  {
    GLES20.glGetError();
    Bitmap mBMP = BitmapFactory.decodeResource(zkntx.getResources(), R.drawable.cam_exposure);
    int[] textures = new int[1];
    GLES20.glGenTextures(1, textures, 0);
    int err = GLES20.glGetError();
    if (err != 0) {
      Log.d("ControlTargetMaker:", "Error while generating captures1 -" + err);
    }
    GLES20.glBindTexture(3553, textures[0]);
    err = GLES20.glGetError();
    if (err != 0) {
      Log.d("ControlTargetMaker:", "Error while generating captures2 -" + err);
    }

    GLES20.glTexParameteri(3553, 10241, 9729);
    GLES20.glTexParameteri(3553, 10240, 9729);
    GLES20.glTexParameteri(3553, 10242, 33071);
    GLES20.glTexParameteri(3553, 10243, 33071);

    GLUtils.texImage2D(3553, 0, mBMP, 0);
    err = GLES20.glGetError();
    if (err != 0) {
      Log.d("ControlTargetMaker:", "Error while generating captures3 -" + err);
    }
    Texture2d texture = new Texture2d(mBMP.getHeight(), mBMP.getWidth(), textures);
    if (mBMP != null) {
      mBMP.recycle();
    }
    return texture;
  }

  /**
   * Same steps as setUpControlerTexture, using the cam_control_knob drawable.
   */
  public static Texture2d setUpKnopTexture(Context zkntx) {
    GLES20.glGetError();
    Bitmap mBMP = BitmapFactory.decodeResource(zkntx.getResources(), R.drawable.cam_control_knob);
    int[] textures = new int[1];
    GLES20.glGenTextures(1, textures, 0);
    int err = GLES20.glGetError();
    if (err != 0) {
      Log.d("ControlTargetMaker:", "Error while generating captures1 -" + err);
    }
    GLES20.glBindTexture(3553, textures[0]);
    err = GLES20.glGetError();
    if (err != 0) {
      Log.d("ControlTargetMaker:", "Error while generating captures2 -" + err);
    }

    GLES20.glTexParameteri(3553, 10241, 9729);
    GLES20.glTexParameteri(3553, 10240, 9729);
    GLES20.glTexParameteri(3553, 10242, 33071);
    GLES20.glTexParameteri(3553, 10243, 33071);

    GLUtils.texImage2D(3553, 0, mBMP, 0);
    err = GLES20.glGetError();
    if (err != 0) {
      Log.d("ControlTargetMaker:", "Error while generating captures3 -" + err);
    }
    Texture2d texture = new Texture2d(mBMP.getHeight(), mBMP.getWidth(), textures);
    if (mBMP != null) {
      mBMP.recycle();
    }
    return texture;
  }

  /**
   * Vertex shader for textured quads: passes vCapPos straight to gl_Position and forwards the xy
   * of inputTextureCoord. These attribute names must match the names a caller looks up with
   * glGetAttribLocation.
   */
  public static String DisplayCapsShader_vsh()
  {
    String vshdrstr = "attribute vec4 vCapPos;attribute vec4 inputTextureCoord;varying vec2 texCoord;void main(){\tgl_Position = vCapPos;\ttexCoord = inputTextureCoord.xy;}";
    return vshdrstr;
  }

  /**
   * Samples the ordinary 2D texture bound to capBtm at the interpolated coordinate. Only the
   * varying needs a precision, because samplers have a default one in GLSL ES fragment shaders.
   */
  public static String DisplayCapsShader_fsh() {
    String fshdrstr = "varying highp vec2 texCoord;uniform sampler2D capBtm;void main(){gl_FragColor = texture2D(capBtm, texCoord);}";
    return fshdrstr;
  }

  /**
   * Position-only vertex shader, paired with DirectDrawShader_fsh, which fills every fragment with
   * the vColor uniform.
   */
  public static String DirectDrawShader_vsh()
  {
    return "attribute vec4 vPosition;void main(){gl_Position = vPosition;}";
  }

  public static String DirectDrawShader_fsh() {
    return "precision mediump float;uniform vec4 vColor;void main(){gl_FragColor = vColor;}";
  }

  /**
   * Vertex half of the pair that displays an external texture; it has the same pass-through layout
   * as DisplayCapsShader_vsh with different attribute names.
   */
  public static String DirectDisplayShader_vsh() {
    String vshdrstr = "attribute vec4 position;attribute vec4 inputTextureCoordinate;varying vec2 textureCoordinate;void main(){\tgl_Position = position;\ttextureCoordinate = inputTextureCoordinate.xy;}";
    return vshdrstr;
  }

  /**
   * Samples a samplerExternalOES, the texture type a SurfaceTexture fills with frames such as
   * camera images, which requires the GL_OES_EGL_image_external extension. The directive must sit
   * on its own line, hence the \n, while the rest of the source can share one line.
   */
  public static String DirectDisplayShader_fsh() {
    String fshdrstr = "#extension GL_OES_EGL_image_external : require\nvarying highp vec2 textureCoordinate;uniform samplerExternalOES videoFrame;void main(){gl_FragColor = texture2D(videoFrame, textureCoordinate);}";
    return fshdrstr;
  }
}
