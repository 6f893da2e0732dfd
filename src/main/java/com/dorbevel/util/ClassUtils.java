/*
 * Converts Java types between runtime Class objects, source-code spellings and JVM descriptor
 * strings, and builds Java source fragments for value conversions, stream reads and writes,
 * equality tests and hash codes. All members are static. The descriptor helpers share
 * appendCodedNotation, which getCodedNotation, getCodedArguments and getArrayInstance build on.
 * getSourceNotation goes the other way and serves getStandaloneParams, getReadStream and
 * appendArgumentList. The only shared state is primitiveMap, built on the first
 * equalsIgnorePrimitive call.
 */
package com.dorbevel.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import oracle.classloader.ClassLoaderQuery;

/**
 *  Helpers for class lookup, type notations and generated source snippets.
 */
public class ClassUtils {
	/**
	 * Empty parameter-type array for reflective lookups of methods or constructors that take no
	 * arguments.
	 */
	public static final Class[] CLASS_NOARGS = new Class[] {};

   /**
    * Maps each primitive Class to its wrapper class; stays null until equalsIgnorePrimitive first
    * needs it.
    */
   private static Map primitiveMap = null;

   /**
    * Returns a fresh map on every call, keyed by the eight primitive TYPE objects with their
    * wrapper classes as values; void is not included.
    */
   public static Map createPrimitiveMap() {
      Map primitiveMap = new HashMap();
		primitiveMap.put(Integer.TYPE, Integer.class);      
		primitiveMap.put(Float.TYPE, Float.class);      
		primitiveMap.put(Long.TYPE, Long.class);            
		primitiveMap.put(Double.TYPE, Double.class);      
      primitiveMap.put(Boolean.TYPE, Boolean.class);      
		primitiveMap.put(Byte.TYPE, Byte.class);      
		primitiveMap.put(Character.TYPE, Character.class);            
		primitiveMap.put(Short.TYPE, Short.class);      
      return primitiveMap;
   }

	/**
	 * Returns source text that names the TYPE constant for a primitive class, for use in generated
	 * code. Any other class, including void and wrapper classes, gets the fixed marker string at
	 * the end.
	 */
	public static String getPrimitiveTypeName(Class type) {
		if (type == Integer.TYPE)
			return "java.lang.Integer.TYPE";
		if (type == Float.TYPE)
			return "java.lang.Float.TYPE";
		if (type == Long.TYPE)
			return "java.lang.Long.TYPE";
		if (type == Double.TYPE)
			return "java.lang.Double.TYPE";
		if (type == Boolean.TYPE)
			return "java.lang.Boolean.TYPE";
		if (type == Byte.TYPE)
			return "java.lang.Byte.TYPE";
		if (type == Character.TYPE)
			return "java.lang.Character.TYPE";
		if (type == Short.TYPE)
			return "java.lang.Short.TYPE";
		return "THIS_IS_NOT_POSSIBLE";
	}
	
	/**
	 * Unboxes a wrapper class to its primitive TYPE, for example Integer.class gives int; every
	 * other class, including Void, comes back unchanged.
	 */
	public static Class getPrimitiveType(Class type) {
		if (type == Integer.class)
			return Integer.TYPE;
		if (type == Float.class)
			return Float.TYPE;
		if (type == Long.class)
			return Long.TYPE;
		if (type == Double.class)
			return Double.TYPE;
		if (type == Boolean.class)
			return Boolean.TYPE;
		if (type == Byte.class)
			return Byte.TYPE;
		if (type == Character.class)
			return Character.TYPE;
		if (type == Short.class)
			return Short.TYPE;
		return type;
	}

	/**
	 * Inverse of getPrimitiveType: boxes a primitive TYPE to its wrapper, for example int gives
	 * Integer.class, and returns every other class unchanged.
	 */
	public static Class getNonPrimitiveType(Class type) {
		if (type == Integer.TYPE)
			return Integer.class;
		if (type == Float.TYPE)
			return Float.class;
		if (type == Long.TYPE)
			return Long.class;
		if (type == Double.TYPE)
			return Double.class;
		if (type == Boolean.TYPE)
			return Boolean.class;
		if (type == Byte.TYPE)
			return Byte.class;
		if (type == Character.TYPE)
			return Character.class;
		if (type == Short.TYPE)
			return Short.class;
		return type;
	}

	/**
	 * True when the classes are equal or one is the boxed form of the other, so int with Integer
	 * gives true in either order. Neither argument may be null.
	 */
	public static boolean equalsIgnorePrimitive(Class a, Class b) {
		if (a.equals(b))
			return true;
      // The map is built here on first use so that callers need no setup step.
      if (primitiveMap == null) 
         primitiveMap = createPrimitiveMap();
      // Keys are only primitives, so the lookup on the wrapper side returns null and only the
      // primitive side can match.
      return (primitiveMap.get(a) == b) || (primitiveMap.get(b) == a);
	}

