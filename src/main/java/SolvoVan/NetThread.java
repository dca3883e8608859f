/*
 * Runs one client connection to a line-based text server on its own thread, reporting progress in
 * the main window's connection labels. run() connects with a one-second timeout, then reads lines
 * until end of stream, an I/O error or an "exit" line, dispatching each by its prefix. "L" lines
 * assign numbers to named entries in this thread's Lexicon, and "Q" lines are routed to LineSel,
 * MicSel, ACP or ObsOverride by matching their index against the Lexicon's values. send() can be
 * called meanwhile to write to the same socket. finalJobs() closes everything and clears
 * Master.netThread.
 */
package SolvoVan;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;

/**
 * One instance serves one connection; the Lexicon and the streams are created inside run(), so
 * nothing is open until the thread is started.
 */
class NetThread extends Thread {
    /**
     * The socket and its two streams are set only when the connection succeeds; finalJobs() and
     * send() null-check them for the case where it did not.
     */
    private Socket socket = null;
    private BufferedReader in = null;
    private PrintWriter ou = null;
    /**
     * Set only when the server sends "exit", so finalJobs() does not send "exit" back to a server
     * that has already closed.
     */
    private boolean remoteExit;
    private String hostName;
    private int portNumber;
    /**
     * Replaced with a new Lexicon each time run() starts, so numbers learned on an earlier
     * connection are not kept.
     */
    public Lexicon myLexicon;
    /**
     * Becomes true only after both streams exist.
     */
    public boolean connected = false;
    
    /**
     * Constructor
     * @param hn Hostname
     * @param pn Port number
     */
    NetThread(String hn, int pn)
    {
        // Only stores the target; the connection is opened later in run().
        hostName = hn;
        portNumber = pn;
    }
    
