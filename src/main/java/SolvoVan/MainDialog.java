/*
 * Builds the Swing main window, whose controls write straight into Master's static settings and
 * device maps, so the window keeps no settings of its own. All controls are created in field
 * initializers, which run after super() and before the rest of the constructor body. Each helper
 * adds a caption and its control to a panel as it runs, so the order of the field declarations is
 * the order on screen. Each panel field must therefore be declared before the controls that fill
 * it. redirectSystemStreams is a separate call that sends console output to the Debug tab.
 */
package SolvoVan;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The main window: the connection button and summary above a status tab, the general settings,
 * the audio hardware mapping, the system information and a debug console. Each setting control
 * writes its value into the Master field, or the device key, of its own name.
 */
class MainDialog extends JFrame {

	/**
	 * Its only listener is Master.spawnNet, so what a press does (connect, disconnect or cancel)
	 * is decided there.
	 */
	JButton Connection = new JButton("Connect");
	JLabel ConnectSummary = new JLabel("");
	JLabel netMCUstatus = new JLabel("");

	// status tab
	JPanel Status = new JPanel(new GridLayout(0, 2));
	/**
	 * Each status() call adds a caption and a value label showing " - " to the two-column Status
	 * grid and returns the value label, so these fields are the right-hand cells.
	 */
	JLabel ALMic = status("CPT Mic"), ALReceive = status("CPT Receive"), ALVol = status("CPT Volumes"),
			ALPTT = status("CPT PTT"), ALPower = status("CPT ACP Power");
	JLabel ARMic = status("F/O Mic"), ARReceive = status("F/O Receive"), ARVol = status("F/O Volumes"),
			ARPTT = status("F/O PTT"), ARPower = status("F/O ACP Power");
	JLabel ASMic = status("OBS Mic"), ASReceive = status("OBS Receive"), ASVol = status("OBS Volumes"),
			ASPTT = status("OBS PTT"), ASPower = status("OBS ACP Power");
	JLabel CPTAudio = status("CPT Audio"), OBSAudio = status("OBS Audio"), Freqs = status("Frequencies"),
			FailList = status("Failed Radios"), INTServ = status("Service Interphone"),
			INTCabin = status("Cargo Interphone");

	// general settings: WatchLoop disables the direct children of this panel while connected
	JPanel General = new JPanel(new GridLayout(0, 2));
	/**
	 * The consumer is called after the click has toggled the box, so v is the new state;
	 * alwaysOnTop is also applied to this frame at once.
	 */
	JCheckBox alwaysOnTop = check("Always on top", v -> {
		Master.alwaysOnTop = v;
		setAlwaysOnTop(v);
	});
	JCheckBox startMinimised = check("Start minimised", v -> Master.startMinimised = v);
	JCheckBox connectOnStart = check("Connect on start", v -> Master.connectOnStart = v);
	JCheckBox reconnectOnError = check("Reconnect on error", v -> Master.reconnectOnError = v);
	JCheckBox enableDebug = check("Debug console", v -> Master.enableDebug = v);
	JCheckBox verbose = check("Verbose", v -> Master.verbose = v);
	JCheckBox muteOwnVoice = check("Mute own voice", v -> Master.muteOwnVoice = v);
	JCheckBox allowOBSOverride = check("Allow OBS override", v -> Master.allowOBSOverride = v);
	JCheckBox allowCPTVHFDirect = check("Allow CPT VHF-L direct", v -> Master.allowCPTVHFDirect = v);
	/**
	 * Checking starts the MCDU thread only while mcduThread is null, so checking again does not
	 * start a second one; unchecking only clears the flag.
	 */
	JCheckBox enableMCDU = check("Enable MCDU", v -> {
		Master.enableMCDU = v;
		if (v && Master.mcduThread == null) {
			Master.spawnMCDU();
		}
	});
	// ConnectIP and ConnectPort are read by Master.updateConnectInfo on connect
	JTextField ConnectIP = field(General, "Server IP", null);
	JTextField ConnectPort = field(General, "Server port", null);
	/**
	 * The String setter cannot throw, so any trimmed text, empty included, is stored.
	 */
	JTextField ConnectMCDUIP = field(General, "MCDU server IP", t -> Master.mcduServerIP = t);
	JTextField ConnectMCDUPort = field(General, "MCDU server port", t -> Master.mcduServerPort = Integer.parseInt(t));
	JTextField SidetoneLevel = field(General, "Sidetone level %", t -> Master.sidetoneLevel = Integer.parseInt(t));

	// Configuration - Audio Hardware Mapping
	JPanel jPanel1 = new JPanel(new GridLayout(0, 2));
	JComboBox<String> audCPTMic = in("audCPTMic"), audFOMic = in("audFOMic"), audOBSMic = in("audOBSMic"),
			audFLTIn = in("audFLTIn"), audCABIn = in("audCABIn"), audINTIn = in("audINTIn"),
			audVHFLIn = in("audVHFLIn"), audVHFCIn = in("audVHFCIn"), audVHFRIn = in("audVHFRIn"),
			audHFLIn = in("audHFLIn"), audHFRIn = in("audHFRIn"), audSATLIn = in("audSATLIn"),
			audSATRIn = in("audSATRIn"), audPSXCIn = in("audPSXCIn"), audPSXFIn = in("audPSXFIn"),
			audPSXOIn = in("audPSXOIn");
	JComboBox<String> audCPTHeadset = out("audCPTHeadset"), audFOHeadset = out("audFOHeadset"),
			audOBSHeadset = out("audOBSHeadset"), audVHFLOut = out("audVHFLOut"), audVHFCOut = out("audVHFCOut"),
			audVHFROut = out("audVHFROut"), audFLTOut = out("audFLTOut"), audCABOut = out("audCABOut"),
			audINTOut = out("audINTOut"), audHFLOut = out("audHFLOut"), audHFROut = out("audHFROut"),
			audLSPKROut = out("audLSPKROut"), audRSPKROut = out("audRSPKROut"), audSATLOut = out("audSATLOut"),
			audSATROut = out("audSATROut");
	/**
	 * These four are parsed as int: "2048" stores 2048, while "two" prints "Not a number: two" and
	 * keeps the previous value.
	 */
	JTextField audFrameRate = field(jPanel1, "Frame rate", t -> Master.bitRate = Integer.parseInt(t));
	JTextField audBuffer = field(jPanel1, "Buffer size", t -> Master.bufferSize = Integer.parseInt(t));
	JTextField audBits = field(jPanel1, "Bits", t -> Master.bitNumbers = Integer.parseInt(t));
	JTextField audChannels = field(jPanel1, "Channels", t -> Master.channels = Integer.parseInt(t));

