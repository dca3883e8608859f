package SolvoVan;

import static SolvoVan.Master.*;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.BooleanControl;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

/**
 * mySDL.java - methods to create, destroy, change and manipulate source data
 * lines to the speakers or connections between radios
 *
 */
	   
public class mySDL {
           
   static void makeSDL(Radio destRadio, Radio srcRadio, boolean mute) {

        // check if there is already a Source Data Line between the source radio and the destination radio 
        // by checking the destination radio for an entry called "name of source Radio"

        if (!destRadio.sDLmap.containsKey(srcRadio.name)) {

        // set up desired format and buffer sizes
        
        float fs = bitRate;  // speficy the sampling rate
        int size = bufferSize;   // and the buffer size
        int sampleBits = bitNumbers;
        // Bytes per frame, for example 16 bits × 2 channels / 8 = 4 bytes.
        int frameBytes = (sampleBits * channels) / 8;
        
        // Signed PCM, with false meaning little-endian byte order.
        AudioFormat format = new AudioFormat(
                AudioFormat.Encoding.PCM_SIGNED,
                fs,
                sampleBits,
                channels,
                frameBytes,
                fs,
                false);

        SourceDataLine sd = null;
        DataLine.Info info = new DataLine.Info(
                SourceDataLine.class, format, size);
        
        if (verbose) System.out.println("SDL: Begin create SDL on " + destRadio.name + " for Radio:" + srcRadio.name);

        try {
              // create and start the source data line

            Mixer mixer = AudioSystem.getMixer(destRadio.outMixerInfo);
            sd = (SourceDataLine) mixer.getLine(info);
            sd.open(format, size);
            sd.start();
                
            // The mute is applied after start().
            if (mute) {         // start the line muted
                changeSDLMute(mute,sd);
                if (verbose) System.out.println("SDL: Line Created and MUTE set with settings - BitRate: "+ bitRate + " Buffer Size:" + bufferSize);   
             }
            
            // now set up reference in maps to this line on both radios - dest and source 
            srcRadio.destSDLmap.put(destRadio.name, sd);
            // Both maps are filled only after open and start succeed. After a failure neither map
            // has an entry, so a later call tries again.
            destRadio.sDLmap.put(srcRadio.name, sd);
            
        } catch (Exception e) 
                {
                if (sd != null) sd.close();
                System.out.println("mySDL: **  ERROR Creating SDL on " + destRadio.name + "  for " + srcRadio.name + " - error: " + e + 
                " With settings - BitRate: "+ bitRate + " Buffer Size:" + bufferSize);
                }
    } else
            if (verbose) System.out.println("mySDL: Source: " + srcRadio.name + " on: " + destRadio.name + " Already has an SDL");
           
    }
    
   static void setVolume(int vol, SourceDataLine sDL) {
       
       if (sDL != null) {
            FloatControl volume
                      = (FloatControl) sDL.getControl(FloatControl.Type.MASTER_GAIN);
           // Math.log is the natural logarithm. A vol of 100 gives 0 dB, and 50 gives 20 × ln 0.5
           // ≈ -13.9 dB. A vol of 0 uses Double.MIN_VALUE to avoid log(0), which gives about
           // -14887 dB and is clamped just below. Only the minimum is clamped, so vol above 100
           // must stay within the control's maximum.
           float GainDb = (float) (20.0 * Math.log( vol == 0 ? Double.MIN_VALUE : (vol / 100.0) ) );

              if (GainDb <= volume.getMinimum()) 
                  GainDb = volume.getMinimum();

              volume.setValue(GainDb);
                  
          if (verbose) System.out.println("SDL: SDL found - Volume Set: In: " + vol+ " converts to gain: " + GainDb);
       }
     }
    
