package SolvoVan;

import java.util.HashMap;

/*
 *  Monitor running states.
 *  
 *  Mostly, when these values CHANGE from the previous poll, then (and only then)
 *  actions need to be taken related to the input and output
 *  values of each of these 'selector' or 'combiner' settings.
 *  
 *  Defaults are -1 which should __never__ be seen when using the 
 *  system. Seeing -1 indicates a selector variable is being polled
 *  with a target set of values that is inccorrect.
 */
public class Lexicon {

	// Audio select rotary switch value
	PolledInteger rotSelAudioL;
	PolledInteger rotSelAudioC;
	PolledInteger rotSelAudioR;

	// FreqsAntenna selector value
	PolledInteger freqsAntenna;

	// Mic select switch values
	PolledInteger micSelectL;
	PolledInteger micSelectC;
	PolledInteger micSelectR;

	// Radio select rotary switch values
	PolledInteger receiverSelL;
	PolledInteger receiverSelC;
	PolledInteger receiverSelR;

	// ACP and other power status bits
	PolledInteger acpPwrBits;

	// Cockpit Transmit state
	PolledInteger lcpPttCp;

	// FO (aux) Transmit state
	PolledInteger lcpPttFo;

	// Direct vHFL sw (for ACPL)
	PolledInteger vhfLDirSw;

	// OBS audio override
	PolledInteger obsAudioSw;

	// Audio control Panel switch values
	PolledInteger switchesAudioL;
	PolledInteger switchesAudioC;
	PolledInteger switchesAudioR;

	// Internal phones switch values
	PolledInteger intPhoSwServ;
	PolledInteger intPhoSwCargo;

	// Add any polled value to participate in the
	// polling 'add changed values to PSX line requests'
	HashMap<String, PolledInteger> lexiconMap = new HashMap<>();

	// Constructor
	Lexicon() {

		// Each field and its map entry are the same object, so a setValue through the map is seen
		// through the field and the reverse.
		lexiconMap.put("RotSelAudioL", rotSelAudioL = new PolledInteger(-1));
		lexiconMap.put("RotSelAudioC", rotSelAudioC = new PolledInteger(-1));
		lexiconMap.put("RotSelAudioR", rotSelAudioR = new PolledInteger(-1));

		lexiconMap.put("FreqsAntenna", freqsAntenna = new PolledInteger(-1));

		lexiconMap.put("MicSelectL", micSelectL = new PolledInteger(-1));
		lexiconMap.put("MicSelectC", micSelectC = new PolledInteger(-1));
		lexiconMap.put("MicSelectR", micSelectR = new PolledInteger(-1));

		lexiconMap.put("ReceiverSelL", receiverSelL = new PolledInteger(-1));
		lexiconMap.put("ReceiverSelC", receiverSelC = new PolledInteger(-1));
		lexiconMap.put("ReceiverSelR", receiverSelR = new PolledInteger(-1));

		lexiconMap.put("AcpPwrBits", acpPwrBits = new PolledInteger(-1));

		lexiconMap.put("LcpPttCp", lcpPttCp = new PolledInteger(-1));
		lexiconMap.put("LcpPttFo", lcpPttFo = new PolledInteger(-1));
		// The map keys differ from some field names, for example "VhfLDir" for vhfLDirSw, so
		// lookups must use the key strings.
		lexiconMap.put("VhfLDir", vhfLDirSw = new PolledInteger(-1));
		lexiconMap.put("ObsAudio", obsAudioSw = new PolledInteger(-1));

		// Switch Values
		lexiconMap.put("SwitchesAudioL", switchesAudioL = new PolledInteger(-1));
		lexiconMap.put("SwitchesAudioC", switchesAudioC = new PolledInteger(-1));
		lexiconMap.put("SwitchesAudioR", switchesAudioR = new PolledInteger(-1));

		lexiconMap.put("IntPhoServ", intPhoSwServ = new PolledInteger(-1));
		lexiconMap.put("IntPhoCargo", intPhoSwCargo = new PolledInteger(-1));
	}

	// End of constructor

	/**
	 * Internal class to simplify maintenance of the values being polled. This one
	 * is for integer types.
	 * 
	 * 
	 */
	class PolledInteger {
		/**
		 * Starts at -1, which valid polled values never take, so the first real poll always counts
		 * as a change.
		 */
		int theValue;

		public PolledInteger(int iStart) {
			theValue = iStart;
		}

		/**
		 * Stores the value without comparing it. Any change detection is left to the caller, using
		 * getValue first.
		 */
		public void setValue(int value) {
			this.theValue = value;
		}

		public int getValue() {
			return (this.theValue);
		}
	}
}
