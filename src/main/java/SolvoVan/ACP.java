package SolvoVan;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Iterator;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.swing.JLabel;

public class ACP {

	// ACPMixLine lines for each Radio/Input.
	ACPMixLine aVHFL = new ACPMixLine(Master.VHFL);
	ACPMixLine aVHFC = new ACPMixLine(Master.VHFC);
	ACPMixLine aVHFR = new ACPMixLine(Master.VHFR);

	ACPMixLine aHFL = new ACPMixLine(Master.HFL);
	ACPMixLine aHFR = new ACPMixLine(Master.HFR);

	ACPMixLine aSATL = new ACPMixLine(Master.SATL);
	ACPMixLine aSATR = new ACPMixLine(Master.SATR);

	ACPMixLine aFLT = new ACPMixLine(Master.FLT);
	ACPMixLine aCAB = new ACPMixLine(Master.CAB);
	ACPMixLine aPA = new ACPMixLine(Master.PA);

	// The "Selected for Headset (and mic) output" objects
	ACPMixLine aHeadset = new ACPMixLine(Master.OBSr); // default line on

	// Speakers
	ACPMixLine aSpeaker = new ACPMixLine(Master.FOSpkr);
	ACPMixLine aPSXFeed = new ACPMixLine(Master.PSXO);

	// Other stuff
	public String name;
	public Boolean fail = false, powered = true, inOverride = false;
	public Mixer.Info HeadsetMixerInfo, SpeakerMixerInfo, MicMixerInfo;
	public int micSelLine = -1;
	public Integer selMask;
	HashMap<Integer, ACPMixLine> aCPIndexMap = new HashMap<>();

	// ==============================================================================
	ACP(String aCPName, Radio theRadio, Radio theSpeaker, String speakerName, String radioName, Integer theMask) {
		name = aCPName;
		HeadsetMixerInfo = theRadio.outMixerInfo;
		SpeakerMixerInfo = theSpeaker.outMixerInfo;
		MicMixerInfo = theRadio.inMixerInfo;
		this.aHeadset.aLine = theRadio;
		this.aSpeaker.aLine = theSpeaker;
		// These assignments rename the shared Radio objects passed in, not copies. The named
		// branches below then replace both lines and set their own names.
		this.aSpeaker.aLine.name = speakerName;
		this.aHeadset.aLine.name = radioName;
		selMask = theMask;
		if ("CPTACP".equals(name)) {
			this.aHeadset.aLine = Master.CPTr;
			this.aSpeaker.aLine = Master.CPTSpkr;
			// Bit 10, which is the speaker's key in aCPIndexMap.
			this.aSpeaker.selMask = RadioSetup.SPKRmask;
			this.aSpeaker.aLine.name = "CPTSpkr";
			this.aHeadset.aLine.name = "CPTHeadset";
			this.aPSXFeed.aLine.name = "PSXC";
			this.aPSXFeed.aLine = Master.PSXC;

		} else if ("FOACP".equals(name)) {
			this.aHeadset.aLine = Master.FOr;
			this.aSpeaker.aLine = Master.FOSpkr;
			this.aSpeaker.selMask = RadioSetup.SPKRmask;
			this.aSpeaker.aLine.name = "FOSpkr";
			this.aHeadset.aLine.name = "FOHeadset";
			this.aPSXFeed.aLine.name = "PSXF";
			this.aPSXFeed.aLine = Master.PSXF;

		} else if ("OBSACP".equals(name)) {
			this.aHeadset.aLine = Master.OBSr;
			this.aSpeaker.aLine = Master.OBSSpkr;
			this.aSpeaker.selMask = RadioSetup.SPKRmask;
			this.aSpeaker.aLine.name = "OBSSpkr";
			this.aHeadset.aLine.name = "OBSHeadset";
			this.aPSXFeed.aLine.name = "PSXO";
			this.aPSXFeed.aLine = Master.PSXO;
		}
		// Set up the index map
		populateACPIndex();
	}

