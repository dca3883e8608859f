/*
 * Routes audio for the audio control panels. It parses incoming volume and frequency status
 * strings, applies listen selections by unmuting or muting per-radio lines in each panel's headset
 * and speaker mixers, and builds the radio-to-radio line network at startup. lineSelect runs
 * doAudioLineSelection once per radio, and each call appends a selected radio's name to the shared
 * Outstring before the list is shown in the window. updateLineSelect replays a panel's stored
 * selections through the same path. Volumes stored on the mix lines by updateVolumes are read back
 * by doAudioLineSelection when it sets headset and speaker levels.
 */
package SolvoVan;

import javax.sound.sampled.SourceDataLine;

public class LineSel {
/*
 * Class for testing audio selection settings (array passed) and then altering volumes
 * 
 */
	
    static String Outstring;
    static int ACPSel;
    
 	/**
 	 * Reads fields 1 to 13 after splitting on runs of ';' and '=', so at least 14 fields are
 	 * needed; a short or non-numeric field throws. Field 11 is the speaker master volume, fields
 	 * 1-10 are the per-line volumes in the order of the switch, and fields 12 and 13 set the PSX
 	 * feed on the speaker. Returns volList unchanged.
 	 */
 	public static String updateVolumes (String volList, int aCPIndex, ACP theACP) {   	 
    	if (Master.verbose) System.out.println("OutSet: Setting all volumes on valid SDLs for ACP "+theACP.name);
    	String ACPout = "";
	    String delims = "[;=]+";  //delims
	    String[] LQarray = volList.split(delims);  //array of the status codes separated by ; or =
	    // The speaker volume is stored before the loop so the speaker scaling in every pass uses
	    // the new value.
	    int spkrval = Integer.parseInt(LQarray[11]);
	    theACP.aSpeaker.volume = spkrval;
	    Radio theRadio = null; 
	    ACP.ACPMixLine srcLine = null;
	    int incomingVol = 0;
	    
	    for (int r =1; r < 14; r++) {
    		incomingVol = Integer.parseInt(LQarray[r]);
    		switch(r) {
            case 1 : srcLine = theACP.aVHFL;
                     break;
            case 2 : srcLine = theACP.aVHFC;
                     break;
            case 3 : srcLine = theACP.aVHFR;
                     break;
            case 4 : srcLine = theACP.aFLT;
                     break;
            case 5 : srcLine = theACP.aCAB;
                     break;
            case 6 : srcLine = theACP.aPA;
                     break;
            case 7 : srcLine = theACP.aHFL;
                     break;
            case 8 : srcLine = theACP.aHFR;
                     break;
            case 9 : srcLine = theACP.aSATL;
                     break;
            case 10: srcLine = theACP.aSATR;
                     break;
            // Field 11 picks no line, so srcLine keeps the SATR line from the previous pass; the r
            // < 11 checks below stop it from being changed again.
            case 11: break;
            case 12: srcLine = theACP.aPSXFeed;
            		 theACP.aSpeaker.setMixLineVolume(spkrval, srcLine);
            		 break;
            case 13: srcLine = theACP.aPSXFeed;
   		 			 theACP.aSpeaker.setMixLineVolume(spkrval, srcLine);
   		 			 break;
            default: theRadio = null;  
    		}//end case
	    
	    	// A line's stored volume changes only when the line has a radio attached; otherwise
	    	// the headset and speaker below are set from the volume stored earlier.
	    	if (srcLine != null) theRadio = srcLine.aLine;
	    	if (theRadio != null) {
	    		if (r < 11) {				
	    			srcLine.volume = incomingVol;	
	    		}
	    	} 
	    	
	    	if (r < 11) {
	    		int adjlinevol;
	    		theACP.aHeadset.setMixLineVolume(srcLine.volume, srcLine);    		
	    		adjlinevol = (theACP.aSpeaker.volume * srcLine.volume) /100;
	    		theACP.aSpeaker.setMixLineVolume(adjlinevol, srcLine);
	    	}
	    
	    	// Every field from 1 to 13 is appended, including the speaker and PSX values, giving "
	    	// | v1 | v2 ... | v13".
	    	if (r < 14) ACPout = ACPout + " | " + incomingVol;	  	    		    		    	
	    }
	    
	    // Index 0, 1 or 2 picks the window label; any other index still updates the mixers but
	    // shows nothing.
	    switch (aCPIndex) {
	    	case 0 : Master.winMain.ALVol.setText(ACPout);
	    			 break;
	    	case 1 : Master.winMain.ARVol.setText(ACPout);
	    			 break;
	    	case 2 : Master.winMain.ASVol.setText(ACPout);
	    			 break;	    	
	    }
    
	return volList;		
}
        
    
    
/**
 * val is a bit set of selections; each radio, and the speaker, counts as selected when val shares
 * a bit with its selMask. Returns val unchanged.
 */
public static int lineSelect(int val, int aCPIndex, ACP theACP) {
	if (Master.verbose) System.out.println("LineSelect: Line selection on "+theACP.name
			+" to the value: "+val);

	Outstring = ""; 
	doAudioLineSelection(val, theACP, Master.VHFL);
	doAudioLineSelection(val, theACP, Master.VHFC);
	doAudioLineSelection(val, theACP, Master.VHFR);	
	doAudioLineSelection(val, theACP, Master.FLT);
	doAudioLineSelection(val, theACP, Master.CAB);
	doAudioLineSelection(val, theACP, Master.PA);
	doAudioLineSelection(val, theACP, Master.HFL);
	doAudioLineSelection(val, theACP, Master.HFR);
	doAudioLineSelection(val, theACP, Master.SATL);
	doAudioLineSelection(val, theACP, Master.SATR);
   	
	// The speaker flag is stored before updateSpeakerMutes runs, so that update sees the new
	// state.
	int SPKRcheck = val & theACP.aSpeaker.selMask;
	if (SPKRcheck != 0) {
		theACP.aSpeaker.selected = true;
	} else {
		theACP.aSpeaker.selected = false;
	} 
	
	theACP.updateSpeakerMutes();
	
	switch(aCPIndex) {
		case 0: Master.winMain.ALReceive.setText(Outstring);
			 break;
		case 1: Master.winMain.ARReceive.setText(Outstring);
			 break;
		case 2: Master.winMain.ASReceive.setText(Outstring);
			 break;
	}
	return val;
}
    


/**
 * Flag 1 shows ON and clears the FLT radio's failed flag; any other value shows OFF and marks it
 * failed.
 */
static void servIntEnabled(int flag) {
	String setting;
	if (flag==1) {
		setting = "ON";
		Master.FLT.failed = false;
	} else {
		setting = "OFF";
		Master.FLT.failed = true;
	}
	Master.winMain.INTServ.setText(setting);	
}
    

/**
 * Changes only the label; no radio state is touched.
 */
static void cabIntEnabled(int flag) {
	String setting;
	if (flag==1) setting="ON"; else setting="OFF";
	Master.winMain.INTCabin.setText(setting);	
}
    

static void doAudioLineSelection(int val, ACP settingACP, Radio srcRadio) {
    //val = value of reported selection, settingACP = ACP source of selection (e.g. CPT or FO)
    // and srcRadio = Radio - which is the destination radio it now selects.
	
	int maskCheck;
	int newvol;
	ACP actionACP = settingACP;
	SourceDataLine theSDL = null;
	
	// obsOverride of -1 or 1 redirects the mixer changes to the captain's or first officer's
	// panel. Selection flags and volumes are still read from, and written to, the setting panel's
	// line.
	if (Master.obsOverride == -1) {
		actionACP = Master.CPTACP;
	} else if (Master.obsOverride == 1) {
		actionACP = Master.FOACP;
	} else {
		actionACP = settingACP;
	}
		
	//get the line objects that this refers to...
		ACP.ACPMixLine srcActLine = ACP.getACPSelLine(srcRadio.aLineRef, actionACP);  //mixerline on the ACP in command to be actioned
		ACP.ACPMixLine srcSetLine = ACP.getACPSelLine(srcRadio.aLineRef, settingACP);  //mixerline on the ACP in command source
  	
	// -2 forces deselection, and -1 forces selection without touching the selected flag. Any other
	// value is masked: val 5 with selMask 4 gives 4, so the line is selected; val 2 gives 0, so it
	// is deselected.
	if (val == -2) {
		maskCheck = 0;  //line not selected
	} else if (val != -1) {  		
		maskCheck = val & srcActLine.selMask;
	} else { 
		maskCheck = val;  //special case for when switching on an override
	}
	
	if (maskCheck != 0) {
		Outstring = Outstring + " "+srcRadio.displayName;

		if (maskCheck != -1) {  //ignore on OVD (special case used only on cockpit when override is activated)
			srcSetLine.selected = true;
		}

		// Mixer lines change only when both the radio and the setting panel report working; the
		// selected flag and Outstring are updated regardless.
		if(srcRadio.radioWorking() && settingACP.aCPWorking()) {
			//get the SDL in the ACP headset mixer that this command refers to
			if ((srcRadio.inMixerInfo != null) && (actionACP.HeadsetMixerInfo != null)) {
				mySDL.changeSDLMuteRadios(actionACP.aHeadset.aLine, srcRadio, false);

				// The headset level is the setting line's stored volume, with no speaker scaling.
				newvol =  srcSetLine.volume;
				actionACP.aHeadset.setMixLineVolume(newvol, srcActLine);
								
				if (actionACP.inOverride) {  //We need to then update to the other ACP -so make the same changes
					if (settingACP.HeadsetMixerInfo != null) {
						mySDL.changeSDLMuteRadios(settingACP.aHeadset.aLine, srcRadio, false);
						settingACP.aHeadset.setMixLineVolume(srcSetLine.volume, srcSetLine);
					}
				}
			}
			
			// Whether the speaker plays the radio depends on the setting panel's speaker
			// selection, even when the mixer belongs to the action panel. The level is the line
			// volume times the speaker volume over 100.
			if ((srcRadio.inMixerInfo != null) && (actionACP.SpeakerMixerInfo != null)) {
				theSDL = actionACP.aSpeaker.aLine.sDLmap.get(srcRadio.name);
				
				if (settingACP.aSpeaker.selected) {
					mySDL.changeSDLMute(false, theSDL);
					newvol = (srcSetLine.volume * settingACP.aSpeaker.volume) /100;
					actionACP.aSpeaker.setMixLineVolume(newvol, srcActLine);
				} else {
					mySDL.changeSDLMute(true, theSDL);
				}
				
				// In override, the same mute or unmute and level are repeated on the setting
				// panel's own speaker.
				if (actionACP.inOverride) {  //We need to then update to the other ACP -so make the same changes
					if (settingACP.SpeakerMixerInfo != null) {
						theSDL = settingACP.aSpeaker.aLine.sDLmap.get(srcRadio.name);		
						if (settingACP.aSpeaker.selected) {
							mySDL.changeSDLMute(false, theSDL);
							newvol = (srcSetLine.volume * settingACP.aSpeaker.volume) /100;
							settingACP.aSpeaker.setMixLineVolume(newvol, srcSetLine);						
						} else {
							mySDL.changeSDLMute(true, theSDL);
						}
					}
				}
			}		
		} 								
	} else {
		 if (maskCheck != -1) {
			 srcSetLine.selected = false;	 
		 }
		 
		 // In direct mode the captain's VHFL line is left unmuted here.
		 if (Master.vHFLDirect && (srcActLine == Master.CPTACP.aVHFL)) {
			 System.out.println("OutSel: Can't remove VHFL when in DIRECT");
		 } else if (srcRadio != Radio.getCaseRadioSel(settingACP.micSelLine)) {		     
		     if (srcRadio.inMixerInfo != null) {
		    	 if (Master.verbose) System.out.println("OutSel: "+srcRadio.name+" on "+settingACP.name+" - not selected for listening - muting SDL");		    	
			     theSDL = actionACP.aSpeaker.aLine.sDLmap.get(srcRadio.name); 
			     mySDL.changeSDLMute(true, theSDL);
			     theSDL = actionACP.aHeadset.aLine.sDLmap.get(srcRadio.name);
			     mySDL.changeSDLMute(true, theSDL);		    	 
		     }		        
		 }		
	}
	
	// Every path reaches this line, so muteState always mirrors the setting line's selected flag.
	srcSetLine.muteState = !srcSetLine.selected;
	
}


static void updateAllSpeakers() {
	Master.CPTACP.updateSpeakerMutes();
	Master.FOACP.updateSpeakerMutes();
	Master.OBSACP.updateSpeakerMutes();	
}


static void updateAllLineSelect(ACP theACP) {
	updateLineSelect(theACP, Master.VHFL);
	updateLineSelect(theACP, Master.VHFC);
	updateLineSelect(theACP, Master.VHFR);
	updateLineSelect(theACP, Master.HFL);
	updateLineSelect(theACP, Master.HFR);
	updateLineSelect(theACP, Master.SATL);
	updateLineSelect(theACP, Master.SATR);
	updateLineSelect(theACP, Master.FLT);
	updateLineSelect(theACP, Master.CAB);
	updateLineSelect(theACP, Master.PA);	
}


/**
 * A selected line is replayed with its own selMask, which passes the mask check in
 * doAudioLineSelection whenever selMask is nonzero. An unselected line is replayed with -2, which
 * deselects it.
 */
static void updateLineSelect(ACP theACP, Radio theRadio) {
	
	ACP.ACPMixLine destACPMixLine = ACP.getACPSelLine(theRadio.aLineRef, theACP);	
	int val;
	
	if (destACPMixLine.selected) {
		val = destACPMixLine.selMask;
	} else {
		val = -2;
	}
	
	doAudioLineSelection(val, theACP, theRadio);
	
}

/**
 * Fields 1 to 5 are the VHFL, VHFC, VHFR, HFL and HFR frequencies. The text returned by each
 * setFreq is concatenated into the failure list.
 */
static void updateFreqs(String freqs) {
	String failstring = "";
    String delims = "[;=]+";  //delims
    String[] LQarray = freqs.split(delims);  //array of the individual status codes separated by ; or =
      
    failstring = Master.VHFL.setFreq(LQarray[1]);
    failstring = failstring+Master.VHFC.setFreq(LQarray[2]);
    failstring = failstring+Master.VHFR.setFreq(LQarray[3]);
    failstring = failstring+Master.HFL.setFreq(LQarray[4]);
    failstring = failstring+Master.HFR.setFreq(LQarray[5]);
    
    Master.winMain.FailList.setText(failstring);
    
    Master.winMain.Freqs.setText(LQarray[1]+" | "+LQarray[2]+" | "+LQarray[3]+" | "+LQarray[4]+" | "+LQarray[5]);
			
} 


static void buildAllRadioSDLs() {
	buildRadioSDLs(Master.VHFL, true);
	buildRadioSDLs(Master.VHFC, true);
	buildRadioSDLs(Master.VHFR, true);
	buildRadioSDLs(Master.HFL, true);
	buildRadioSDLs(Master.HFR, true);
	buildRadioSDLs(Master.SATL, true);
	buildRadioSDLs(Master.SATR, true);
	buildRadioSDLs(Master.CAB, true);
	buildRadioSDLs(Master.PA, true);
	buildRadioSDLs(Master.FLT, true);
	buildRadioSDLs(Master.CPTr, true);
	buildRadioSDLs(Master.FOr, true);
	buildRadioSDLs(Master.OBSr, true);
	
	// Each PSX input feeds only one crew line, plus the captain's speaker below, rather than the
	// full set that buildRadioSDLs would make.
	buildOneSDL(Master.CPTr, Master.PSXC, false);  //for PSX - all the PSX lines have an audio IN, but only one has an audio OUT
	buildOneSDL(Master.FOr, Master.PSXF, false);
	buildOneSDL(Master.OBSr, Master.PSXO, false);
		
	//for echo channel 
	buildOneSDL(Master.CPTSpkr, Master.PSXC, false);
	
	// A single try covers all three starts, so if one throws, the later ones are skipped.
	try {
		 Master.PSXC.startTDL();
		 Master.PSXF.startTDL();
		 Master.PSXO.startTDL();
	} catch (Exception ex) {
		 System.out.println("LineSel: ERROR: Could not start TDL on PSX Lines - " + " error: " + ex);
    }
}

/**
 * Does nothing except log, including not starting capture, when the source has no input device.
 * Crew lines feed every destination, themselves included; other radios feed the three crew lines
 * and both speakers.
 */
static void buildRadioSDLs(Radio srcRadio, boolean flag) {
	
	if (srcRadio.inMixerInfo != null) {	
		if ((srcRadio == Master.CPTr) || (srcRadio == Master.FOr) || (srcRadio == Master.OBSr)) { 
			 //the CPT / FO / OBS lines connect to all radios
			buildOneSDL(Master.VHFL, srcRadio, flag);		
			buildOneSDL(Master.VHFC, srcRadio, flag);
			buildOneSDL(Master.VHFR, srcRadio, flag);
			buildOneSDL(Master.HFL, srcRadio, flag);
			buildOneSDL(Master.HFR, srcRadio, flag);
			buildOneSDL(Master.SATL, srcRadio, flag);
			buildOneSDL(Master.SATR, srcRadio, flag);				
			buildOneSDL(Master.FLT, srcRadio, flag);
			buildOneSDL(Master.CAB, srcRadio, flag);
			buildOneSDL(Master.PA, srcRadio, flag);
			buildOneSDL(Master.CPTr, srcRadio, flag);
			buildOneSDL(Master.FOr, srcRadio, flag);
			buildOneSDL(Master.OBSr, srcRadio, flag);
		} else {			
			buildOneSDL(Master.CPTr, srcRadio, flag);	
			buildOneSDL(Master.FOr, srcRadio, flag);
			buildOneSDL(Master.OBSr, srcRadio, flag);
			//for echo channel 
			buildOneSDL(Master.CPTSpkr, srcRadio, flag);			
			buildOneSDL(Master.FOSpkr, srcRadio, flag);
		}
		// Capture starts only after all lines from this radio have been made; a failure is printed
		// and not rethrown.
		try {
			 srcRadio.startTDL();
		} catch (Exception ex) {
			 System.out.println("LineSel: ERROR: Could not start TDL on " + srcRadio.name + " error: " + ex);
	        }
	} else { 
		if (Master.verbose) System.out.println("LineSel: Comms from: " + srcRadio.name + " unavailable - no device");	
	}
}

/**
 * Makes a line only when the source has an input mixer and the destination has an output mixer.
 * flag is passed through to mySDL.makeSDL.
 */
static void buildOneSDL(Radio destRadio, Radio srcRadio, boolean flag) {
	if ((srcRadio.inMixerInfo != null) && (destRadio.outMixerInfo != null)) {
		if (Master.verbose) System.out.println("LineSel: Establishing Comms from: " + srcRadio.name + " to: " + destRadio.name);
		mySDL.makeSDL(destRadio, srcRadio, flag);
	}	
}

}
