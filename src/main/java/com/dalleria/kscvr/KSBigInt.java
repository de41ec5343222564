package com.dalleria.kscvr;

/**
 * Numbers are arrays of 32-bit words, least significant first, and every word is read as unsigned.
 * Results of add, sub, div and the Karatsuba routines are left in the shared buffers below. Each
 * result must be copied out before the next call that writes the same buffer, and one instance
 * must not be used by several threads at once.
 */
public class KSBigInt {

  public static final int RSA_INT_SIZE = 97; 
  public static final int BIGINT_MAX_SIZE = 97; 

  private int[] prodBuf; //  buffer for products
  int[] diffBuf = new int[RSA_INT_SIZE+1]; //  buffer for difference
  int[] sumBuf = new int[RSA_INT_SIZE+1]; //  buffer for sum 
  /**
   * After div this holds the remainder. After montInit it holds R^2 mod m, with R = 2^(32*size_m).
   */
  private int[] remBuf; //  remainder

  public KSBigInt() {
    prodBuf = new int[ RSA_INT_SIZE * 2 + 1 ];
    remBuf = new int[ RSA_INT_SIZE + 1 ];
  }


  /**
   * Get the byte length of n
   *
   * @param n  big integer
   * @param size  count of  integer
   * @return byte length
   */
  public static int getByteLength( int n[], int size )
  {
      // Leading zero words are dropped, then only the nonzero bytes of the top word are counted.
      // For size 2 with n[1] = 0x00001234, the result is 8 - 2 = 6.
      while ( n[ size - 1 ] == 0 && size >= 0 )
          size--;

      if ( ( n[ size - 1 ] & 0xff000000 ) != 0 )
          return ( size << 2 );
      else if ( ( n[ size - 1 ] & 0x00ff0000 ) != 0 )
          return ( ( size << 2 ) - 1 );
      else if ( ( n[ size - 1 ] & 0x0000ff00 ) != 0 )
          return ( ( size << 2 ) - 2 );
      else
          return ( ( size << 2 ) - 3 );
  }

  /**
   * Compare two integers
   *
   * @param n  big integer
   * @param size_n  count of n integer
   * @param m  big integer
   * @param size_m  count of m integer
   * @return -1 : n < m 
   *  0 : n== m 
   *  1 : n > m
   */
  public int compare( int n[], int size_n, int m[], int size_m )
  {
      // Word counts decide first, so both counts must exclude leading zero words for the result to
      // match the values.
      if ( size_n > size_m )
          return 1;
      if ( size_n < size_m )
          return -1;

      for ( int i = size_n - 1; i >= 0; i-- ) {
          if ( ( ( n[ i ] & 0xffffffffL ) > ( m[ i ] & 0xffffffffL ) ) )
              return 1;

          if ( ( ( n[ i ] & 0xffffffffL ) < ( m[ i ] & 0xffffffffL ) ) )
              return -1;
      }
      return 0;
  }

  /**
   * Add two integers 
   *
   * @param a  big integer
   * @param s_a  count of a integer
   * @param b  big integer
   * @param s_b  count of b integer
   * @return length of sum
   */
  public int add( int a[], int s_a, int b[], int s_b ) {

      int c[], d[];
      int s_c, s_d;
      int i;

      // c is the longer operand, so the second loop only has to carry through c.
      if ( s_a >= s_b ) {
          c = a;
          s_c = s_a;
          d = b;
          s_d = s_b;
      } else {
          c = b;
          s_c = s_b;
          d = a;
          s_d = s_a;
      }
      
      //  sumBuf = a + b   i.e. c + d
      long carry = 0;
      // The extra word takes the final carry. sumBuf has RSA_INT_SIZE + 1 words, which bounds s_c.
      s_c++;
      for ( i = 0; i < s_d; i++ ) {
          carry += ( ( c[ i ] & 0xffffffffL ) + ( d[ i ] & 0xffffffffL ) );
          sumBuf[ i ] = (int) carry;
          carry >>>= 32;
      }

      for ( ; i < s_c - 1; i++ ) {
          carry += ( c[ i ] & 0xffffffffL );
          sumBuf[ i ] = (int) carry;
          carry >>>= 32;
      }
      if ( carry != 0 )
          sumBuf[ i ] = (int) carry;
      else
          sumBuf[ i ] = 0x00000000;

      // Leading zero words are dropped but one word is always kept, so zero has length 1.
      while ( sumBuf[ s_c - 1 ] == 0 && s_c > 1 )
          s_c--;

      return s_c;
  }

