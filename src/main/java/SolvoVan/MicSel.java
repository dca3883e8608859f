package SolvoVan;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import javax.sound.sampled.SourceDataLine;
import javax.swing.JLabel;

public class MicSel {


	public void MicSet() {

    }


    /**
     * aCPIndex 0, 1 and 2 select the CPT, FO and OBS ACP. A radioIndex of -1 clears the mic
     * selection.
     */
    public static void micDescription(int radioIndex, int aCPIndex) {
        // look up ACP and determine which line is represented by this mic selection

        Radio RadioSrc = null;
        ACP.ACPMixLine aCPSourceLineForRadio = null;
        ACP theACP = null;
        String outText = "";
        JLabel outLabel = Master.winMain.ALMic;

        switch (aCPIndex) {
            case 0:
                theACP = Master.CPTACP;
                RadioSrc = Master.CPTr;
                outLabel = Master.winMain.ALMic;
                break;
            case 1:
                theACP = Master.FOACP;
                RadioSrc = Master.FOr;
                outLabel = Master.winMain.ARMic;
                break;
            case 2:
                theACP = Master.OBSACP;
                RadioSrc = Master.OBSr;
                outLabel = Master.winMain.ASMic;
                break;
        }

        // lookup the right radio & line by index
        Radio radioSelection = Radio.getCaseRadioSel(radioIndex);
        aCPSourceLineForRadio = ACP.getACPSelLine(radioIndex, theACP);

        // is there any existing selection line?
        if (theACP.micSelLine != -1) {

            // lookup radio type and line object
            Radio currentlySelectedRadio = Radio.getCaseRadioSel(theACP.micSelLine);
            ACP.ACPMixLine currentlySelectedSrcLine = ACP.getACPSelLine(theACP.micSelLine, theACP);

            if (theACP.micSelLine != radioIndex) {
                // if another selection, which is NOT SELECTED, is present, let radio remain enabled
                if (currentlySelectedSrcLine.selected == false) {
                    // mute MicSel requested
                    mySDL.changeSDLMuteRadios(theACP.aHeadset.aLine, currentlySelectedRadio, true);
                    mySDL.changeSDLMuteRadios(theACP.aSpeaker.aLine, currentlySelectedRadio, true);
                }
            }
        }


        // if radio-line implies a TX selection
        if (radioIndex != -1) {
            // activate it
            if (Master.verbose)
                System.out.println("MicSet: On " + theACP.name + " select line by MIC sel: " + radioSelection.name);
            LineSel.doAudioLineSelection(-1, theACP, radioSelection);
            // micSelLine is recorded only after the line selection has been applied.
            theACP.micSelLine = radioIndex;

            outText = radioSelection.displayName;
        } else {
            outText = "";
            theACP.micSelLine = -1;
            mySDL.changeAllInMapSDLMute(theACP.aHeadset.aLine.destSDLmap, true);
        }

        outLabel.setText(outText);

    }



    /**
     * mode 0 restores normal audio; any other value forces VHF-L direct. The call does nothing
     * unless allowCPTVHFDirect is set.
     */
    public static void overrideCPT(int mode) {
        // 0 = normal, otherwise VHF-L direct

        if (Master.allowCPTVHFDirect) {
            if (mode == 0) {
                if (Master.verbose) System.out.println("MicSel:  --- VHFL DCT to NORM ---");
                // set to NORMAL
                Master.winMain.CPTAudio.setText("NORM");
                Master.vHFLDirect = false;
                // restore power
                int powerset;
                // Reapplies the stored power state, so the ACP returns to what it was before
                // direct mode.
                if (!Master.CPTACP.powered) {
                    powerset = 0;
                } else {
                    powerset = 1;
                }
                ACP.doACPPowerUpdate(powerset, Master.CPTACP, Master.CPTr, Master.winMain.ALPower);
                // now check to see if the OBS override is being used
                if ((Master.obsOverride == -2) || (Master.obsOverride == -1)) {
                    Master.obsOverride = -1;
                    ObsOverride.overrideOBS(-1);
                } else {
                    // CPT power restored.. update spkr mute state
                    Master.CPTACP.updateSpeakerMutes();
                    // now update settings and sliders for line select
                    LineSel.updateAllLineSelect(Master.CPTACP);
                    Master.CPTACP.aHeadset.setMixLineVolume(Master.CPTACP.aVHFL.volume, Master.CPTACP.aHeadset);
                    Master.CPTACP.updateAllRadioVolOnSpeaker();
                }
            } else {
                // set to VHF-L direct
                if (Master.verbose) System.out.println("MicSel: *** VHFL DCT  ***");
                Master.winMain.CPTAudio.setText("VHF-L DIRECT");
                Master.vHFLDirect = true;
                // mark an inactive OBS override as held by VHF-L direct
                if (Master.obsOverride == -1) {
                    Master.obsOverride = -2;
                }
                // Line selection is refreshed first, then VHF-L is forced as the selected line.
                LineSel.updateAllLineSelect(Master.CPTACP);
                LineSel.doAudioLineSelection(-1, Master.CPTACP, Master.VHFL);
            }
        }

    }


