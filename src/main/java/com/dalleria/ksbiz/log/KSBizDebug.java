package com.dalleria.ksbiz.log;

import java.io.Serializable;

/**
 * 메모리에 있는 Binary 데이터가 정상적으로 세팅되었는지 체크하여 주는 기능을 제공한다.
 */
public class KSBizDebug implements Serializable
{
   /**
    * 바이너리 데이터를 Hex 형태로 표현하여 준다(Hex 형태는 각 Byte의 data를 숫자 2자리와 콜론(:)으로 표현).<br/>
    * 16 byte 단위로 한 줄씩 출력한다.
    * @param title Title로 디스플레이
    * @param bytes 메모리에 있는 Binary 데이터
    */
   public static void printHex( String title, byte[] bytes)
   {
      System.out.println( "[" + title + "] " + bytes.length + "바이트");
      printHex( bytes);
   }
   
   public static void printHex( String title, byte[] bytes, int offset, int len)
   {
      System.out.println( "[" + title + "] " + len + "바이트");
      byte[] tmp = new byte[len];
      System.arraycopy( bytes, offset, tmp, 0, len);
      printHex( tmp);
   }

   /**
    * 바이너리 데이터를 Hex 형태로 표현하여 준다(Hex 형태는 각 Byte의 data를 숫자 2자리와 콜론(:)으로 표현).<br/>
    * 16 byte 단위로 한 줄씩 출력한다.
    * @param msg 메모리에 있는 Binary 데이터
    */
   public static void printHex( byte[] msg)
   {
      int len = msg.length;
      int lines = len/16;
      
      System.out.println("01:02:03:04:05:06:07:08:09:10:11:12:13:14:15:16:   1234567890123456");
      System.out.println("================================================   ================");
      for(int i=0; i<=lines; i++)
      {
         StringBuffer buf = new StringBuffer(83);
         
         // Bytes on this row: 16, or fewer on the last row. For example, 26 bytes give rows of 16
         // and 10, and a length that is a multiple of 16 ends with a row of none.
         int line = Math.min( 16, len-(i<<4));
         
         for (int j = 0; j < line; j++)
         {
            // The mask drops the sign extension of negative bytes: 0xAB shifts to -6, which masks
            // to 0xA.
            int b0 = (msg[(i<<4)+j] >> 4) & 0x0F;
            int b1 = msg[(i<<4)+j] & 0x0F;

            char c0 = Character.forDigit(b0, 16);
            char c1 = Character.forDigit(b1, 16);
            
            buf.append(Character.toUpperCase( c0));
            buf.append(Character.toUpperCase( c1));
            buf.append( ':');
         }
         // Pads 17 - line cells of three spaces, covering the missing hex cells plus the gap
         // before the text column. A 10-byte row gets 7 pads, 21 spaces.
         for (int j = 16; j >= line; j--)
         {
            buf.append( "   ");
         }
         
         for(int j=0; j<line; j++)
         {
            if(Character.isISOControl( (char)msg[(i<<4)+j]))
            {
               buf.append('.');
            }
            else
            {
               buf.append( (char)msg[(i<<4)+j]);
            }
         }
         System.out.println( buf);
      }
      
      System.out.println("");
   }
}