   /**
    * Returns a Java expression that turns the source expression src, of type srcClass, into
    * destClass. Branches are tried in order: same or assignable types, primitive to primitive,
    * primitive targets, then wrapper targets. Any other target throws. For example src "v" from
    * Long.class to int gives "v.intValue()", and from double to Integer.class gives "new
    * Integer((int)v)".
    */
   public static String getConvertSource(String src, Class srcClass, Class destClass) {
		// Identity and widening to a supertype need no code, so src is returned untouched, as with
		// Integer to Number or Object.
		if (srcClass == destClass || destClass.isAssignableFrom(srcClass))
			return src;
		else if (srcClass.isPrimitive() && destClass.isPrimitive()) {
			// Between primitives a cast converts. A boolean maps to and from 1 and 0, as for the
			// wrapper targets below.
			if (srcClass == Boolean.TYPE)
				return "(" + src + " ? (" + destClass.getName() + ")1 : (" + destClass.getName() + ")0)";
			else if (destClass == Boolean.TYPE)
				return "(" + src + " != 0)";
			else
				return "(" + destClass.getName() + ")" + src;
		} else if (destClass == Integer.TYPE) {
			// Any Number subclass can yield the value directly. Any other object is tested for the
			// exact wrapper at run time and otherwise parsed from its toString text. The same
			// pattern is repeated for every primitive target below.
			if (Number.class.isAssignableFrom(srcClass))
				return src + ".intValue()";
			else
				return "(" + src + " instanceof Integer ? ((Integer)" + src + ").intValue() : Integer.parseInt(" + src + ".toString()))";
		} else if (destClass == Float.TYPE) {
			if (Number.class.isAssignableFrom(srcClass))
				return src + ".floatValue()";
			else
				return "(" + src + " instanceof Float ? ((Float)" + src + ").floatValue() : Float.parseFloat(" + src + ".toString()))";
		} else if (destClass == Long.TYPE) {
			if (Number.class.isAssignableFrom(srcClass))
				return src + ".longValue()";
			else
				return "(" + src + " instanceof Long ? ((Long)" + src + ").longValue() : Long.parseLong(" + src + ".toString()))";
		} else if (destClass == Double.TYPE) {
			if (Number.class.isAssignableFrom(srcClass))
				return src + ".doubleValue()";
			else
				return "(" + src + " instanceof Double ? ((Double)" + src + ").doubleValue() : Double.parseDouble(" + src + ".toString()))";
		} else if (destClass == Byte.TYPE) {
			if (Number.class.isAssignableFrom(srcClass))
				return src + ".byteValue()";
			else
				return "(" + src + " instanceof Byte ? ((Byte)" + src + ").byteValue() : Byte.parseByte(" + src + ".toString()))";
		} else if (destClass == Character.TYPE) {
			// char has no Number accessor, so only Character sources are read directly. Others
			// fall back to parsing an integer code from toString and casting it to char.
			if (Character.class.isAssignableFrom(srcClass))
				return src + ".charValue()";
			else
				return "(" + src + " instanceof Character ? ((Character)" + src + ").charValue() : (char)Integer.parseInt(" + src + ".toString()))";
		} else if (destClass == Short.TYPE) {
			if (Number.class.isAssignableFrom(srcClass))
				return src + ".shortValue()";
			else
				return "(" + src + " instanceof Short ? ((Short)" + src + ").shortValue() : Short.parseShort(" + src + ".toString()))";
		} else if (destClass == Boolean.TYPE) {
			// Non-Boolean objects go through Boolean.valueOf on their text, which is true only for
			// the text "true", ignoring case.
			if (Boolean.class.isAssignableFrom(srcClass))
				return src + ".booleanValue()";
			else
				return "(" + src + " instanceof Boolean ? ((Boolean)" + src + ").booleanValue() : Boolean.valueOf(" + src + ".toString()).booleanValue())";
		} else if (destClass == Integer.class) {
			// Primitive sources other than boolean are cast to the target primitive and then
			// boxed. boolean becomes 1 or 0. Objects are kept when already the target wrapper and
			// otherwise rebuilt from their toString text. Each wrapper branch below repeats this
			// shape.
			if (srcClass.isPrimitive() && srcClass != Boolean.TYPE)
				return "new Integer((int)" + src + ")";
			else if (srcClass == Boolean.TYPE)
				return "new Integer(" + src + " ? 1 : 0)";
			else
				return "(" + src + " instanceof Integer ? (Integer)" + src + " : new Integer(" + src + ".toString()))";
		} else if (destClass == Float.class) {
			if (srcClass.isPrimitive() && srcClass != Boolean.TYPE)
				return "new Float((float)" + src + ")";
			else if (srcClass == Boolean.TYPE)
				return "new Float(" + src + " ? 1f : 0f)";
			else
				return "(" + src + " instanceof Float ? (Float)" + src + " : new Float(" + src + ".toString()))";
		} else if (destClass == Long.class) {
			if (srcClass.isPrimitive() && srcClass != Boolean.TYPE)
				return "new Long((long)" + src + ")";
			else if (srcClass == Boolean.TYPE)
				return "new Long(" + src + " ? 1l : 0l)";
			else
				return "(" + src + " instanceof Long ? (Long)" + src + " : new Long(" + src + ".toString()))";
		} else if (destClass == Double.class) {
			if (srcClass.isPrimitive() && srcClass != Boolean.TYPE)
				return "new Double((double)" + src + ")";
			else if (srcClass == Boolean.TYPE)
				return "new Double(" + src + " ? 1d : 0d)";
			else
				return "(" + src + " instanceof Double ? (Double)" + src + " : new Double(" + src + ".toString()))";
		} else if (destClass == Byte.class) {
			if (srcClass.isPrimitive() && srcClass != Boolean.TYPE)
				return "new Byte((byte)" + src + ")";
			else if (srcClass == Boolean.TYPE)
				return "new Byte(" + src + " ? (byte)1 : (byte)0)";
			else
				return "(" + src + " instanceof Byte ? (Byte)" + src + " : new Byte(" + src + ".toString()))";
		} else if (destClass == Character.class) {
			// Object sources use the same integer-code parse as the char branch above.
			if (srcClass.isPrimitive() && srcClass != Boolean.TYPE)
				return "new Character((char)" + src + ")";
			else if (srcClass == Boolean.TYPE)
				return "new Character(" + src + " ? (char)1 : (char)0)";
			else
				return "(" + src + " instanceof Character ? (Character)" + src + " : new Character((char)Integer.parseInt(" + src + ".toString())))";
		} else if (destClass == Short.class) {
			if (srcClass.isPrimitive() && srcClass != Boolean.TYPE)
				return "new Short((short)" + src + ")";
			else if (srcClass == Boolean.TYPE)
				return "new Short(" + src + " ? (short)1 : (short)0)";
			else
				return "(" + src + " instanceof Short ? (Short)" + src + " : new Short(" + src + ".toString()))";
		} else if (destClass == Boolean.class) {
			// Numeric primitives map zero to FALSE and any other value to TRUE.
			if (srcClass.isPrimitive() && srcClass != Boolean.TYPE)
				return "(" + src + " == 0 ? Boolean.FALSE : Boolean.TRUE)";
			else if (srcClass == Boolean.TYPE)
				return "(" + src + " ? Boolean.TRUE : Boolean.FALSE)";
			else
				return "(" + src + " instanceof Boolean ? (Boolean)" + src + " : Boolean.valueOf(" + src + ".toString()))";
		}

		// Reached when destClass is neither a primitive nor a wrapper and is not assignable from
		// srcClass, for example Integer to String.
		throw new IllegalArgumentException("Cannot convert from " + srcClass + " to " + destClass);
	}

