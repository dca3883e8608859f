package SolvoVan;

/**
 *
 * @Class ObsOverride
 * @Description Stores functions related to crew and OBS override
 * 
 */

public class ObsOverride
{

    public static Radio crewRadio;
    public static Radio crewSpeaker;
    public static ACP crewACP;
    public static int ACPindex;

    
    
    public void ObsOverride()
    {
        
    }
    
    
    /*    @Title overrideOBS
    *     @Description If override is allowed, stores the new OBS override setting and sets the lines to the crew ACP    
    */

    public static void overrideOBS(int y)
    {
        // Nothing changes, not even Master.obsOverride, while override is not allowed. y = -1
        // selects captain, 0 normal, and any other value F/O.
        if (Master.allowOBSOverride) //Is override enabled
        {

            // The previous setting is needed below to tell whether the change is a return from
            // captain override.
            int oldOvrd = Master.obsOverride; //Sets the current obs ovrride setting to new variable
            Master.obsOverride = y; //sets the world obsOverride setting

            if (y == -1) //Checks to see what the new setting is
            {
                Master.winMain.OBSAudio.setText("CAPT"); //Updates GUI
                Master.CPTACP.inOverride = true; //set to true 
                Master.FOACP.inOverride = false;
                crewACP = Master.CPTACP; //set crew acp to captain side
                ACPindex = 0;            
            } //Captain
            else
            if (y == 0)
            {
                Master.winMain.OBSAudio.setText("NORM"); //Updates GUI
                Master.CPTACP.inOverride = false;
                Master.FOACP.inOverride = false;
                crewACP = null;
            } //Normal
            else
            {
                Master.winMain.OBSAudio.setText("F/O"); //Updates GUI
                Master.FOACP.inOverride = true;
                Master.CPTACP.inOverride = false;
                crewACP = Master.FOACP;
                
            } //FO

            // True for y = 0, for any y other than -1 and 1, and for -1 only when vHFLDirect is
            // set. In this branch crewACP is replaced, and the lines are reset only without
            // vHFLDirect. The else branch (y = 1, or -1 without vHFLDirect) resets the lines with
            // the crewACP chosen above.
            if ((y != 1) && (y != -1 || Master.vHFLDirect))

            {
                if (y == 0 && oldOvrd == -1) //coming back from captain override
                {
                    crewACP = Master.CPTACP;
                }
                else
                {
                    crewACP = Master.FOACP;
                }

                if (!Master.vHFLDirect)
                {
                    setAllToOverride(-2, crewACP);
                }
            } else
            {
                setAllToOverride(-2, crewACP);
            }

        }

    }

    /* @Title setAllToOverride
    * @NeedsToKnow  srcACP
    * @Description  Calls LineSel.doAudioLineSelection on each of the radio lines
    *               with the given selection value and source ACP
    */

    static void setAllToOverride(Integer y, ACP srcACP)
    {
        // Applies the same selection value to the ten radio lines in a fixed order. overrideOBS
        // passes -2. Speakers and operator lines are not touched.
        LineSel.doAudioLineSelection(y, srcACP, Master.VHFL);
        LineSel.doAudioLineSelection(y, srcACP, Master.VHFC);
        LineSel.doAudioLineSelection(y, srcACP, Master.VHFR);
        LineSel.doAudioLineSelection(y, srcACP, Master.FLT);
        LineSel.doAudioLineSelection(y, srcACP, Master.CAB);
        LineSel.doAudioLineSelection(y, srcACP, Master.PA);
        LineSel.doAudioLineSelection(y, srcACP, Master.HFL);
        LineSel.doAudioLineSelection(y, srcACP, Master.HFR);
        LineSel.doAudioLineSelection(y, srcACP, Master.SATL);
        LineSel.doAudioLineSelection(y, srcACP, Master.SATR);

    }
}
