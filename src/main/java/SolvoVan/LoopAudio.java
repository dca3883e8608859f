package SolvoVan;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

//Take source audio and feed through to one or more speaker SDLs.

class LoopAudio extends Thread {
/*
 * The method run() connects a thread to a TargetDataLine and a number of SourceDataLines.  Arguments to the constructor are 
 * a String which has the radio name, a ConcurrentHashMap containing the Sourcelines, and the Radio
 * where this audio originates.    
 */	
	
	    String strRadioName;
	    private ConcurrentHashMap<String, SourceDataLine> refArray;
	    private Radio theRadio;
	    private Radio dRadio;
	    public volatile boolean isActive;
	
		/**
		 * fromRadio must have inMixerInfo set; the map is read once, when run starts.
		 */
		LoopAudio(String theRadioName, ConcurrentHashMap<String, SourceDataLine> sdlMap, Radio fromRadio) {
			// Constructor

			this.refArray = sdlMap;
			this.strRadioName = theRadioName;
			this.theRadio = fromRadio;
			this.isActive = true;
						
		}
			
		public void run() {
		    float fFrameRate = Master.bitRate;
		    int nInternalBufferSize = Master.bufferSize;
		    int channels = Master.channels;
		    int sampleSize = Master.bitNumbers;	
		    // Bytes per frame: 16-bit stereo gives 4. The buffer size must be a whole number of
		    // frames, or read and write throw IllegalArgumentException.
		    int frameSize = (sampleSize * channels) / 8;
		    
		    // Signed little-endian PCM.
		    AudioFormat TDLformat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, fFrameRate, sampleSize, channels, frameSize, fFrameRate, false);
			    
		    TargetDataLine targetDataLine = null;
		    DataLine.Info info = new DataLine.Info(TargetDataLine.class, TDLformat, nInternalBufferSize);
		    Mixer.Info mixerInfo;
		    Mixer mixer;

		    try {
		    	mixerInfo = theRadio.inMixerInfo;
		    	mixer = AudioSystem.getMixer(mixerInfo);
		    	targetDataLine = (TargetDataLine) mixer.getLine(info);
		    	targetDataLine.open(TDLformat, nInternalBufferSize);
		    	targetDataLine.start();
		          
			    if (Master.verbose) System.out.println("Loop: TDL created on: "+theRadio.name);
			    //store the created TDL in the radio so that it can be stopped from elsewhere
			    theRadio.originTDL = targetDataLine; 
			    
		        try {   
		            byte[] abBuffer = new byte[nInternalBufferSize];
		            int nBufferSize = abBuffer.length;            
		            if (Master.verbose) System.out.println("Loop: Loop thread running for: "+theRadio.name);
		            
		            //make a List and put the specified SourceDataLines into this
		            ArrayList<SourceDataLine> theList = new ArrayList<SourceDataLine>();
		            // The list is filled once, before the loop; SDLs added to the map later are
		            // not fed by this thread. The radioMapping lookup only names the radio in the
		            // error message.
		            if (!refArray.isEmpty()) {
			            //get keyset from the array
			            for (Iterator<String> it = refArray.keySet().iterator(); it.hasNext(); ) {
			            	String destRadio = it.next();
			            	dRadio = Master.radioMapping.get(destRadio);
			            	try {
			            		theList.add(refArray.get(destRadio));
			            	} catch (Exception ex) {		            		
			            		if (Master.verbose) System.out.println("Loop: Unable to add SDLs to internal List for: "+theRadio.name);			            		
			            	}						            			            	
			            }
		            } 

		        	//loop until the thread is deactivated
		        	while (isActive) {
			    	   	// Blocks until the buffer is full or the line is stopped or closed, so a
			    	   	// cleared isActive is only seen after this read and its writes return.
			    	   	int nRead = targetDataLine.read(abBuffer, 0, nBufferSize);       //get data from TDL
			        	// Every line gets the same array; the next read refills it only after every
			        	// write for this one has returned.
			        	for (SourceDataLine theSDL : theList) {
			        		theSDL.write(abBuffer, 0, nRead);  //write it to each line
			        	}
		        	}
		            if (Master.verbose) System.out.println("Loop: Closing TDL on "+theRadio.name);
		            // Cleanup on a normal exit from the loop; an exception closes the TDL in the catch below.
		            theRadio.loopAudio = null;
		            targetDataLine.stop();
		            targetDataLine.flush();
			        targetDataLine.close();
			        if (Master.verbose) System.out.println("Loop: TDL on "+theRadio.name+" CLOSED");
		        } catch (Exception ex) {
		            System.out.println("Loop: ERROR: Something went wrong in Loop for :"+ theRadio.name+ " to: "+(dRadio == null ? "" : dRadio.name)+" : "+ex); 
		            theRadio.loopAudio = null;
		            targetDataLine.close();
		        }
		    } catch (Exception ex) {
		    	System.out.println("Loop: ERROR creating TDL on: "+this.theRadio.name+" Error: "+ex+" With settings - BitRate: "+fFrameRate+" Buffer Size:"+nInternalBufferSize);
		    }
		}
			
		/**
		 * Returns the first mixer whose name matches exactly, or null when none does.
		 */
		public static Mixer.Info getMixerInfo(String strMixerName) {
		    for (Mixer.Info mixInfo : QueryMixers.mixInfos) {
		      if (mixInfo.getName().equals(strMixerName)) {
		        return mixInfo;
		      }
		    }
		    return null;
		}	
			
		void finalJobs() {			
		}		
}
