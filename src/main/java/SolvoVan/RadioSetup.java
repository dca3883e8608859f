/*
 * Builds every Radio, naming the device keys, display names, selection masks and audio-line
 * indices for each. Each Radio constructor registers its keys in the devicesIn and devicesOut maps
 * and itself in radioMapping. instantiateRadios() creates the radios and then fills
 * radioIndexLookup. updateAllRadioMixers() dereferences the same fields, so it needs
 * instantiateRadios() to have run first.
 */
package SolvoVan;

/**
 * Extending Master lets the radio fields and device maps inherited from it be used unqualified.
 */
public class RadioSetup extends Master {
    
    

    /*
     * Receiver selection values
     */
    static int VLmask = 0x01;
    /**
     * Each mask is one distinct bit, doubling from 0x01 to 0x1000, so several receivers can be
     * combined in one value; for example, VHF-L plus HF-L is 0x01 | 0x40 = 0x41.
     */
    static int VCmask = 0x02;
    static int VRmask = 0x04;
    static int FLTmask = 0x08;
    static int CABmask = 0x10;
    static int PAmask = 0x20;
    static int HFLmask = 0x40;
    static int HFRmask = 0x80;
    static int SATLmask = 0x100;
    static int SATRmask = 0x200;
    static int SPKRmask = 0x400;
    static int NAVLmask = 0x800;
    static int NAVRmask = 0x1000;
    
    
    /* 
     * instantiateRadios
    *  Instantiate mixer and device keys, channel selection checks
    *  Each new instance makes a hashmap entry for stored mixer data
    *  aLineRef is the index of the radio's audio line
    *  note that populateRadioIndex() gives case values for switches
    */
    
    static void instantiateRadios() {
        
        // Operator audio
        CPTr = new Radio("audCPTMic"    , "audCPTHeadset", "CPTHeadset", "CPT Mic", 0     , 99);
        // Headset radios have mask 0 and index 99, and speaker radios mask 0 and index 10, so they
        // match no receiver bit and fall outside the 0–9 keys of radioIndexLookup.
        FOr = new Radio("audFOMic"      , "audFOHeadset" , "FOHeadset" , "FO Mic" , 0     , 99);
        OBSr = new Radio("audOBSMic"    , "audOBSHeadset", "OBSHeadset", "OBS Mic", 0     , 99);
        CPTSpkr = new Radio("audLSPKRIn", "audLSPKROut", "CPTSpkr", "CPT Spkr", 0, 10);
        FOSpkr = new Radio("audRSPKRIn", "audRSPKROut", "FOSpkr", "FO Spkr", 0, 10);
        OBSSpkr = new Radio("audOBSSPKRIn", "audOBSSPKROut", "OBSSpkr", "OBS Spkr", 0, 10);
        OVRD = new Radio("audOBSSPKRIn", "audOBSSPKROut", "OBSSpkr", "OBS Spkr", 0, 99);
        OVRDSpkr = new Radio("audOBSSPKRIn", "audOBSSPKROut", "OVRDSpkr", "OVRD Spkr", 0, 10);

        // Radios
        VHFL = new Radio("audVHFLIn", "audVHFLOut", "VHFL", "VHF-L", VLmask, 0);

        // For each of these ten radios the mask is 1 shifted left by its index; for example, VHF-C
        // has index 1 and mask 0x02, and SAT-R has index 9 and mask 0x200.
        VHFC = new Radio("audVHFCIn", "audVHFCOut", "VHFC", "VHF-C", VCmask, 1);

        VHFR = new Radio("audVHFRIn", "audVHFROut", "VHFR", "VHF-R", VRmask, 2);

        HFL = new Radio("audHFLIn", "audHFLOut", "HFL", "HF-L", HFLmask, 6);

        HFR = new Radio("audHFRIn", "audHFROut", "HFR", "HF-R", HFRmask, 7);

        SATL = new Radio("audSATLIn", "audSATLOut", "SATL", "SAT-L", SATLmask, 8);

        SATR = new Radio("audSATRIn", "audSATROut", "SATR", "SAT-R", SATRmask, 9);

        FLT = new Radio("audFLTIn", "audFLTOut", "FLT", "INT", FLTmask, 3);

        CAB = new Radio("audCABIn", "audCABOut", "CAB", "CAB", CABmask, 4);

        PA = new Radio("audINTIn", "audINTOut", "PA", "PA", PAmask, 5);

        // PSX lines
        PSXC = new Radio("audPSXCIn", "audPSXCOut", "PSXC", "PSXC", 0, 20);
        // The three PSX lines share index 20 and mask 0.
        PSXF = new Radio("audPSXFIn", "audPSXFOut", "PSXF", "PSXF", 0, 20);
        PSXO = new Radio("audPSXOIn", "audPSXOOut", "PSXO", "PSXO", 0, 20);

        // Must come after the radios are built, because it stores the current field values, which
        // would otherwise be null.
        populateRadioIndex();
    }
    
