package com.jalmeto.cadrage.viewfinder.simulationview.opengl;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

/**
 * Shader programs and buffers for the GL overlays. Same API as OpenglSTXUtil and OpenglNCUtil,
 * except that the display shader samples a plain GL_TEXTURE_2D: OpenglOverlayFixed uploads each
 * preview frame as a bitmap with GLUtils.texImage2D, not through a SurfaceTexture.
 */
public class OpenglUtil {

	private static final String TAG = "OPENGL-Util";

	/**
	 * Compiles both shaders and links them; must run on the thread that owns the GL context.
	 * @return the program handle, or 0 when creating or linking failed
	 */
	public static int createProgram(String vshCode, String fshCode) {
		int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vshCode);
		int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fshCode);
		int program = GLES20.glCreateProgram();
		if (program != 0) {
			GLES20.glAttachShader(program, vertexShader);
			GLES20.glAttachShader(program, fragmentShader);
			GLES20.glLinkProgram(program);
			int[] linkStatus = new int[1];
			GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
			if (linkStatus[0] != GLES20.GL_TRUE) {
				Log.e(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(program));
				GLES20.glDeleteProgram(program);
				program = 0;
			}
		}
		GLES20.glDeleteShader(vertexShader);
		GLES20.glDeleteShader(fragmentShader);
		return program;
	}

	/**
	 * @return the shader handle, or 0 when creating or compiling failed
	 */
	private static int loadShader(int shaderType, String source) {
		int shader = GLES20.glCreateShader(shaderType);
		if (shader != 0) {
			GLES20.glShaderSource(shader, source);
			GLES20.glCompileShader(shader);
			int[] compiled = new int[1];
			GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
			if (compiled[0] == 0) {
				Log.e(TAG, "Could not compile shader " + shaderType + ": " + GLES20.glGetShaderInfoLog(shader));
				GLES20.glDeleteShader(shader);
				shader = 0;
			}
		}
		return shader;
	}

	/**
	 * The allocate*Buffer sizes are in bytes, not elements: allocateFloatBuffer(32) holds 8
	 * floats. GL reads only direct buffers in native byte order.
	 */
	public static ByteBuffer allocateByteBuffer(int size) {
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(size);
		byteBuf.order(ByteOrder.nativeOrder());
		return byteBuf;
	}

	public static FloatBuffer allocateFloatBuffer(int size) {
		return allocateByteBuffer(size).asFloatBuffer();
	}

	public static IntBuffer allocateInttBuffer(int size) {
		return allocateByteBuffer(size).asIntBuffer();
	}

	public static ShortBuffer allocateShortBuffer(int size) {
		return allocateByteBuffer(size).asShortBuffer();
	}

	/**
	 * Textured quad: attributes "position" and "inputTextureCoordinate".
	 */
	public static String DirectDisplayShader_vsh() {
		return "attribute vec4 position;"
				+ "attribute vec4 inputTextureCoordinate;"
				+ "varying vec2 textureCoordinate;"
				+ "void main(){gl_Position = position;textureCoordinate = inputTextureCoordinate.xy;}";
	}

	/**
	 * Samples the uniform "videoFrame" as a plain 2D texture.
	 */
	public static String DirectDisplayShader_fsh() {
		return "varying highp vec2 textureCoordinate;"
				+ "uniform sampler2D videoFrame;"
				+ "void main(){gl_FragColor = texture2D(videoFrame, textureCoordinate);}";
	}

	/**
	 * Flat colour: attribute "vPosition", uniform "vColor".
	 */
	public static String DirectDrawShader_vsh() {
		return "attribute vec4 vPosition;void main(){gl_Position = vPosition;}";
	}

	public static String DirectDrawShader_fsh() {
		return "precision mediump float;uniform vec4 vColor;void main(){gl_FragColor = vColor;}";
	}

	/**
	 * Caption bitmaps: attributes "vCapPos" and "inputTextureCoord", sampler "capBtm".
	 */
	public static String DisplayCapsShader_vsh() {
		return "attribute vec4 vCapPos;attribute vec4 inputTextureCoord;varying vec2 texCoord;"
				+ "void main(){gl_Position = vCapPos;texCoord = inputTextureCoord.xy;}";
	}

	public static String DisplayCapsShader_fsh() {
		return "varying highp vec2 texCoord;uniform sampler2D capBtm;"
				+ "void main(){gl_FragColor = texture2D(capBtm, texCoord);}";
	}
}
