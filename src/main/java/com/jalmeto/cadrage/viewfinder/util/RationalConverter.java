/*
 * Turns a double into an exact fraction string "numerator/denominator" from its IEEE 754 bits: the
 * 52 fraction bits over 2^52, scaled by the exponent, then reduced by their greatest common
 * divisor. Any exception, such as long overflow or a null argument, yields an empty string.
 */
package com.jalmeto.cadrage.viewfinder.util;

public class RationalConverter {
	
    public static String DoubleToRational(Double coordinate ){

    	try{
    	long mantissa = 1L;
	    long  bits = Double.doubleToLongBits(coordinate);
	    long  shiftMantissa = bits << 12;            
	    long  exponent = (bits >>> 52 ^ (bits >>> 63 << 11)) - 1023L;            
	    long  numerator = 1L;            

	    if (exponent == -1023L) { numerator = 0L; exponent = -1022L; }
	    for (int i = 63; i >= 12; --i) {
	        numerator *=   2L;
	        numerator += ((shiftMantissa >>> i) & 1L);
	        mantissa*= 2L;
	    }
	    // Positive exponents halve the denominator first, doubling the numerator only once it is
	    // odd.
	    for (; exponent > 0L; --exponent) {
	        if (mantissa % 2L == 0L) { mantissa /= 2L; } else { numerator = doubleExact(numerator); }
	    }
	    for (; exponent < 0L && numerator != 0L; ++exponent) {
	        if (numerator % 2L == 0L) { numerator /= 2L; } else { mantissa = doubleExact(mantissa); }
	    }

	    if ((bits >>> 63) == 1L) {  numerator *= -1L; }

	    long div = gcd(numerator, mantissa);
	    numerator /= div;
	    mantissa  /= div;
	    // Whole numbers are written over ten: 3.0 reduces to 3/1 and returns "30/10".
	    if (mantissa == 1)        {numerator *= 10;mantissa *= 10;}

	return (numerator) + "/" + (mantissa);
       }catch(Exception ex){
    	  return "";
       }
    }

   private static long gcd(long first, long second) {
	   if (second ==0) return first;
	   return gcd(second, first % second);
   }

   private static long doubleExact(long value) {
	   if (value > Long.MAX_VALUE / 2L) throw new ArithmeticException("long overflow");
	   return value * 2L;
   }
}