  /**
   * subtract two integers
   *
   * @param a  big integer
   * @param s_a  count of a integer
   * @param b  big integer
   * @param s_b  count of b integer
   * @return length of difference
   */
  public int sub( int a[], int s_a, int b[], int s_b ) {

  	int i;
  	int signal;
      // Only a >= b is computed. Equal operands give a single zero word; a < b returns -1 and
      // leaves diffBuf untouched.
      if ( ( signal = compare( a, s_a, b, s_b ) ) == 1 ) {
          int c[] = a;
          int d[] = b;
          
          int s_d = s_b;
          // a - b is computed as a + ~b + 1, with the initial carry supplying the +1. A carry of 0
          // afterwards means a borrow.
          long carry = 1;
          for ( i = 0; i < s_d; i++ ) {
              carry += ( ( c[ i ] & 0xffffffffL ) + ( ~d[ i ] & 0xffffffffL ) );
              diffBuf[ i ] = (int) carry;
              carry >>>= 32;
          }

          int s_c = s_a;
          for ( ; i < s_c; i++ ) {
              // A pending borrow turns c[i] into c[i] - 1, and the borrow continues only through a
              // zero word, as 0 becomes 0xffffffff.
              if ( carry != 0 )
                  diffBuf[ i ] = c[ i ];
              else
                  diffBuf[ i ] = c[ i ] - 1;
              if ( ( ( carry == 0 ) && ( c[ i ] == 0 ) ) )
                  carry = 0;
              else
                  carry = 1;
          }
          diffBuf[ i ] = 0x00000000;
          while ( diffBuf[ s_c - 1 ] == 0 && s_c > 1 )
              s_c--;

          return s_c;
      } else if ( signal == 0 ) {
          diffBuf[ 0 ] = 0;
          return 1;
      } else
          return -1;
  }

  /**
   * multiply two integers
   *
   * @param a  big integer
   * @param s_a  count of a integer
   * @param b  big integer
   * @param s_b  count of b integer
   * @return  product of a and b
   */
  public int[] mult( int a[], int s_a, int b[], int s_b ) {
  	
  	int i;
  	int[] pro = new int[s_a + s_b];
      for ( i = 0; i < s_a; i++ ) {
          long carry = 0;
          int j;
          for ( j = 0; j < s_b; j++ ) {
              // The largest step is (2^32-1)^2 + 2*(2^32-1) = 2^64-1, so carry fits 64 bits when
              // shifted with >>>.
              carry += ( ( pro[ i + j ] & 0xffffffffL ) + ( ( b[ j ] & 0xffffffffL ) * ( a[i] & 0xffffffffL ) ) );
              pro[ i + j ] = (int) carry;
              carry >>>= 32;
          }
          pro[ i + s_b ] = (int) carry;
      }

      return pro;
  }

