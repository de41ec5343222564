/*
 * Implements unsigned multi-precision arithmetic on little-endian int arrays, where word 0 is
 * least significant and each word is read as unsigned through a 0xFFFFFFFF mask, and builds
 * modular exponentiation on it. add, sub, div and the Karatsuba routines leave their results in
 * the instance buffers sum, difference, remainder and product, and callers copy from them before
 * the next call overwrites them, so an instance carries state between calls. montInit has to run
 * before any Montgomery step: it returns the word factor n0 and leaves R^2 mod n in remainder,
 * with R = 2^(32 * nlen). modExp chains Karatsuba products with montReduction through product,
 * while modExpWindowMont chains montMult calls over a table of odd powers.
 */
package com.dalleria.ksbiz.crypto;

public class KSBizBigInt {

	public static final int RSA_INT_SIZE = 65; //64 ( +1 ) Integer type array for RSA-Key
	public static final int BIGINT_MAX_SIZE = 97; //96 ( +1 )  Digit number for Integer type array

	private int[] product; //Product of multiplication
	private int[] remainder; //Remainder of Modulo operation

	/**
	 * Output of sub, valid only up to the length sub returns; each sub call overwrites it,
	 * including the calls made inside montMult and the Karatsuba routines.
	 */
	int[] difference = new int[BIGINT_MAX_SIZE + 1];
	/**
	 * Output of add, read by callers up to the returned length; 98 words, so the longer operand
	 * may have at most 97 words.
	 */
	int[] sum = new int [BIGINT_MAX_SIZE + 1];

	public KSBizBigInt() {
		product = new int[BIGINT_MAX_SIZE * 2 + 1];
		remainder = new int[BIGINT_MAX_SIZE + 1];
	}

	//Determine Digit number of an array
	public static int getByteLength(int[] x, int xLen) {
		// Drops zero top words, so the words below xLen must include a nonzero one.
		while(x[xLen - 1] == 0 && xLen >= 0) {
			xLen--;
		}
		// Four bytes per word, minus the leading zero bytes of the top word: {0x12345678,
		// 0x00001234, 0} with xLen 3 drops to xLen 2, and 0x1234 first hits the 0x0000ff00 mask,
		// giving 8 - 2 = 6.
		if((x[xLen-1] & 0xff000000) != 0) {
			return (xLen << 2);
		} else if((x[xLen-1] & 0x00ff0000) != 0) {
			return (xLen << 2) - 1;
		} else if((x[xLen-1] & 0x0000ff00) != 0) {
			return (xLen << 2) - 2;
		} else {
			return (xLen << 2) - 3;
		}
	}

	//Compare two given values
	public int compare(int[] x, int xLen, int[] y, int yLen) {
		// Decides by word count first, so both lengths must exclude zero top words for the result
		// to follow numeric order; only equal lengths reach the scan from the top word down.
		if(xLen > yLen) {
			return 1;
		}
		if(xLen < yLen) {
			return -1;
		}
		for(int i = xLen-1; i >= 0; i--) {
			if((x[i] & 0xFFFFFFFFl) > (y[i] & 0xFFFFFFFFl)) {
				return 1;
			}
			if((x[i] & 0xFFFFFFFFl) < (y[i] & 0xFFFFFFFFl)) {
				return -1;
			}
		}
		return 0;
	}

	//Addition of two integer arrays
	public int add(int[] x, int xLen, int[] y, int yLen) {
		int[] tmpBigInt;
		int tmpLen;

		//make y the longer operand
		if(xLen >= yLen) {
			tmpBigInt = x;
			tmpLen = xLen;
			x = y;
			xLen = yLen;
			y = tmpBigInt;
			yLen = tmpLen;
		}

		// One extra word holds a final carry, e.g. 0xFFFFFFFF + 1 gives sum[0] = 0 and sum[1] = 1,
		// length 2.
		tmpLen = yLen + 1;
		int i;
		long sum2;
		long carry = 0;
		for(i = 0; i < xLen; i++) {
			// Each word sum is below 2^33, so the carry is 0 or 1.
			sum2 = (x[i] & 0xFFFFFFFFl) + (y[i] & 0xFFFFFFFFl) + carry;
			sum[i] = (int)sum2;
			carry = sum2 >>> 32;
		}
		for(; i < tmpLen - 1; i++) {
			sum2 = (y[i] & 0xFFFFFFFFl) + carry;
			sum[i] = (int)sum2;
			carry = sum2 >>> 32;
		}
		if(carry != 0) {
			sum[i] = (int)carry;
		} else {
			sum[i] = 0;
		}

		//return the length of the result
		while(sum[tmpLen - 1] == 0 && tmpLen > 1) {
			tmpLen--;
		}
		return tmpLen;
	}

