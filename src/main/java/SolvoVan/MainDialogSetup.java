/*
 * Loads the saved settings held in the inherited Master fields into the main window's controls,
 * and fills a text area with operating-system and Java details. setDialogs copies flags and
 * numbers directly into the controls. It then calls setDialogforDevice for each audio combo box,
 * which uses checkContainsDevice to test whether the saved device name is among the mixers
 * QueryMixers listed. A missing device sets the shared errDetect flag and blanks its box, and
 * setDialogs shows one error dialog once all boxes are set. errDetect is cleared at the start so a
 * previous run's result does not carry over.
 */
package SolvoVan;

import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

public class MainDialogSetup extends Master {
	//sets up the main dialog
	
	static void setDialogs() {
		
		errDetect = false;
		
		winMain.alwaysOnTop.setSelected(alwaysOnTop);
		winMain.startMinimised.setSelected(startMinimised);
		winMain.connectOnStart.setSelected(connectOnStart);
		winMain.reconnectOnError.setSelected(reconnectOnError);
		winMain.enableDebug.setSelected(enableDebug);
		winMain.verbose.setSelected(verbose);
		winMain.muteOwnVoice.setSelected(muteOwnVoice);
		winMain.allowOBSOverride.setSelected(allowOBSOverride);
		winMain.allowCPTVHFDirect.setSelected(allowCPTVHFDirect);
		winMain.SidetoneLevel.setText(Integer.toString(sidetoneLevel));
		winMain.ConnectIP.setText(serverIP);
		winMain.ConnectPort.setText(Integer.toString(serverPort));
		winMain.ConnectMCDUIP.setText(mcduServerIP);
		winMain.ConnectMCDUPort.setText(Integer.toString(mcduServerPort));
		winMain.enableMCDU.setSelected(enableMCDU);		
		winMain.audFrameRate.setText(Integer.toString(bitRate));
		winMain.audBuffer.setText(Integer.toString(bufferSize));
		winMain.audBits.setText(Integer.toString(bitNumbers));
		winMain.audChannels.setText(Integer.toString(channels));

		// audio in
		setDialogforDevice(winMain.audCPTMic, "audCPTMic" , 1);
		setDialogforDevice(winMain.audFOMic, "audFOMic" , 1);
		setDialogforDevice(winMain.audOBSMic, "audOBSMic", 1);
		setDialogforDevice(winMain.audFLTIn,"audFLTIn", 1);
		setDialogforDevice(winMain.audCABIn,"audCABIn", 1);
		setDialogforDevice(winMain.audINTIn,"audINTIn", 1);
		setDialogforDevice(winMain.audVHFLIn,"audVHFLIn", 1);
		setDialogforDevice(winMain.audVHFCIn,"audVHFCIn", 1);
		setDialogforDevice(winMain.audVHFRIn,"audVHFRIn", 1);
		setDialogforDevice(winMain.audHFLIn,"audHFLIn", 1);
		setDialogforDevice(winMain.audHFRIn,"audHFRIn", 1);
		setDialogforDevice(winMain.audSATLIn,"audSATLIn", 1);
		setDialogforDevice(winMain.audSATRIn,"audSATRIn", 1);
		setDialogforDevice(winMain.audPSXCIn,"audPSXCIn", 1);
		setDialogforDevice(winMain.audPSXFIn,"audPSXFIn", 1);
		setDialogforDevice(winMain.audPSXOIn,"audPSXOIn", 1);

		//audio out
		setDialogforDevice(winMain.audCPTHeadset,"audCPTHeadset", 0);
		setDialogforDevice(winMain.audFOHeadset,"audFOHeadset", 0);
		setDialogforDevice(winMain.audOBSHeadset,"audOBSHeadset", 0);		
		setDialogforDevice(winMain.audVHFLOut,"audVHFLOut", 0);
		setDialogforDevice(winMain.audVHFCOut,"audVHFCOut", 0);
		setDialogforDevice(winMain.audVHFROut,"audVHFROut", 0);
		setDialogforDevice(winMain.audFLTOut,"audFLTOut", 0);
		setDialogforDevice(winMain.audCABOut,"audCABOut", 0);
		setDialogforDevice(winMain.audINTOut,"audINTOut", 0);
		setDialogforDevice(winMain.audHFLOut,"audHFLOut", 0);
		setDialogforDevice(winMain.audHFROut,"audHFROut", 0);
		setDialogforDevice(winMain.audLSPKROut,"audLSPKROut", 0);
		setDialogforDevice(winMain.audRSPKROut,"audRSPKROut", 0);		
		setDialogforDevice(winMain.audSATLOut,"audSATLOut", 0);
		setDialogforDevice(winMain.audSATROut,"audSATROut", 0);		

		//warn if any saved device is missing from the system
	    if (errDetect) { 
	    	JOptionPane.showMessageDialog(null,"Some Audio Devices saved in settings are not on your system.  Check  'Configuration - Audio Hardware Mapping'.", "Import Error", JOptionPane.ERROR_MESSAGE);
	    }
	    	    
	}
		
	/**
	 * Any direction other than 1 is checked against the output list, while setDialogforDevice
	 * treats anything other than 0 as input. The two agree only for 0 and 1, the values setDialogs
	 * passes. The match compares the saved name string with the listed names using equals.
	 */
	static Boolean checkContainsDevice(int direction, String source) {
		Boolean retval;
		if (direction == 1) {
			if (Arrays.asList(QueryMixers.inputList).contains(devicesIn.get(source))) {
				retval = true;
			} else {
				retval = false;				
			}			
		} else {
			if (Arrays.asList(QueryMixers.outputList).contains(devicesOut.get(source))) { 
				retval = true;
			} else {
				retval = false;
			}			
		}
		return retval;
	}	
	
	static void setDialogforDevice(JComboBox jBox, String source, int direction) {
	    
		String tts = "";
		
		if (checkContainsDevice(direction,source)) {
			if (direction == 0) {
		    	tts = devicesOut.get(source);
			} else {
		    	tts = devicesIn.get(source);
			}
		} else {
			// The box is given an empty string instead of the saved name that was not found.
			errDetect = true;
			tts="";
		}
		
		jBox.setSelectedItem(tts);
	}

	/**
	 * Builds three groups of lines (OS, Java runtime, Java specification) separated by blank
	 * lines, each line starting with a space.
	 */
	static void setOSArea() {
		String outputString;
        
		outputString = " OS Name: " + System.getProperty("os.name")+" "+System.getProperty("os.arch") + "\n";
		outputString = outputString + " OS Version: " + System.getProperty("os.version") + "\n";
		outputString = outputString + "\n";
		
		outputString = outputString + " Java Version: " + System.getProperty("java.version") + "\n";
		outputString = outputString + " Java Vendor: " + System.getProperty("java.vendor") + "\n";
		outputString = outputString + "\n";
		
		outputString = outputString + " JRE Spec name: " + System.getProperty("java.specification.name") + "\n";
		outputString = outputString + " JRE Spec version: " + System.getProperty("java.specification.version") + "\n";
		outputString = outputString + " JRE Spec vendor: " + System.getProperty("java.specification.vendor") + "\n";

		winMain.OSInfo.setText(outputString);		
	}
}