	/**
	 * Resolves a name to a Class. The eight primitive keywords map to their TYPE objects because a
	 * class loader cannot load them. Every other name is handed to ClassLoaderQuery together with
	 * this class and the given loader, and "void" also goes that way.
	 */
	public static Class findClass(String className, ClassLoader loader) throws ClassNotFoundException {
		if (className.equals("int"))
			return Integer.TYPE;
		if (className.equals("float"))
			return Float.TYPE;
		if (className.equals("long"))
			return Long.TYPE;
		if (className.equals("double"))
			return Double.TYPE;
		if (className.equals("boolean"))
			return Boolean.TYPE;
		if (className.equals("byte"))
			return Byte.TYPE;
		if (className.equals("char"))
			return Character.TYPE;
		if (className.equals("short"))
			return Short.TYPE;
		return ClassLoaderQuery.loadClassFromUserDefinedOrMainLoader(className, ClassUtils.class, loader);
	}

	/**
	 * Returns the source literal for the default value of a field of this type: false, 0.0f, 0.0d,
	 * or 0 for the remaining primitives, char included. Every non-primitive type gets null.
	 */
	public static String getDefaultValue(Class classtype) {
		if (classtype.isPrimitive() && !classtype.isArray()) {
			if (classtype == Boolean.TYPE)
				return "false";
			if (classtype == Float.TYPE)
				return "0.0f";
			if (classtype == Double.TYPE)
				return "0.0d";
			return "0";
		}
		return "null";
	}

