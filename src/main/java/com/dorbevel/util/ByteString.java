package com.dorbevel.util;

/**
 *  A slice of a byte array, read as one byte a character.
 */
public class ByteString {
	/**
	 * Public and mutable; the constructor keeps the given array without copying it.
	 */
	public byte[] data;
	public int offset;
	public int length;

	public ByteString(byte[] data) {
		this.data = data;
		this.offset = 0;
		this.length = data.length;
	}

	public ByteString(byte b) {
		this(new byte[] { b });
	}

	/**
	 * Replaces the bytes in this slice and returns it.
	 */
	public ByteString replace(char from, char to) {
		// Each char is cut to its low byte, and every slice sharing the array sees the change.
		for (int i = offset; i < offset + length; i++)
			if (data[i] == (byte) from)
				data[i] = (byte) to;
		return this;
	}

	/**
	 * A copy with its own data array, so it can be changed without touching this one.
	 */
	public Object clone() {
		byte[] copy = new byte[length];
		System.arraycopy(data, offset, copy, 0, length);
		return new ByteString(copy);
	}

	public ByteString concat(ByteString other) {
		byte[] both = new byte[length + other.length];
		System.arraycopy(data, offset, both, 0, length);
		System.arraycopy(other.data, other.offset, both, length, other.length);
		return new ByteString(both);
	}

	/**
	 * Counted from offset; the result shares this one's data array.
	 */
	public ByteString substring(int begin, int end) {
		ByteString result = new ByteString(data);
		// Begin and end count from this offset: with offset 2, substring(1, 3) gives offset 3,
		// length 2.
		result.offset = offset + begin;
		result.length = end - begin;
		return result;
	}

	public boolean equals(String s) {
		if (s.length() != length)
			return false;
		for (int i = 0; i < length; i++)
			if (data[offset + i] != (byte) s.charAt(i))
				return false;
		return true;
	}
}
