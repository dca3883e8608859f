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
	GolinTeger rotSelAudioL;
	GolinTeger rotSelAudioC;
	GolinTeger rotSelAudioR;

	// FreqsAntenna selector value
	GolinTeger freqsAntenna;

	// Mic select switch values
	GolinTeger micSelectL;
	GolinTeger micSelectC;
	GolinTeger micSelectR;

	// Radio select rotary switch values
	GolinTeger receiverSelL;
	GolinTeger receiverSelC;
	GolinTeger receiverSelR;

	// ACP and other power status bits
	GolinTeger acpPwrBits;

	// Cockpit Transmit state
	GolinTeger lcpPttCp;

	// FO (aux) Transmit state
	GolinTeger lcpPttFo;

	// Direct vHFL sw (for ACPL)
	GolinTeger vhfLDirSw;

	// OBS audio override
	GolinTeger obsAudioSw;

	// Audio control Panel switch values
	GolinTeger switchesAudioL;
	GolinTeger switchesAudioC;
	GolinTeger switchesAudioR;

	// Internal phones switch values
	GolinTeger intPhoSwServ;
	GolinTeger intPhoSwCargo;

	// Add any polled value to participate in the
	// polling 'add changed values to PSX line requests'
	HashMap<String, GolinTeger> lexiconMap = new HashMap<>();

	// Constructor
	Lexicon() {

		// Each field and its map entry are the same object, so a setValue through the map is seen
		// through the field and the reverse.
		lexiconMap.put("RotSelAudioL", rotSelAudioL = new GolinTeger(-1));
		lexiconMap.put("RotSelAudioC", rotSelAudioC = new GolinTeger(-1));
		lexiconMap.put("RotSelAudioR", rotSelAudioR = new GolinTeger(-1));

		lexiconMap.put("FreqsAntenna", freqsAntenna = new GolinTeger(-1));

		lexiconMap.put("MicSelectL", micSelectL = new GolinTeger(-1));
		lexiconMap.put("MicSelectC", micSelectC = new GolinTeger(-1));
		lexiconMap.put("MicSelectR", micSelectR = new GolinTeger(-1));

		lexiconMap.put("ReceiverSelL", receiverSelL = new GolinTeger(-1));
		lexiconMap.put("ReceiverSelC", receiverSelC = new GolinTeger(-1));
		lexiconMap.put("ReceiverSelR", receiverSelR = new GolinTeger(-1));

		lexiconMap.put("AcpPwrBits", acpPwrBits = new GolinTeger(-1));

		lexiconMap.put("LcpPttCp", lcpPttCp = new GolinTeger(-1));
		lexiconMap.put("LcpPttFo", lcpPttFo = new GolinTeger(-1));
		// The map keys differ from some field names, for example "VhfLDir" for vhfLDirSw, so
		// lookups must use the key strings.
		lexiconMap.put("VhfLDir", vhfLDirSw = new GolinTeger(-1));
		lexiconMap.put("ObsAudio", obsAudioSw = new GolinTeger(-1));

		// Switch Values
		lexiconMap.put("SwitchesAudioL", switchesAudioL = new GolinTeger(-1));
		lexiconMap.put("SwitchesAudioC", switchesAudioC = new GolinTeger(-1));
		lexiconMap.put("SwitchesAudioR", switchesAudioR = new GolinTeger(-1));

		lexiconMap.put("IntPhoServ", intPhoSwServ = new GolinTeger(-1));
		lexiconMap.put("IntPhoCargo", intPhoSwCargo = new GolinTeger(-1));
	}

	// End of constructor

	/**
	 * Internal class to simplify maintenance of the values being polled. This one
	 * is for integer types.
	 * 
	 * 
	 */
	class GolinTeger {
		/**
		 * Starts at -1, which valid polled values never take, so the first real poll always counts
		 * as a change.
		 */
		int theValue;

		public GolinTeger(int iStart) {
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
