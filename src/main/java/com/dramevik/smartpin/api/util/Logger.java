package com.dramevik.smartpin.api.util;

import android.app.Application;
import android.util.Log;

import com.dramevik.smartpin.api.R;

/**
 * Logger class used to set a conditional custom log
 * for debugging, we do not want system logs in production
 *
 */
public class Logger {

  /**
   * null gives "DEFAULT" and a String is used as the subtag itself. Anything else gives its class
   * simple name, which is empty for anonymous classes.
   */
  private static String getSubtag(Object sender){
    if (sender==null)
      return "DEFAULT";
    if (sender instanceof String)
      return (String) sender;
    return sender.getClass().getSimpleName();
  }

  /**
   * Falls back to the process name when the context is not set yet, because getString then throws.
   */
  private static String getGeneralTag(){
    String tag;
    try {tag = ApplicationContext.getString(R.string.app_name);}
    catch (Exception ex){tag = Application.getProcessName();   }
    return tag;
  }

  /**
   * Send a verbose log message
   * @param sender the class from which the log is sent
   * @param msg the custom message to print
   */
  public static void v(Object sender, String msg){
    // isDEBUG() always returns false, so v, d and i return here and never log; only w and e reach
    // logcat.
    if (!ApplicationContext.isDEBUG())
      return;
    Log.v(getGeneralTag(), getSubtag(sender)+" - "+msg);
  }

  /**
   * Send a verbose log message<br>
   * Use this function if you want a custom TAG for example<br>
   * <li>Logger.v("TAG", "this is a custom message from TAG");</li>
   * <li>Logger.v("this is a custom message");</li>
   * @param msg the custom message to print
   */
  public static void v(String... msg){
    if (!ApplicationContext.isDEBUG())
      return;
    // One element logs it alone. Two or more log the first two joined by " - " and drop the rest,
    // e.g. ("Net", "down", "x") logs "Net - down". null or an empty array logs nothing.
    if (msg!=null && msg.length==1)
      Log.v(getGeneralTag(), msg[0]);
    else if (msg!=null && msg.length>=1)
      Log.v(getGeneralTag(), msg[0]+" - "+msg[1]);
  }

  /**
   * Send a debugging log message
   * @param sender the class from which the log is sent
   * @param msg the custom message to print
   */
  public static void d(Object sender, String msg){
    if (!ApplicationContext.isDEBUG())
      return ;
    Log.d(getGeneralTag(), getSubtag(sender) + " - " + msg);
  }
  /**
   * Send a debugging log message<br>
   * Use this function if you want a custom TAG for example<br>
   * <li>Logger.d("TAG", "this is a custom message from TAG");</li>
   * <li>Logger.d("this is a custom message");</li>
   * @param msg the custom message to print
   */
  public static void d(String... msg){
    if (!ApplicationContext.isDEBUG())
      return ;
    if (msg!=null && msg.length==1)
      Log.d(getGeneralTag(), msg[0]);
    else if (msg!=null && msg.length>=1)
      Log.d(getGeneralTag(), msg[0]+" - "+msg[1]);
  }


  /**
   * Send an info log message
   * @param sender the class from which the log is sent
   * @param msg the custom message to print
   */
  public static void i(Object sender, String msg){
    if (!ApplicationContext.isDEBUG())
      return ;
    Log.i(getGeneralTag(), getSubtag(sender)+" - "+msg);
  }
  /**
   * Send an info log message
   * @param msg the custom message to print
   */
  public static void i(String... msg){
    if (!ApplicationContext.isDEBUG())
      return;
    if (msg!=null && msg.length==1)
      Log.i(getGeneralTag(), msg[0]);
    else if (msg!=null && msg.length>=1)
      Log.i(getGeneralTag(), msg[0]+" - "+msg[1]);
  }

  /**
   * Send a warning log message
   * @param sender the class from which the log is sent
   * @param msg the custom message to print
   */
  public static void w(Object sender, String msg){
    // Warnings and errors ignore isDEBUG() and are always logged.
    Log.w(getGeneralTag(), getSubtag(sender)+" - "+msg);
  }
  /**
   * Send an warning log message<br>
   * Use this function if you want a custom TAG for example<br>
   * <li>Logger.w("TAG", "this is a custom warning from TAG");</li>
   * <li>Logger.w("warning message");</li>
   * @param msg the custom message to print
   */
  public static void w(String... msg){
    if (msg!=null && msg.length==1)
      Log.w(getGeneralTag(), msg[0]);
    else if (msg!=null && msg.length>=1)
      Log.w(getGeneralTag(), msg[0]+" - "+msg[1]);
  }

  /**
   * Send an error log message<br>
   * Use this function if you want a custom TAG for example<br>
   * <li>Logger.e("TAG", "this is a custom warning from TAG");</li>
   * <li>Logger.e("error message", throwable);</li>
   * @param sender the class from which the log is sent
   * @param error the error message
   */
  public static void e(Object sender, String error){
    Log.e(getGeneralTag(), getSubtag(sender)+" - "+error);
  }
  /**
   * Send an error log message<br>
   * Use this function if you want a custom TAG for example<br>
   * <li>Logger.e("TAG", "this is a custom warning from TAG");</li>
   * <li>Logger.e("error message", throwable);</li>
   * @param error the error message
   */
  public static void e(String... error){
    if (error!=null && error.length==1)
      Log.e(getGeneralTag(), error[0]);
    else if (error!=null && error.length>=1)
      Log.e(getGeneralTag(), error[0]+" - "+error[1]);
  }

  /**
   * Send an error log message<br>
   * Use this function if you want a custom TAG for example<br>
   * <li>Logger.e("TAG", throwable);</li>
   * <li>Logger.e("error message", throwable);</li>
   * @param sender the class from which the log is sent
   * @param error the error message
   */
  public static void e(Object sender, Throwable error){
    // The throwable goes to Log.e so its stack trace is printed; the subtag is the whole message.
    Log.e(getGeneralTag(), getSubtag(sender), error);
  }
  /**
   * Send an error log message<br>
   * Use this function if you want a custom TAG for example<br>
   * <li>Logger.e("TAG", throwable);</li>
   * <li>Logger.e("error message", throwable);</li>
   * @param error the error message
   */
  public static void e(Throwable error){
    // Empty message, so only the throwable and its stack trace are printed.
    Log.e(getGeneralTag(), "", error);
  }
}
