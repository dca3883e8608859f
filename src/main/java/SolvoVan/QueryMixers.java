package SolvoVan;

import java.util.ArrayList;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

/**
 * Lists the system's mixers. inputList and outputList start with "none", the value every Radio
 * starts with, followed by the names of the mixers that give TargetDataLines and SourceDataLines.
 */
public class QueryMixers {

	static Mixer.Info[] mixInfos = new Mixer.Info[0];
	static String[] inputList = {"none"};
	static String[] outputList = {"none"};

	void queryMixers() {
		mixInfos = AudioSystem.getMixerInfo();
		ArrayList<String> ins = new ArrayList<String>();
		ArrayList<String> outs = new ArrayList<String>();
		ins.add("none");
		outs.add("none");
		for (Mixer.Info mixInfo : mixInfos) {
			Mixer mixer = AudioSystem.getMixer(mixInfo);
			if (mixer.isLineSupported(new Line.Info(TargetDataLine.class))) {
				ins.add(mixInfo.getName());
			}
			if (mixer.isLineSupported(new Line.Info(SourceDataLine.class))) {
				outs.add(mixInfo.getName());
			}
		}
		inputList = ins.toArray(new String[0]);
		outputList = outs.toArray(new String[0]);
	}
}