	JTextArea OSInfo = new JTextArea();
	JTextArea debugArea = new JTextArea();

	MainDialog() {
		super("ACP Audio Manager");
		Connection.addActionListener(e -> Master.spawnNet());
		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
		top.add(Connection);
		top.add(ConnectSummary);
		top.add(netMCUstatus);

		// Both areas are filled only by code; read-only keeps typed text from mixing into them.
		OSInfo.setEditable(false);
		debugArea.setEditable(false);
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab("Status", Status);
		tabs.addTab("General", General);
		// The mapping grid holds 35 rows (16 inputs, 15 outputs, 4 fields), so it and the two text
		// tabs scroll; Status and General do not.
		tabs.addTab("Configuration - Audio Hardware Mapping", new JScrollPane(jPanel1));
		tabs.addTab("System", new JScrollPane(OSInfo));
		tabs.addTab("Debug", new JScrollPane(debugArea));

		add(top, BorderLayout.NORTH);
		add(tabs, BorderLayout.CENTER);
		// With DO_NOTHING_ON_CLOSE the close button neither hides nor disposes the frame; shutdown
		// is left to Master.GracefulClose, called from windowClosing.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				Master.GracefulClose();
			}
		});
		setSize(760, 560);
	}

	/**
	 * Points System.out and System.err at the debug tab.
	 */
	void redirectSystemStreams() {
		OutputStream toArea = new OutputStream() {
			@Override
			public void write(int b) {
				// A single byte is wrapped in a one-byte array so that both write paths end in the
				// same append.
				write(new byte[] { (byte) b }, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len) {
				// Bytes become text on the printing thread with the default charset. The append is
				// queued with invokeLater because output can come from any thread while Swing text
				// should change on the event dispatch thread. Queued appends keep their order.
				String text = new String(b, off, len);
				SwingUtilities.invokeLater(() -> debugArea.append(text));
			}
		};
		// Autoflush makes each println reach the area without a manual flush; out and err share
		// one target, so their text interleaves in the order it is written.
		System.setOut(new PrintStream(toArea, true));
		System.setErr(new PrintStream(toArea, true));
	}

	private JLabel status(String caption) {
		JLabel label = new JLabel(" - ");
		Status.add(new JLabel(caption));
		Status.add(label);
		return label;
	}

	private JCheckBox check(String caption, Consumer<Boolean> set) {
		JCheckBox box = new JCheckBox(caption);
		// The listener fires on user clicks and on doClick but not on setSelected, so setting the
		// box from code leaves Master unchanged.
		box.addActionListener(e -> set.accept(box.isSelected()));
		General.add(box);
		return box;
	}

	/**
	 * A field with a setter applies its text on Enter and when it loses focus; text that is not a
	 * number leaves an integer setting as it was.
	 */
	private JTextField field(JPanel panel, String caption, Consumer<String> set) {
		JTextField field = new JTextField();
		if (set != null) {
			// apply runs on Enter and again on focus loss, so Enter followed by Tab stores the
			// same value twice; the text is trimmed first, so " 55 " parses as 55.
			Runnable apply = () -> {
				try {
					set.accept(field.getText().trim());
				} catch (NumberFormatException e) {
					// After redirectSystemStreams this message lands in the Debug tab.
					System.out.println("Not a number: " + field.getText());
				}
			};
			field.addActionListener(e -> apply.run());
			field.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					apply.run();
				}
			});
		}
		panel.add(new JLabel(caption));
		panel.add(field);
		return field;
	}

	private JComboBox<String> in(String key) {
		// The box is filled from the list as it is when the dialog is built, so
		// QueryMixers.queryMixers must run first; a later call assigns new arrays and leaves
		// existing boxes unchanged.
		return device(key, QueryMixers.inputList, Master.devicesIn);
	}

	private JComboBox<String> out(String key) {
		return device(key, QueryMixers.outputList, Master.devicesOut);
	}

	/**
	 * The chosen name goes into the device map under the key that MainDialogSetup and RadioSetup
	 * read.
	 */
	private JComboBox<String> device(String key, String[] names, Map<String, String> devices) {
		JComboBox<String> box = new JComboBox<String>(names);
		// setSelectedItem called from code also fires this listener, so selections made
		// programmatically reach the map as well.
		box.addActionListener(e -> devices.put(key, (String) box.getSelectedItem()));
		// substring(3) drops the first three characters: "audCPTMic" is shown as "CPTMic".
		jPanel1.add(new JLabel(key.substring(3)));
		jPanel1.add(box);
		return box;
	}
}
