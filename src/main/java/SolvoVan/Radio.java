package SolvoVan;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

/**
 *
 * @Class Radio
 * @Description Radios within the unit
 *      are composed of a pair of Mixerinfo codes for input and output
 *      plus a list of Source data lines for output transmit audio
 *      plus a Target data line for reception audio.
 * 
 */

public class Radio {

    public String name;
    public String displayName;
    public Boolean failed = false;
    public Boolean powered = true;
    public String freq;
    public Integer selMask;
    public Mixer.Info inMixerInfo;
    public Mixer.Info outMixerInfo;
    public TargetDataLine originTDL;
    public LoopAudio loopAudio;
    Boolean muteState = true; //Used for mute/unmute transactions
    public Integer aLineRef;
    /**
     * ConcurrentHashMap lets the audio loop thread and other threads read and change these maps at
     * the same time. Concurrency level 2 sizes it for about two writers.
     */
    public ConcurrentHashMap<String, SourceDataLine> sDLmap = new ConcurrentHashMap<String, SourceDataLine>(6, 0.75f, 2);
    public ConcurrentHashMap<String, SourceDataLine> destSDLmap = new ConcurrentHashMap<String, SourceDataLine>(6, 0.75f, 2);

    /**
     * put() replaces any earlier entry for the same key. Each device key is therefore reset to
     * "none", and the mixer info below is looked up from "none". A later radio with the same
     * radioName replaces this one in radioMapping.
     */
    Radio(String inMixerString, String outMixerString, String radioName, String displayName, Integer theMask, Integer indx) {
        Master.devicesOut.put(outMixerString, "none");
        Master.devicesIn.put(inMixerString, "none");
        Master.radioMapping.put(radioName, this);
        inMixerInfo = LoopAudio.getMixerInfo(Master.devicesIn.get(inMixerString));
        outMixerInfo = LoopAudio.getMixerInfo(Master.devicesOut.get(outMixerString));

        name = radioName;
        this.displayName = displayName;
        selMask = theMask;
        aLineRef = indx; //index of this radio's audio line

    }
    
    /**
     * A new LoopAudio is started only when none is alive and an input mixer is known, so repeated
     * calls start at most one loop.
     */
    void startTDL(){
        try
        {
            if (loopAudio != null && loopAudio.isAlive()) {
                if (Master.verbose) System.out.println("Radio: TDL and Loop thread already exists for: " + name);

            } else if (inMixerInfo != null) {
                    if (Master.verbose) System.out.println("Radio: Create new TDL and Loop thread for : "+ name);
                loopAudio = new LoopAudio(name, destSDLmap, this);
                loopAudio.setName(name);
                loopAudio.setPriority(Thread.MAX_PRIORITY);
                // Start the thread that reads this radio's input audio and passes it to the destination lines
                loopAudio.start();
            }
        } catch (NullPointerException e) {
            System.out.println("TDL LOOP: Error starting Loop  : " + e);
        }        
    }
    
    
    void stopTDL(){
        try
        {
            if (loopAudio != null && loopAudio.isAlive()) {
                if (Master.verbose) System.out.println("Radio: Setting stop flag on TDL Loop for: "+ name);
                loopAudio.isActive = false;
            }
        } catch (NullPointerException e) {
            System.out.println("TDL LOOP: Error stopping Loop  : " + e);
        }        
    }
    
    /**
     * A radio works only when it is both not failed and powered.
     */
    public Boolean radioWorking()
    {
        return !failed && powered;
    }

    /* @Title muteAllSDLsToRadio
     * @Description  Sets the mute state of all the source lines to this radio
     */
    void muteAllSDLsToRadio(boolean flag) {
        SourceDataLine sDL;

        if (Master.verbose) {
            System.out.println("Radio: On " + name + " set Mute on all lines to: " + flag);
        }
        // Iterating a ConcurrentHashMap never throws ConcurrentModificationException. Lines added
        // or removed during the loop may or may not be seen.
        for (Iterator<SourceDataLine> e = sDLmap.values().iterator(); e.hasNext();) {
            sDL = e.next();
            if (sDL != null) {
                if (Master.verbose) {
                    System.out.println("Radio: SDL to " + name + " MUTE: " + flag);
                }
                mySDL.changeSDLMute(flag, sDL);
            }
        }

    }

    /**
     * A frequency of "0" marks the radio failed. The return value is the name plus a space, or an
     * empty string, so results can be joined into a fail list. A null freq clears the failure.
     */
    public String setFreq(String freq) {
        this.freq = freq;
        if ("0".equals(freq)) {
            failed = true;
            if (Master.verbose) {
                System.out.println("Radio: Fail Radio: " + name);
            }
            return name + " ";
        } else {
            failed = false;
            if (Master.verbose) {
                System.out.println("Radio: UNFail Radio: " + name);
            }
            return "";
        }

    }

    /**
     * Returns null for any index outside the 0-9 keys set in populateRadioIndex.
     */
    static Radio getCaseRadioSel(int y) {
        return Master.radioIndexLookup.get(y);
    }
    
}