	// ==============================================================================
	/**
	 * Checks a value against the ACP bits, and calls the appropriate updates
	 * routines for matching ACP units
	 * 
	 * @param val
	 *            Integer reflecting JOYSTICK poll value
	 */
	static void checkFailState(Integer val) {
		// A non-zero result means this ACP's power bit is set. For example val = 5 powers CPT (bit
		// 1) and OBS (bit 4), and fails FO (5 & 2 = 0).
		Integer check = val & ACPSetup.ACPLmask;
		ACP theACP = Master.CPTACP;
		Radio theRadio = Master.CPTr;
		JLabel dialogBox = Master.winMain.ALPower;
		// CPT ACP
		doACPPowerUpdate(check, theACP, theRadio, dialogBox);
		// CPT speaker
		theRadio = Master.CPTSpkr;
		doACPPowerUpdate(check, theACP, theRadio, dialogBox);

		// FO ACP
		check = val & ACPSetup.ACPRmask;
		theACP = Master.FOACP;
		theRadio = Master.FOr;
		dialogBox = Master.winMain.ARPower;
		doACPPowerUpdate(check, theACP, theRadio, dialogBox);
		theRadio = Master.FOSpkr;
		doACPPowerUpdate(check, theACP, theRadio, dialogBox);

		// OBS ACP
		check = val & ACPSetup.ACPOBSmask;
		theACP = Master.OBSACP;
		theRadio = Master.OBSr;
		dialogBox = Master.winMain.ASPower;
		doACPPowerUpdate(check, theACP, theRadio, dialogBox);
		theRadio = Master.OBSSpkr;
		doACPPowerUpdate(check, theACP, theRadio, dialogBox);
	}

	// ----------------------------------------------------------
	/**
	 * Is this ACP dead? Update everything on the ACP and its radio instance.
	 * 
	 * @param check
	 * @param theACP
	 * @param theACPRadioInstance
	 * @param dialogBox
	 */
	static void doACPPowerUpdate(Integer check, ACP theACP, Radio theACPRadioInstance, JLabel dialogBox) {
		// NO POWER!
		if (check == 0) {
			theACPRadioInstance.failed = true;
			theACP.powered = false;
			// -1 is the field's initial value and means no mic line is selected.
			theACP.micSelLine = -1;
			if (Master.verbose) {
				System.out.println("ACP: Fail " + theACP.name);
			}
			dialogBox.setText("FAILED");
			// In VHFL direct mode the CPT ACP lines are not muted
			if (Master.vHFLDirect && theACP == Master.CPTACP) {
				// We're NOT muting lines here
			} else {
				// Losing power mutes the radio's lines, but regaining power only clears the flags.
				// Unmuting is left to the next mute update.
				mySDL.muteAllSDLs(theACPRadioInstance);
			}
			// Has power
		} else {
			theACPRadioInstance.failed = false;
			theACP.powered = true;
			dialogBox.setText("OK");
		}
	}

	// =========================================================================
	/**
	 * Returns an ACPMixLine from an int index, into the selMask and my line map
	 * 
	 * @param index
	 *            Integer index, 1 --> An ACPMixLine
	 * @return
	 */
	static ACPMixLine getACPSelLine(int index, ACP theACP) {
		// Returns null for indices 11 to 13, which are stored as null, and for any index not in
		// the map.
		return theACP.aCPIndexMap.get(index);
	}

	// =========================================================================
	/**
	 * Get an ACPMixLine instance from a String
	 * 
	 * @param s
	 *            The radio name
	 * @return
	 */
	static ACPMixLine getACPSelLineFromRadio(String s, ACP theACP) {
		ACPMixLine srcLine = null;

		// An unknown name, including the PSX feed names, returns null.
		if ("VHFL".equals(s)) {
			srcLine = theACP.aVHFL;
		}
		if ("VHFC".equals(s)) {
			srcLine = theACP.aVHFC;
		}
		if ("VHFR".equals(s)) {
			srcLine = theACP.aVHFR;
		}
		if ("FLT".equals(s)) {
			srcLine = theACP.aFLT;
		}
		if ("CAB".equals(s)) {
			srcLine = theACP.aCAB;
		}
		if ("PA".equals(s)) {
			srcLine = theACP.aPA;
		}
		if ("HFL".equals(s)) {
			srcLine = theACP.aHFL;
		}
		if ("HFR".equals(s)) {
			srcLine = theACP.aHFR;
		}
		if ("SATL".equals(s)) {
			srcLine = theACP.aSATL;
		}
		if ("SATR".equals(s)) {
			srcLine = theACP.aSATR;
		}
		return srcLine;
	}