  /**
   * divide one integer from another
   *
   * @param a  big integer(dividend)
   * @param s_a  count of a integer
   * @param b  big integer(divisor)
   * @param s_b  count of b integer
   * @return quotient
   */
  public int[] div( int a[], int s_a, int b[], int s_b ) {
  	
  	int shift = 0;
  	int s_p = s_b;
  	int s_pre;
  	
  	int[] divBuf = new int[BIGINT_MAX_SIZE+1];
  	int[] remainderBuf = new int[BIGINT_MAX_SIZE * 2 + 1];
  	int[] quotientBuf = new int[s_a << 2];
  	int[] pro = new int[3];
  	
      System.arraycopy(b, 0, divBuf, 0, s_b);
      
      while ( divBuf[ s_p - 1 ] == 0 )
          s_p--;
      // The divisor is shifted left until its top word has bit 31 set, so an estimate made from
      // the top word is at most two above the true quotient word. The dividend gets the same
      // shift, and the remainder is shifted back at the end.
      while ( ( divBuf[ s_p - 1 ] & 0x80000000 ) == 0 ) {
          for ( int i = s_p - 1; i >= 0; i-- ) {
              if ( ( divBuf[ i ] & 0x80000000 ) != 0 )
                  divBuf[ i + 1 ] ^= 0x01;
              divBuf[ i ] <<= 1;
          }
          shift++;
      }

      s_pre = s_a;
      if ( shift > 0 ) {
          int i;
          // The dividend is copied only when shifting. With shift 0, the subtraction below writes
          // into the caller's array.
          a = java.util.Arrays.copyOf( a, s_a + 1 );
          a[ s_a ] = 0;
          for ( i = s_a - 1; i >= 0; i-- ) {
              a[ i + 1 ] ^= a[ i ] >>> ( 32 - shift );
              a[ i ] <<= shift;
          }
          s_pre++;
      }
      while ( a[ s_pre - 1 ] == 0 )
          s_pre--;

      if ( s_pre >= s_p ) {
      	
          int i;
          for ( i = 0; i < s_p; i++ )
              remainderBuf[ i + s_pre - s_p ] = divBuf[ i ];
      }

      int[] remainder;
      int s_r;
      int i;
      long carry;

      remainder = new int[3];
      for ( i = s_pre - 1; i >= s_p; i-- ) {
          int m = i - s_p;

          // The next quotient word is estimated from the top two dividend words over the top
          // divisor word. When the top words are equal the estimate would not fit 32 bits, so it
          // is capped at 0xffffffff.
          if ( a[ i ] == divBuf[ s_p - 1 ] )
              quotientBuf[ m ] = ( 0xffffffff );
          else
              quotientBuf[ m ] = div64( quotientBuf[ m ], a[ i ], a[ i - 1 ], divBuf[ s_p - 1 ] );

          // The estimate times the top two divisor words is compared with the top three dividend
          // words and lowered while too large. This reads divBuf[s_p - 2], so the divisor needs at
          // least two significant words.
          s_r = 3;
          carry = ( ( quotientBuf[ m ] & 0xffffffffL ) * ( divBuf[ s_p - 2 ] & 0xffffffffL ) );
          pro[ 0 ] = (int) carry;
          carry >>>= 32;
          carry += ( ( quotientBuf[ m ] & 0xffffffffL ) * ( divBuf[ s_p - 1 ] & 0xffffffffL ) );
          pro[ 1 ] = (int) carry;
          carry >>>= 32;
          pro[ 2 ] = (int) carry;
          System.arraycopy(a, i - s_r + 1, remainder, 0, s_r);

          while ( compare( pro, s_r, remainder, s_r ) > 0 ) {
          	
              quotientBuf[ m ]--;
              s_r = 3;
              carry = ( quotientBuf[ m ] & 0xffffffffL ) * ( divBuf[ s_p - 2 ] & 0xffffffffL );
              pro[ 0 ] = (int) carry;
              carry >>>= 32;
              carry += ( ( quotientBuf[ m ] & 0xffffffffL ) * ( divBuf[ s_p - 1 ] & 0xffffffffL ) );
              pro[ 1 ] = (int) carry;
              carry >>>= 32;
              pro[ 2 ] = (int) carry;
          } //  q[ m ] is too large
          
          // remainderBuf[m .. m+s_p] receives the quotient word times the divisor. Words below m
          // are still zero because m only decreases.
          remainderBuf[ m ] = 0x00000000;
          for ( int j = 0; j < s_p; j++ ) {
              carry = ( ( quotientBuf[ m ] & 0xffffffffL ) * ( divBuf[ j ] & 0xffffffffL ) + ( remainderBuf[ j + m ] & 0xffffffffL ) );
              remainderBuf[ j + m ] = (int) carry;
              remainderBuf[ j + m + 1 ] = (int) ( carry >>> 32 );
          }
          // a + ~remainderBuf + 1 is a - remainderBuf. A final carry of 0 means a borrow, so the
          // estimate was one too large and the divisor is added back.
          carry = 1;

          for ( int j = 0; j <= i; j++ ) {
              carry += ( ( a[ j ] & 0xffffffffL ) + ( ~remainderBuf[ j ] & 0xffffffffL ) );
              a[ j ] = (int) carry;
              carry >>>= 32;
          } // a = a - remainderBuf

          if ( carry == 0 ) {
              for ( int j = 0; j < s_p; j++ )
                  remainderBuf[ j + m ] = divBuf[ j ];
              carry = 0;
              for ( int j = 0; j <= i; j++ ) {
                  carry += ( ( remainderBuf[ j ] & 0xffffffffL ) + ( a[ j ] & 0xffffffffL ) );
                  a[ j ] = (int) carry;
                  carry >>>= 32;
              }
              quotientBuf[ m ]--;
          } //  q[ m ] is too large
      }
      
      // The remainder now sits in the low s_p words of a, still scaled by the normalizing shift.
      System.arraycopy(a, 0, remBuf, 0, s_p); 
      
      if ( shift != 0 ) {
          remBuf[ 0 ] >>>= shift;
          for ( i = 1; i < s_p; i++ ) {
              remBuf[ i - 1 ] ^= remBuf[ i ] << ( 32 - shift );
              remBuf[ i ] >>>= shift;
          }
      }
      return quotientBuf;
  }