	/**
	 * Builds a statement fragment that reads one value of the given class from the stream
	 * expression. value is placed in front, followed by a space, so it is meant to be an
	 * assignment prefix. For example "x =", Integer.class and "in" give "x = new
	 * Integer(in.readInt())".
	 */
	public static String getReadStream(String value, Class classname, String stream)
	{
		// Placeholder only; every branch below reassigns ret.
		String ret = new String();
		// Wrapper classes and String use the matching typed read methods. Every other class falls
		// to readObject with a cast, so the stream expression must offer readObject as well, for
		// example an ObjectInput.
		if (classname == Integer.class)
			ret = value + " new Integer(" + stream + "." + "readInt())";
		else if (classname == Float.class)
			ret = value + " new Float(" + stream + "." + "readFloat())";
		else if (classname == Long.class)
			ret = value + " new Long(" + stream + "." + "readLong())";
		else if (classname == Double.class)
			ret = value + " new Double(" + stream + "." + "readDouble())";
		else if (classname == Byte.class)
			ret = value + " new Byte(" + stream + "." + "readByte())";
		else if (classname == Character.class)
			ret = value + " new Character(" + stream + "." + "readChar())";
		else if (classname == Short.class)
			ret = value + " new Short(" + stream + "." + "readShort())";
		else if (classname == Boolean.class)
			ret = value + " new Boolean(" + stream + "." + "readBoolean())";
		else if (classname == String.class)
			ret = value + " new String(" + stream + "." + "readUTF())";
		else
			ret = value + " (" + getClassNameFromSourceNotation(classname, 0) + ")" + stream + "." + "readObject()";
		// The cast uses the dotted source name with '$' turned into '.', so a nested class reads
		// as Outer.Inner.
		return ret;
	}

	/**
	 * Counterpart of getReadStream. Reads and writes must be generated in the same order and with
	 * the same classes for the data to round-trip. For example "v", Integer.class and "out" give
	 * "out.writeInt(v.intValue())".
	 */
	public static String getWriteStream(String value, Class classname, String stream)
	{
		String ret = new String();
		// Wrapper values are unboxed in the generated code, so they must not be null when that
		// code runs.
		if (classname == Integer.class)
			ret = stream + "." + "writeInt(" + value + ".intValue())";
		else if (classname == Float.class)
			ret = stream + "." + "writeFloat(" + value + ".floatValue())";
		else if (classname == Long.class)
			ret = stream + "." + "writeLong(" + value + ".longValue())";
		else if (classname == Double.class)
			ret = stream + "." + "writeDouble(" + value + ".doubleValue())";
		else if (classname == Byte.class)
			ret = stream + "." + "writeByte(" + value + ".byteValue())";
		else if (classname == Character.class)
			ret = stream + "." + "writeChar(" + value + ".charValue())";
		else if (classname == Short.class)
			ret = stream + "." + "writeShort(" + value + ".shortValue())";
		else if (classname == Boolean.class)
			ret = stream + "." + "writeBoolean(" + value + ".booleanValue())";
		else if (classname == String.class)
			ret = stream + "." + "writeUTF(" + value + ")";
		else
			ret = stream + "." + "writeObject(" + value + ")";
		return ret;
	}

	/**
	 * Returns the JVM descriptor for a source-style name, for example "java.lang.String[]" gives
	 * "[Ljava/lang/String;".
	 */
	public static String getCodedNotation(String name) {
		StringBuffer result = new StringBuffer();
		appendCodedNotation(result, name);
		return result.toString();
	}

	/**
	 * Same as the two-argument form with append set, so class names are wrapped as "L...;".
	 */
	public static ByteString getCodedNotation(ByteString name) {
		return getCodedNotation(name, true);
	}
	   