	//Subtraction of an intenger array from another
	public int sub(int[] x, int xLen, int[] y, int yLen) {
		int[] tmpBigInt;
		int i;
		long diff;

		// Only x > y produces digits; x == y writes one zero word and returns 1, and x < y returns
		// -1 with difference untouched, so callers must order the operands.
		int result = compare(x, xLen, y, yLen);
		if(result == 1) {
			tmpBigInt = x;
			x = y;
			y = tmpBigInt;
			tmpBigInt = difference;
			int tmpLen = xLen;
			xLen = yLen;
			yLen = tmpLen;
			long carry = 1;
			for(i = 0; i < xLen; i++) {
				// Subtracts by adding the complement of the smaller value plus an initial carry of
				// 1; a carry of 1 out of a word means no borrow.
				diff = (y[i] & 0xFFFFFFFFl) + (~x[i] & 0xFFFFFFFFl) + carry;
				tmpBigInt[i] = (int)diff;
				carry = diff >>> 32;
			}
			for(; i < yLen; i++) {
				// Carry 0 means a borrow is pending: the word is decremented, and the borrow moves
				// on only through a zero word, which wraps to 0xFFFFFFFF.
				tmpBigInt[i] = carry != 0 ? y[i] : y[i] - 1;
				carry = (carry == 0 && y[i] == 0) ? 0 : 1;
			}
			tmpBigInt[i] = 0;
			while(tmpBigInt[yLen - 1] == 0 && yLen > 1) {
				yLen--;
			}
			return yLen;
		} else if(result == 0) {
			difference[0] = 0;
			return 1;
		}
		return -1;
	}

	//Multiplication of an integer array by another
	public int[] mult(int[] x, int xLen, int[] y, int yLen) {
		// Schoolbook product of xLen + yLen words, returned without trimming zero top words.
		int[] result = new int[xLen + yLen];

		long carry;
		long product2;
		for(int j = 0; j < xLen; j++) {
			carry = 0;
			for(int i = 0; i < yLen; i++) {
				// Cannot overflow: (2^32 - 1)^2 plus two more 32-bit values is at most 2^64 - 1.
				product2 = (y[i] & 0xFFFFFFFFl) * (x[j] & 0xFFFFFFFFl) + (result[i+j] & 0xFFFFFFFFl) + carry;
				result[i+j] = (int)product2;
				carry = product2 >>> 32;
			}
			result[j+yLen] = (int)carry;
		}

		return result;
	}

