/*
 * Holds the program's shared state in static fields and runs start-up. Start-up fixes the default
 * network and audio values, enumerates the sound mixers, builds the radios, loads the saved
 * settings, builds the ACPs, then creates and shows the main window. Other classes read and write
 * these statics directly, so the radio and ACP fields stay null until main has run the setup
 * calls. spawnNet both starts and stops the network session, and a start brings up a NetThread
 * together with a WatchLoop. GracefulClose records the window position, shuts the MCDU client,
 * saves the settings and exits.
 */
package SolvoVan;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JComboBox;

public class Master {


	/* ************************* GLOBALS ************************** */
	// audio
    static int bufferSize;
    static int bitRate;
    static int bitNumbers;
    static int channels;
    static int frameRate;
    static int frameSize;

    // Network Settings
    static String serverIP;
    static int serverPort;

    // MCDU
    static String mcduServerIP;
    static int mcduServerPort;

    static MainDialog winMain;
    static NetThread netThread;
    static NetMCDU mcduThread;
    static WatchLoop watchLoop;

    static String clientID;
    
    static QueryMixers enumDevices;
    
    static final boolean TO_PSX = true;
    static final boolean FROM_PSX = false;
    
    static JComboBox selJComboBox;
    static Boolean errDetect;


    // mixer dialog variables
    static ConcurrentHashMap<String, String> devicesOut = new ConcurrentHashMap<String, String>();
    static ConcurrentHashMap<String, String> devicesIn = new ConcurrentHashMap<String, String>();

    
    // ACP requirements
    static Radio CPTr;
    static Radio FOr;
    static Radio OBSr;
    static Radio OVRD;

    static Radio OVRDSpkr;
    static Radio CPTSpkr;
    static Radio FOSpkr;
    static Radio OBSSpkr;

    static Radio VHFL;
    static Radio VHFR;
    static Radio VHFC;
    static Radio HFL;
    static Radio HFR;
    static Radio SATL;
    static Radio SATR;
    static Radio FLT;
    static Radio CAB;
    static Radio PA;

    static Radio PSXC;
    static Radio PSXF;
    static Radio PSXO;


    // fast access to all radios via index
    static HashMap<Integer, Radio> radioIndexLookup = new HashMap<Integer, Radio>();

    
    // radioMapping provides lookup of radios by name
    static ConcurrentHashMap<String, Radio> radioMapping = new ConcurrentHashMap<String, Radio>();


    // ACP Data
    static ACP CPTACP;
    static ACP FOACP;
    static ACP OBSACP;
    static ACP OVRDACP;

    /* ************* INI OPTIONS *********************** */
    static boolean alwaysOnTop = false;
    static boolean startMinimised = false;
    static boolean connectOnStart = false;
    static boolean reconnectOnError = false;
    static Integer Winx = 0;
    static Integer Winy = 0;
    static boolean enableDebug = true;
    static boolean enableMCDU = true;
    static boolean verbose = true;

    static boolean muteOwnVoice = false;
    static boolean sidetone = false;
    static boolean allowOBSOverride = true;
    static boolean allowCPTVHFDirect = true;


	// #### Monitor controls #### //
	public static boolean connectFlag = false;
	public static boolean sleeping = false;
	public static boolean vHFLDirect = false;
	/**
	 * Percentage volume at which a speaker hears their own voice; the MCDU client accepts only 0
	 * to 100 for it.
	 */
	static int sidetoneLevel = 25;
	/**
	 * 0 means no OBS override. MicSel sets -2 when VHF-L direct is engaged while this is -1, and
	 * puts -1 back when the captain returns to normal.
	 */
	public static int obsOverride = 0;
  

    /* ********************************* MAIN ********************************* */

    public static void main(final String[] args) {
    	// set server IP,port
        Master.serverIP = "127.0.0.1";
        Master.serverPort = 10747;

        // MCDU Server
        Master.mcduServerIP = "127.0.0.1";
        Master.mcduServerPort = 1863;

        // audio setup
        Master.bufferSize = 4096;
        Master.bitRate = 16384;
        Master.bitNumbers = 16;

        Master.channels = 1;   // mono

        // start up the processes
        Master.enumerateMixers();
       
        RadioSetup.instantiateRadios();
        
        // Runs after the hard-coded defaults above, so any of those values it assigns replaces
        // them before the ACPs and the window are built.
        iniLoad.LoadSettings();
        
        ACPSetup.instantiateACPs();
        
        // create our main Window: winMain
        Master.startWindow();
        MainDialogSetup.setDialogs();
        // show our Window
        winMain.setVisible(true);
        // the MCDU page is offered once the window is up
        if (enableMCDU) {
        	spawnMCDU();
        }

        // connect if set
        if (connectFlag) {
        	spawnNet();
        }

    }


// #### MAIN FUNCTION DEFS START BELOW ####// 

