package oracle.classloader;

public class ClassLoaderQuery {

	/**
	 * Loads and initialises the class from the user-defined loader where one is given and holds it,
	 * else from the main loader, the caller class's own.
	 */
	public static Class loadClassFromUserDefinedOrMainLoader(String className, Class caller, ClassLoader loader) throws ClassNotFoundException {
		if (loader != null) {
			// Only ClassNotFoundException falls back to the caller's loader; other errors from
			// this loader propagate.
			try {
				return Class.forName(className, true, loader);
			} catch (ClassNotFoundException e) {
			}
		}
		return Class.forName(className, true, caller.getClassLoader());
	}
}
