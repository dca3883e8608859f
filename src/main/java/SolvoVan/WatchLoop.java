package SolvoVan;

import java.awt.Component;

/**
 * Watches the connection thread. Setting controls are disabled while it runs, and when it ends the
 * GUI is reset and a reconnect is tried after 5 s.
 */
class WatchLoop extends Thread {

    @Override
    public void run() {
        setDialogs(true);
        try {
            // Polls every 500 ms. If netThread is null at the start, or is cleared by finalJobs
            // during the loop, the NullPointerException ends the loop.
            while (Master.netThread.isAlive()) {

                try {
                    sleep(500);
                } catch (Exception e) {
                }

            }
        } catch (NullPointerException e) {
        }

        Master.netThread = null;
        setDialogs(false);


        // A reconnect happens only when both connectFlag and reconnectOnError are set. With
        // connectFlag alone the button just reads "Connect".
        if (Master.connectFlag) {
            if (Master.verbose) {
                System.out.println("Watch loop ends - attempting reconnect");
            }
            Master.winMain.Connection.setText("Connect");

            if (Master.reconnectOnError) {
                Master.winMain.Connection.setText("Cancel");
                Master.winMain.ConnectSummary.setText("No Connection. Awaiting Retry...");
                // alert the user connection is broken
                if (Master.mcduThread != null) {
                    Master.mcduThread.displayMenu();
                }

                // restart connection attempts after 5s
                try {
                    Master.sleeping = true;
                    Thread.sleep(5000);
                    Master.sleeping = false;
                } catch (InterruptedException ex) {
                    if (Master.verbose) {
                        System.out.println("Watch: Thread interrupted!");
                    }
                }
                if (Master.verbose) {
                    System.out.println("Auto: Auto flag is " + Master.connectFlag);
                }
                // connectFlag is checked again after the wait, so clearing it during the 5 s stops
                // the reconnect.
                if (Master.connectFlag) {
                    Master.spawnNet();
                    if (Master.mcduThread == null && Master.enableMCDU) {
                        Master.spawnMCDU();
                    }
                    if (Master.mcduThread != null) {
                        Master.mcduThread.displayMenu();
                    }
                }
            }
        }

        // Controls are reset only if no new connection thread has been set.
        if (Master.netThread == null) {
            setDialogs(false);
        }


    }

    /* 
    * setDialogs
    * @Class  WatchLoop
    * @Brief used to enable/disable the GUI and set the text of various labels
    * @Input  Boolean i - true disables the GUI controls, false enables them
    * @Returns void
    */
   
    public static void setDialogs(boolean i) {
        
        //Components are enabled when "i" is false
        Boolean en = !i;
        // true disables the direct children of jPanel1 and General; false enables them.
        // Disconnecting also stops all audio and puts " - " in the status labels.
        Component[] com;
        
        //Go over all components in the panel jPanel1
        com = Master.winMain.jPanel1.getComponents();
        changeState(com, en);

        //Go over the components of the panel "General"
        com = Master.winMain.General.getComponents();
        changeState(com, en);
        
        if (i) // connected to something!
        {
            Master.winMain.Connection.setText("Disconnect");
        } else { // connection reset
            Master.winMain.Connection.setText("Connect");
            if (Master.mcduThread != null) {
                Master.mcduThread.displayMenu();
            }

            // "CONNECTED" also matches "CONNECTED - client n". Connection failure messages are
            // left in place for the user.
            if ("No Connection. Awaiting Retry...".equals(Master.winMain.ConnectSummary.getText()) || Master.winMain.ConnectSummary.getText().contains("CONNECTED")) {
                Master.winMain.ConnectSummary.setText("");
                if (Master.mcduThread != null) {
                    Master.mcduThread.displayMenu();
                }
            }

            // ensure all audio is halted
            mySDL.emptyAllSDLMaps();

            Master.winMain.ALMic.setText(" - ");
            Master.winMain.ALReceive.setText(" - ");
            Master.winMain.ALVol.setText(" - ");
            Master.winMain.ALPTT.setText(" - ");
            Master.winMain.ALPower.setText(" - ");

            Master.winMain.ARMic.setText(" - ");
            Master.winMain.ARReceive.setText(" - ");
            Master.winMain.ARVol.setText(" - ");
            Master.winMain.ARPTT.setText(" - ");
            Master.winMain.ARPower.setText(" - ");

            Master.winMain.ASMic.setText(" - ");
            Master.winMain.ASReceive.setText(" - ");
            Master.winMain.ASVol.setText(" - ");
            Master.winMain.ASPTT.setText(" - ");
            Master.winMain.ASPower.setText(" - ");

            Master.winMain.CPTAudio.setText(" - ");
            Master.winMain.OBSAudio.setText(" - ");


            Master.winMain.FailList.setText(" - ");
            Master.winMain.Freqs.setText(" - ");

            Master.winMain.INTCabin.setText(" - ");
            Master.winMain.INTServ.setText(" - ");
        }
    }
    
        /* 
    * changeState
    * @Class  WatchLoop
    * @Brief  Sets the enabled state of each of the given components.
    * @Input  Component[] com - components to change
    *         boolean en - new enabled state
    * @Returns none
    */
    static void changeState(Component[] com, boolean en)
    {
        // Only the given components change. Swing's setEnabled on a container does not change its
        // children.
        for (int i = 0; i < com.length; i++)
        {
            com[i].setEnabled(en);
        }
    }//end changeState

} //end class WatchLoop