    /**
     * populates and enumerates mixers
     * (allows us to show names on radios etc.)
     *
     */
    static void enumerateMixers() {
		enumDevices = new QueryMixers();
		enumDevices.queryMixers();
    }

    
    static void startWindow() {
    	winMain = new MainDialog();
    	winMain.setAlwaysOnTop(alwaysOnTop);
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension dim = toolkit.getScreenSize();
        // if the screen is smaller than last saved win position
        // reset to top left corner
        if (Winx >= dim.width - 100) {
        	Winx = 0;
        }
        if (Winy >= dim.height - 100) {
        	Winy = 0;
        }
       	winMain.setLocation(Winx,Winy);
       	MainDialogSetup.setOSArea();
		if (startMinimised) {
		       	winMain.setState(Frame.ICONIFIED);
		} else {
		   	winMain.setState(Frame.NORMAL);
		}
		List<Image> icons = new ArrayList<Image>();
		icons.add(toolkit.getImage("app16x16.png"));
		icons.add(toolkit.getImage("app24x24.png"));
		icons.add(toolkit.getImage("app32x32.png"));
		icons.add(toolkit.getImage("app48x48.png"));
	    winMain.setIconImages(icons);
    }
    
    static void spawnMCDU() {
		mcduThread = new NetMCDU(mcduServerIP, mcduServerPort);
		mcduThread.start();
		mcduThread.setName("mcduThread");
		mcduThread.setPriority(Thread.MIN_PRIORITY);
    }
    
    static void spawnNet() {
    	// start only if no network thread exists and we are not sleeping
    	if ((netThread == null) && (!sleeping)) {
    		// connectFlag is raised only when reconnectOnError is set; while it is true and a
    		// WatchLoop exists, the MCDU menu shows Waiting.
    		if (reconnectOnError) {
    			connectFlag = true;
    		}
			// Connection details, mixers, ACP state and source data lines are refreshed in this
			// order before the NetThread is created, so the thread starts with the values typed in
			// the dialog.
			updateConnectInfo();
			RadioSetup.updateAllRadioMixers();
			ACPSetup.updateAllACPs();
			if (enableDebug) {
				winMain.redirectSystemStreams();
			}
			LineSel.buildAllRadioSDLs();
			netThread = new NetThread(serverIP, serverPort);
			netThread.start();
	    	netThread.setName("netThread");
	    	spawnWatch();
    	} else {
    		connectFlag = false;
    		if (netThread != null) {
    			netThread.finalJobs();
    		}
			WatchLoop.setDialogs(false);

    	}
    	
    }

    static void spawnWatch() {
    	watchLoop = new WatchLoop();
    	watchLoop.start();
    	watchLoop.setName("WatchLoop");
    	watchLoop.setPriority(Thread.MIN_PRIORITY);
    }

    /**
     * Synchronized on the Master class, so sends from several threads reach NetThread one at a
     * time; a message is dropped when no session exists.
     */
    static synchronized void sendToPsx(String msg) {
	    if (netThread != null) {
		    netThread.send(msg);
	    }

    }

    static void updateConnectInfo() {
    	// Integer.parseInt throws on non-numeric port text, which leaves serverIP already updated
    	// but no session started.
    	serverIP = winMain.ConnectIP.getText();
    	serverPort = Integer.parseInt(winMain.ConnectPort.getText());
    	RadioSetup.updateAllRadioMixers();
    }

    /*
     *   GRACEFUL EXIT
	 *
	 *
	 */

	public static void GracefulClose() {
		// The position is read before the settings are saved, so the next start reopens the window
		// where it was; the MCDU module is removed before exit.
		Point winloc = winMain.getLocationOnScreen();
		Master.Winx = winloc.x;
		Master.Winy = winloc.y;
		if (enableMCDU && (mcduThread != null)) {
			mcduThread.finalJobs();
		}
	    iniLoad.SaveSettings();
		System.exit(0);
	}

}
