package com.valdaza.ibooth.projector;

import com.valdaza.ibooth.Config;
import com.integ.janoslib.net.TCPConnection;
import com.integpg.janoslib.logger.FileLog;
import com.integpg.janoslib.logger.LogOptions;
import com.integpg.janoslib.logger.Logger;
import com.integpg.janoslib.net.TcpConnectionListener;
import com.integpg.janoslib.system.Application;

import java.io.IOException;
import java.util.EventObject;
import java.util.Hashtable;

/**
 * Projector connection base class and mapping class
 *
 */
public abstract class ProjectorConnection implements Runnable, TcpConnectionListener {

   // static/final declarations
   protected static final Logger LOG = FileLog.getHalfBackupLog(new LogOptions(String.format("/%s_Projector.log",Application.getAppName())));
   protected final String _name;
   protected final int _port;
   protected boolean _errorLogged = false;
   /**
    * Two lookup tables kept as inverses of each other. Only addTranslation writes them, and it
    * always fills both at once.
    */
   private static final Hashtable<String, String> PROJECTOR_TRANSLATION_TABLE = new Hashtable();
   private static final Hashtable<String, String> IBOOTH_TRANSLATION_TABLE = new Hashtable();

   static {
      addTranslation("Media_Player_Flat",    "FLAT");
      addTranslation("Media_Player_Scope",   "SCOPE");
      addTranslation("Media_Player_Flat_3D", "3D FLAT");
      addTranslation("Media_Player_Scope_3D", "3D SCOPE");
      addTranslation("HDMI_A_Flat",          "HDMI A FLAT");
      addTranslation("HDMI_A_Scope",         "HDMI A SCOPE");
      addTranslation("HDMI_B_Flat",          "HDMI B FLAT");
      // getMacroName upper-cases its input before lookup, so iBooth phrases must be registered in
      // upper case or they will never match.
      addTranslation("HDMI_B_Scope",          "HDMI B SCOPE");   
   }
   
   // non-static declarations
   protected String _showType = "none";
   private Thread _thread = null;
   protected boolean _lastBlackoutEnabled = false;
   private String _lastErrorMessageString;

   /**
    * add a translation in both directions between a projector macro and an iBooth phrase
    * 
    * @param projectorMacro projector side macro name
    * @param iBoothPhrase iBooth side phrase
    */
   public static void addTranslation(String projectorMacro, String iBoothPhrase) {
      // Re-adding a key overwrites it. If two macros share a phrase, the reverse table keeps only
      // the last macro. A null argument throws, because Hashtable rejects null keys and values.
      PROJECTOR_TRANSLATION_TABLE.put(projectorMacro, iBoothPhrase);
      IBOOTH_TRANSLATION_TABLE.put(iBoothPhrase, projectorMacro);
   }

   /**
    * constructor
    * 
    */
   protected ProjectorConnection(String name, int port) {
      _name = name;
      LOG.info("Projector is " + _name);
      _port = port;
   }

   /**
    * start thread
    * 
    */
   public void start() {
      // Only the first call starts a thread; later calls do nothing. It is a daemon thread, so it
      // does not keep the application alive.
      if (null == _thread) {
         _thread = new Thread(this);
         _thread.setName(this.getClass().getName());
         _thread.setDaemon(true);
         _thread.start();
      }
   }

   /**
    * get show type from projector Translation
    * 
    * if not found return the untranslated show type
    *
    * @return translated value
    */
   public String getShowType() {
      String showType = _showType;
      // Unknown values, including the initial "none", are returned unchanged.
      if (PROJECTOR_TRANSLATION_TABLE.containsKey(showType)) {
         return PROJECTOR_TRANSLATION_TABLE.get(showType);
      } else {
         return _showType;
      }
   }

   /**
    * get macro name from iBooth text
    *
    * @param iBoothPhrase ibooth show type text
    *
    * @return macro name
    */
   public String getMacroName(String iBoothPhrase) {
      // The input must not be null. An unknown phrase comes back upper-cased, not as given.
      iBoothPhrase = iBoothPhrase.toUpperCase();
      if (IBOOTH_TRANSLATION_TABLE.containsKey(iBoothPhrase)) {
         return IBOOTH_TRANSLATION_TABLE.get(iBoothPhrase);
      } else {
         return iBoothPhrase;
      }
   }

   /**
    * disconnect from projector
    */
   abstract public void disconnect();

   /**
    * read the last macro play information
    * 
    * @throws IOException
    */
   abstract public void readLastMacro() throws IOException;

   /**
    *
    * read projector shutter state for blackout
    *
    * @throws IOException
    */
   public abstract void readShutter() throws IOException;

   /**
    * connect to projector
    * 
    */
   public abstract void connect();

   /**
    * play command for media block
    * 
    */
   public abstract void mediaBlock();

   /**
    * enable/disabel blackout
    * 
    * @param enable == true enabled
    */
   public abstract void blackOut(boolean enable);
   
   /**
    * black out
    */
   public void blackOut(){
      blackOut(true);
   }
  
   /**
    * play command for an event
    * 
    */
   public abstract void event();

   /**
    * execute a macro in the device
    *
    * @param macroName
    */
   public abstract void executeMacro(String macroName);

   /**
    * connection attempt callback
    * 
    * @param evt TCPConnectionEvent
    */
   @Override
   public void connectionAttempt(EventObject evt) {
      TCPConnection connection = (TCPConnection) evt.getSource();
      // The address is re-read from Config on every attempt, so a changed projector address
      // applies at the next reconnect.
      connection.setHostInformation(Config.getProjectorIpAddress(), _port);
   }

   /**
    * connection established callback
    * 
    * available for implementation by derived class
    * 
    * @param evt TCPConnectionEvent
    */
   @Override
   public void connectionEstablished(EventObject evt) {
   }

   /**
    * connection closed callback
    * 
    * available for implementation by derived class
    * 
    * @param evt TCPConnectionEvent
    */
   @Override
   public void connectionClosed(EventObject evt) {
   }

   /**
    * thread to poll the projector for last macro and shutter state
    *
    */
   @Override
   public void run() {
      LOG.info("starting " + this.getClass().getName());
      // This loop never exits. An interrupt only cuts the current sleep short.
      while (true) {
         try {
            try {
               readLastMacro();
               readShutter();
            } catch (Exception ex) {
               //did we see this error last time?
               if ((null == _lastErrorMessageString) || !_lastErrorMessageString.equals(ex.getMessage())) {
                  // Repeated failures with the same message are logged once. An exception with a
                  // null message is logged every time, since the stored message stays null.
                  LOG.error(ex);
                  _errorLogged = true;
                  _lastErrorMessageString = ex.getMessage();
               }

               // After a failure the next poll comes 35 s later (30 s plus the 5 s below). After a
               // success it comes every 5 s.
               Thread.sleep(30000);
            }
            Thread.sleep(5000);
         } catch (InterruptedException e) {
         }
      }
   }
}
