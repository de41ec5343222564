package com.dalleria.ksbiz.log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 오류 발생 및 디버깅 용도로 시스템의 System.out(Console Out)으로 로깅하는 기능을 제공한다.
 */
public class KSBizLogger
{
   /** 로깅 여부 */
   private static boolean enabled = false;
   
   /**
    * 예외가 발생한 Class, File, Method, Line 정보를 출력하여 준다.
    * @param e 예외 클래스(Exception)
    */
   public static void log( Exception e)
   {
      StackTraceElement[] stack = e.getStackTrace();
      // Frame 1 is the caller of the method where the exception was created. A trace shorter than
      // two frames throws ArrayIndexOutOfBoundsException.
      StackTraceElement lastStack = stack[1];
      

      // This output is printed whether or not logging is enabled.
      System.out.println("===[KSBiz Exception]========================================================");
      System.out.println("Class Name : " + lastStack.getClassName()); 
      System.out.println("File Name : " + lastStack.getFileName() );
      System.out.println("Method Name : " + lastStack.getMethodName()); 
      System.out.println("Line Number : " + lastStack.getLineNumber());
      System.out.println("ExceptionMsg : " + e.toString());
      System.out.println("===========================================================================");
   }
   
   /**
    * 내용을 출력하여 준다.</br>
    * 개발/디버깅 용도로 출력할 문자열 표시시 활용 하면 된다.
    * @param msg 출력할 문자열
    */
   public static void log( String msg)
   {
      if(enabled)
         System.out.println("[KSBiz Log] : " + msg);
   }
   
   /**
    * Log를 현재 시간과 함께 출력하여 준다.
    * @param msg 출력할 문자열
    */
   public static void logWithTime( String msg)
   {
      if(enabled)
      {
         long current = System.currentTimeMillis();
         // SimpleDateFormat is not thread-safe, so each call builds its own instance.
         SimpleDateFormat sdf0 = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
         String date = sdf0.format( new Date(current));
         System.out.println("[KSBiz Log] " + date + " : " + msg);
      }
   }
   
   /**
    * Log를 현재 시간과 함께 출력하여 준다(밀리 초 단위 표시).
    * @param msg 출력할 문자열
    */
   public static void logWithTimeMillis( String msg)
   {
      if(enabled)
      {
         long current = System.currentTimeMillis();
         SimpleDateFormat sdf0 = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss.SSS");
         String date = sdf0.format( new Date(current));
         System.out.println("[KSBiz Log] " + date + " : " + msg);
      }
   }
   
   /**
    * 로깅 여부를 체크한다.
    * @return 로깅 여부
    */
   public static boolean isLog()
   {
      return enabled;
   }
   
   /**
    * 로깅 여부를 설정한다.
    * @param enabled 로깅 여부
    */
   public static void setLog( boolean enabled)
   {
      // The flag is static, so this switches logging for every caller in the class loader at once.
      KSBizLogger.enabled = enabled;
   }
}