    @Override
    public void run()
    {    
        myLexicon = new Lexicon();
        
        // The button reads "Disconnect" even while the connection is still being attempted.
        Master.winMain.ConnectSummary.setText("Attempting Connection...");
        Master.winMain.Connection.setText("Disconnect"); 
        
        try
        {
            SocketAddress sockaddr = new InetSocketAddress(hostName,portNumber);
            socket = new Socket();

            // Fails with a SocketTimeoutException after 1000 ms; that is an
            // InterruptedIOException, so the second catch handles it.
            socket.connect(sockaddr,1000);
            // Autoflush makes each println in send() and finalJobs() go out immediately.
            ou = new PrintWriter(socket.getOutputStream(), true);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            
        }

        catch (UnknownHostException e)
        {
            // Each failure path returns before finalJobs(), which is reached only after a
            // successful connection.
            System.out.println(e); 
            Master.winMain.ConnectSummary.setText("Can't connect to a server at: " + hostName + " on port: " + portNumber);
            return;
        }
        catch (InterruptedIOException iioe)
        {
            if (Master.verbose) System.out.println("Timeout occurred - killing connection");
            Master.winMain.ConnectSummary.setText("Can't connect to a server at: " + hostName + " on port: " + portNumber);            
            return;
        }        
        catch (Exception e)
        {
            System.out.println(e); 
            Master.winMain.ConnectSummary.setText("Can't connect to a server at: " + hostName + " on port: " + portNumber);
            return;
        }

        Master.winMain.ConnectSummary.setText("CONNECTED");
        connected = true;

        String received;  
        
        try{
        while(true)
        {

            
                // readLine() returns null at end of stream, which ends the loop; an IOException
                // also leaves the loop, through the outer catch.
                if((received = in.readLine())!=null)
                {
                    try 
                    {
                    // A line shorter than three characters makes substring throw; the catch at the
                    // bottom drops that line and reading continues.
                    if (received.substring(0, 3).equals("id="))
                    {
                        // In an "id=" line the '=' is at index 2, so everything after it is the
                        // client id; for example "id=7" shows "CONNECTED - client 7".
                        int parseMark = received.indexOf('=');
                        String theclient = "- client " + received.substring(parseMark +1);
                        Master.winMain.ConnectSummary.setText("CONNECTED " + theclient);
                    }
                    else
                    if (received.charAt(0) == 'Q')
                    {
                        int parseMark = received.indexOf('=');
                        try
                        {
                            // The index lies between the category character and '='. For "Qi34=2",
                            // indexOf('=') is 4, so the index is "34" and the category is 'i'. A
                            // line with no '=' makes substring(2, -1) throw, and the line is
                            // dropped.
                            int qIndex = Integer.parseInt(received.substring(2, parseMark));
                            char qCategory = received.charAt(1);
                            // Moves past '=' so the value can be read from here; in "Qi34=2" it
                            // becomes 5, and the value is "2".
                            parseMark++;
                            
                            if (qCategory == 's')
                            {
                                // Branches are tested in order and the first equal Lexicon value
                                // wins, so if two entries share a number only the earlier one is
                                // handled. An index that matches none is ignored.
                                if (qIndex == myLexicon.rotSelAudioL.getValue())
                                {
                                    // The left, right and centre entries are paired throughout
                                    // with slot 0/CPTACP, 1/FOACP and 2/OBSACP respectively;
                                    // LineSel receives the whole line and parses it itself.
                                    LineSel.updateVolumes(received, 0, Master.CPTACP);
                                }
                                else
                                if (qIndex == myLexicon.rotSelAudioR.getValue())
                                {
                                    LineSel.updateVolumes(received, 1, Master.FOACP);
                                }
                                else
                                if (qIndex == myLexicon.rotSelAudioC.getValue())
                                {
                                    LineSel.updateVolumes(received, 2, Master.OBSACP);
                                }
                                else
                                if (qIndex == myLexicon.freqsAntenna.getValue())
                                {
                                    LineSel.updateFreqs(received);
                                }
                            } // Qs
                            else
                            if (qCategory == 'i') {
                                if (qIndex == myLexicon.micSelectL.getValue())
                                {
                                    // trim() drops trailing whitespace before parsing; a
                                    // non-numeric value throws NumberFormatException and only this
                                    // line is lost.
                                    int val = Integer.parseInt(received.substring(parseMark).trim());
                                    MicSel.micDescription(val, 0);
                                }
                                else
                                if (qIndex == myLexicon.micSelectR.getValue())
                                {
                                    int val = Integer.parseInt(received.substring(parseMark).trim());
                                    MicSel.micDescription(val, 1);
                                }
                                else
                                if (qIndex == myLexicon.micSelectC.getValue())
                                {
                                    int val = Integer.parseInt(received.substring(parseMark).trim());
                                    MicSel.micDescription(val, 2);
                                }
                                else
                                if (qIndex == myLexicon.receiverSelL.getValue())
                                {
                                    int val = Integer.parseInt(received.substring(parseMark).trim());
                                    LineSel.lineSelect(val, 0, Master.CPTACP);
                                }
                                else
                                if (qIndex == myLexicon.receiverSelR.getValue())
                                {
                                    int val = Integer.parseInt(received.substring(parseMark).trim());
                                    LineSel.lineSelect(val, 1, Master.FOACP);
                                }
                                else
                                if (qIndex == myLexicon.receiverSelC.getValue())
                                {
                                    int val = Integer.parseInt(received.substring(parseMark).trim());
                                    LineSel.lineSelect(val, 2, Master.OBSACP);
                                }
                                else
                                if (qIndex == myLexicon.acpPwrBits.getValue())
                                {
                                    int val = Integer.parseInt(received.substring(parseMark).trim());
                                    // The whole numeric value is passed on unchanged for ACP to
                                    // interpret.
                                    ACP.checkFailState(val);
                                }
                            } // i
                            else
                            if (qCategory == 'h')
                            {
                                // MicSel.PTT receives the raw index so it can tell which switch
                                // changed; the audio-switch branch below uses the same call.
                                if (qIndex == myLexicon.lcpPttCp.getValue()||qIndex == myLexicon.lcpPttFo.getValue())
                                {
                                    int val = Integer.parseInt(received.substring(parseMark).trim());
                                    MicSel.PTT (qIndex, val);
                                }
                                else
                                if (qIndex == myLexicon.vhfLDirSw.getValue())
                                {
                                    int val = Integer.parseInt(received.substring(parseMark).trim());
                                    MicSel.overrideCPT (val);
                                }
                                else
                                if (qIndex == myLexicon.obsAudioSw.getValue())
                                {
                                    int val = Integer.parseInt(received.substring(parseMark).trim());
                                    ObsOverride.overrideOBS (val);
                                }
                                else
                                if (qIndex == myLexicon.switchesAudioL.getValue() ||qIndex == myLexicon.switchesAudioC.getValue() ||qIndex == myLexicon.switchesAudioR.getValue())
                                {
                                    int val = Integer.parseInt(received.substring(parseMark).trim());
                                    MicSel.PTT (qIndex, val);
                                }
                                else if (qIndex == myLexicon.intPhoSwServ.getValue())
                                {
                                    int val = Integer.parseInt(received.substring(parseMark).trim());
                                    LineSel.servIntEnabled(val);
                                }
                                else if (qIndex == myLexicon.intPhoSwCargo.getValue())
                                {
                                    int val = Integer.parseInt(received.substring(parseMark).trim());
                                    LineSel.cabIntEnabled(val);
                                }
                            }
                        }
                        catch (NumberFormatException nfe)
                        {
                            // Only the current line is abandoned; the read loop keeps going.
                            nfe.printStackTrace();
                        }                        
                    } //Q
                    else if (received.charAt(0) == 'L')
                    {
                        // "L" lines carry a number between the category character and '(' and a
                        // name after '='. For "Lx12(a)=foo", 12 is stored into the entry named
                        // "foo". With no '(' substring(2, -1) throws and the line is dropped.
                        int parseMark = received.indexOf('(');
                        try
                        {
                            char qCategory = received.charAt(1);
                            int lexMessage = Integer.parseInt(received.substring(2, parseMark));
                            // If there is no '=', indexOf returns -1 and the name becomes the
                            // whole line, which is then unlikely to match any key.
                            parseMark = received.indexOf('=') + 1;
                            String lexiconName = received.substring(parseMark);
                            // Names not already present in lexiconMap are ignored; no entry is
                            // created.
                            if (myLexicon.lexiconMap.containsKey(lexiconName))
                            {
                                myLexicon.lexiconMap.get(lexiconName).setValue(lexMessage);
                            }
                        }catch (NumberFormatException nfe)
                        {
                            nfe.printStackTrace();
                        }   
                    }// L
                    else
                    {
                        // Any other line is silently ignored; only an exact "exit" stops the loop.
                        if (received.equals("exit"))
                        {
                            remoteExit = true;
                            break;
                        }
                    }    
                    }catch(StringIndexOutOfBoundsException sioobe)
                        {
                            // Catches short lines and missing delimiters from every branch above,
                            // so a malformed line never ends the connection.
                            sioobe.printStackTrace();
                        }
                } // if rec != null
                else
                {
                    // end of stream - server closed the connection
                    break;
                }

            
            } //while
        }//try
        catch(IOException e)
                {
                   //don't do anything   
                }
        // Runs however the read loop ended: end of stream, an I/O error or a remote "exit".
        finalJobs();
    } //run


    
    /*clean up at thread exit*/
    
    void finalJobs()
    {
        try
        {
            // Tells the server we are leaving, unless it was the server that sent "exit".
            if(!remoteExit && ou != null)
            {
                // The 20 ms pause gives that line time to be sent before the stream is closed.
                ou.println("exit");
                try
                {
                    // short pause before closing the stream
                    sleep(20); 
                }
                catch(InterruptedException e){}
                ou.close();
            }
            if (in != null)
            {
                in.close();
            }
            if(socket != null)
            {
                socket.close();
            }
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }
        // Lets other code, such as WatchLoop, which polls this field, see that no network thread
        // is active.
        Master.netThread = null;
                
    }
    
    /* Send message to reflector server
    */
    void send(String s)
    {
        if(!(ou == null)) {
            ou.println(s);
            // PrintWriter does not throw on write failure; checkError() flushes and reports
            // whether an error occurred, and a failed send tears down the whole connection.
            if(ou.checkError()) {
                finalJobs();
            }
        }
    }
}