	// ==========================================================================
	/**
	 * Updates all the speaker mixline volumes for this aCP
	 */

	void updateAllRadioVolOnSpeaker() {
		this.calcAndUpdateLineVolOnSpeaker(this.aVHFL);
		this.calcAndUpdateLineVolOnSpeaker(this.aVHFC);
		this.calcAndUpdateLineVolOnSpeaker(this.aVHFR);
		this.calcAndUpdateLineVolOnSpeaker(this.aHFL);
		this.calcAndUpdateLineVolOnSpeaker(this.aHFR);
		this.calcAndUpdateLineVolOnSpeaker(this.aSATL);
		this.calcAndUpdateLineVolOnSpeaker(this.aSATR);
		this.calcAndUpdateLineVolOnSpeaker(this.aFLT);
		this.calcAndUpdateLineVolOnSpeaker(this.aCAB);
		this.calcAndUpdateLineVolOnSpeaker(this.aPA);
	}

	// ==========================================================================
	/**
	 * Determines the LV a speaker should have for a mix line
	 * 
	 * @param srcACPMix
	 */
	void calcAndUpdateLineVolOnSpeaker(ACPMixLine srcACPMix) {
		// Volumes are percentages scaled by the speaker master volume, for example speaker 80 and
		// line 50 give 40. Integer division truncates, so 33 and 33 give 10, not 10.89.
		int adjLineVol = (this.aSpeaker.volume * srcACPMix.volume) / 100;
		// srcACPMix is never aSpeaker here, so only the speaker's device line volume changes, not
		// the stored volume.
		this.aSpeaker.setMixLineVolume(adjLineVol, srcACPMix);
	}

	// ===================================================================
	/**
	 * Update speakers mutes for ACP. Examine ALL the data lines going to the
	 * speaker and apply the parent ACPs current settings. NB Selected is a set
	 * by the joystick button presses
	 * 
	 */
	void updateSpeakerMutes() {
		boolean muteToSet = false; // default, should never be used.
		ACP selSrcACP = this;
		ACPMixLine theSpeakerLine = this.aSpeaker;
		ACPMixLine selSrcSpeakerLine = this.aSpeaker;

		if (theSpeakerLine != null) {
			// muteState is rebuilt from selected on every call. In the test below && binds tighter
			// than ||, so it reads as (CPT speaker in VHFL direct) or (ACP not working and not in
			// override).
			theSpeakerLine.muteState = !theSpeakerLine.selected;
			// Kill it if this is the CPT speaker in VHFL direct mode, or the
			// ACP is not working and not in override
			if (((theSpeakerLine == Master.CPTACP.aSpeaker) && Master.vHFLDirect)
					|| !this.aCPWorking() && !inOverride) {

				if (Master.verbose) {
					System.out.println("ACP: " + name + " Not working or VHFL Direct");
				}
				muteToSet = true;
			} else if (inOverride) {
				// Save off the line but lets determine if anything is selected
				selSrcACP = Master.OBSACP; // set MIC lines from
				// OBS
				if (selSrcACP.aSpeaker.selected && selSrcACP.aCPWorking()) {
					// In override the OBS ACP decides: its speaker selection and working state set
					// the mute, and its line selections and mic line are used for each line below.
					muteToSet = false;
				} else {
					muteToSet = true;
				}
			} else {
				// Mic and speaker lines
				selSrcACP = this;
				muteToSet = theSpeakerLine.muteState;
			}
			selSrcSpeakerLine = selSrcACP.aSpeaker;
			// Clear the whole set of mutes on the speaker
			if (muteToSet) {
				if (Master.verbose) {
					System.out.println("ACP: muting all lines on " + name + " Speaker");
				}
				// This path mutes every line on the speaker, PSX feeds included.
				this.aSpeaker.aLine.muteAllSDLsToRadio(true);
			} else {

				Iterator<String> it = theSpeakerLine.aLine.sDLmap.keySet().iterator();
				while (it.hasNext()) {
					String sr = it.next();
					SourceDataLine sDL = theSpeakerLine.aLine.sDLmap.get(sr);
					// Every key in the speaker's sDLmap must be in ACPSetup.radioLineMap, since a
					// missing name gives a null ID and unboxing it for the >= 19 test throws. PSX
					// feeds use IDs 20 to 22 and radios use 0 to 9, so 19 separates them.
					Integer theLineID = ACPSetup.radioLineMap.get(sr);
					// PSX feed lines are always unmuted
					if ((theLineID >= 19) && (sDL != null)) {
						mySDL.changeSDLMute(false, sDL);
					} else {
						if (sDL != null) {
							// Line we're talking about on ACP
							ACPMixLine srcLineForSpkr = ACP.getACPSelLineFromRadio(sr, selSrcACP);
							Radio micRadio = Radio.getCaseRadioSel(selSrcACP.micSelLine);
							// No mic radio selected
							if (micRadio == null) {

								// For IDs 0 to 9 the name is one of the ten radios
								// getACPSelLineFromRadio knows, so srcLineForSpkr is not null
								// here.
								mySDL.changeSDLMute((!srcLineForSpkr.selected), sDL);

							} else {
								// The radio selected for the mic is always heard on the speaker,
								// even when its line is not selected.
								if (sr.equals(micRadio.name)) {
									mySDL.changeSDLMute(false, sDL);
								} else {
									mySDL.changeSDLMute((!srcLineForSpkr.selected), sDL);
								}
							}

						} else {
							if (Master.verbose) {
								System.out.println("ACP: ERROR ON SPEAKER (UN)MUTE");
							}
						}
					}
				}
			}
		}
	}