	//Division of an integer array by another
	public int[] div(int[] x, int xLen, int[] y, int yLen) {
		int i;
		int j;
		long diff;
		long carry;
		long product2;
		int count = 0;
		// Works on a copy of the divisor but shifts the dividend x in place, needing a spare word
		// at x[xLen]; div(int[], int[]) and modReduction supply it.
		int[] yy = new int[BIGINT_MAX_SIZE + 1];
		int[] tmpProduct = new int[BIGINT_MAX_SIZE * 2 + 1];
		int[] result = new int[xLen << 2];
		int[] tmp3 = new int[3];
		int[] tmp3b = new int[3];

		System.arraycopy(y, 0, yy, 0, yLen);

		//Determine Digit number of the divisor
		while(yy[yLen - 1] == 0) {
			yLen--;
		}
		//Normalization : Make upper limit of divisor ( Gq - 1 = yLen - 1 ) exceed 0x7fffffff
		while(!((yy[yLen-1] & 0x80000000) != 0)) {
			// Shifts the divisor left one bit per pass, carrying each word's top bit upward, until
			// bit 31 of its top word is set as div64 needs; count records the shift.
			for(i = yLen - 1; i >= 0; i--) {
				if((yy[i] & 0x80000000) != 0) {
					yy[i + 1] ^= 1;
				}
				yy[i] <<= 1;
			}
			count++;
		}
		//Normalization : shift the dividend by the same count
		if(count > 0) {
			// The count > 0 guard matters: Java masks shift distances to five bits, so x[i] >>> 32
			// would leave x[i] unchanged instead of giving 0.
			x[xLen] = 0;
			for(i = xLen-1; i >= 0; i--) {
				x[i + 1] ^= x[i] >>> (32 - count);
				x[i] <<= count;
			}
			xLen++;
		}
		//Determine Digit number of the Divided
		while(x[xLen - 1] == 0) {
			xLen--;
		}
		//Selection of Digits for Partial Division ( j = xLen - yLen, m = xLen - 1, .... , n + j )
		if(xLen >= yLen) {
			for(i = 0; i < yLen; i++) {
				tmpProduct[i + xLen - yLen] = yy[i];
			}
		}
		//Mult, Sub in le Partial Division
		for(j = xLen - 1; j >= yLen; j--) {
			//Make a quotient q0
			if(x[j] == yy[yLen - 1]) {
				// Equal top words would give an estimate above 32 bits, so it is capped at
				// 0xFFFFFFFF and corrected below.
				result[j - yLen] = 0xFFFFFFFF;
			} else {
				result[j - yLen] = div64(result[j - yLen], x[j], x[j - 1], yy[yLen - 1]);
			}
			//Compare q0 * S ( tmp3 ) and x ( tmp3b ) and adjust q1
			product2 = (result[j - yLen] & 0xFFFFFFFFl) * (yy[yLen - 2] & 0xFFFFFFFFl);
			tmp3[0] = (int)product2;
			carry = product2 >>> 32;
			product2 = carry + (result[j - yLen] & 0xFFFFFFFFl) * ( yy[yLen - 1] & 0xFFFFFFFFl);
			tmp3[1] = (int)product2;
			tmp3[2] = (int)(product2 >>> 32);
			System.arraycopy(x, j - 2, tmp3b, 0, 3);
			while(compare(tmp3, 3, tmp3b, 3) > 0) {
				result[j - yLen]--;
				product2 = (result[j - yLen] & 0xFFFFFFFFl) * (yy[yLen - 2] & 0xFFFFFFFFl);
				tmp3[0] = (int)product2;
				carry = product2 >>> 32;
				product2 = carry + (result[j - yLen] & 0xFFFFFFFFl) * (yy[yLen - 1] & 0xFFFFFFFFl);
				tmp3[1] = (int)product2;
				tmp3[2] = (int)(product2 >>> 32);
			}
			//x <- x - Sq
			tmpProduct[j - yLen] = 0;
			for(i = 0; i < yLen; i++) {
				product2 = (result[j - yLen] & 0xFFFFFFFFl) * (yy[i] & 0xFFFFFFFFl) + (tmpProduct[i + j - yLen] & 0xFFFFFFFFl);
				tmpProduct[i + j - yLen] = (int)product2;
				tmpProduct[i + j - yLen + 1] = (int)(product2 >>> 32);
			}
			// A final carry of 0 after subtracting words 0..j signals a borrow, meaning q was
			// still one too large.
			carry = 1;
			for(i = 0; i <= j; i++) {
				diff = (x[i] & 0xFFFFFFFFl) + (~tmpProduct[i] & 0xFFFFFFFFl) + carry;
				x[i] = (int)diff;
				carry = diff >>> 32;
			}
			//Conduct Add Back Algorithm if result exists to be producted in the digit number of Gq+1
			if(carry == 0) {
				// Adds the divisor back at the same offset and decrements q, making the partial
				// remainder nonnegative again.
				for(i = 0; i < yLen; i++) {
					tmpProduct[i + j - yLen] = yy[i];
				}
				for(i = 0; i <= j; i++) {
					diff = (x[i] & 0xFFFFFFFFl) + (tmpProduct[i] & 0xFFFFFFFFl) + carry;
					x[i] = (int)diff;
					carry = diff >>> 32;
				}
				result[j - yLen]--;
			}
		}
		//Set Remainder
		System.arraycopy(x, 0, remainder, 0, yLen);
		if(count != 0) {
			remainder[0] >>>= count;
			for(i = 1; i < yLen; i++) {
				remainder[i - 1] ^= remainder[i] << (32 - count);
				remainder[i] >>>= count;
			}
		}
		// Quotient digit k sits at result[k]; the remainder is only reachable through the
		// remainder field.
		return result;
	}

	//Division of an integer array by another
	public int[] div(int[] x, int[] y) {
		// A copy one word longer than x gives the in-place shift room and leaves the caller's
		// array unchanged.
		return div(java.util.Arrays.copyOf(x, x.length + 1), x.length, y, y.length);
	}

	//Conduct Division as (Gq, Gq-1)/Su for rough positive factor
	public int div64(int gq, int gq_1, int gq_2, int s) {
		// Divides the 64-bit value (gq_1, gq_2) by s one bit per round; r is the running
		// remainder, and f marks that r had bit 31 set before a shift, so the shifted value is at
		// least 2^32 and exceeds s.
		int r = gq_1;
		int f = 0;
		if(( gq_1 & 0x80000000 ) != 0) {
			f = 1;
		}
		for(int i = 1; i <= 32; i++){
			r = r << 1 ^ ((gq_2 >>> (32 - i)) & 1); 
			// After 32 left shifts the incoming gq bits are gone, so the return value holds only
			// the 32 quotient bits.
			gq = gq << 1;
			if(f != 0) {
				gq ^= 1;
				r = r - s;
				f = 0;
			}
			if((r & 0x80000000) != 0) {
				// A remainder without bit 31 is always below a normalized s, so only values with
				// bit 31 set need this comparison.
				if((r & 0xFFFFFFFFl) >= (s & 0xFFFFFFFFl)) {
					gq ^= 1;
					r = r - s;
				} else {
					f = 1;
				}
			}
		}
		return gq;
	}

