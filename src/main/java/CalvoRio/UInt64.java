package CalvoRio;

import java.math.BigInteger;

/**
 * Class for a 64-bit unsigned value.
 * <p/>
 * Raw bytes are read and written in big-endian order.
 *
 */
public class UInt64 {

	/**
	 * 64-bit mask to apply to a Big Number to stay within 64-bit integer bounds.
	 */
	public static final BigInteger MASK_64 = new BigInteger("FFFFFFFFFFFFFFFF", 16);

	private BigInteger value;

    /**
     * Default constructor initializes to zero.
     */
    public UInt64(){
        value = BigInteger.ZERO;
    }

	/**
	 * Create a new UInt64 initialized to the given long value
	 * @param value Initial value
	 */
	public UInt64(long value){
		this(StringUtil.longToBytes(value, 8), 0);
	}

	/**
	 * Create a new UInt64 with the given bytes as the raw bytes.
	 * @param rawBytes Input bytes
	 * @param offset Offset in input array
	 */
	public UInt64(byte[] rawBytes, int offset){
		this(rawBytes, offset, 8);
	}

    /**
     * Load a new UInt64 with the given bytes as the raw bytes.
     *
     * @param rawBytes Input bytes
     * @param offset Offset in input array
     * @param length Number of bytes to attempt to read
     */
    public UInt64(byte[] rawBytes, int offset, int length){
        byte[] bytes = rawBytes;
        // If the array is too short for offset plus length, the whole array is read and offset is
        // ignored. The result is never negative, and it is not masked here.
        if(rawBytes.length >= offset + length){
            bytes = new byte[length];
            System.arraycopy(rawBytes, offset, bytes, 0, length);
        }

        this.value = new BigInteger(1, bytes);
    }

	/**
	 * Load this UInt64 with the given bytes as the raw bytes.
	 *
	 * @param rawBytes Input bytes
	 * @param offset Offset in input array
	 */
	public void setFromBytes(byte[] rawBytes, int offset){
		setFromBytes(rawBytes, offset, 8);
	}

	/**
	 * Load this UInt64 with the given bytes as the raw bytes.
	 *
	 * @param rawBytes Input bytes
	 * @param offset Offset in input array
	 * @param length Number of bytes to attempt to read
	 */
	public void setFromBytes(byte[] rawBytes, int offset, int length){
		byte[] bytes = rawBytes;
		if(rawBytes.length >= offset + length){
			bytes = new byte[length];
			System.arraycopy(rawBytes, offset, bytes, 0, length);
		}

		this.value = new BigInteger(1, bytes);
	}

    /**
     * Get the raw (big-endian) bytes.
     *
     * @return Raw bytes as byte[8]
     */
    public byte[] toBytes(){
        // toByteArray adds a leading zero sign byte at 2^63 and above, so the last 8 bytes are
        // kept. For example, 00 80 00..00 becomes 80 00..00. Shorter arrays are padded with zeros
        // on the left.
        byte[] bytes = this.value.toByteArray();
        if(bytes.length < 8){
            byte[] resized = new byte[8];
            System.arraycopy(bytes, 0, resized, 8 - bytes.length, bytes.length);

            return resized;
        }else{
            if(bytes.length > 8){
                byte[] resized = new byte[8];
                System.arraycopy(bytes, bytes.length - 8, resized, 0, 8);
                return resized;
            }
        }

        return bytes;
    }

	/**
	 * Converts this UInt64 to a primitive long value
	 */
	public long toLong(){
		return StringUtil.bytesToLong(this.toBytes(), 0, 8);
	}

	public void clear(){
        this.value = BigInteger.ZERO;
    }

    // Add methods
    // Additions can go out of bounds, so mask down to our 64-bits.
    public UInt64 add(UInt64 rhs){
        UInt64 sum = new UInt64();
        sum.value = this.value.add(rhs.value);
        sum.mask();
        return sum;
    }

	public UInt64 add(int rhs){
		UInt64 sum = new UInt64();
		// rhs is read as non-negative, so a negative int is added as a large unsigned value rather
		// than subtracted.
		BigInteger bigRhs = new BigInteger(1, StringUtil.intToBytes(rhs));
		sum.value = this.value.add(bigRhs);
		sum.mask();
		return sum;
	}

	public UInt64 subtract(UInt64 rhs){
		UInt64 difference = new UInt64();
		// A negative difference wraps modulo 2^64 after masking. For example, 0 - 1 gives
		// FFFFFFFFFFFFFFFF.
		difference.value = this.value.subtract(rhs.value);
		difference.mask();
		return difference;
	}

	public UInt64 subtract(int rhs){
		UInt64 difference = new UInt64();
		BigInteger bigRhs = new BigInteger(1, StringUtil.intToBytes(rhs));
		difference.value = this.value.subtract(bigRhs);
		difference.mask();
		return difference;
	}

	public UInt64 multiply3(int rhs){
		UInt64 product = new UInt64();
		BigInteger bigRhs = new BigInteger(1, StringUtil.intToBytes(rhs));
		product.value = this.value.multiply(bigRhs);
		product.mask();
		return product;
	}

    public UInt64 multiply2(UInt64 rhs){
        UInt64 product = new UInt64();
        product.value = this.value.multiply(rhs.value);
        product.mask();
        return product;
    }

	public static UInt64 product(int lhs, int rhs){
		UInt64 product = new UInt64();
		product.value = new BigInteger(1, StringUtil.intToBytes(lhs));
		BigInteger bigRhs = new BigInteger(1, StringUtil.intToBytes(rhs));
		product.value = product.value.multiply(bigRhs);
		product.mask();
		return product;
	}

	public UInt64 mod(UInt64 rhs){
		UInt64 mod = new UInt64();
		// BigInteger.mod throws ArithmeticException when rhs is zero.
		mod.value = this.value.mod(rhs.value);
		mod.mask();
		return mod;
	}

	public UInt64 shiftRight(int bits){
		UInt64 shift = new UInt64();
		shift.value = this.value.shiftRight(bits);
		shift.mask();
		return shift;
	}

	public UInt64 and(UInt64 rhs){
		UInt64 v = new UInt64();
		v.value = this.value.and(rhs.value);
		v.mask();
		return v;
	}

	public UInt64 xor(UInt64 rhs){
		UInt64 v = new UInt64();
		v.value = this.value.xor(rhs.value);
		v.mask();
		return v;
	}

    private void mask(){
        // Keeps the low 64 bits, so every result stays in 0 to 2^64-1.
        this.value = this.value.and(MASK_64);
    }

    // Comparison method.
    public int compare(UInt64 rhs){
        return this.value.compareTo(rhs.value);
    }

	@Override
	public String toString(){
		// This is the hex of toByteArray, which may carry a leading zero byte and is not padded to
		// 8 bytes.
		return StringUtil.toHex(this.value.toByteArray());
	}

}