    /**
     * QIndex is the lexicon variable that changed. On the audio switches, value 26 is R/T and 27
     * is INT, which uses mic selection 3. lcpPttCp and lcpPttFo are glare-mask events.
     */
    public static void PTT(int QIndex, int value) {
        // pointers to the transmitting radio and associated ACP
        Radio txRadio = null;
        ACP txACP = null;
        int micSel = 0;


        // check for GLARE Mask events first
        if (QIndex == Master.netThread.myLexicon.lcpPttCp.getValue()) {
            txRadio = Master.CPTr;
            txACP = Master.CPTACP;

            // In VHF-L direct, the captain always transmits on selection 0, whatever micSelLine
            // holds.
            if (Master.vHFLDirect) {
                micSel = 0;
            } else {
                micSel = Master.CPTACP.micSelLine;
            }
            Master.winMain.ALPTT.setText("GLARE");

        } else {
            if (QIndex == Master.netThread.myLexicon.lcpPttFo.getValue()) {
                txRadio = Master.FOr;
                txACP = Master.FOACP;

                micSel = Master.FOACP.micSelLine;
                Master.winMain.ARPTT.setText("GLARE");

            } else {
                // NOT GLARE... so PTT switches must be assessed
                if (QIndex == Master.netThread.myLexicon.switchesAudioL.getValue()) {
                    txRadio = Master.CPTr;
                    txACP = Master.CPTACP;


                    if (value == 27) {
                        Master.winMain.ALPTT.setText("INT");
                        micSel = 3;
                    } else {
                        if (value == 26) {
                            Master.winMain.ALPTT.setText("R/T");
                            if (Master.vHFLDirect) {
                                micSel = 0;
                            } else {
                                micSel = Master.CPTACP.micSelLine;
                            }
                        }
                    }

                } else {
                    if (QIndex == Master.netThread.myLexicon.switchesAudioC.getValue()) {
                        if (Master.obsOverride == 0) {
                            txRadio = Master.OBSr;
                            txACP = Master.OBSACP;

                            if (value == 27) {
                                Master.winMain.ASPTT.setText("INT");
                                micSel = 3;
                            } else {
                                if (value == 26) {
                                    Master.winMain.ASPTT.setText("R/T");
                                    micSel = Master.OBSACP.micSelLine;
                                }
                            }
                        } else {
                            txRadio = Master.OBSr;
                            txACP = Master.OVRDACP;
                            if (value == 27) {
                                Master.winMain.ASPTT.setText("INT");
                                micSel = 3;
                            } else {
                                if (value == 26) {
                                    Master.winMain.ASPTT.setText("R/T");
                                    micSel = Master.OVRDACP.micSelLine;
                                }
                            }
                        }
                    } else {
                        if (QIndex == Master.netThread.myLexicon.switchesAudioR.getValue()) {
                            txRadio = Master.FOr;
                            txACP = Master.FOACP;

                            if (value == 27) {
                                Master.winMain.ARPTT.setText("INT");
                                micSel = 3;
                            } else {
                                if (value == 26) {
                                    Master.winMain.ARPTT.setText("R/T");
                                    micSel = Master.FOACP.micSelLine;
                                }
                            }
                        }
                    }
                }
            }
        }



        // now we check to see if the event was a high or low
        // if low, we de-activate ALL transmissions
        // if high, we activate this transmission


        // are we de-activating?
        if (((((QIndex != Master.netThread.myLexicon.lcpPttCp.getValue()) && (QIndex != Master.netThread.myLexicon.lcpPttFo.getValue()))
                || (value <= 0)) && (value <= 25)) || (txRadio == null)) {
            // turn all mutes ON
            if (txRadio != null) {
                // Only this radio's outgoing lines are muted. Speaker mutes are then recomputed
                // for all three ACPs.
                mySDL.changeAllInMapSDLMute(txRadio.destSDLmap, true);
            }
            // update speakers state
            Master.CPTACP.updateSpeakerMutes();
            Master.FOACP.updateSpeakerMutes();
            Master.OBSACP.updateSpeakerMutes();
            if (Master.verbose) System.out.println("MicSel: PTT released");
            Master.winMain.ALPTT.setText("");
            Master.winMain.ARPTT.setText("");
            Master.winMain.ASPTT.setText("");
        } else {
            // We are transmitting
            if (Master.verbose) System.out.println("MicSel: PTT detected on: " + txACP.name);

            // mute all radio sdls
            Master.CPTSpkr.muteAllSDLsToRadio(true);
            Master.FOSpkr.muteAllSDLsToRadio(true);

            // lookup this radio's transmit table... each radio will have one of these assuming it works
            ConcurrentHashMap<String, SourceDataLine> refSDLLookupMap = txRadio.destSDLmap;
            ACP rxACP = null;

            // Nothing is unmuted unless the ACP works, the radio has destinations and it has an
            // input mixer.
            if ((txACP.aCPWorking()) && (!refSDLLookupMap.isEmpty()) && (txRadio.inMixerInfo != null)) {

                for (Iterator<String> it = refSDLLookupMap.keySet().iterator(); it.hasNext(); ) {
                    String destRadioName = it.next();
                    Radio rxRadio = Master.radioMapping.get(destRadioName);
                    rxACP = null;
                    if (rxRadio == Master.FOr) {
                        rxACP = Master.FOACP;
                    } else {
                        if (rxRadio == Master.CPTr) {
                            rxACP = Master.CPTACP;
                        } else {
                            if (rxRadio == Master.OBSr) {
                                rxACP = Master.OBSACP;
                            }
                        }
                    }

                    // attempt to lookup the line on the destination ACP
                    ACP.ACPMixLine rxACPline = null;
                    if (rxACP != null) rxACPline = ACP.getACPSelLine(micSel, rxACP);
                    // check if micsel for this ACP is not current transmission
                    if ((rxACP == null) || (rxACP.micSelLine == micSel) || (rxACPline != null && rxACPline.selected) || (rxACP == txACP)) {
                        SourceDataLine sDL = refSDLLookupMap.get(destRadioName);
                        // The transmitter's own line carries sidetone at sidetoneLevel, or volume
                        // 0 when muteOwnVoice is set.
                        if (rxRadio == txRadio) {
                            if (!Master.muteOwnVoice)
                                mySDL.setVolume(Master.sidetoneLevel, sDL); // unmute at sidetone level
                            else
                                mySDL.setVolume(0, sDL); // unmute silent
                        } else {
                            if (rxACPline != null) {
                                // set to radio volume on receiving ACP
                                mySDL.setVolume(rxACPline.volume, sDL);
                            }
                        }

                        // Speaker destinations get their volume set here but stay muted.
                        if ((rxRadio == Master.CPTSpkr) || (rxRadio == Master.FOSpkr)) {
                            // don't unmute speakers
                        } else {
                            // for non-speaker destinations
                            // unmute the SDL if the destination radio is working
                            if (rxRadio.radioWorking()) {
                                mySDL.changeSDLMute(false, sDL);
                                if (Master.verbose)
                                    System.out.println("MicSel: unMute SDL from: " + txRadio.name + " to: " + destRadioName);
                            }
                        }
                    }
                } // end FOR EACH RECEIVER
            }
        }

    }



}
