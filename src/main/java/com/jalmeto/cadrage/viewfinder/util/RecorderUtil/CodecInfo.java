/*
 * Scans the encoders known to MediaCodecList to decide whether AAC audio and H.264 video recording
 * can work. It fills the public fields with the settings to use: audio bit rate and sample rate,
 * video size and bit rate, plus a fixed 30 fps frame rate. configCodec must run before the fields
 * are read; until then every field except frameRate is 0. A matching encoder can overwrite values
 * set by an earlier one, so the fields reflect the last encoder examined rather than the first.
 */
package com.jalmeto.cadrage.viewfinder.util.RecorderUtil;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.util.Log;

import java.util.Arrays;

public class CodecInfo {
    public int audioEncodingBitRate;
    public int videoEncodingBitRate;
    public int audioSamplingRate;

    public int width = 0;
    public int height = 0;
    public int frameRate = 30;

    /**
     * These are the preferred rates, in bits per second and, for sampling, in hertz. When an
     * encoder's bit-rate range excludes the preferred value, its upper limit is used instead.
     */
    private static final int VIDEO_ENCODING_RATE = 10000000;
    private static final int AUDIO_ENCODING_RATE = 44800;
    private static final int AUDIO_SAMPLING_RATE = 48000;

    /**
     * Returns true only if an AAC encoder supports 48000 Hz, and an H.264 encoder supports
     * 1920x1080 or 1280x720. An encoder counts as AAC or H.264 when its name contains "aac" or
     * "h264" (case-sensitive), or when it lists audio/mp4a-latm or video/avc: newer devices name
     * their encoders e.g. c2.android.avc.encoder.
     */
    public boolean configCodec(){
        //
        //  Autodetect if the codecs are working
        //
        boolean aacFound = false;
        boolean h264Found = false;

        // ALL_CODECS lists every codec on the device, not only those meant for regular playback
        // and recording.
        MediaCodecList mcl = new MediaCodecList(MediaCodecList.ALL_CODECS);

        MediaCodecInfo[] codecInfos = mcl.getCodecInfos();

        for (int i = 0; i < codecInfos.length; i++) {
            MediaCodecInfo codecInfo = codecInfos[i];

            // Only encoders are considered; decoders fail this test and are skipped.
            if (codecInfo.isEncoder()) {
                if (codecInfo.getName().contains("aac") || Arrays.asList(codecInfo.getSupportedTypes()).contains("audio/mp4a-latm")) {

                    Log.i("Cadrage", "[devlog][testMediaCodecInfo]=================================== " + codecInfo.getName() + " ===================================");
                    String codecTypes[] = codecInfo.getSupportedTypes();
                    // check2 records that some supported type has audio capabilities, and check1
                    // that 48000 Hz is supported. Both are needed to set aacFound, which never
                    // goes back to false.
                    boolean check1 = false;
                    boolean check2 = false;

                    for (String type : codecTypes) {
                        Log.d("Cadrage", "codecInfo.getSupportedTypes = " + type);
                        MediaCodecInfo.CodecCapabilities cap = codecInfo.getCapabilitiesForType(type);
                        MediaCodecInfo.AudioCapabilities aCap = cap.getAudioCapabilities();

                        if (aCap != null) {
                            check2 = true;

                            // Example: a range of 8000 to 320000 contains 44800, so 44800 is kept;
                            // a range of 8000 to 40000 does not, so 40000 is used.
                            if(aCap
                                    .getBitrateRange()
                                    .contains(AUDIO_ENCODING_RATE)) {
                                audioEncodingBitRate = AUDIO_ENCODING_RATE;
                            } else {
                                audioEncodingBitRate = aCap.getBitrateRange().getUpper();
                            }

                            // audioSamplingRate is only ever set to 48000; if no encoder supports
                            // that rate, the field stays 0.
                            if (aCap
                                    .isSampleRateSupported(AUDIO_SAMPLING_RATE)) {
                                audioSamplingRate = AUDIO_SAMPLING_RATE;
                                check1 = true;
                            }
                        }
                    }

                    if (check1 && check2) {
                        aacFound = true;
                    }
                }

                if (codecInfo.getName().contains("h264") || Arrays.asList(codecInfo.getSupportedTypes()).contains("video/avc")) {

                    Log.i("Cadrage", "[devlog][testMediaCodecInfo]=================================== " + codecInfo.getName() + " ===================================");
                    String codecTypes[] = codecInfo.getSupportedTypes();
                    // Here the roles swap: check1 means video capabilities exist, and check2 that
                    // 1920x1080 or 1280x720 is supported.
                    boolean check1 = false;
                    boolean check2 = false;

                    for (String type : codecTypes) {
                        Log.d("Cadrage", "codecInfo.getSupportedTypes = " + type);
                        MediaCodecInfo.CodecCapabilities cap = codecInfo.getCapabilitiesForType(type);
                        MediaCodecInfo.VideoCapabilities vCap = cap.getVideoCapabilities();

                        if (vCap != null) {
                            check1 = true;
                            // 1080p is tried first, and 720p only when 1080p is unsupported. If
                            // neither is supported, width and height keep any earlier value,
                            // possibly 0.
                            if (vCap
                                    .isSizeSupported(1920,1080))
                            {
                                width = 1920;
                                height = 1080;
                                check2 = true;
                            }
                            else if (vCap.isSizeSupported(1280,720)) {
                                width= 1280;
                                height = 720;
                                check2 = true;
                            }

                            // The video bit rate is overwritten for every type with video
                            // capabilities, even when neither size is supported; for example, a
                            // range ending at 8000000 gives 8000000.
                            if(vCap
                                    .getBitrateRange()
                                    .contains(VIDEO_ENCODING_RATE)) {
                                videoEncodingBitRate = VIDEO_ENCODING_RATE;
                            } else {
                                videoEncodingBitRate = vCap.getBitrateRange().getUpper();
                            }
                        }
                    }

                    if (check1 && check2) {
                        h264Found = true;
                    }
                }
            }
        }

        Log.i("Cadrage - CodecSuche:","-------------------------------------\n" +
                                               "Found AudioCode: AAC: "+aacFound+ "\n" +
        "Found AudioCodec: SamplingSize: "+audioSamplingRate+ "\n" +
                "Found AudioCodec: Encoding Rate: "+audioEncodingBitRate+ "\n" +
                "Found VideoCodec: h264: "+h264Found+     "\n" +
        "VideoCodec: Size: " + "" + width + "/" + "" +  height +  "\n" +
        "VideoCodec: Encodingrate: " + "" + videoEncodingBitRate+  "\n" +
        "VideoCodec: FrameRate: " + "" +  frameRate +  "\n" +
        "-------------------------------------");


        // Both codecs must pass, and the fields may still be partly filled when this returns
        // false.
        return aacFound && h264Found ;
    }

}