	//Square of an integer array
	public int[] sqr(int x[], int xLen) {
		int[] prd = new int[xLen << 1];

		long tmp;
		for(int i = 0; i < (xLen << 1); i++) {
			prd[i] = 0;
		}
		//Calc off-diagonal products
		for(int i = 1; i < xLen; i++) {
			long product2;
			long carry = 0;
			// Adds x[j] * x[i] for j < i at word i + j; the final carry lands at word 2i, still
			// zero from the earlier passes.
			for(int j = 0; j < i; j++) {
				product2 = (x[j] & 0xFFFFFFFFl) * (x[i] & 0xFFFFFFFFl) + (prd[i + j] & 0xFFFFFFFFl) + carry;
				prd[i + j] = (int)product2;
				carry = product2 >>> 32;
			}
			prd[(i << 1)] = (int)carry;
		}
		//double prd[]
		for(int i = (xLen << 1) - 2; i > 0; i--) {
			// Doubles the cross terms by a one-bit left shift from the top down; word 0 is skipped
			// because i + j is at least 1, leaving it zero.
			if((prd[i] & 0x80000000) != 0) {
				prd[i + 1] ^= 1;
			}
			prd[i] <<= 1;
		}
		//Calc Square of diagonal elements
		long carry = 0;
		for(int i = 0; i < xLen; i++) {
			// Adds each x[i]^2 at word 2i and carries through word 2i + 1, completing squares plus
			// twice the cross terms.
			long product2 = (x[i] & 0xFFFFFFFFl) * (x[i] & 0xFFFFFFFFl) + (prd[i << 1] & 0xFFFFFFFFl) + carry;
			prd[i << 1] = (int)product2;
			carry = product2 >>> 32;
			tmp = carry + (prd[(i << 1) + 1] & 0xFFFFFFFFl);
			prd[(i << 1) + 1] = (int)tmp;
			carry = tmp >>> 32;
		}
		return prd;
	}

	//Square of an integer array
	public int[] sqr(int[] x) {
		return sqr(x, x.length);
	}

	//Remainder of modulo computation
	public int[] modReduction(int[] x, int xLen, int[] y, int yLen) {
		int[] mod = null;
		int result = compare(x, xLen, y, yLen);
		// A value below y is its own remainder and is returned as a copy of its xLen words.
		if(result < 0) {
			mod = new int[xLen];
			System.arraycopy(x, 0, mod, 0, xLen);
			return mod;
		} else {
			// Copies x one word longer because div shifts its dividend in place; the quotient is
			// discarded and yLen remainder words are returned.
			int[] xx = new int[xLen + 1];
			System.arraycopy(x, 0, xx, 0, xLen);
			div(xx, xLen, y, yLen);
			mod = new int[yLen];
			System.arraycopy(remainder, 0, mod, 0, yLen);
			return mod;
		}
	}

	//Remainder of modulo computation
	public int[] modReduction(int[] x, int[] y) {
		return modReduction(x, x.length, y, y.length);
	}

	//Conduct exponentiation : Product = InitialValue^Exponent mod Modulus
	public int[] modExp(int[] initialValue, int initialValueLen, int[] exponent, int exponentLen, int[] modulus, int modulusLen) {
		int[] base;
		int[] one = new int[RSA_INT_SIZE + 1];
		int lengthOfBit = 0x1F;
		int n0 = montInit(modulus, modulusLen);

		// initialValue times R^2, reduced once, gives initialValue * R mod n, the Montgomery form
		// of the base; the Karatsuba split uses halves of modulusLen / 2 words, so modulusLen is
		// expected to be even and initialValue to hold at least modulusLen words.
		multKaratsuba(initialValue, remainder, modulusLen);

		base  = montReduction(product, modulus, n0, modulusLen);
		// The accumulator starts as the base, which covers the exponent's top set bit, so the loop
		// starts one bit lower.
		System.arraycopy(base, 0, one, 0, modulusLen);

		//Re-define bit Length of the Exponent
		while(exponent[exponentLen - 1] == 0) {
			exponentLen--;
		}
		while((exponent[exponentLen - 1] & (1l << lengthOfBit)) == 0) {
			lengthOfBit--;
		}

		// Left-to-right square-and-multiply: exponent 5 (binary 101) gives lengthOfBit 2, then a^2
		// at bit 1, and a^4 times a = a^5 at bit 0.
		for(int i = exponentLen - 1; i >= 0; i--) {
			for(int j = lengthOfBit - 1; j >= 0; j--) {
				sqrKaratsuba(one, modulusLen);
				one = montReduction(product, modulus, n0, modulusLen);
				if((exponent[i] & (1l << j)) != 0) {
					multKaratsuba(base,one, modulusLen);
					one = montReduction(product, modulus, n0, modulusLen);
				}
			}
			// Lower words are scanned from bit 31.
			lengthOfBit = 0x20;
		}
		// Reducing the accumulator padded with zeros multiplies it by R^-1, taking it out of
		// Montgomery form; the clear keeps stale Karatsuba words out of the reduction.
		for(int k=0;k<product.length;k++) {
			product[k]=0;
		}
		System.arraycopy(one, 0, product, 0, modulusLen);
		one = montReduction(product, modulus, n0, modulusLen);
		return one;
	}

