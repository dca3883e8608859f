/*
 * Loads and saves the shared settings held in Master (window flags, position, server addresses,
 * audio format and the device-name maps) through a properties file named Mix.properties in the
 * working directory. LoadSettings overwrites the Master fields from the file, and SaveSettings
 * writes them back. Each group of settings is handled in its own try block, so a bad or missing
 * value only stops the rest of its own group. Nothing is returned; any failure is only printed to
 * the console.
 */
package SolvoVan;

import static SolvoVan.Master.*;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Properties;

public class iniLoad {

    /**
     * A missing file leaves every Master field at its current value, because the error is caught
     * and parsing never starts.
     */
    static void LoadSettings() {

        Properties prop = new Properties();
        FileInputStream fis = null;

        try {

            fis = new FileInputStream("Mix.properties");
            prop.load(fis);

            /*  getting the Strings  */

            // Outputs
            // Iterate and replace each value with what was in the props file.  Note: the names in the props file and 
            // the key values in the hashmap must match exactly!
            
            Iterator<String> outIterator = devicesOut.keySet().iterator();
            
            try {
                while (outIterator.hasNext()) {
                    String key = outIterator.next();
                    // Only keys already in the map are looked up, so device entries in the file
                    // with no matching map key are ignored. A key missing from the file falls back
                    // to the map's current value, which leaves that entry unchanged.
                    devicesOut.put(key,prop.getProperty(key, devicesOut.get(key)));
                }
            } catch (Exception e) {
                System.out.println("Error assigning properties" + e);
            }
            
            // Inputs
            Iterator<String> inIterator = devicesIn.keySet().iterator(); 
            
            try {
                while (inIterator.hasNext()) {
                    String key = inIterator.next();
                    devicesIn.put(key,prop.getProperty(key, devicesIn.get(key)));
                }
            } catch (Exception e) {
                System.out.println("Error assigning properties" + e);
            }
            

            /*  getting the flags and ints */
              try {         
                   // Comparison with "true" is case-sensitive and treats an absent key as false,
                   // so "True" or a missing line turns the flag off rather than keeping its
                   // previous value.
                   alwaysOnTop = ("true".equals(prop.getProperty("alwaysOnTop")));
                   startMinimised = ("true".equals(prop.getProperty("startMinimised")));
                   connectOnStart = ("true".equals(prop.getProperty("connectOnStart")));
                   reconnectOnError = ("true".equals(prop.getProperty("reconnectOnError")));
                   enableDebug = ("true".equals(prop.getProperty("enableDebug")));
                   verbose = ("true".equals(prop.getProperty("verbose")));                 
                   enableMCDU = ("true".equals(prop.getProperty("enableMCDU")));
                   muteOwnVoice = ("true".equals(prop.getProperty("muteOwnVoice")));
                   sidetone = ("true".equals(prop.getProperty("sidetone")));
                   allowOBSOverride = ("true".equals(prop.getProperty("allowOBSOverride")));
                   allowCPTVHFDirect = ("true".equals(prop.getProperty("allowCPTVHFDirect")));
                   // Integer.parseInt throws NumberFormatException on null as well as on bad text.
                   // For example, if Winx is absent, the flags above are already set, but Winy and
                   // connectFlag are skipped.
                   Winx = Integer.parseInt(prop.getProperty("Winx"));            
                   Winy = Integer.parseInt(prop.getProperty("Winy"));                  
                   // connectFlag is only ever raised here, never cleared, so a previously set flag
                   // survives a file with connectOnStart=false.
                   if (connectOnStart) {
                    connectFlag = true;
                    }
              } catch (NumberFormatException e) {
            System.out.println ("Error Reading GUI properties in  .properties " + e);
            } 
              
              
              try {
                  serverIP = prop.getProperty("serverIP");
                  // serverIP is assigned before this parse. If serverPort fails, the address still
                  // updates, but both MCDU fields keep their old values.
                  serverPort = Integer.parseInt(prop.getProperty("serverPort"));
                  mcduServerIP = prop.getProperty("mcduServerIP");
                  mcduServerPort = Integer.parseInt(prop.getProperty("mcduServerPort"));
              } catch (NumberFormatException e) {
            System.out.println ("Error Reading Server details in  .properties " + e);
            } 
              
              try {
                 // This has its own block so that a bad sidetoneLevel cannot stop the audio
                 // settings below from loading.
                 sidetoneLevel = Integer.parseInt(prop.getProperty("sidetoneLevel"));
              } catch (NumberFormatException e) {
            System.out.println ("Error Reading Server details in  .properties " + e);
            } 

              
              try {                
                  // The four audio values are parsed in order. A failure at bufferSize leaves
                  // bitRate, bitNumbers and channels as they were.
                  bufferSize = Integer.parseInt(prop.getProperty("bufferSize"));
                  bitRate = Integer.parseInt(prop.getProperty("bitRate"));
                  bitNumbers = Integer.parseInt(prop.getProperty("bitNumbers"));
                  channels = Integer.parseInt(prop.getProperty("channels"));
              } catch (NumberFormatException e) {
            System.out.println ("Error Reading Audio Settings from .properties " + e);
            } 

        } catch (FileNotFoundException e) {
            // FileNotFoundException must be caught before IOException because it is a subclass of
            // it.
            System.err.println("FileNotFoundException: " + e.getMessage());
        } catch (IOException ex) {
        } catch (IllegalArgumentException e) {
            // a malformed unicode escape in the file
            System.out.println("Error reading .properties " + e);
        }
        try {
            // fis is still null when the constructor threw, so the stream is only closed if it was
            // actually opened.
            if (fis != null) {
                fis.close();
            }
        } catch (IOException ex) {
        }
    }
        