	/**
	 * Byte-level form of appendCodedNotation. Names already starting with '[' only have '.' turned
	 * into '/'. Trailing "[]" pairs become leading '[' characters. Primitive keywords and void
	 * become single letters. With append false a class name becomes a slash-separated internal
	 * name without the wrapping.
	 */
	public static ByteString getCodedNotation(ByteString name, boolean append) {
		if (name.length > 0 && name.data[name.offset] == '[')
			return name.replace('.', '/');
			
		// count array dimension: foo[][][] etc.
			
		int pos      = name.offset + name.length;
		int dimCount = 0;
		// Walks back from the end two bytes at a time while the last two are "[]". For "a.B[][]"
		// this ends with dimCount 2.
		while (pos >= name.offset+2 && name.data[pos-1] == ']' && name.data[pos-2] == '[') {
			pos-=2;
			dimCount++;
		}
	
		if (dimCount > 0) {
			ByteString prefix = new ByteString(new byte[dimCount]);
			for (int i=0;i<dimCount;i++)
				prefix.data[i] = '[';
			// The element part is encoded by the one-argument overload, so array elements always
			// get the full "L...;" form whatever append says. For example "a.B[]" gives "[La/B;".
			return prefix.concat(getCodedNotation(name.substring(0, name.length - dimCount * 2)));
		}
		
		if (name.equals("int"))
			return new ByteString((byte) 'I');
		else if (name.equals("float"))
			return new ByteString((byte) 'F');
		else if (name.equals("double"))
			return new ByteString((byte) 'D');
		else if (name.equals("long"))
			return new ByteString((byte) 'J');
		else if (name.equals("boolean"))
			return new ByteString((byte) 'Z');
		else if (name.equals("byte"))
			return new ByteString((byte) 'B');
		else if (name.equals("void"))
			return new ByteString((byte) 'V');
		else if (name.equals("char"))
			return new ByteString((byte) 'C');
		else if (name.equals("short"))
			return new ByteString((byte) 'S');
		else if (!append)
			return ((ByteString)name.clone()).replace('.', '/');
		else {
			// Two extra bytes hold the leading 'L' and the trailing ';'; the name is copied
			// between them, with '.' turned into '/'.
			ByteString string = new ByteString(new byte[name.length+2]);
			string.data[string.offset] = 'L';
			string.data[string.offset+string.length-1] = ';';
			for (int i=0;i<name.length;i++) {
				string.data[1+i] = name.data[name.offset + i];
				if (string.data[1+i] == '.')
					string.data[1+i] = '/';
			}
			return string;
		}
	}

	/**
	 * Appends the JVM descriptor of a name to buffer. Class.getName array names such as
	 * "[Ljava.lang.String;" are already descriptors apart from the separators. Source names get
	 * one '[' per trailing "[]", then a primitive letter or "L...;". For example "int[][]" appends
	 * "[[I".
	 */
	public static void appendCodedNotation(StringBuffer buffer, String name) {
		if (name.startsWith("["))
			buffer.append(name.replace('.','/'));
		else {
			while (name.endsWith("[]")) {
				name = name.substring(0, name.length() - 2);
				buffer.append("[");
			}
			if (name.equals("int"))
				buffer.append("I");
			else if (name.equals("float"))
				buffer.append("F");
			else if (name.equals("double"))
				buffer.append("D");
			else if (name.equals("long"))
				buffer.append("J");
			else if (name.equals("boolean"))
				buffer.append("Z");
			else if (name.equals("byte"))
				buffer.append("B");
			else if (name.equals("void"))
				buffer.append("V");
			else if (name.equals("char"))
				buffer.append("C");
			else if (name.equals("short"))
				buffer.append("S");
			else {
				buffer.append("L");
				buffer.append(name.replace('.','/'));
				buffer.append(";");
			}
		}
	}

	/**
	 * Returns the method descriptor built from the method's parameter and return types.
	 */
	public static String getCodedArguments(Method method)
	{
		return getCodedArguments(method.getParameterTypes(), method.getReturnType());
	}

	/**
	 * For parameters {int, String} and a void return this gives "(ILjava/lang/String;)V".
	 */
	public static String getCodedArguments(Class[] parameters, Class returnType)
	{
		StringBuffer b = getCodedArgumentsOnly(parameters);

		if (returnType == Void.TYPE)
			b.append("V");
		else
			appendCodedNotation(b, returnType.getName());
		return b.toString();
	}

	/**
	 * Returns the open buffer, so callers can append a return type after the closing parenthesis.
	 */
	public static StringBuffer getCodedArgumentsOnly(Class[] parameters)
	{
		StringBuffer b = new StringBuffer();
		b.append("(");
		for (int i=0;i<parameters.length;i++)
			appendCodedNotation(b, parameters[i].getName());
		b.append(")");
		return b;
	}

	/**
	 * Source notation with '$' turned into '.', so nested classes get the dotted name used in Java
	 * source.
	 */
	public static String getClassNameFromSourceNotation(Class c, int arrayOffset) {
		return getSourceNotation(c.getName(), arrayOffset, true);
	}

	public static String getClassNameFromSourceNotation(String c, int arrayOffset) {
		return getSourceNotation(c, arrayOffset, true);
	}

	/**
	 * Source notation that keeps '$' in nested class names.
	 */
	public static String getSourceNotation(Class c, int arrayOffset) {
		return getSourceNotation(c.getName(), arrayOffset, false);
	}

	public static String getSourceNotation(String c, int arrayOffset) {
		return getSourceNotation(c, arrayOffset, false);
	}

