/*
 * Runs an MCDU client on its own thread, talking to a broker in text lines. It retries the
 * connection every ten seconds while MCDU support stays enabled, then registers, adds its module
 * page and reads key events until the stream ends or handling fails. Those events toggle the
 * network session, mute the user's own voice or set the sidetone level. Every outgoing command
 * goes through send, which calls finalJobs to remove the module, close the streams and clear
 * Master.mcduThread.
 */
package SolvoVan;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

class NetMCDU extends Thread {

	private Socket socket = null;
	private int portNumber;
	private String ipAddr;
	
	private BufferedReader reader = null;
	private PrintWriter writer = null; 
	
	/**
	 * Module name used in every command and matched as the prefix of incoming key events, for
	 * example "ACP MGR lsk1r".
	 */
	private String app = "ACP MGR";
	
	NetMCDU(String ip, int port) {
		ipAddr=ip;
		portNumber=port;
	}
	
	
	public void run() {


		boolean brokerConnected = false;
		// The loop ends once a connection is made or when enableMCDU becomes false; each failed
		// attempt waits 10000 ms before retrying.
		while ((Master.enableMCDU) && (!brokerConnected)) {
			try {
				socket = new Socket(ipAddr, portNumber);
				writer = new PrintWriter(socket.getOutputStream(), true); 
				reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));

				brokerConnected = true;

				} catch (UnknownHostException e) {
			        if (Master.verbose)
						System.out.println("MCDU connect: " + e);
					try {
						sleep(10000);
					} catch (InterruptedException inte) {
					}
				} catch (IOException e) {
			        if (Master.verbose)
						System.out.println("MCDU connect: " + e);
					brokerConnected = false;
					try {
						sleep(10000);
					} catch (InterruptedException inte) {
						brokerConnected = false;
					}
				}
			
		} // while
		
		
		if (brokerConnected) {
		initialiseBroker();

		initialiseMCDU();

		updateDialog();
		
		
		try {

			// now start the loop
			String received;
			while (brokerConnected) {

				if ((received = reader.readLine()) != null) {
					try {
						
						// Each received line is tested against every key, so one line can trigger
						// more than one action; a "reset" anywhere in a line re-adds the module
						// page.
						if (received.contains(app + " menu")) {
							displayMenu();
						}
						
						if (received.contains(app + " lsk1l")) {
							// lsk1l starts or stops the network session through spawnNet, then
							// redraws so the left rows show the new state.
							Master.spawnNet();
							displayMenu();
						}
						
						if (received.contains(app + " lsk1r")) {
							changeMute();
						}

						if (received.contains("reset")) {
						    initialiseMCDU();
						}

						if (received.contains(app + " lsk2r")) {
							changeSidetoneLevel(received);
						}

			        } catch (Exception ioe) {
						brokerConnected = false;
			        } 
			} else {
				// broker closed the connection
				brokerConnected = false;
			}
	
			} // while
		} 
		catch (Exception ioe) {
			finalJobs();
		}

		finalJobs();
		} else {
			brokerConnected = false;
			finalJobs();
		}

	}

	
	
	void finalJobs() {
			// shutdown MCDU client cleanly

			try {
			Master.winMain.netMCUstatus.setText("");
			// Removes the module page; the 20 ms pause gives the line time to be written before
			// the socket closes.
			writer.println("put mcdu.cmd {modremove {" + app + "}}");
			try {
				sleep(20);
			} 
			catch (InterruptedException inte) {
			}
			writer.close();
			if (reader != null) {
				reader.close();
			}
			if (socket != null) {
				socket.close();
			}
			} catch (Exception ioe) {
			}
			// Cleared so that Master.GracefulClose skips this client once it has shut down.
			Master.mcduThread = null;

	}
	
	void initialiseBroker() {
		String cmd = "register {" + app + "}";
		send(cmd);

		cmd = "notify mcdu.event";
		send(cmd);

	}

	void initialiseMCDU() {

		String cmd = "put mcdu.cmd {modadd {" + app + "}}";
		send(cmd);
		updateDialog();
		displayMenu();
	}
	
	

	void updateDialog() {
			Master.winMain.netMCUstatus.setText("(MCDU CONNECTED)");
	}

	
	void displayMenu() {
		// Row 0 holds the title, and rows 1 and 2 on the left show one of three states.
		// Running/STOP appears when NetThread is alive, Waiting/CANCEL when connectFlag is set and
		// a WatchLoop exists, otherwise Stopped/start.
		String cmd = "put mcdu.cmd {display {" + app + "} 0 5 {ACP AUDIO MGR} large}";
		send(cmd);
		
		if ((Master.netThread != null) && (Master.netThread.isAlive())) {
			cmd = "put mcdu.cmd {display {" + app + "} 1 l { Running   } small}";
			send(cmd);
			cmd = "put mcdu.cmd {display {" + app + "} 2 l {<STOP   } large}";
			send(cmd);
		} else {
			if ((Master.connectFlag) && (Master.watchLoop != null)) {
				cmd = "put mcdu.cmd {display {" + app + "} 1 l { Waiting} small}";
				send(cmd);
				cmd = "put mcdu.cmd {display {" + app + "} 2 l {<CANCEL} large}";
				send(cmd);		
			} else {
				cmd = "put mcdu.cmd {display {" + app + "} 1 l { Stopped   } small}";
				send(cmd);
				cmd = "put mcdu.cmd {display {" + app + "} 2 l {<start   } large}";
				send(cmd);
			}
		}

		showSidetone();	
	}

	
	void showSidetone() {
		String cmd = "put mcdu.cmd {display {" + app + "} 1 r {sidetone} small}"; 
		send(cmd);
		String saction;
		if (!Master.muteOwnVoice) {
			saction = "    mute>";
		} else {
			saction = "unmute>";
		}
		cmd = "put mcdu.cmd {display {" + app + "} 2 r {" + saction + "} large}"; 	
		send(cmd);
		
		
		cmd = "put mcdu.cmd {display {" + app + "} 3 r {level} small}"; 
		send(cmd);
		cmd = "put mcdu.cmd {display {" + app + "} 4 r {" + Master.sidetoneLevel + "%} large}"; 	
		send(cmd);
		
	}
	
	void changeMute() {
		Master.muteOwnVoice = !Master.muteOwnVoice;
		Master.winMain.muteOwnVoice.setSelected(Master.muteOwnVoice);
		showSidetone();
 	}
	
	void changeSidetoneLevel(String text) {
		String delims = "[{}]";
		// Takes the text after the second brace: "a{b}40" splits into a, b and 40, so 40 is
		// parsed.
		String[] parts = text.split(delims); 
		int spkrval;
		try {
			spkrval = Integer.parseInt(parts[2]);
		} catch (NumberFormatException nfe) {
			// non-numeric entry is reported as invalid below
			spkrval = -1;
		}
		if (Master.verbose) System.out.println("parsed = " + spkrval);
		// The range is 0 to 100 inclusive: 100 is accepted, while 101 and the -1 from a failed
		// parse both produce INVALID VALUE.
		if ((spkrval <= 100) && (spkrval >= 0)) {
			// set sidetone level
			Master.sidetoneLevel = spkrval;
			Master.winMain.SidetoneLevel.setText(Integer.toString(spkrval));
		
			// clear MCDU scratch
			String cmd = "put mcdu.cmd {scratch {" + app + "} {}}";
			send(cmd);

			// update mcdu indicator
			cmd = "put mcdu.cmd {display {" + app + "} 4 r { " + Master.sidetoneLevel + "%} large}";
			send(cmd);

			
		} else {
			// throw errormsg on mcdu
			String cmd = "put mcdu.cmd {msgadd {" + app + "} {INVALID VALUE}}";
			send(cmd);
		}

	}
	
	void send(String cmd) {
		if (writer != null) {
			writer.println(cmd);
			// checkError flushes and reports any earlier write failure, so a lost broker
			// connection shuts the client down on the next send.
			if (writer.checkError()) {
				finalJobs();
			}
		}
	}
	
}