  /**
   * divide one integer from another
   *
   * @param a  big integer(dividend)
   * @param b  big integer(divisor)
   * @return quotient
   */
  public int[] div(int a[], int b[])
	{
		return div(a, a.length, b, b.length);
	}
  
  
  /**
   * Divides the 64-bit number (a_lo:b_hi) by b; the 32 quotient bits are
   * shifted into a_hi, which is returned.
   */
  public int div64(int a_hi, int a_lo, int b_hi, int b ) {

      // After 32 shifts nothing of a_hi is left in q, so the result is just the quotient bits.
      // They fit 32 bits only when a_lo < b; div calls this only when a[i] differs from the top
      // divisor word.
      int q = a_hi;
      int r = a_lo;
      // overflow marks a partial remainder of 2^32 or more, whose top bit would be lost by the
      // next shift. The subtraction of b it requires is done on the next step.
      boolean overflow = ( a_lo&0x80000000 )!=0;

      for (int i=1; i<=32; i++){
          r = ( r<<1 ) ^ ( ( b_hi>>>(32-i) )&0x01 );
          q <<= 1;

          if ( overflow ) {
              q ^= 0x01;
              r -= b;
              overflow = false;
          }
          
          if (( r&0x80000000 )!=0 ) {
              if ((r&0xffffffffL) >= (b&0xffffffffL)){
                  q  ^= 0x01;
                  r -= b;
              } else
                  overflow = true;
          }
      }

      return q;
  }

  
  /**
   * square one integer
   *
   * @param a  big integer
   * @param s_a count of a integer
   * @return square of the big integer
   */
  public int[] sqr( int [] a, int s_a ) {
  	int[] s = new int[s_a<<1];
      for ( int i = 0; i < s_a << 1; i++ )
          s[ i ] = 0;

      // The first pass sums each cross product a[j]*a[i] with j < i once.
      for ( int i = 1; i < s_a; i++ ) {
          long t = 0;
          for ( int j = 0; j < i; j++ ) {
              t += ( ( s[ i + j ] & 0xffffffffL ) + ( ( a[ j ] & 0xffffffffL ) * ( a[ i ] & 0xffffffffL ) ) );
              s[ i + j ] = (int) t;
              t >>>= 32;
          }
          s[ i << 1 ] = (int) t;
      }

      // A one-bit left shift doubles the cross products; word 0 never holds one.
      for ( int i = ( s_a << 1 ) - 2; i > 0; i-- ) {
          if ( ( s[ i ] & 0x80000000 ) != 0 )
              s[ i + 1 ] ^= 0x01;
          s[ i ] <<= 1;
      }

      long T = 0;
      // The squares a[i]^2 are then added at word 2i. For a = [x0, x1], 2*x0*x1 lands at word 1,
      // x0^2 at word 0 and x1^2 at word 2.
      for ( int i = 0; i < s_a; i++ ) {
          T += ( ( ( s[ i << 1 ] & 0xffffffffL ) + ( ( a[ i ] & 0xffffffffL ) * ( a[ i ] & 0xffffffffL ) ) ) );
          s[ i << 1 ] = (int) T;
          T >>>= 32;
          T += ( s[ ( i << 1 ) + 1 ] & 0xffffffffL );
          s[ ( i << 1 ) + 1 ] = (int) T;
          T >>>= 32;
      }

      return s;
  }