	/**
	 * Turns a descriptor or Class.getName form into Java source form. Each leading '[' adds one
	 * "[]", and arrayOffset adds that many more. For example "[Ljava.lang.String;" gives
	 * "java.lang.String[]", and "I" with arrayOffset 1 gives "int[]". Plain dotted names pass
	 * through unchanged.
	 */
	public static String getSourceNotation(String c, int arrayOffset, boolean convdollar) {
		int offset = 0;
		// Advances offset while some '[' remains at or after it, which counts the leading brackets
		// when they all come first: "[[I" stops at 2.
		while (c.indexOf('[', offset) >= 0)
		{
			offset++;
			arrayOffset++;
		}
		StringBuffer b = new StringBuffer();
		c = c.substring(offset);

		if (c.equals("I")) b.append("int");
		else if (c.equals("J")) b.append("long");
		else if (c.equals("Z")) b.append("boolean");
		else if (c.equals("S")) b.append("short");
		else if (c.equals("F")) b.append("float");
		else if (c.equals("D")) b.append("double");
		else if (c.equals("C")) b.append("char");
		else if (c.equals("B")) b.append("byte");
		else if (c.equals("V")) b.append("void");
		else
		{
			// Only the "L...;" form is unwrapped and has slashes turned into dots; other names are
			// kept as they are.
			if (c.charAt(0) == 'L' && c.charAt(c.length() - 1) == ';')
				c = c.substring(1, c.length() - 1).replace('/', '.');
			if (convdollar)
				c = c.replace('$', '.');
			b.append(c);
		}
		while (arrayOffset-- > 0)
			b.append("[]");
		return b.toString();
	}

	/**
	 * Returns an array class with dimensions added, for a positive arrayOffset, or removed, for a
	 * negative one, relative to parentClass. Lookups use parentClass's class loader.
	 */
	public static Class getArrayInstance(Class parentClass, int arrayOffset)
	{
		String c = parentClass.getName();
		if (arrayOffset < 0)
		{
			arrayOffset = -arrayOffset;
			// The last stripped character must be '['. For "[[I", -1 leaves "[I", which gives
			// int[], and -2 leaves "I", which gives int.
			if (c.charAt(arrayOffset-1) != '[')
				throw new IllegalArgumentException("invalid array instance");
			try
			{
				c = c.substring(arrayOffset);
				if (c.equals("I")) return Integer.TYPE;
				else if (c.equals("J")) return Long.TYPE;
				else if (c.equals("Z")) return Boolean.TYPE;
				else if (c.equals("S")) return Short.TYPE;
				else if (c.equals("F")) return Float.TYPE;
				else if (c.equals("D")) return Double.TYPE;
				else if (c.equals("C")) return Character.TYPE;
				else if (c.equals("B")) return Byte.TYPE;
				else
				{
					// An element class name is unwrapped from "L...;"; it already uses dots
					// because it comes from Class.getName.
					if (c.charAt(0) == 'L' && c.charAt(c.length() - 1) == ';')
						c = c.substring(1, c.length() - 1);
					// Any lookup failure in this block is reported as IllegalArgumentException
					// naming the class.
					return Class.forName(c, true, parentClass.getClassLoader());
				}
			} catch (Exception e)
			{
				throw new IllegalArgumentException("Class not found: "+c);
			}
		} else
		{
			StringBuffer b = new StringBuffer();
			// One '[' per added dimension before the element's descriptor, for example "[[I" or
			// "[Ljava.lang.String;", which Class.forName takes with '.' separators.
			while (arrayOffset-- > 0)
				b.append('[');
			// For String with 2 this builds "[[Ljava/lang/String;", and the replace below turns it
			// into the dotted form. With zero dimensions the bare descriptor is looked up.
			appendCodedNotation(b, c);
			try
			{
				// A lookup failure is caught here and the method ends in the
				// IllegalArgumentException below.
				return Class.forName(b.toString().replace('/', '.'), true, parentClass.getClassLoader());
			} catch (Exception e) { }
		}
		throw new IllegalArgumentException();
	}
   
   /**
    * Loads and initializes the class through the given loader and calls its no-argument
    * constructor. Any failure, including a missing class or no usable constructor, returns null
    * instead of throwing.
    */
   public static Object getInstance(String className, ClassLoader loader) {
      try {
         Class theClass = Class.forName(className, true, loader);
         return theClass.newInstance();
      } catch (Exception e) {
         return null;
      }
   }

	/**
	 * Takes a full method descriptor and returns its parameter list in source form. It assumes '('
	 * at index 0 and uses the last ')' as the end. For example "(I[Ljava/lang/String;)V" gives
	 * "int, java.lang.String[]".
	 */
	public static String getParams(String encodedSig)
	{
		int pos = encodedSig.lastIndexOf(')');
		if (pos < 0)
			throw new IllegalArgumentException("Invalid coded notation: "+encodedSig);
		return getStandaloneParams(encodedSig.substring(1, pos));
	}