	//Conduct exponentiation : Product = InitialValue^Exponent mod Modulus
	public int[] modExp(int[] initialValue, int[] exponent, int[] modulus) {
		return modExp(initialValue, initialValue.length, exponent, exponent.length, modulus, modulus.length);
	}

	//Conduct Initialization for Montgomery Mod Calculation
	public int montInit(int[] n, int nlen) {
		int[] tn = new int[BIGINT_MAX_SIZE * 2 + 1];
		int n0 = 0;
		int m0 = 1;
		int mask = 2;

		//n0 = n^-1 mod 2^32
		for(int i = 2; i <= 32; i++) {
			// Lifts the inverse one bit at a time: when bit i-1 of n[0] * m0 is set, adding
			// 2^(i-1) clears it. For n[0] = 3, m0 goes 1, 3, 3, 11, and 3 * 11 = 33 is 1 mod 16.
			// n[0] must be odd.
			if((((n[0] * m0) & 0xFFFFFFFFl)& (0xFFFFFFFF >>> (32-i))) < (mask & 0xFFFFFFFFl)) {
				n0 = m0;
			} else {
				n0 = m0 + mask;
			}
			mask <<= 1;
			m0 = n0;
		}
		//Make tn = 2^(64 * nlen)
		for(int i = 0; i < (nlen << 1); i++) {
			tn[i] = 0;
		}
		// Word 2 * nlen set to 1 makes tn equal to R^2, so the division leaves R^2 mod n in
		// remainder.
		tn[(nlen << 1)] = 1;

		tn = div(tn, (nlen << 1) + 1, n, nlen); //=> remainder = tn mod n
		System.arraycopy(tn, 0, product, 0, Math.min(tn.length, product.length)); //keep the quotient in 'product[]'
		// Negating gives -n^-1 mod 2^32, the factor that makes t + m * n divisible by 2^32 in the
		// reductions.
		n0 = ~n0 + 1;
		return n0;
	}

	//Conduct Initialization for Montgomery Mod Calculation
	public int montInit(int[] n) {
		return montInit(n, n.length);
	}

	//Calculate Montgomery Multiplication
	public int[] montMult(int[] a, int[] b, int[] n, int n0, int nlen) {
		// a and b are expected to be at most nlen words: b.length indexes t, and a.length sets how
		// many times t is shifted.
		int[] t = new int[nlen + 1];
		int i, j;
		long m, d, ab, sum2, mv2;

		for(i = 0; i < a.length; i++) {
			ab = (a[i] & 0xFFFFFFFFl)*(b[0] & 0xFFFFFFFFl) + (t[0] & 0xFFFFFFFFl);
			// m is chosen so adding m * n clears the low word of t + a[i] * b, letting each word
			// be stored one slot lower, a division by 2^32.
			m = ((ab & 0xFFFFFFFFl) * n0) & 0xFFFFFFFFl;
			mv2 = (m & 0xFFFFFFFFl) * (n[0] & 0xFFFFFFFFl);
			d = (ab & 0xFFFFFFFFl);
			d = (mv2 + d) >>> 32;
			d = d + (ab>>>32);
			for(j = 1; j < b.length; j++) {
				sum2 = (a[i] & 0xFFFFFFFFl)*(b[j] & 0xFFFFFFFFl) + (t[j] & 0xFFFFFFFFl);
				d = d + (m & 0xFFFFFFFFl) * (n[j] & 0xFFFFFFFFl) + (sum2 & 0xFFFFFFFFl);
				t[j-1] = (int)d;
				d = (sum2>>>32) + (d>>>32);
			}
			for(; j < nlen; j++) {
				d = d +(m & 0xFFFFFFFFl) * (n[j] & 0xFFFFFFFFl) + (t[j] & 0xFFFFFFFFl);
				t[j-1] = (int)d;
				d = d >>> 32;
			}
			d += (t[j] & 0xFFFFFFFFl);
			t[j-1] = (int)d;
			t[j] = (int)(d>>>32);
		}
		// Remaining rounds treat a as zero-padded, so t is divided by 2^32 nlen times, giving a *
		// b * R^-1 mod n plus at most one n.
		for(; i < nlen; i++) {
			m = ((t[0] & 0xFFFFFFFFl) * n0) & 0xFFFFFFFFl;
			d = ((m * (n[0] & 0xFFFFFFFFl)) + (t[0] & 0xFFFFFFFFl))>>>32;
			for(j = 1; j < nlen; j++) {
				d = d + m * (n[j] & 0xFFFFFFFFl) + (t[j] & 0xFFFFFFFFl);
				t[j-1] = (int)d;
				d = d >>> 32;
			}
			d = d + (t[j] & 0xFFFFFFFFl);
			t[j-1] = (int)d;
			t[j] = (int)(d>>>32);
		}
		// Trims zero top words for compare, subtracts n once if needed, and returns the trimmed
		// length, not nlen words.
		for(j = nlen + 1; t[j-1] == 0 && j > 1; j--);

		int[] Rm;
		if(compare(t, j, n, nlen) >= 0) {
			Rm = new int[sub(t, j, n, nlen)];
			System.arraycopy(difference, 0, Rm, 0, Rm.length);
		} else {
			Rm = new int[j];
			System.arraycopy(t, 0, Rm, 0, Rm.length);
		}

		return Rm;
	}