  /**
   * square one integer
   *
   * @param a  big integer
   * @return square of the big integer
   */
  public int[] sqr (int [] a)
	{
		return sqr(a, a.length);
	}
  
  
  /**
   * reduction base on modulus
   *
   * @param ar a reminder(result)
   * @param s_a count of a integer
   * @param p modulus
   * @param s_p count of p integer
   * @return a reduction of p
   */
  public int[] modReduction( int []ar, int s_a, int []p, int s_p )
  {
	  //  return ar if ar < p
	  if( compare(ar, s_a, p, s_p) < 0 )
	  {
		  int[] r = new int[s_a];
		  System.arraycopy(ar, 0, r, 0, s_a);
		  return r;
	  }
	  	
	  // Only the remainder in remBuf is kept. When p's top word already has bit 31 set, div writes
	  // into ar.
	  div( ar, s_a, p, s_p );
      int[] s = new int[s_p];
      System.arraycopy(remBuf, 0, s, 0, s_p);
      
      return s;
  }
  
  
  /**
   * reduction base on modulus
   *
   * @param ar a reminder
   * @param p modulus
   * @return the reduction of p
   */
  public int[] modReduction (int []ar, int []p)
  {
	  return modReduction(ar, ar.length, p, p.length);
  }
  
  
  /**
   * modular exponentiation
   *
   * @param b big integer
   * @param size_b  count of b integer
   * @param n  big integer
   * @param size_n  count of n integer
   * @param m  big integer
   * @param size_m  count of m integer
   * @return modular exponentiation result
   */
  public int[] modExp( int[] b, int size_b, int[] n, int size_n, int[] m, int size_m ) {
  
  	int[] s = new int[RSA_INT_SIZE+1];
      long s_a_temp = 1;
      s_a_temp <<= ( 31 );
      int s_sqrTab = size_m;
      int np = montInit( m, size_m );
      multKaratsuba( b, remBuf, s_sqrTab );
      // Reducing b * R^2 once gives b*R mod m, the Montgomery form of b.
      int[] base = montReduction( prodBuf, m, np, s_sqrTab );
      System.arraycopy(base, 0, s, 0, s_sqrTab);

      while ( n[ size_n - 1 ] == 0 )
          size_n--;

      while ( ( ( s_a_temp ) & n[ size_n - 1 ] ) == 0 )
          s_a_temp >>>= 1;
      //  the leading bit is already taken into account by s = base
      s_a_temp >>>= 1;

      // This is left-to-right square-and-multiply over the remaining bits. The mask restarts at
      // bit 31 for each lower word.
      for ( int i = size_n - 1; i >= 0; i-- ) {
          while ( s_a_temp != 0 ) {
              sqrKaratsuba( s, s_sqrTab );
              s = montReduction( prodBuf, m, np, s_sqrTab );
              if ( ( s_a_temp & n[ i ] ) != 0 ) {
                  multKaratsuba( base, s, s_sqrTab );
                  s = montReduction( prodBuf, m, np, s_sqrTab );
              }
              s_a_temp >>>= 1;
          }
          s_a_temp = 0x00000001;
          s_a_temp <<= 31;
      }
      
      // Montgomery-reducing s padded with zero words multiplies it by R^-1, which takes the result
      // out of Montgomery form.
      prodBuf = new int[2*BIGINT_MAX_SIZE+1];
      System.arraycopy(s, 0, prodBuf, 0, s_sqrTab);
      s = montReduction( prodBuf, m, np, s_sqrTab );      

      return s;
  }
  
  
  /**
   * modular exponentiation
   *
   * @param b big integer
   * @param n  big integer
   * @param m  big integer
   * @return modular exponentiation result
   */
  public int[] modExp (int[] b, int[] n, int[] m)
	{
		return modExp(b, b.length, n, n.length, m, m.length);
	}
  
  
  /**
   * get -(1/m[0]) mod 2^32
   *
   * @param m  big integer
   * @param size_m count of m integer
   * @return -(1/m[0]) mod 2^32
   */
  public int montInit (int[] m, int size_m)
  {
  	int[] m1 = new int[2*BIGINT_MAX_SIZE+1];
      //  get 1/m[ 0 ] mod 2^32
      int t = 0;
      int b = 1;
      int t_temp = 2;
      // This builds the inverse one bit at a time. b is the inverse of m[0] modulo 2^(i-1); if
      // m[0]*b is not 1 modulo 2^i, adding 2^(i-1) makes it so. For m[0] = 3 it gives 3 modulo 8.
      // m[0] must be odd for an inverse to exist.
      for ( int i = 2; i <= 32; i++ ) {
          
          if ( ( ( m[ 0 ] * b ) & 0xffffffffL & ( 0xffffffff >>> ( 32 - i ) ) ) < ( t_temp & 0xffffffffL ) )
              t = b;
          else
              t = b + t_temp;
          t_temp <<= 1;
          b = t;
      }

      for ( int i = 0; i < ( size_m << 1 ); i++ )
          m1[ i ] = 0;

      // m1 is 2^(64*size_m), that is R^2. Dividing it by m leaves R^2 mod m in remBuf, which
      // modExp and modExpWindowMont read right after this call.
      m1[ size_m << 1 ] = 1;
      
      int[] q = div(m1, (size_m << 1) + 1, m, size_m);
      System.arraycopy(q, 0, prodBuf, 0, Math.min(q.length, prodBuf.length));

      return -b;
  }
  
 
  /**
   * get -(1/m) mod 2^32
   *
   * @param p big integer
   * @return -(1/m[ 0 ]) mod 2^32
   */
  public int montInit (int[] p)
	{
		return montInit(p, p.length);
	}
  
  
  /**
   * Montgomery multiplication
   *
   * @param a big integer
   * @param b big integer
   * @param m big integer
   * @param c constant -(1/m[0]) mod 2^32
   * @param length count of m integer
   * @return Montgomery product of a and b
   */
  public int[] montMult( int[] a, int[] b, int[] m, int c, int length ){
  
  	
  	int[] c_temp = new int[length+1];
      int s_a = a.length;
      int s_b = b.length;
      int s_m = length;

      long ui;
      long bi;
      long t;
      long p;
      int i = 0;
      int j;

      // Each pass adds a[i]*b, then ui*m, with ui chosen so the low word becomes zero, and moves
      // everything down one word.
      while ( i < s_a ) {
          bi = b[ 0 ] & 0xffffffffL;
          ui = a[ i ] & 0xffffffffL;
          t = ui * bi + ( c_temp[ 0 ] & 0xffffffffL );
          ui = ( t * ( c & 0xffffffffL ) ) & 0xffffffffL;
          p = ui * ( m[ 0 ] & 0xffffffffL ) + ( t & 0xffffffffL );
          t >>>= 32;
          p >>>= 32;
          t += p;
          for ( j = 1; j < s_b; j++ ) {
              bi = b[ j ] & 0xffffffffL;
              long prod = ( a[ i ] & 0xffffffffL ) * bi + ( c_temp[ j ] & 0xffffffffL );
              p = t + ( ui * ( m[ j ] & 0xffffffffL ) + ( prod & 0xffffffffL ) );
              c_temp[ j - 1 ] = (int) ( p );
              t = ( p >>> 32 ) + ( prod >>> 32 );
          }

          while ( j < s_m ) {
              p = t + ( ui * ( m[ j ] & 0xffffffffL ) + ( c_temp[ j ] & 0xffffffffL ) );
              c_temp[ j - 1 ] = (int) ( p );
              t = p >>> 32;
              j++;
          }

          p = ( t + ( c_temp[ j ] & 0xffffffffL ) );
          c_temp[ j - 1 ] = (int) p;
          c_temp[ j ] = (int) ( p >>> 32 );

          i++;
      }

      //  remaining reduction steps when a is shorter than m
      while ( i < s_m ) {
          // Every pass divides by another 2^32, so the result is a*b/2^(32*length) mod m whatever
          // a's length.
          ui = ( ( c_temp[ 0 ] & 0xffffffffL ) * ( c & 0xffffffffL ) ) & 0xffffffffL;
          t = ( ui * ( m[ 0 ] & 0xffffffffL ) + ( c_temp[ 0 ] & 0xffffffffL ) ) >>> 32;
          for ( j = 1; j < s_m; j++ ) {
              p = t + ( ui * ( m[ j ] & 0xffffffffL ) + ( c_temp[ j ] & 0xffffffffL ) );
              c_temp[ j - 1 ] = (int) ( p );
              t = p >>> 32;
          }

          p = t + ( c_temp[ j ] & 0xffffffffL );

          c_temp[ j - 1 ] = (int) p;
          c_temp[ j ] = (int) ( p >>> 32 );
          i++;
      }

      s_m++;
      while ( c_temp[ s_m - 1 ] == 0 && s_m > 1 )
          s_m--;

      // m is subtracted at most once, so the result is below m only if it was below 2m.
      if ( compare( c_temp, s_m, m, length ) >= 0 ) {
          c_temp = new int[sub(c_temp, s_m, m, length)];
          System.arraycopy(diffBuf, 0, c_temp, 0, c_temp.length);
      }
      else {
          int[] r = new int[s_m];
          System.arraycopy(c_temp, 0, r, 0, s_m);
          c_temp = r;
      }

      return c_temp;
  }
  
  
  /**
   * Montgomery square
   *
   * @param a big integer
   * @param m big integer
   * @param c constant
   * @param length count of m integer
   * @return  montgomery square of a
   */
  public int[] montSquare(int[] a, int[] m, int c, int length){

  	int[] s;
  	
      s = montMult(a,a,m,c, length);

      return s;
  }
  