	// --------------------------------------------------------------------
	public Boolean aCPWorking() {
		// Power alone is not enough. An ACP works only when powered and not marked fail.
		return (this.powered && !this.fail);
	}

	// =========================================================================
	/**
	 * Sets up the index->Line map for my ACP. Allows me to get a line from the
	 * index in my selMask
	 * 
	 */
	void populateACPIndex() {
		// Indices 0 to 9 must stay aligned with the IDs in ACPSetup.radioLineMap, since both
		// describe the same radio order.
		aCPIndexMap.put(0, aVHFL);
		aCPIndexMap.put(1, aVHFC);
		aCPIndexMap.put(2, aVHFR);

		aCPIndexMap.put(3, aFLT);
		aCPIndexMap.put(4, aCAB);
		aCPIndexMap.put(5, aPA);

		aCPIndexMap.put(6, aHFL);
		aCPIndexMap.put(7, aHFR);

		aCPIndexMap.put(8, aSATL);
		aCPIndexMap.put(9, aSATR);

		// Master output line
		aCPIndexMap.put(10, aSpeaker);

		// Not set
		aCPIndexMap.put(11, null);
		aCPIndexMap.put(12, null);
		aCPIndexMap.put(13, null);
	}

	// ================================================================================================
	// ACPMixLine Class
	// ================================================================================================

	public class ACPMixLine {

		// Line for Speaker or headset
		Radio aLine;
		// Mute state on the mix line
		Boolean muteState = true;
		int volume;
		// Type of input device, line, rcvr, PSX, etc
		int inType;
		// Is directly on ACP Speaker or headset
		Boolean selected = false;
		int selMask;

		// Constructor
		ACPMixLine(Radio theRadio) {
			aLine = theRadio;
			// Every ACPMixLine field reads its radio's selMask when the ACP is built, so all
			// Master radios must exist first.
			selMask = theRadio.selMask;
		}

		// ============================================================================
		void setMixLineVolume(int vol, ACPMixLine srcLine) {
			// Get RADIO instance for Mix Line
			Radio srcRadio = srcLine.aLine;
			// If THIS aCP line _is_ srcLine, also set in this ACP instance. If
			// not, only set in outputs (OBS, etc)
			if (srcLine == this) {
				volume = vol;
			}
			// The override applies only to the device volume. The stored volume above keeps the
			// requested value.
			if (Master.vHFLDirect) {
				// Set VHFL on the CPT aCP Headset mixline to 100, all other
				// lines to 0
				if ((srcRadio == Master.VHFL) && (this == Master.CPTACP.aHeadset)) {
					vol = 100;
				} else {
					vol = 0;
				}
			}
			SourceDataLine sDL = aLine.sDLmap.get(srcRadio.name);
			mySDL.setVolume(vol, sDL);
		}

	}

}
// ================== END ACPMIXLINE ===============================
// =================================================================