	//Calculate Montgomery Square
	public int[] montSquare(int[] a, int[] n, int n0, int nlen) {
		return montMult(a, a, n, n0, nlen);
	}

	//Conduct a^K mod b with a sliding window
	public int[] modExpWindowMont(int[] a, int alen, int[] K, int klen, int[] b, int blen) {
		// w[w_size - 2] sets the table size: 8 odd powers for a 4-bit window, 16 for 5 bits.
		int[] w = {2, 4, 8, 16, 32, 64};
		int K_wcount = 0;
		int w_size;
		int m0 = 0;
		int x, i, j, w_j;
		int kbitlen = 0;
		int blen1 = blen;

		int[] x_1n;
		int[] a_xn;
		int[] acc;

		int[][] a_xj = new int[64][];

		byte wv;
		byte[] K_w = new byte[klen << 5];

		// Expands K into one byte per bit, K_w[32i + j] holding bit j of word i, and counts set
		// bits to choose the window size.
		for(i = klen - 1; i >= 0; i--) {
			for(j = 31; j >= 0; j--) {
				if((K[i] & (1 << j)) != 0) {
					K_w[(i << 5) + j] = 1;
					K_wcount++;
				}
			}
		}

		//length of exponent in bits
		j = (klen << 5) - 1;
		for(; K_w[j] == 0 && j > 0; j--);  //Except zero
		kbitlen = j + 1;
		//window size depends on the number of set bits
		if(K_wcount > 100) {
			w_size = 5;
		} else {
			w_size = 4;
		}
		m0 = montInit(b, blen);

		for(i = remainder.length; remainder[i-1] == 0 && i > 1; i--);  //Except zero
		x_1n = new int[i];
		System.arraycopy(remainder, 0, x_1n, 0, x_1n.length);
		// montReduction then montMult by R^2 yields a mod b, and the next montMult by R^2 gives a
		// * R, the same form the else branch makes directly.
		if(compare(a, a.length, b, b.length) > 0) {
			//reduce a below b before converting to Montgomery form
			a_xn = montReduction(a, b, m0, blen1);
			a_xn = montMult(a_xn, x_1n, b, m0, blen1);
			a_xj[0] = montMult(a_xn, x_1n, b, m0, blen1);
		} else {
			a_xj[0] = montMult(a, x_1n, b, m0, blen1);
		}

		// a_xn is a^2 * R, and acc becomes R mod b, the Montgomery form of 1, since remainder
		// still holds R^2 mod b.
		a_xn = montSquare(a_xj[0], b, m0, blen1);
		acc = montReduction(remainder, b, m0, blen1);
		//precompute odd powers of a
		for(i = 1; i < w[w_size - 2]; i++) {
			// a_xj[i] = a^(2i+1) * R, so entry i serves window value 2i + 1.
			a_xj[i] = montMult(a_xj[i-1], a_xn, b, m0, blen1);
		}

		for(i = kbitlen-1; i >= 0; ) {
			if(K_w[i] != 0) {
				wv = 1;
				// Gathers up to w_size bits from bit i down into wv, which starts at 1 for bit i;
				// j ends as the window width.
				for(j = 1; j < w_size && i-j >= 0; j++) {
					wv <<= 1;
					wv ^= K_w[i-j];
				}
				// Drops trailing zeros so the window is odd; with w_size 4 and bits 1010, wv 10
				// and j 4 become wv 5 and j 3, so acc is squared three times and multiplied by
				// a_xj[2] = a^5 * R.
				while((wv & 1) == 0) {
					wv >>>= 1;
					j--;
				}
				for(x = 0; x < j; x++) {
					acc = montSquare(acc, b, m0, blen1);
				}
				w_j = wv >>> 1;
				acc = montMult(acc, a_xj[w_j], b, m0, blen1);
				i = i - j;
			} else {
				i--;
				acc = montSquare(acc, b, m0, blen1);
			}
		}
		// A last reduction multiplies by R^-1, returning a^K mod b in ordinary form.
		return montReduction(acc, b, m0, blen1);
	}