        static void SaveSettings() {
                // The Properties object starts empty, so the file is rebuilt from the current
                // fields alone. Any key in the old file that is not written here is lost on save.
                Properties propo = new Properties();
                FileOutputStream fos = null; 
    
              try {
                propo.setProperty("alwaysOnTop",Boolean.toString(alwaysOnTop));
                propo.setProperty("startMinimised",Boolean.toString(startMinimised));
                propo.setProperty("connectOnStart",Boolean.toString(connectOnStart));
                propo.setProperty("reconnectOnError",Boolean.toString(reconnectOnError));
                propo.setProperty("enableDebug",Boolean.toString(enableDebug));
                propo.setProperty("verbose",Boolean.toString(verbose)); 
                propo.setProperty("enableMCDU",Boolean.toString(enableMCDU)); 
                propo.setProperty("muteOwnVoice",Boolean.toString(muteOwnVoice)); 
                propo.setProperty("sidetone",Boolean.toString(sidetone)); 
                  propo.setProperty("sidetoneLevel",Integer.toString(sidetoneLevel)); 
                propo.setProperty("allowOBSOverride",Boolean.toString(allowOBSOverride)); 
                propo.setProperty("allowCPTVHFDirect",Boolean.toString(allowCPTVHFDirect)); 
                // Winx and Winy are objects here, so a null one throws NullPointerException. That
                // aborts this block and skips Winy and the two later entries.
                propo.setProperty("Winx",Winx.toString()); 
                propo.setProperty("Winy",Winy.toString()); 
              } catch ( NullPointerException e) {
            System.out.println ("Error Writing GUI details to .properties file:" + e);
            } 
              try { 
                propo.setProperty("serverPort",Integer.toString(serverPort)); 
                // Properties rejects a null value with NullPointerException. A null serverIP
                // therefore stops both MCDU entries from being written.
                propo.setProperty("serverIP",serverIP); 
                propo.setProperty("mcduServerIP",mcduServerIP); 
                propo.setProperty("mcduServerPort",Integer.toString(mcduServerPort)); 
              } catch ( NullPointerException e) {
            System.out.println ("Error Writing Server details to .properties file:" + e);
            } 
              try { 
                propo.setProperty("bufferSize",Integer.toString(bufferSize)); 
                propo.setProperty("bitRate",Integer.toString(bitRate)); 
                propo.setProperty("bitNumbers",Integer.toString(bitNumbers)); 
                propo.setProperty("channels",Integer.toString(channels)); 
              } catch ( NullPointerException e) {
            System.out.println ("Error Writing Audio settings to .properties file:" + e);
            } 

            try {
                // Outputs
            Iterator<String> outIterator = devicesOut.keySet().iterator();
 
            while (outIterator.hasNext()) {
                String key = outIterator.next();
                // A null device value throws partway through the loop, so the remaining output
                // devices are not written. The device keys are added after the settings, so a
                // device key that matches a setting name replaces it.
                propo.setProperty(key, devicesOut.get(key));
            }
            } catch ( NullPointerException e) {
            System.out.println ("Error Writing .properties for deviceOut: " + e);
            }
            
            // Inputs
            try {
            Iterator<String> inIterator = devicesIn.keySet().iterator();    
            while (inIterator.hasNext()) {
                String key = inIterator.next();
                propo.setProperty(key, devicesIn.get(key));
            }
            } catch ( NullPointerException e) {
            System.out.println ("Error Writing .properties for deviceIn: " + e);
            }

  // write to the file
  try{
      // fos is assigned inside the call so that the close below can reach the stream. store writes
      // the header comment and a timestamp line before the entries.
      propo.store(fos = new FileOutputStream("Mix.properties"),"Mix PSX");
  } catch(IOException ex) { System.out.println (ex);}
  try {
  // fos stays null if the FileOutputStream constructor failed, and then there is nothing to close.
  if (fos != null) {
      fos.close();
  }
        } catch(IOException ex) { System.out.println (ex);}
  
    }
    
               
    }