    /* 
     * Radio re-discovery routine
     */
    static void updateAllRadioMixers() {
        // Each call repeats the key pair given to that radio's constructor, so the radio picks up
        // device names changed since it was built.
        updateRadioMixers(CPTr, "audCPTMic", "audCPTHeadset");
        updateRadioMixers(FOr, "audFOMic", "audFOHeadset");
        updateRadioMixers(OBSr, "audOBSMic", "audOBSHeadset");
        updateRadioMixers(VHFL, "audVHFLIn", "audVHFLOut");
        updateRadioMixers(VHFC, "audVHFCIn", "audVHFCOut");
        updateRadioMixers(VHFR, "audVHFRIn", "audVHFROut");
        updateRadioMixers(HFL, "audHFLIn", "audHFLOut");
        updateRadioMixers(HFR, "audHFRIn", "audHFROut");
        updateRadioMixers(SATL, "audSATLIn", "audSATLOut");
        updateRadioMixers(SATR, "audSATRIn", "audSATROut");
        updateRadioMixers(FLT, "audFLTIn", "audFLTOut");
        updateRadioMixers(CAB, "audCABIn", "audCABOut");
        updateRadioMixers(PA, "audINTIn", "audINTOut");

        // PSX lines
        updateRadioMixers(PSXC, "audPSXCIn", "audPSXCOut");
        updateRadioMixers(PSXF, "audPSXFIn", "audPSXFOut");
        updateRadioMixers(PSXO, "audPSXOIn", "audPSXOOut");

        updateRadioMixers(CPTSpkr, "audLSPKRIn", "audLSPKROut");
        updateRadioMixers(FOSpkr, "audRSPKRIn", "audRSPKROut");
    }

    /* Assign input/output audio devices to a radio, if available.
     */
    static void updateRadioMixers(Radio theRadio, String inMixerString, String outMixerString) {
        // Radio.startTDL() starts an audio loop only when inMixerInfo is non-null, so this refresh
        // decides whether a radio can start receiving.
        theRadio.inMixerInfo = LoopAudio.getMixerInfo(devicesIn.get(inMixerString));
        theRadio.outMixerInfo = LoopAudio.getMixerInfo(devicesOut.get(outMixerString));
    }


    /**
     * Keys 0–9 are the same numbers passed as each radio's last constructor argument, which
     * Radio.getCaseRadioSel uses to look a radio up.
     */
    static void populateRadioIndex() {
        // Index lookup of the individual radio instances
        radioIndexLookup.put(0, VHFL);
        radioIndexLookup.put(1, VHFC);
        radioIndexLookup.put(2, VHFR);
        radioIndexLookup.put(3, FLT);
        radioIndexLookup.put(4, CAB);
        radioIndexLookup.put(5, PA);
        radioIndexLookup.put(6, HFL);
        radioIndexLookup.put(7, HFR);
        radioIndexLookup.put(8, SATL);
        radioIndexLookup.put(9, SATR);
    }
}