  /**
   * Modular exponentiation. Fast exponentiation routine with Montgomery
   * reduction Algorithm for computing y = a^x mod p using a left-to-right
   * sliding window exponentiation method.
   * 
   * @param y  big integer
   * @param size_y count of y integer
   * @param x  big integer
   * @param size_x count of x integer
   * @param p  big integer
   * @param size_p count of p integer
   * @return result of the exponentiation
   */
  public int[] modExpWindowMont( int[] y, int size_y, int[] x, int size_x, int[] p,
          int size_p )
  {
      int c = 0;
      int j;
      int k;
      int i;
      int res[];
      int c_temp[][] = new int[64][];

      int bit[] = new int[32 * size_x];

      int s_b;
      int s = size_x;
      int c_s = 32;
      // bit[k] is bit k of x, least significant first, and c counts the set bits.
      for ( i = s - 1; i >= 0; i-- ) {
    	  for ( int l = c_s - 1; l >= 0; l-- ) {
              if ( ( x[ i ] & ( 1 << l ) ) != 0 ) {
                  bit[ ( i << 5 ) + l ] = 1;
                  c++;
              }
          }
      }
      i = ( size_x << 5 ) - 1;
      while ( ( bit[ i ] == 0 ) && ( i > 0 ) )
          i--;

      //  window width: 5 bits for exponents with many set bits, else 4
      s_b = 4;
      if ( c > 100 )
          s_b = 5;
      c = montInit( p, size_p );
      int s_p = remBuf.length;
      while ( remBuf[ s_p - 1 ] == 0 && s_p > 1 )
          s_p--;

      s = s_p;
      int p1[] = new int[s];
      System.arraycopy(remBuf, 0, p1, 0, s_p);
      s = y.length;
      s_p = p.length;
      // For y above p, montReduction gives y/R mod p and two products with R^2 give y*R. Otherwise
      // one product gives y*R. Either way the result is y in Montgomery form.
      if ( compare( y, s, p, s_p ) > 0 )
          c_temp[ 0 ] = montMult( montMult( montReduction( y, p, c, size_p ), p1, p, c, size_p ), p1, p, c, size_p );
      else
          c_temp[ 0 ] = montMult( y, p1, p, c, size_p );

      int[] sq = montSquare( c_temp[ 0 ], p, c, size_p );
      // Reducing R^2 once gives R mod p, the Montgomery form of 1.
      res = montReduction( remBuf, p, c, size_p );

      //  precompute the odd powers y, y^3, y^5, ...
      for ( k = 1; k < ( 1 << ( s_b - 1 ) ); k++ )
          c_temp[ k ] = montMult( c_temp[ k - 1 ], sq, p, c, size_p );
      
      while ( i >= 0 ) 
      {
          if ( bit[ i ] != 0 ) 
          {
              // Up to s_b bits are taken from bit i down, then trailing zeros are dropped so the
              // window is odd and in the table. For example, bits 10110 with s_b = 5 give 1011 =
              // 11, j = 4 and c_temp[5] = y^11.
              j = 1;
              c_s = 1;
              while ( j < s_b && ( i - j ) >= 0 ) {
                  c_s = c_s << 1;
                  c_s ^= bit[ i - j ];
                  j++;
              }

              while ( ( c_s & 0x01 ) == 0 ) 
              {
                  c_s >>>= 1;
                  j--;
              }

              // Squaring j times shifts the accumulated exponent left by the window width before
              // y^c_s is multiplied in.
              k = 0;
              while ( k < j ) {
                  res = montSquare( res, p, c, size_p );
                  k++;
              }

              k = c_s >>> 1;
              res = montMult( res, c_temp[ k ], p, c, size_p );
              i -= j;
          } 
          else 
          {
              i--;
              res = montSquare( res, p, c, size_p );
          }
      }
      
      res = montReduction( res, p, c, size_p );

      return res;
  }
  
