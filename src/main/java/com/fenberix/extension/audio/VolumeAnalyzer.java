/*
 * Turns each block of 16-bit samples into two loudness values clamped to 0..1. It hands them to
 * the volume listener held by the YayaLiteIM singleton, if one is set, and one lazily created
 * shared instance serves all callers.
 */
package com.fenberix.extension.audio;

import com.fenberix.extension.LiteIm;
import com.fenberix.extension.YayaLiteIM;

public class VolumeAnalyzer implements AudioDataListener{

	private static AudioDataListener instance = null;
	private VolumeAnalyzer(){}
	public static AudioDataListener getInstance(){
		if(instance == null){
			synchronized(VolumeAnalyzer.class){
				if(instance == null){
					instance = new VolumeAnalyzer();
				}
			}
		}
		return instance;
	}
	@Override
	public void onAudioData(short[] audioData) {
		if (audioData == null)
			return;
		int len = audioData.length;
		int norm = Short.MAX_VALUE * len;
		int sum = 0;
		short max = 0;
		for (int i = 0; i < len; i++) {
			short data = audioData[i];
			if (data < 0)
				data = (short) -data;
			if (data > max) {
				max = data;
			}
			sum += data;
		}
		float avg = sum;
		// Mean absolute amplitude as a fraction of full scale, times 20: a 160-sample block
		// averaging 1000 gives 160000 * 20 / 5242720 ≈ 0.61.
		avg = avg * 20 / norm;// 扩大20被，避免太小
		float peakRate = max / (float) Short.MAX_VALUE;
		if(avg > 1.0f)
			avg = 1.0f;
		if(peakRate > 1.0f)
			peakRate = 1.0f;
		LiteIm.VolumeNotifyListener volumeNotifyListener = ((YayaLiteIM) YayaLiteIM.getInstance()).getVolumeNotifyListener();
		if(volumeNotifyListener!=null){
			volumeNotifyListener.onIMRecordVolumeNotify(avg, peakRate);//音强，音频音强 平均音强,瞬时音强
		}
	}

}