	//Calculate Montgomery Reduction of Integer Array
	public int[] montReduction(int[] x, int[] n, int n0, int nlen) {
		int[] t = new int[(nlen << 1) + 1];
		int i, j;

		// Takes at most 2 * nlen words of x, zero-padding shorter input.
		if(x.length >= (nlen << 1)) {
			System.arraycopy(x, 0, t, 0, (nlen << 1));
		} else {
			System.arraycopy(x, 0, t, 0, x.length);
		}

		long d, mn, n0i;
		for(i = 0; i < nlen; i++) {
			d = 0;
			// n0i makes n0i * n, added at word i, clear word i; the int product keeps only the low
			// 32 bits.
			n0i = (t[i] * n0); //lower 32 bits of t[i] * n0
			for(j = 0; j < nlen; j++) {
				mn = (n[j]&0xFFFFFFFFl) * (n0i&0xFFFFFFFFl) + (t[i+j]&0xFFFFFFFFl) + d;
				t[i+j] = (int)mn;
				d = (mn >>> 32);
			}
			// Carries the leftover into higher words until it is absorbed.
			while(d != 0) {
				long t1;
				t1 = (t[i+j] & 0xFFFFFFFFl) + d;
				t[i+j] = (int)t1;
				d = t1 >>> 32;
				j++;
			}
		}

		// The low nlen words are now zero, so words nlen to 2 * nlen hold x * R^-1, possibly plus
		// one n.
		int[] Rm = new int[nlen+1];
		System.arraycopy(t, nlen, Rm, 0, nlen+1);
		System.arraycopy(Rm, 0, t, 0, nlen+1);

		// Subtracts n once when the value reaches n or the extra top word is set; the top word is
		// then dropped, so the result has exactly nlen words.
		if(t[nlen] != 0 || compare(t, nlen, n, nlen) >= 0) {
			d = 1;
			long v;
			for(i = 0; i < nlen ; i++) {
				v = (t[i]&0xFFFFFFFFl) + (~n[i]&0xFFFFFFFFl) + d;
				t[i] = (int)v;
				d = v >>> 32;
			}
		}

		Rm = new int[nlen];
		System.arraycopy(t, 0, Rm, 0, Rm.length);

		return Rm;
	}

	//Conduct fast Mult on Karatsuba Algorithm
	public int multKaratsuba(int[] a, int[] b, int n) {
		int i;
		// Halves live in 49-word arrays, so n may be at most 98 words; x0 and bb first receive the
		// high halves of a and b.
		int[] bb = new int[(BIGINT_MAX_SIZE + 1) / 2];
		int[] x0 = new int[(BIGINT_MAX_SIZE + 1) / 2];
		int[] tmp2N = new int[BIGINT_MAX_SIZE * 2 + 1];
		int[] tmp;
		int lowLen;
		int sbbLen;
		int sbbLen2;
		int highLen;

		// Splits at cFlag = n / 2 words: a and b over cFlag words are the low halves, the high
		// halves start at cFlag, so n is expected to be even.
		int cFlag = n >>> 1;
		for(i = 0; i < product.length; i++) {
			product[i] = 0;
		}

		//make X1
		System.arraycopy(a, cFlag, x0, 0, cFlag);
		System.arraycopy(b, cFlag, bb, 0, cFlag);

		//prd[n...] = x1*y1
		highLen = cFlag << 1;
		// The high product goes to product[n..2n) and the low product to product[0..n).
		tmp = mult(x0 , cFlag, bb, cFlag);
		System.arraycopy(tmp, 0, product, n, highLen);

		//prd[0...n) = x0*y0
		lowLen = cFlag << 1;
		tmp =  mult(a, cFlag, b, cFlag);
		System.arraycopy(tmp, 0, product, 0, lowLen);

		boolean signFlag = false;
		// Replaces the halves by absolute differences; signFlag ends true when the two differences
		// have opposite signs.
		if(compare(a, cFlag, x0, cFlag) >= 0) {
			signFlag = false;
			sbbLen = sub(a, cFlag, x0, cFlag);
			System.arraycopy(difference, 0, x0, 0, sbbLen);
		} else {
			signFlag = true;
			sbbLen = sub(x0, cFlag, a, cFlag);
			System.arraycopy(difference, 0, x0, 0, sbbLen);
		}
		if(compare(b, cFlag, bb, cFlag) >= 0) {
			sbbLen2 = sub(b, cFlag, bb, cFlag);
			System.arraycopy(difference, 0, bb, 0, sbbLen2);
		} else {
			sbbLen2 = sub(bb, cFlag, b, cFlag);
			System.arraycopy(difference, 0, bb, 0, sbbLen2);
			signFlag = !signFlag;
		}

		int[] lpd = new int[n];
		tmp = new int[n << 1];
		// Middle term is low + high - (aL - aH)(bL - bH) = aL * bH + aH * bL; low and high are
		// summed first and added into product at offset cFlag.
		System.arraycopy(product, 0, tmp, 0, n);  //tmp = prd[0*2n-1]
		System.arraycopy(product, n , lpd, 0, n);   //lpd = prd[2n*4n-1];

		//lpd = {x * y(L)} + {x * y(H)}
		int addLen = add(lpd, n, tmp, n);
		System.arraycopy(sum, 0, tmp2N, 0, addLen);

		System.arraycopy(product, cFlag, tmp, 0, n + cFlag);
		int sumLen = add(tmp, n + cFlag, tmp2N, addLen);
		System.arraycopy(sum, 0, product, cFlag, sumLen);

		//|x0-x1| * |y0-y1|
		int[] prdH = mult(x0, sbbLen, bb, sbbLen2);
		System.arraycopy(product, cFlag, tmp, 0, n + cFlag);

		// Opposite signs make the difference product negative, so its magnitude is added instead
		// of subtracted.
		if(signFlag) {
			int addLen2 = add(tmp, n + cFlag, prdH, sbbLen + sbbLen2);
			System.arraycopy(sum, 0, product, cFlag, addLen2);
		} else {
			int subLen = sub(tmp, n + cFlag, prdH, sbbLen + sbbLen2);
			System.arraycopy(difference, 0, product, cFlag, n + cFlag);
		}
		return n << 1;
	}

