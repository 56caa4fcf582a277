package javax.microedition.khronos.opengles;

/**
 * Stand-in for the GL driver's GL10 interface (not rebuilt), with the calls the program makes. Under
 * Robolectric the framework's GL10 would load outside the sandbox with its own copy of GL, which the
 * sandbox loads itself, and every EGLContext.getGL() would then fail to link; this one stands alone.
 */
public interface GL10
{
	int GL_COLOR_BUFFER_BIT = 0x4000;
	int GL_EXTENSIONS = 0x1F03;

	/**
	 * Android's GL10 declares many more methods.
	 */
	void glClear(int mask);

	void glClearColor(float red, float green, float blue, float alpha);

	String glGetString(int name);

	void glViewport(int x, int y, int width, int height);
}