   static void emptyAllSDLMaps () {
         if (verbose) System.out.println("SDL: ===== Emptying all SDL hashmaps for all radios =====");
        closeSDLsOnRadio(CPTr);
        closeSDLsOnRadio(CPTSpkr);
        closeSDLsOnRadio(FOr);
        closeSDLsOnRadio(FOSpkr);
        closeSDLsOnRadio(OBSr);
        closeSDLsOnRadio(OBSSpkr);
        closeSDLsOnRadio(VHFL);
        closeSDLsOnRadio(VHFC);
        closeSDLsOnRadio(VHFR);
        closeSDLsOnRadio(FLT);
        closeSDLsOnRadio(PA);
        closeSDLsOnRadio(CAB);
        closeSDLsOnRadio(HFL);
        closeSDLsOnRadio(HFR);
        closeSDLsOnRadio(SATL);
        closeSDLsOnRadio(SATR);
        closeSDLsOnRadio(PSXC);
        closeSDLsOnRadio(PSXF);
        closeSDLsOnRadio(PSXO);

   }
 
   static void closeSDLsOnRadio(Radio theRadio){
       // pass a radio in and close every line feeding it, emptying its receive map
       
       ConcurrentHashMap<String, SourceDataLine> refMap = theRadio.sDLmap;
        // The radio's loop is marked inactive before its lines are closed.
        if(theRadio.loopAudio != null) theRadio.loopAudio.isActive = false;
      
        // destroySDL removes entries while the map's key set is being iterated. The
        // ConcurrentHashMap iterator allows this, and the outer loop repeats until the map is
        // empty.
        while (!refMap.isEmpty())
        {
            Iterator<String> it = refMap.keySet().iterator(); 
            while (it.hasNext()) {
                 String sr = it.next();
                 Radio srcRadio = radioMapping.get(sr);
               destroySDL(theRadio, srcRadio);
               refMap.remove(sr);
            }
        }
   }
    
    static void destroySDL(Radio destRadio, Radio srcRadio) {
         // Destroy the Source Data Line from the source radio to the destination radio
        // and clear its references in both radios' maps.
              if ((destRadio!=null) && (srcRadio != null))
                {
                try {
                        SourceDataLine s = destRadio.sDLmap.get(srcRadio.name);
                        s.stop();
                        s.flush();
                        s.close();
                        // Both references are removed only after the line has closed. Any
                        // exception leaves both map entries in place.
                        srcRadio.destSDLmap.remove(destRadio.name);  // remove the references in the maps
                        destRadio.sDLmap.remove(srcRadio.name);
                
                 } catch (Exception e) { }
           }
    
    }
 
    static void changeSDLMuteRadios (Radio destRadio, Radio srcRadio, Boolean mutestate) {
         // Set the mute state of the Source Data Line from the source radio to the destination radio
              if ((destRadio!=null) && (srcRadio != null))
                {
                try {
                        // If the pair has no line, get returns null and changeSDLMute does
                        // nothing.
                        SourceDataLine s = destRadio.sDLmap.get(srcRadio.name);
                        changeSDLMute(mutestate,s);
                
                 } catch (Exception e) { }
           }
    
    }
   
   static void muteAllSDLs (Radio theRadio)
                    {       
                       // This mutes both the lines this radio feeds and the lines feeding it.
                       changeAllInMapSDLMute(theRadio.destSDLmap, true);
                       changeAllInMapSDLMute(theRadio.sDLmap, true);
                    } 
   
    static void changeSDLMute(boolean mutestate, SourceDataLine sDL) {
        
        if (sDL != null)
            {
            BooleanControl muteCtrl = (BooleanControl) sDL.getControl(BooleanControl.Type.MUTE);
            muteCtrl.setValue(mutestate);
            if (verbose) System.out.println("SDL: Mute set to: " + mutestate);
            }
    }

    static void changeAllInMapSDLMute(ConcurrentHashMap<String, SourceDataLine> refMap, boolean mutestate) {
        // change the mute state on an entire collection, requires map to search

        if(!refMap.isEmpty()) 
         {
                Iterator<SourceDataLine> it = refMap.values().iterator();
                 while (it.hasNext()) {
                    
                    // ConcurrentHashMap cannot hold null values, so every line here is non-null.
                    SourceDataLine sDL = it.next();
   
                    changeSDLMute(mutestate, sDL);
                   if (verbose) System.out.println("SDL: changeAllSDLMute - SDL mute set to: " + mutestate); 
            }
        }  // end if map not empty
    }
    
    
}