	/**
	 * Splits a run of parameter descriptors and joins their source forms with ", ". pos1 marks the
	 * start of the current parameter and pos2 scans to its last character.
	 */
	public static String getStandaloneParams(String encodedSig) {
		int 			   pos1 = 0, pos2 = 0, maxpos = encodedSig.length();
		StringBuffer 	b = new StringBuffer();
		boolean			first = true;

		if (maxpos < 0)
			throw new IllegalArgumentException("Invalid coded notation: "+encodedSig);
		while (pos2 < maxpos) {
			// A '[' only extends the current parameter, since pos1 is left where it was, so its
			// brackets reach getSourceNotation and become "[]".
			if (encodedSig.charAt(pos2) == '[')
            pos2++;
         else {
            // An object type runs up to its ';'. For "[Ljava/lang/String;" the argument spans from
            // the '[' to the ';'.
            if (encodedSig.charAt(pos2) == 'L')
					while (pos2 < maxpos && encodedSig.charAt(pos2) != ';')
						pos2++;
			
            // For a primitive letter pos2 still sits on that letter, so the argument is one
            // character long.
            String arg = encodedSig.substring(pos1, pos2+1);
            if (!first)
               b.append(", ");
            first = false;
            b.append(getSourceNotation(arg, 0));
            pos2++;
            pos1 = pos2;
         }
		}
      
		return b.toString();
	}
   
   /**
    * Maps a primitive keyword to its wrapper's qualified name and returns any other name
    * unchanged.
    */
   public static String getNonPrimitiveName(String name) {
      if (name.equals("int"))
         return "java.lang.Integer";
      if (name.equals("byte"))
         return "java.lang.Byte";
      if (name.equals("char"))
         return "java.lang.Character";
      if (name.equals("short"))
         return "java.lang.Short";
      if (name.equals("float"))
         return "java.lang.Float";
      if (name.equals("long"))
         return "java.lang.Long";
      if (name.equals("double"))
         return "java.lang.Double";
      if (name.equals("boolean"))
         return "java.lang.Boolean";
      return name;
   }
   
	/**
	 * Builds a boolean expression that is true when all listed fields match. a and b are prefixes
	 * such as "this." and "o.", and classes runs parallel to fields. With fields {"x"}, classes
	 * {int} this gives "this.x == o.x". An empty list gives "true".
	 */
	public static String getComparationExpression(
		String a,
		String b,
		String[] fields, 
		Class[] classes) {
		if (fields.length == 0)
			return "true";

		StringBuffer result = new StringBuffer();
		int i;
		for (i = 0;i < fields.length;i++) {
			String name = fields[i];
			Class clazz = classes[i];
			if (i != 0)
				result.append(" && ");
			// A null class is treated as an object type. Objects match when both are null or both
			// are non-null and equals holds.
			if (clazz != null && clazz.isPrimitive() && !clazz.isArray())
				result.append(a + name + " == " + b + name);
			else
				result.append(
					"((" + 
					a + name + " == null && " + b + name + " == null) || (" + 
					a + name + " != null && " + b + name + " != null && " + 
					a + name + ".equals(" + b + name + ")))");
		}
		return result.toString();
	}

	/**
	 * Builds an int expression summing one term per field under prefix a; an empty list gives "0".
	 * For fields {"n","s"}, classes {long, String} and "this." it gives "(int)this.n + (this.s ==
	 * null ? 0 : this.s.hashCode())".
	 */
	public static String getHashCodeExpression(
		String a,
		String[] fields, 
		Class[] classes) {
		if (fields.length == 0)
			return "0";

		StringBuffer result = new StringBuffer();
		int i;
		for (i = 0;i < fields.length;i++) {
			if (i != 0)
				result.append(" + ");
			String name = fields[i];
			Class clazz = classes[i];
			// boolean counts as 1 or 0. Other primitives are cast to int, so long and floating
			// values lose their high bits or fraction.
			if (clazz != null && clazz.isPrimitive() && !clazz.isArray()) {
				if (clazz == Boolean.TYPE)
					result.append("(" + a + name + " ? 1 : 0)");
				else
					result.append("(int)" + a + name);
			} else
				result.append("(" + a + name + " == null ? 0 : " + a + name + ".hashCode())");
		}
		return result.toString();
	}

	/**
	 * Appends the types as a comma-separated source list, for example {int, String[]} gives "int,
	 * java.lang.String[]". '$' is kept in nested class names.
	 */
	public static void appendArgumentList(StringBuffer reply, Class[] arguments) {
		int i;
		for (i = 0;i < arguments.length;i++) {
			if (i > 0) 
				reply.append(", ");
			reply.append(getSourceNotation(arguments[i], 0));
		}
	}

	/**
	 * Joins two identifier parts in camel case, so "get" and "name" give "getName". If either part
	 * is empty the other is returned as it is.
	 */
	public static String javaJoin(String one, String other) {
		if (one.length() == 0) 
			return other;
		else if (other.length() == 0) 
			return one;
		else
			return one + Character.toUpperCase(other.charAt(0)) + other.substring(1, other.length());
	}
   
