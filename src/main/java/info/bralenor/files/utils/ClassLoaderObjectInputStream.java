package info.bralenor.files.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Object stream that resolves classes through a caller-supplied class loader instead of the
 * default lookup.
 */
final class ClassLoaderObjectInputStream extends ObjectInputStream
{
	final ClassLoader loader;

	/**
	 * Creates a new object stream using the supplied class loader for
	 * resolution of classes.
	 */
	ClassLoaderObjectInputStream(InputStream istream, ClassLoader loader)
	throws IOException
	{
		super(istream);
		this.loader = loader;
	}

	/**
	 * Overrides the parent implementation to provide class resolution using the
	 * loader class loader.
	 */
	@Override
	public Class resolveClass(ObjectStreamClass desc)
	throws IOException, ClassNotFoundException
	{
		// initialize is false, so static initializers of resolved classes do not run during
		// resolution.
		Class clazz = Class.forName(desc.getName(), false, loader);
		return clazz == null ? super.resolveClass(desc) : clazz;
	}
}