	//Conduct fast Square on Karatsuba Algorithm
	public int sqrKaratsuba(int[] a, int n) {
		int i;
		int[] b = new int[(BIGINT_MAX_SIZE + 1) / 2];
		int[] xx;
		int[] tmp3N = new int[BIGINT_MAX_SIZE * 2+1];
		int[] tmp;
		// Same split as multKaratsuba with equal factors; only product[0..2n), all the square
		// touches, is cleared.
		int cFlag = n >>> 1;

		for(i = 0; i < tmp3N.length; i++) {
			tmp3N[i] = 0;
		}
		for(i = 0; i < n * 2; i++) {
			product[i] = 0;
		}

		//prd[0...2n) = x0*x0
		tmp = sqr(a, cFlag);
		System.arraycopy(tmp, 0, product, 0, cFlag << 1);
		//xx = x1
		xx = new int[cFlag];
		System.arraycopy(a, cFlag, xx, 0, cFlag);
		//prd[2n ... 4n) = x1*x1
		tmp = sqr(xx, cFlag);
		System.arraycopy(tmp, 0, product, n, cFlag << 1);
		//b = |x0-x1|
		if(compare(a, cFlag, xx, cFlag) >= 0) {
			int sbbLen = sub(a, cFlag, xx, cFlag);
			System.arraycopy(difference, 0, b, 0, sbbLen);
		} else {
			int sbbLen = sub(xx, cFlag, a, cFlag);
			System.arraycopy(difference, 0, b, 0, sbbLen);
		}
		//middle part += x0*x0 + x1*x1
		tmp =  new int[n + cFlag];
		System.arraycopy(product, n, tmp, 0, n);   //[2n*4n-1]
		int addLen = add(product, n,  tmp, n);
		System.arraycopy(sum, 0, tmp3N, 0, addLen);
		System.arraycopy(product, cFlag, tmp, 0, n + cFlag);

		int addLen2 = add(tmp, n + cFlag, tmp3N, addLen);
		System.arraycopy(sum, 0, product, cFlag, addLen2);

		//middle part -= (x0-x1)*(x0-x1)
		System.arraycopy(sqr(b, cFlag), 0, tmp3N, 0, cFlag << 1);
		System.arraycopy(product, cFlag,  tmp, 0, n + cFlag);
		// x0^2 + x1^2 - (x0 - x1)^2 = 2 * x0 * x1, so the middle term is always a subtraction and
		// the sign of the difference never matters.
		int subLen = sub(tmp, n + cFlag, tmp3N, cFlag << 1);
		System.arraycopy(difference, 0, product, cFlag, n + cFlag);
		return n << 1;
	}

	//Conduct fast Square on Karatsuba Algorithm
	public int sqrKaratsuba(int[] a) {
		return sqrKaratsuba(a, a.length);
	}
}