  /**
   * Montgomery reduction
   *
   * @param x  big integer
   * @param m  big integer
   * @param c constant
   * @param length count of m integer
   * @return the Montgomery reduction of x
   */
  public int[] montReduction (int[] x, int[] m, int c, int length)
  {
  	
  	// 2*length + 1 words leave room for x and the carry out of its top word.
  	int[] c_temp = new int[2*length+1];

      int s_m = length;
      int A;
      
      long ui;

      if ( x.length >= ( length << 1 ) )
          System.arraycopy( x, 0, c_temp, 0, length << 1 );
      else
          System.arraycopy( x, 0, c_temp, 0, x.length );

      for ( int i = 0; i < s_m; i++ ) {
          ui = 0;
          // int multiplication wraps, so A = c_temp[i] * c mod 2^32, and adding A*m at word i
          // clears that word.
          A = ( ( ( c_temp[ i ] ) * ( c ) ) );

          int j = 0;

          while ( j < s_m ) {
              ui += ( ( c_temp[ i + j ] & 0xffffffffL ) + ( ( A & 0xffffffffL ) * ( m[ j ] & 0xffffffffL ) ) );
              c_temp[ i + j ] = (int) ui;
              ui >>>= 32;
              j++;
          }

          while ( ui != 0 ) 
          {
              ui += ( c_temp[ i + j ] & 0xffffffffL );
              c_temp[ i + j ] = (int) ui;
              ui >>>= 32;
              j++;
          }
      }
      
      int s_c = s_m + 1;
      int r[] = new int[ s_c ];

      // Dropping the low length words, which are all zero, divides by R = 2^(32*length).
      System.arraycopy(c_temp, s_m, r, 0, s_m+1);
      System.arraycopy(r, 0, c_temp, 0, s_m+1);


      // The top word is not subtracted from; it falls away when the low s_m words are copied out.
      if ( c_temp[ s_c - 1 ] != 0 || compare( c_temp, s_c - 1, m, s_m ) >= 0 ) 
      {
          long carry = 1;

          for ( int i = 0; i < s_m; i++ ) 
          {
              carry += ( ( c_temp[ i ] & 0xffffffffL ) + ( ~m[ i ] & 0xffffffffL ) );
              c_temp[ i ] = (int) carry;
              carry >>>= 32;
          }
      }
      
      r = new int[s_m];
      System.arraycopy(c_temp, 0, r, 0, s_m);
      return r;
  }
  
  
  /**
   * multiply two integers (Karatsuba), the product is left in prodBuf
   *
   * @param c  big integer
   * @param d  big integer
   * @param size count of c and d 
   * @return length of the product (size * 2)
   */
  public int multKaratsuba( int[] c, int[] d, int size )
  {

  	int[] c1 = new int[( BIGINT_MAX_SIZE + 1 ) / 2];
      int[] d1 = new int[( BIGINT_MAX_SIZE + 1 ) / 2];
      int[] s_tempBuf = new int[2*BIGINT_MAX_SIZE+1];

      int s_h = size >>> 1;
      int sum1 = 0;
      // prodBuf is cleared because the partial products and sums are written into it piecewise.
      for ( int i = 0; i < prodBuf.length; i++ )
          prodBuf[ i ] = 0;
      System.arraycopy( c, s_h, c1, 0, s_h );
      System.arraycopy( d, s_h, d1, 0, s_h );
      System.arraycopy( mult( c1, s_h, d1, s_h ), 0, prodBuf, size, s_h << 1 );
      System.arraycopy( mult( c, s_h, d, s_h ), 0, prodBuf, 0, s_h << 1 );

      int s_cTemp;
      int s_cTemp2;
      // c1 and d1 become |cL - cH| and |dL - dH|. sum1 is set when exactly one difference is
      // negative, which makes their product negative.
      if ( compare( c, s_h, c1, s_h ) >= 0 ) {
          s_cTemp = sub( c, s_h, c1, s_h );

          System.arraycopy( diffBuf, 0, c1, 0, s_cTemp );
      } else {
          s_cTemp = sub( c1, s_h, c, s_h );
          System.arraycopy( diffBuf, 0, c1, 0, s_cTemp );
          sum1 ^= 0x01;
      }
      if ( compare( d, s_h, d1, s_h ) >= 0 ) {
          s_cTemp2 = sub( d, s_h, d1, s_h );
          System.arraycopy( diffBuf, 0, d1, 0, s_cTemp2 );
      } else {
          s_cTemp2 = sub( d1, s_h, d, s_h );
          System.arraycopy( diffBuf, 0, d1, 0, s_cTemp2 );
          sum1 ^= 0x01;
      }

      c = new int[size];
      d = new int[size << 1];
      System.arraycopy( prodBuf, 0, d, 0, size );
      System.arraycopy( prodBuf, size, c, 0, size );
      int s_temp = add( c, size, d, size );
      System.arraycopy( sumBuf, 0, s_tempBuf, 0, s_temp );
      System.arraycopy( prodBuf, s_h, d, 0, size + s_h );
      s_temp = add( d, size + s_h, s_tempBuf, s_temp );
      System.arraycopy( sumBuf, 0, prodBuf, s_h, s_temp );

      c = mult( c1, s_cTemp, d1, s_cTemp2 );
      System.arraycopy( prodBuf, s_h, d, 0, size + s_h );

      // The middle term cL*dH + cH*dL equals L + H - (cL - cH)(dL - dH). When that product is
      // negative its magnitude is added; otherwise it is subtracted.
      if ( sum1 != 0 ) {
          s_temp = add( d, size + s_h, c, s_cTemp + s_cTemp2 );
          System.arraycopy( sumBuf, 0, prodBuf, s_h, s_temp );
      } else {
          s_temp = sub( d, size + s_h, c, s_cTemp + s_cTemp2 );
          System.arraycopy( diffBuf, 0, prodBuf, s_h, size + s_h );
      }

      return size << 1;
  }