   /**
    * Re-indents source text with one tab per open brace level, looking only at the last character
    * of each line. Existing leading whitespace is kept after the added tabs. Bytes are decoded and
    * encoded with the platform default charset.
    */
   public static ByteString indent(ByteString source) {
		try {
			char[] blanks = new char[40];
			Arrays.fill(blanks, '\t');
			int indent = 0;
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			PrintWriter out = new PrintWriter(new OutputStreamWriter(output));
			BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(source.data, source.offset, source.length)));
			String line;
	
			while ((line = reader.readLine()) != null) {
				// A closing line steps out before it is written so it lines up with its opener.
				// The depth never goes below zero.
				if (line.endsWith("}") && indent > 0) 
					indent--;
					
				// The tab buffer doubles while the depth reaches its length, so any nesting depth
				// can be written.
				while (indent >= blanks.length) {
					blanks = new char[blanks.length * 2];
					Arrays.fill(blanks, '\t');						
				}
				
				out.write(blanks, 0, indent);
				out.println(line);
				// An opening line steps in only after it is written, so its body is indented one
				// level deeper.
				if (line.endsWith("{"))
					indent++;
			}
			out.flush();
			return new ByteString(output.toByteArray());
		} catch (IOException e) {
		}
		// Reached only after an IOException, in which case the input comes back unchanged.
		return source;
   }
   
   /**
    * Resolves a single field descriptor to a Class by its first character. Primitive letters give
    * TYPE objects. "L...;" names are unwrapped and dotted. Array descriptors go to Class.forName
    * as given. Any other first character, including 'V', throws.
    */
   public static Class getEncodedType(String name, ClassLoader loader) throws ClassNotFoundException {
      switch (name.charAt(0)) {
         case 'B':
            return Byte.TYPE;
         case 'C':
            return Character.TYPE;
         case 'D':
            return Double.TYPE;
         case 'F':
            return Float.TYPE;
         case 'I':
            return Integer.TYPE;
         case 'J':
            return Long.TYPE;
         case 'L':
            // The full "Lpkg/Name;" form: the name lies between the leading 'L' and the trailing ';'.
            return Class.forName(name.substring(1, name.length() - 1).replace('/', '.'), true, loader);
         case 'S':
            return Short.TYPE;
         case 'Z':
            return Boolean.TYPE;
			case '[':
				return Class.forName(name, true, loader);
         default: 
            throw new IllegalArgumentException("Malformed classname");
      }
   }


	/**
	 * True when some entry is the same class as type or a supertype of it, so {Number.class}
	 * contains Integer.class. A null array gives false. Entries must not be null.
	 */
	public static boolean containsType(Class[] types, Class type) {
		if (types != null) {
			int i;
			for (i = 0;i < types.length;i++)
				if (types[i].isAssignableFrom(type))
					return true;
		}
		return false;
	}
	
	/**
	 * Matches methods by name, the identical return type and identical parameter types in order.
	 * Declaring classes are not compared, so an override and the method it overrides compare
	 * equal.
	 */
	public static boolean signatureEquals(Method a, Method b) {
		if (a.getName().equals(b.getName()) && a.getReturnType() == b.getReturnType()) {
			Class[] aParameters = a.getParameterTypes();
			Class[] bParameters = b.getParameterTypes();
			if (aParameters.length == bParameters.length) {
				int i;
				for (i = 0;i < aParameters.length;i++)
					if (aParameters[i] != bParameters[i])
						return false;
			
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns source text that boxes the variable by its primitive keyword, for example "int" and
	 * "n" give "new Integer(n)". Any other name, "void" included, throws.
	 */
	public static String convertFromPrimitive(String _classNm, String _variable) 
	{
		if (_classNm.equals("boolean")) 
		{
			return "new Boolean(" + _variable + ")";
		}
		else if (_classNm.equals("char")) 
		{
			return "new Character(" + _variable + ")";
		}
		else if (_classNm.equals("byte")) 
		{
			return "new Byte(" + _variable + ")";
		}
		else if (_classNm.equals("short")) 
		{
			return "new Short(" + _variable + ")";
		}
		else if (_classNm.equals("int")) 
		{
			return "new Integer(" + _variable + ")";
		}
		else if (_classNm.equals("long")) 
		{
			return "new Long(" + _variable + ")";
		}
		else if (_classNm.equals("float")) 
		{
			return "new Float(" + _variable + ")";
		}
		else if (_classNm.equals("double")) 
		{
			return "new Double(" + _variable + ")";
		} 
		else 
		{
			throw new IllegalArgumentException(_classNm + " is not a primitive type");
		}
	}
   
}
