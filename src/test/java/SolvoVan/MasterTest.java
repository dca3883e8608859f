/*
 * Writes Mix.properties, starts the program through Master.main and drives it from outside. Two
 * loopback server sockets on free ports accept its simulator and MCDU connections. Tests press
 * buttons and type into the window, send simulator lines, and check labels, Master's static
 * fields, and mute and gain controls on the open audio lines. send and sync finish each batch with
 * an id line and wait until the connection summary shows that id, so a test's assertions run only
 * after its lines have been read. Later tests build on state that earlier ones leave, such as the
 * MCDU socket accepted in start and reconnectOnError reset to off.
 */
package SolvoVan;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.BooleanControl;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.SourceDataLine;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Runs the program as Master.main starts it, against server sockets standing in for the simulator
 * server and the MCDU broker, and the ALSA null device (stubs/asound.conf) as its sound card.
 * The program's state is static, so the tests share one start and run in order.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MasterTest {

	/**
	 * Mixer name that the tests expect in both device lists; the seven keys set at 306 select it,
	 * and every other device key stays "none".
	 */
	static final String DEV = "default [default]";
	static ServerSocket psx, mcdu;
	static BufferedReader simIn, mcduIn;
	static PrintWriter simOut, mcduOut;
	static Properties settings = new Properties();
	/**
	 * Ids sent by sync count up from 101, so the literal "id=4" in connectAndDisconnect never
	 * equals one of them.
	 */
	static int mark = 100;

	@BeforeAll
	static void start() throws Exception {
		// Port 0 lets the system pick a free port; the chosen ports go into the settings file as
		// serverPort and mcduServerPort.
		psx = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		mcdu = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		// After 15 seconds without a connection, accept throws SocketTimeoutException instead of
		// hanging the run.
		psx.setSoTimeout(15000);
		mcdu.setSoTimeout(15000);
		for (String key : "audCPTMic audFOMic audOBSMic audFLTIn audCABIn audINTIn audVHFLIn audVHFCIn audVHFRIn audHFLIn audHFRIn audSATLIn audSATRIn audPSXCIn audPSXFIn audPSXOIn audLSPKRIn audRSPKRIn audOBSSPKRIn audCPTHeadset audFOHeadset audOBSHeadset audVHFLOut audVHFCOut audVHFROut audFLTOut audCABOut audINTOut audHFLOut audHFROut audLSPKROut audRSPKROut audSATLOut audSATROut audOBSSPKROut audPSXCOut audPSXFOut audPSXOOut".split(" ")) {
			settings.setProperty(key, "none");
		}
		for (String key : "audCPTMic audOBSMic audVHFLIn audVHFCIn audCPTHeadset audFOHeadset audVHFLOut".split(" ")) {
			settings.setProperty(key, DEV);
		}
		// Flat key/value pairs read two at a time by the loop below; an odd length would throw
		// ArrayIndexOutOfBoundsException.
		String[] values = { "enableMCDU", "true", "allowOBSOverride", "true", "allowCPTVHFDirect", "true",
				"verbose", "false", "enableDebug", "false", "Winx", "0", "Winy", "0", "serverIP", "127.0.0.1",
				"serverPort", "" + psx.getLocalPort(), "mcduServerIP", "127.0.0.1", "mcduServerPort",
				"" + mcdu.getLocalPort(), "sidetoneLevel", "30", "bufferSize", "4096", "bitRate", "16384",
				"bitNumbers", "16", "channels", "1" };
		for (int i = 0; i < values.length; i += 2) {
			settings.setProperty(values[i], values[i + 1]);
		}
		// The file must exist before Master.main, which loads it at start.
		writeSettings(settings);
		Master.main(new String[0]);
		// enableMCDU is true in the file, so the program opens the broker connection during start.
		// This socket stays open for the whole class, and mcduPage later reads the lines that have
		// piled up on it.
		Socket broker = mcdu.accept();
		// With a read timeout, readLine in expect throws after 10 seconds instead of blocking
		// forever.
		broker.setSoTimeout(10000);
		mcduIn = new BufferedReader(new InputStreamReader(broker.getInputStream()));
		mcduOut = new PrintWriter(broker.getOutputStream(), true);
	}

	static void writeSettings(Properties props) throws IOException {
		try (FileOutputStream out = new FileOutputStream("Mix.properties")) {
			props.store(out, null);
		}
	}

	static void await(String what, BooleanSupplier condition) throws InterruptedException {
		// Polls at most 200 times at 50 ms, about 10 seconds. The condition is checked once more
		// after the loop, so it still passes if it turns true at the last moment.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean(), what);
	}

	static void awaitText(String expected, javax.swing.JLabel label) throws InterruptedException {
		// The failure message is built when awaitText is called, so "but was" shows the label text
		// at the start of the wait.
		await(expected + " but was " + label.getText(), () -> expected.equals(label.getText()));
	}

	static void click(AbstractButton button) throws Exception {
		// invokeAndWait returns only after doClick and its listeners have run on the event thread.
		SwingUtilities.invokeAndWait(button::doClick);
	}

	/** Presses Connect and accepts the connection; with lexicon, sends the L lines the tests use. */
	static void connect(boolean lexicon) throws Exception {
		click(Master.winMain.Connection);
		accept(lexicon);
	}

	static void accept(boolean lexicon) throws Exception {
		Socket sim = psx.accept();
		sim.setSoTimeout(10000);
		simIn = new BufferedReader(new InputStreamReader(sim.getInputStream()));
		simOut = new PrintWriter(sim.getOutputStream(), true);
		// The L lines give names to the Q line numbers; without them, a line such as "Qi3=1"
		// leaves the labels unchanged (see malformedAndUnknownLinesAreDropped).
		if (lexicon) {
			send("Ls1(E)=RotSelAudioL", "Ls2(E)=FreqsAntenna", "Li3(E)=ReceiverSelL", "Li4(E)=MicSelectL",
					"Li5(E)=AcpPwrBits", "Lh6(E)=SwitchesAudioL", "Lh7(E)=SwitchesAudioC", "Lh8(E)=LcpPttCp",
					"Lh9(E)=VhfLDir", "Lh10(E)=ObsAudio", "Lh11(E)=IntPhoServ", "Lh12(E)=IntPhoCargo");
		}
		// Even without the lexicon, sync confirms that the program is reading the new connection.
		sync();
	}

	static void connected() throws Exception {
		if (Master.netThread == null) {
			connect(true);
		}
	}

	static void disconnect() throws Exception {
		click(Master.winMain.Connection);
		// watchLoop != null guards the isAlive call for the case in which no watch loop has been
		// created yet.
		await("disconnected", () -> Master.netThread == null && Master.watchLoop != null && !Master.watchLoop.isAlive());
	}

	/** Sends the lines, then an id line, and waits until the program has shown it. */
	static void send(String... lines) throws InterruptedException {
		for (String line : lines) {
			simOut.println(line);
		}
		sync();
	}

	static void sync() throws InterruptedException {
		// Pre-increment: the first id is 101.
		String id = "" + ++mark;
		simOut.println("id=" + id);
		// Lines on one socket arrive in order, so the id showing means the program has read every
		// line sent before it.
		awaitText("CONNECTED - client " + id, Master.winMain.ConnectSummary);
	}

	static String expect(BufferedReader in, String part) throws IOException {
		String line;
		// Lines without the part are skipped; end of stream falls through to fail, and a silent
		// peer hits the socket timeout.
		while ((line = in.readLine()) != null) {
			if (line.contains(part)) {
				return line;
			}
		}
		// fail is generic, so it can stand as the String return although it always throws.
		return fail("no line with " + part);
	}

	static boolean muted(SourceDataLine line) {
		return ((BooleanControl) line.getControl(BooleanControl.Type.MUTE)).getValue();
	}

	static float gain(SourceDataLine line) {
		return ((FloatControl) line.getControl(FloatControl.Type.MASTER_GAIN)).getValue();
	}

	static float dB(int percent) {
		// Math.log is the natural logarithm: dB(80) = 20·ln 0.8 ≈ -4.46, dB(100) = 0, and dB(0) is
		// negative infinity.
		return (float) (20.0 * Math.log(percent / 100.0));
	}

	static boolean childrenEnabled(javax.swing.JPanel panel, boolean enabled) {
		// A panel with no children counts as matching.
		return Arrays.stream(panel.getComponents()).allMatch(c -> c.isEnabled() == enabled);
	}

	@Test
	@Order(1)
	void startShowsSettingsAndDevices() {
		MainDialog win = Master.winMain;
		assertTrue(win.isShowing());
		assertEquals("" + psx.getLocalPort(), win.ConnectPort.getText());
		assertEquals("" + mcdu.getLocalPort(), win.ConnectMCDUPort.getText());
		assertEquals("30", win.SidetoneLevel.getText());
		assertEquals("16384", win.audFrameRate.getText());
		assertTrue(win.allowOBSOverride.isSelected());
		assertFalse(win.verbose.isSelected());
		assertEquals(DEV, win.audCPTMic.getSelectedItem());
		assertEquals(DEV, win.audVHFLOut.getSelectedItem());
		assertEquals("none", win.audFOMic.getSelectedItem());
		assertEquals("none", QueryMixers.inputList[0]);
		assertTrue(Arrays.asList(QueryMixers.inputList).contains(DEV));
		assertEquals("none", QueryMixers.outputList[0]);
		assertTrue(Arrays.asList(QueryMixers.outputList).contains(DEV));
		// An equal count means the box holds exactly the queried outputs, "none" included.
		assertEquals(QueryMixers.outputList.length, win.audCPTHeadset.getItemCount());
		assertTrue(win.OSInfo.getText().contains("Java Version: " + System.getProperty("java.version")));
		assertFalse(Master.errDetect);
	}

	@Test
	@Order(2)
	void connectAndDisconnect() throws Exception {
		connect(false);
		simOut.println("id=4");
		awaitText("CONNECTED - client 4", Master.winMain.ConnectSummary);
		// The test expects every direct child of General and of the mapping panel to be disabled
		// while connected.
		await("settings disabled", () -> childrenEnabled(Master.winMain.General, false) && childrenEnabled(Master.winMain.jPanel1, false));
		assertEquals("Disconnect", Master.winMain.Connection.getText());
		disconnect();
		// The first line the program sends on this connection must be exactly "exit".
		assertEquals("exit", simIn.readLine());
		assertEquals("", Master.winMain.ConnectSummary.getText());
		assertEquals("Connect", Master.winMain.Connection.getText());
		assertTrue(childrenEnabled(Master.winMain.General, true) && childrenEnabled(Master.winMain.jPanel1, true));
	}

	@Test
	@Order(3)
	void reconnectsAfterDroppedConnection() throws Exception {
		click(Master.winMain.reconnectOnError);
		assertTrue(Master.reconnectOnError);
		connect(false);
		// Closing the socket's output stream closes the socket, so the program sees the connection
		// drop.
		simOut.close();
		awaitText("No Connection. Awaiting Retry...", Master.winMain.ConnectSummary);
		assertEquals("Cancel", Master.winMain.Connection.getText());
		// The retry reaches the same server socket, and sync shows it is connected again.
		accept(false);
		disconnect();
		assertFalse(Master.connectFlag);
		click(Master.winMain.reconnectOnError);
		assertFalse(Master.reconnectOnError);
	}

	@Test
	@Order(4)
	void volumesFollowTheAudioSelector() throws Exception {
		connected();
		// Thirteen volumes: the label lists each after " | ", the first (80) and second (50) set
		// the captain's VHFL and VHFC gains, and the eleventh (90) sets the speaker volume.
		send("Qs1=80;50;50;50;50;50;50;50;50;50;90;0;0");
		assertEquals(" | 80 | 50 | 50 | 50 | 50 | 50 | 50 | 50 | 50 | 50 | 90 | 0 | 0", Master.winMain.ALVol.getText());
		assertEquals(dB(80), gain(Master.CPTr.sDLmap.get("VHFL")), 0.01);
		assertEquals(dB(50), gain(Master.CPTr.sDLmap.get("VHFC")), 0.01);
		assertEquals(90, Master.CPTACP.aSpeaker.volume);
	}

	@Test
	@Order(5)
	void frequenciesFailRadiosAtZero() throws Exception {
		connected();
		// Positions 2 and 4 are 0, so VHFC and HFL are listed as failed, each followed by a space;
		// any nonzero frequency clears the failure.
		send("Qs2=118.100;0;121.500;0;131.000");
		assertEquals("118.100 | 0 | 121.500 | 0 | 131.000", Master.winMain.Freqs.getText());
		assertEquals("VHFC HFL ", Master.winMain.FailList.getText());
		assertTrue(Master.VHFC.failed);
		send("Qs2=1;2;3;4;5");
		assertEquals("", Master.winMain.FailList.getText());
		assertFalse(Master.VHFC.failed);
	}

	@Test
	@Order(6)
	void receiverSelectionUnmutesTheSelectedRadio() throws Exception {
		connected();
		// Only the captain's lines follow Qi3, so the F/O's VHFL stays muted; ORed masks select
		// several radios at once.
		send("Qi3=" + RadioSetup.VLmask);
		assertEquals(" VHF-L", Master.winMain.ALReceive.getText());
		assertFalse(muted(Master.CPTr.sDLmap.get("VHFL")));
		assertTrue(muted(Master.CPTr.sDLmap.get("VHFC")));
		assertTrue(muted(Master.FOr.sDLmap.get("VHFL")));
		send("Qi3=" + (RadioSetup.VCmask | RadioSetup.PAmask));
		assertEquals(" VHF-C PA", Master.winMain.ALReceive.getText());
		assertTrue(muted(Master.CPTr.sDLmap.get("VHFL")));
		assertFalse(muted(Master.CPTr.sDLmap.get("VHFC")));
	}

	@Test
	@Order(7)
	void micSelectionShowsTheRadio() throws Exception {
		connected();
		send("Qi4=0");
		assertEquals("VHF-L", Master.winMain.ALMic.getText());
		assertEquals(0, Master.CPTACP.micSelLine);
		// Qi4=-1 clears the mic label; Qi3=0 afterwards mutes VHFL again, leaving the state for
		// later tests.
		send("Qi3=1", "Qi4=-1");
		assertEquals("", Master.winMain.ALMic.getText());
		send("Qi3=0");
		assertTrue(muted(Master.CPTr.sDLmap.get("VHFL")));
	}

	@Test
	@Order(8)
	void acpPowerFailsAndMutes() throws Exception {
		connected();
		// 5 (binary 101) leaves captain and observer OK and the F/O failed, and 6 (110) fails the
		// captain and mutes his VHFL; 7 at the end sets all three back to OK.
		send("Qi3=1", "Qi5=5");
		assertEquals("OK", Master.winMain.ALPower.getText());
		assertEquals("FAILED", Master.winMain.ARPower.getText());
		assertEquals("OK", Master.winMain.ASPower.getText());
		assertFalse(muted(Master.CPTr.sDLmap.get("VHFL")));
		send("Qi5=6");
		assertEquals("FAILED", Master.winMain.ALPower.getText());
		assertEquals("OK", Master.winMain.ARPower.getText());
		assertTrue(muted(Master.CPTr.sDLmap.get("VHFL")));
		assertFalse(Master.CPTACP.aCPWorking());
		send("Qi5=7");
	}

	@Test
	@Order(9)
	void pushToTalkOpensTheTransmitLines() throws Exception {
		connected();
		// With the mic on VHF-L, Qh6=26 opens the VHFL transmit line and the own-headset sidetone
		// at dB(30), matching sidetoneLevel 30 from the settings file.
		send("Qi4=0", "Qh6=26");
		assertEquals("R/T", Master.winMain.ALPTT.getText());
		SourceDataLine toVHFL = Master.CPTr.destSDLmap.get("VHFL");
		SourceDataLine own = Master.CPTr.destSDLmap.get("CPTHeadset");
		assertFalse(muted(toVHFL));
		assertFalse(muted(own));
		assertEquals(dB(30), gain(own), 0.01);
		send("Qh6=0");
		assertEquals("", Master.winMain.ALPTT.getText());
		assertTrue(muted(toVHFL));
		assertTrue(muted(own));
		// Set directly, bypassing the checkbox; the own-voice gain must then sit at the control's
		// minimum, and the flag is cleared again below.
		Master.muteOwnVoice = true;
		send("Qh6=26");
		assertEquals(((FloatControl) own.getControl(FloatControl.Type.MASTER_GAIN)).getMinimum(), gain(own));
		Master.muteOwnVoice = false;
		// Qh8=1 shows GLARE and opens the VHFL transmit line without Qh6.
		send("Qh6=0", "Qh8=1");
		assertEquals("GLARE", Master.winMain.ALPTT.getText());
		assertFalse(muted(toVHFL));
		send("Qh8=0");
		assertEquals("", Master.winMain.ALPTT.getText());
		assertTrue(muted(toVHFL));
	}

	@Test
	@Order(10)
	void vhfLDirectKeepsVhfLOnTheCaptainHeadset() throws Exception {
		connected();
		// With the mic on 1 and receive set to 2, VHF-L direct still keeps the captain's VHFL
		// unmuted at 0 dB, even after Qi3 is sent again.
		send("Qi4=1", "Qi3=2", "Qh9=1");
		assertEquals("VHF-L DIRECT", Master.winMain.CPTAudio.getText());
		SourceDataLine vhfl = Master.CPTr.sDLmap.get("VHFL");
		assertFalse(muted(vhfl));
		assertEquals(0f, gain(vhfl), 0.01);
		send("Qi3=2");
		assertFalse(muted(vhfl));
		send("Qh9=0");
		assertEquals("NORM", Master.winMain.CPTAudio.getText());
		assertFalse(Master.vHFLDirect);
		// After direct mode ends, the same Qi3=2 now mutes VHFL.
		send("Qi3=2");
		assertTrue(muted(vhfl));
	}

	@Test
	@Order(11)
	void observerOverrideSwitchesAndKeepsTheConnection() throws Exception {
		connected();
		// -1 puts the observer on the captain's panel and 1 on the F/O's; 0 is NORM. Qh7=26 keys
		// the observer's VHFL transmit line and must not drop the connection.
		send("Qh10=-1");
		assertEquals("CAPT", Master.winMain.OBSAudio.getText());
		assertTrue(Master.CPTACP.inOverride);
		send("Qh7=26");
		assertTrue(Master.netThread.isAlive());
		assertFalse(muted(Master.OBSr.destSDLmap.get("VHFL")));
		send("Qh7=0");
		assertTrue(muted(Master.OBSr.destSDLmap.get("VHFL")));
		send("Qh10=0");
		assertEquals("NORM", Master.winMain.OBSAudio.getText());
		send("Qh10=1");
		assertEquals("F/O", Master.winMain.OBSAudio.getText());
		assertTrue(Master.FOACP.inOverride);
		send("Qh10=0");
	}

	@Test
	@Order(12)
	void interphoneSwitches() throws Exception {
		connected();
		// Both interphones off marks FLT failed; Qh11=1 at the end turns the service interphone
		// back on.
		send("Qh11=1", "Qh12=1");
		assertEquals("ON", Master.winMain.INTServ.getText());
		assertEquals("ON", Master.winMain.INTCabin.getText());
		assertFalse(Master.FLT.failed);
		send("Qh11=0", "Qh12=0");
		assertEquals("OFF", Master.winMain.INTServ.getText());
		assertEquals("OFF", Master.winMain.INTCabin.getText());
		assertTrue(Master.FLT.failed);
		send("Qh11=1");
	}

	@Test
	@Order(13)
	void serverExitEndsTheConnection() throws Exception {
		connected();
		// After a server "exit" the program closes its side, so readLine returns null, and the
		// status cells go back to " - ".
		simOut.println("exit");
		await("ended", () -> Master.netThread == null);
		assertNull(simIn.readLine());
		awaitText("", Master.winMain.ConnectSummary);
		awaitText(" - ", Master.winMain.ALReceive);
		assertEquals("Connect", Master.winMain.Connection.getText());
	}

	@Test
	@Order(14)
	void mcduPage() throws Exception {
		// Reads registration lines that have been queued on the broker socket since start.
		expect(mcduIn, "register {ACP MGR}");
		expect(mcduIn, "put mcdu.cmd {modadd {ACP MGR}}");
		expect(mcduIn, "{ACP AUDIO MGR}");
		assertEquals("(MCDU CONNECTED)", Master.winMain.netMCUstatus.getText());
		// lsk1r toggles muteOwnVoice and the checkbox follows; lsk2r with 40 sets the sidetone to
		// 40 and redraws row 4.
		mcduOut.println("mcdu.event {ACP MGR lsk1r}");
		expect(mcduIn, "2 r {unmute>}");
		assertTrue(Master.muteOwnVoice);
		assertTrue(Master.winMain.muteOwnVoice.isSelected());
		mcduOut.println("mcdu.event {ACP MGR lsk1r}");
		expect(mcduIn, "2 r {    mute>}");
		assertFalse(Master.winMain.muteOwnVoice.isSelected());
		mcduOut.println("mcdu.event {ACP MGR lsk2r {40}}");
		expect(mcduIn, "4 r { 40%}");
		assertEquals("40", Master.winMain.SidetoneLevel.getText());
		// 140 and "loud" are both rejected with INVALID VALUE, and the sidetone stays 40.
		for (String bad : new String[] { "140", "loud" }) {
			mcduOut.println("mcdu.event {ACP MGR lsk2r {" + bad + "}}");
			expect(mcduIn, "{msgadd {ACP MGR} {INVALID VALUE}}");
		}
		assertEquals(40, Master.sidetoneLevel);
		// lsk1l connects, so the test accepts the simulator connection itself; a second lsk1l
		// disconnects, and the program sends "exit".
		mcduOut.println("mcdu.event {ACP MGR lsk1l}");
		Socket sim = psx.accept();
		sim.setSoTimeout(10000);
		simIn = new BufferedReader(new InputStreamReader(sim.getInputStream()));
		expect(mcduIn, "{ Running   }");
		mcduOut.println("mcdu.event {ACP MGR lsk1l}");
		assertEquals("exit", simIn.readLine());
		expect(mcduIn, "{ Stopped   }");
		mcduOut.println("mcdu.event {ACP MGR reset}");
		expect(mcduIn, "put mcdu.cmd {modadd {ACP MGR}}");
		// Only the field is reset; the SidetoneLevel text stays "40" until a later test overwrites
		// it.
		Master.sidetoneLevel = 30;
		await("disconnected", () -> Master.netThread == null && !Master.watchLoop.isAlive());
	}

	@Test
	@Order(15)
	void chosenDeviceIsUsedOnTheNextConnect() throws Exception {
		// setSelectedItem fires each box's listener, which writes the chosen name into the device
		// map.
		SwingUtilities.invokeAndWait(() -> {
			Master.winMain.audINTIn.setSelectedItem(DEV);
			Master.winMain.audINTOut.setSelectedItem(DEV);
		});
		assertEquals(DEV, Master.devicesIn.get("audINTIn"));
		assertEquals(DEV, Master.devicesOut.get("audINTOut"));
		assertNull(Master.PA.inMixerInfo);
		typeChannels("2");
		connect(true);
		assertEquals(DEV, Master.PA.inMixerInfo.getName());
		assertEquals(16384f, Master.PA.destSDLmap.get("CPTHeadset").getFormat().getFrameRate());
		await("capture line", () -> Master.PA.originTDL != null);
		assertEquals(16384f, Master.PA.originTDL.getFormat().getFrameRate());
		assertTrue(Master.PA.destSDLmap.containsKey("CPTHeadset"));
		assertTrue(Master.PA.sDLmap.containsKey("CPTHeadset"));
		disconnect();
		// Disconnecting empties the PA's destination map.
		assertTrue(Master.PA.destSDLmap.isEmpty());
		typeChannels("1");
	}

	static void typeChannels(String channels) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Master.winMain.audChannels.setText(channels);
			// postActionEvent runs the field's action listener as Enter would.
			Master.winMain.audChannels.postActionEvent();
		});
		assertEquals(Integer.parseInt(channels), Master.channels);
	}

	@Test
	@Order(16)
	void settingsTypedInTheDialogAreSavedAndLoaded() throws Exception {
		MainDialog win = Master.winMain;
		SwingUtilities.invokeAndWait(() -> {
			win.SidetoneLevel.setText("55");
			win.SidetoneLevel.postActionEvent();
			win.audBuffer.setText("2048");
			win.audBuffer.postActionEvent();
			win.ConnectMCDUPort.setText("1999");
			win.ConnectMCDUPort.postActionEvent();
			// "two" is not a number, so channels keeps the 1 restored at the end of the previous
			// test.
			win.audChannels.setText("two");
			win.audChannels.postActionEvent();
			win.startMinimised.doClick();
		});
		assertEquals(55, Master.sidetoneLevel);
		assertEquals(2048, Master.bufferSize);
		assertEquals(1999, Master.mcduServerPort);
		assertEquals(1, Master.channels);
		assertTrue(Master.startMinimised);
		// Save, clobber in memory, then load: the values typed above must come back, including the
		// device chosen in the previous test.
		iniLoad.SaveSettings();
		Master.sidetoneLevel = 1;
		Master.bufferSize = 1;
		Master.startMinimised = false;
		Master.devicesIn.put("audINTIn", "none");
		iniLoad.LoadSettings();
		assertEquals(55, Master.sidetoneLevel);
		assertEquals(2048, Master.bufferSize);
		assertEquals(1999, Master.mcduServerPort);
		assertTrue(Master.startMinimised);
		assertEquals(DEV, Master.devicesIn.get("audINTIn"));
		assertTrue(Files.readAllLines(Paths.get("Mix.properties")).contains("sidetoneLevel=55"));
	}

	@Test
	@Order(17)
	void debugConsoleShowsPrintedText() throws Exception {
		// Streams are saved and restored in finally so later output stays out of the window; await
		// is needed because appends arrive through invokeLater.
		PrintStream out = System.out, err = System.err;
		try {
			Master.winMain.redirectSystemStreams();
			System.out.println("to the console");
			System.err.println("an error");
			await("console", () -> Master.winMain.debugArea.getText().contains("to the console\n")
					&& Master.winMain.debugArea.getText().contains("an error\n"));
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
	}

	@Test
	@Order(18)
	void malformedAndUnknownLinesAreDropped() throws Exception {
		// No lexicon is sent, and names from earlier connections do not carry over, so Qi3=1
		// changes nothing.
		connect(false);
		send("Qi3=1");
		assertEquals(" - ", Master.winMain.ALReceive.getText());
		send("Li3(E)=ReceiverSelL", "Li9(E)=NoSuchName", "Qi3=1");
		assertEquals(" VHF-L", Master.winMain.ALReceive.getText());
		// Unknown numbers, missing parts, a non-numeric value and stray text must all be ignored
		// while the reader keeps running.
		send("Qi9=2", "Q", "Qi", "Qi3", "Qi3=two", "L", "Lix(E)=MicSelectL", "Li4", "x");
		assertEquals(" VHF-L", Master.winMain.ALReceive.getText());
		assertTrue(Master.netThread.isAlive());
		disconnect();
	}

	@Test
	@Order(19)
	void connectingWhereNothingListens() throws Exception {
		int port;
		// Closing the socket at the end of the try leaves a port on which nothing listens, so
		// connecting is refused.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = closed.getLocalPort();
		}
		String ours = Master.winMain.ConnectPort.getText();
		Master.winMain.ConnectPort.setText("" + port);
		click(Master.winMain.Connection);
		awaitText("Can't connect to a server at: 127.0.0.1 on port: " + port, Master.winMain.ConnectSummary);
		await("reset", () -> Master.netThread == null && !Master.watchLoop.isAlive());
		assertEquals("Can't connect to a server at: 127.0.0.1 on port: " + port, Master.winMain.ConnectSummary.getText());
		// Names under .invalid never resolve, so the lookup fails and shows the same message
		// format with the host as typed.
		Master.winMain.ConnectIP.setText("no.such.host.invalid");
		click(Master.winMain.Connection);
		awaitText("Can't connect to a server at: no.such.host.invalid on port: " + port, Master.winMain.ConnectSummary);
		await("reset", () -> Master.netThread == null && !Master.watchLoop.isAlive());
		Master.winMain.ConnectIP.setText("127.0.0.1");
		Master.winMain.ConnectPort.setText(ours);
	}

	@Test
	@Order(20)
	void missingSavedDeviceSetsTheImportError() {
		// A saved name missing from the input list sets errDetect and selects "none".
		Master.devicesIn.put("audFOMic", "Gone Device");
		Master.errDetect = false;
		MainDialogSetup.setDialogforDevice(Master.winMain.audFOMic, "audFOMic", 1);
		assertTrue(Master.errDetect);
		assertEquals("none", Master.winMain.audFOMic.getSelectedItem());
		assertFalse(MainDialogSetup.checkContainsDevice(0, "audFOMic"));
		assertTrue(MainDialogSetup.checkContainsDevice(0, "audCPTHeadset"));
		Master.devicesIn.put("audFOMic", "none");
	}

	@Test
	@Order(21)
	void badNumbersInSettingsKeepEarlierValues() throws Exception {
		// Bad numbers keep their earlier values. Valid values that follow a bad one (Winy after
		// Winx, mcduServerPort after serverPort, bitNumbers after bitRate) are also expected to
		// stay as they were, while alwaysOnTop, serverIP and bufferSize are applied.
		Properties bad = (Properties) settings.clone();
		bad.setProperty("Winx", "left");
		bad.setProperty("Winy", "7");
		bad.setProperty("connectOnStart", "true");
		bad.setProperty("alwaysOnTop", "true");
		bad.setProperty("serverIP", "localhost");
		bad.setProperty("serverPort", "port");
		bad.setProperty("mcduServerPort", "2");
		bad.setProperty("sidetoneLevel", "x");
		bad.setProperty("bufferSize", "1024");
		bad.setProperty("bitRate", "fast");
		bad.setProperty("bitNumbers", "8");
		// The first device key is removed from the file; kept is always a different key that the
		// file sets to DEV, and it must still load although the removed key is missing.
		String first = Master.devicesIn.keys().nextElement();
		String kept = first.equals("audVHFLIn") ? "audCPTMic" : "audVHFLIn";
		bad.remove(first);
		writeSettings(bad);
		Master.devicesIn.put(kept, "none");
		Master.Winy = 0;
		Master.connectFlag = false;
		Master.sidetoneLevel = 30;
		int port = Master.serverPort;
		int mcduPort = Master.mcduServerPort;
		iniLoad.LoadSettings();
		assertTrue(Master.alwaysOnTop);
		assertEquals(0, Master.Winy);
		assertFalse(Master.connectFlag);
		assertEquals("localhost", Master.serverIP);
		assertEquals(port, Master.serverPort);
		assertEquals(mcduPort, Master.mcduServerPort);
		assertEquals(30, Master.sidetoneLevel);
		assertEquals(1024, Master.bufferSize);
		assertEquals(16, Master.bitNumbers);
		assertEquals(DEV, Master.devicesIn.get(kept));
	}
}