  /**
   * square one integer (Karatsuba), the square is left in prodBuf
   *
   * @param c  big integer
   * @param size count of c
   * @return length of the square (size * 2)
   */
  public int sqrKaratsuba( int[] c, int size )
  {

      int[] c1 = new int[( BIGINT_MAX_SIZE + 1 ) / 2];
      int[] s_tempBuf = new int[2*BIGINT_MAX_SIZE+1];
      int s_h = size >>> 1;

      for ( int i = 0; i < 2*BIGINT_MAX_SIZE+1; i++ )
          s_tempBuf[ i ] = 0;

      for ( int i = 0; i < ( size << 1 ); i++ )
          prodBuf[ i ] = 0;

      System.arraycopy( sqr( c, s_h ), 0, prodBuf, 0, s_h << 1 );

      int[] d = new int[s_h];
      System.arraycopy( c, s_h, d, 0, s_h );
      System.arraycopy( sqr( d, s_h ), 0, prodBuf, size, s_h << 1 );

      int s_cTemp2;

      // The middle term is L + H - (cL - cH)^2. The square is never negative, so only the
      // magnitude is needed and it is always subtracted.
      if ( compare( c, s_h, d, s_h ) >= 0 ) {
          s_cTemp2 = sub( c, s_h, d, s_h );

          System.arraycopy( diffBuf, 0, c1, 0, s_cTemp2 );
      } else {
          s_cTemp2 = sub( d, s_h, c, s_h );

          System.arraycopy( diffBuf, 0, c1, 0, s_cTemp2 );
      }

      int s_temp;
      int[] c2 = new int[size + s_h];
      System.arraycopy( prodBuf, size, c2, 0, size );
      s_temp = add( prodBuf, size, c2, size );
      System.arraycopy( sumBuf, 0, s_tempBuf, 0, s_temp );

      System.arraycopy( prodBuf, s_h, c2, 0, size + s_h );
      s_temp = add( c2, size + s_h, s_tempBuf, s_temp );
      System.arraycopy( sumBuf, 0, prodBuf, s_h, s_temp );
      System.arraycopy( sqr( c1, s_h ), 0, s_tempBuf, 0, s_h << 1 );

      System.arraycopy( prodBuf, s_h, c2, 0, size + s_h );
      s_temp = sub( c2, size + s_h, s_tempBuf, s_h << 1 );
      System.arraycopy( diffBuf, 0, prodBuf, s_h, size + s_h );

      return size << 1;
  }
  
  /**
   * square one integer (Karatsuba algorithm)
   *
   * @param c  big integer
   * @return  length of the square, which is left in prodBuf
   */
  public int sqrKaratsuba (int[] c)
	{
		return sqrKaratsuba(c, c.length);
	}
}
