package SolvoVan;

import java.util.concurrent.ConcurrentHashMap;

// =============================================================================
// ACPSetup class
// =============================================================================
/**
 * Mix line setup, which for ACPs must be done once all the radios are brought
 * up.
 * 
 */
public class ACPSetup extends Master {

	// Fixed settings
	// For ACP bit decode/compare
	public static int ACPLmask = 1, ACPRmask = 2, ACPOBSmask = 4;
	/**
	 * ConcurrentHashMap returns null for a missing name.
	 */
	static ConcurrentHashMap<String, Integer> radioLineMap = new ConcurrentHashMap<>();

	// ==============================================================================================
	static void instantiateACPs() {
		populateLookup();
		// Each ACP gets the power bit it is tested against in checkFailState: 1, 2 and 4.
		CPTACP = new ACP("CPTACP", CPTr, CPTSpkr, "CPTSpkr", "CPTHeadset", ACPLmask);
		FOACP = new ACP("FOACP", FOr, FOSpkr, "FOSpkr", "FOHeadset", ACPRmask);
		OBSACP = new ACP("OBSACP", OBSr, OBSSpkr, "OBSSpkr", "OBSHeadset", ACPOBSmask);
		// The override ACP keeps its radios' own names, since the constructor renames them.
		OVRDACP = new ACP("OVRDACP", OVRD, OVRDSpkr, "OVRDSpkr", "OBSSpkr", ACPOBSmask);

	}

	// =========================================================================
	static void populateLookup() {
		// IDs 0 to 9 match the ACP index map. The PSX feeds are numbered from 20 so they pass the
		// >= 19 feed test when speaker mutes are updated.
		radioLineMap.put("VHFL", 0);
		radioLineMap.put("VHFC", 1);
		radioLineMap.put("VHFR", 2);
		radioLineMap.put("FLT", 3);
		radioLineMap.put("CAB", 4);
		radioLineMap.put("PA", 5);
		radioLineMap.put("HFL", 6);
		radioLineMap.put("HFR", 7);
		radioLineMap.put("SATL", 8);
		radioLineMap.put("SATR", 9);
		// PSX feed lines
		radioLineMap.put("PSXC", 20);
		radioLineMap.put("PSXF", 21);
		radioLineMap.put("PSXO", 22);
	}

	// =========================================================================================
	static void updateAllACPs() {
		updateACP(CPTACP, CPTr, CPTSpkr);
		updateACP(FOACP, FOr, FOSpkr);
		updateACP(OBSACP, OBSr, OBSSpkr);
	}

	// ===================================================================================
	/**
	 * Updates MixerInfo objects in ACPs from their radios.
	 * 
	 * @param theACP
	 * @param headsetRadio
	 * @param speakerRadio
	 */
	static void updateACP(ACP theACP, Radio headsetRadio, Radio speakerRadio) {

		// The ACP constructor copies these only once, so this must be rerun after a radio changes
		// its mixers.
		theACP.HeadsetMixerInfo = headsetRadio.outMixerInfo;
		theACP.SpeakerMixerInfo = speakerRadio.outMixerInfo;
		theACP.MicMixerInfo = headsetRadio.inMixerInfo;

	}
}
