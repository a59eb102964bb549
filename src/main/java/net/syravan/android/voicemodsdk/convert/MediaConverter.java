/*
 * Re-encodes one audio track and one video track, read from MediaExtractors, into an MPEG-4 file,
 * running the native voice effect over the decoded audio on the way. The constructor selects the
 * first audio and first video track. initDecoders, initEncoders and initMuxer then build the
 * codecs and muxer that process() drives, and releaseResources() frees them afterwards, so the
 * steps must run in that order. process() pumps both streams through one loop: extractor to
 * decoder, then decoder to encoder (video through a pair of surfaces, audio through a PCM copy),
 * then encoder to muxer. Each step returns null on success or an error message on failure.
 */
package net.syravan.android.voicemodsdk.convert;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Keep;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import net.syravan.android.voicemodsdk.SyravanSDK;

@Keep
final class MediaConverter {

    /**
     * Bit rate, in bits per second, set on the AAC encoder's output format.
     */
    private static final int DEFAULT_BIT_RATE = 0x0002e490;

    /**
     * Checked at the top of every pass of process(). Being static, it is shared by all converters,
     * so setting it ends the loop of any converter that is running.
     */
    private static boolean cancelTask;

    private static final boolean IFDEF_DEVELOPER_RELEASE = false;

    /**
     * Wait, in microseconds, for each dequeue call on a codec: 10,000 µs is 10 ms, so a stage with
     * nothing ready costs at most that much per pass.
     */
    private static final int TIMEOUT_USEC = 10000;

    private MediaExtractor audioExtractor = null;

    private MediaExtractor videoExtractor = null;

    private Uri outputPath = null;

    private String voiceName = null;

    private MediaMuxer mediaMuxer = null;

    /**
     * -1 means no audio track was found or no audio extractor was given; the audio stages of
     * initDecoders, initEncoders and process are then skipped.
     */
    private int inputAudioTrackIndex = -1;
    private MediaFormat audioInputFormat = null;
    /**
     * Channel count of the input, which chooses the mono or stereo path of the voice effect in
     * process().
     */
    private int audioChannels = -1;
    @Deprecated
    private int audioSampleRate = -1;


    /**
     * -1 means no video track, and every video stage is then skipped.
     */
    private int inputVideoTrackIndex = -1;
    private MediaFormat videoInputFormat = null;

    /**
     * The video decoder renders into outputSurface's Surface, and each decoded frame is drawn from
     * there onto inputSurface, which wraps the video encoder's input Surface.
     */
    private OutputSurface outputSurface = null;
    private InputSurface inputSurface = null;

    private MediaCodec videoDecoder = null;
    private MediaCodec audioDecoder = null;
    /**
     * Arrays from getInputBuffers/getOutputBuffers, addressed by the indexes that dequeue calls
     * return; output arrays are fetched again when a codec reports INFO_OUTPUT_BUFFERS_CHANGED.
     */
    private ByteBuffer[] videoDecoderInputBuffers = null;
    private ByteBuffer[] videoDecoderOutputBuffers = null;
    private ByteBuffer[] audioDecoderInputBuffers = null;
    private ByteBuffer[] audioDecoderOutputBuffers = null;

    private MediaCodec audioEncoder = null;
    private MediaCodec videoEncoder = null;

    private ByteBuffer[] audioEncoderInputBuffers = null;
    private ByteBuffer[] audioEncoderOutputBuffers = null;
    private ByteBuffer[] videoEncoderOutputBuffers = null;
    private ByteBuffer[] videoEncoderInputBuffers = null;


    /**
     * Converter Constructor
     */
    MediaConverter(MediaExtractor audioExtractor, MediaExtractor videoExtractor, Uri outputPath, String voiceName){
        this.audioExtractor = audioExtractor;
        this.videoExtractor = videoExtractor;
        this.outputPath = outputPath;
        this.voiceName = voiceName;
        // Track selection happens here, so a converter's track indexes and formats are fixed once
        // it is built; a null extractor leaves that stream's index at -1.
        if(audioExtractor != null)
            findFirstAudioFormat();
        if(videoExtractor != null)
            findFirstVideoFormat();
    }

    /**
     * Find the first audio MediaFormat into file extractor
     */
    private void findFirstAudioFormat(){
        // Takes the first track whose MIME type starts with audio/ and reads its sample rate and
        // channel count; later audio tracks are ignored.
        for (int i = 0; i < this.audioExtractor.getTrackCount(); i++) {
            if (isAudioFormat(this.audioExtractor.getTrackFormat(i))) {
                this.inputAudioTrackIndex = i;
                this.audioInputFormat = this.audioExtractor.getTrackFormat(i);
                this.audioSampleRate = this.audioInputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                this.audioChannels = this.audioInputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                // Selecting the track makes readSampleData on this extractor return only that
                // track's samples.
                this.audioExtractor.selectTrack(this.inputAudioTrackIndex);
                break;
            }
        }
    }

    /**
     * Find the first video MediaFormat into file extractor
     */
    private void findFirstVideoFormat(){
        for (int i = 0; i < this.videoExtractor.getTrackCount(); i++) {
            if (isVideoFormat(this.videoExtractor.getTrackFormat(i))) {
                this.inputVideoTrackIndex = i;
                this.videoInputFormat = this.videoExtractor.getTrackFormat(i);
                // When the container gives no maximum input size, width × height is used, e.g.
                // 1280 × 720 gives 921,600 bytes; the key is set on the same format object that is
                // later passed to the decoder's configure.
                if (!this.videoInputFormat.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    int width = this.videoInputFormat.getInteger(MediaFormat.KEY_WIDTH);
                    int height = this.videoInputFormat.getInteger(MediaFormat.KEY_HEIGHT);
                    this.videoInputFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, width * height);
                }
                this.videoExtractor.selectTrack(this.inputVideoTrackIndex);
                break;
            }
        }
    }

    private static String getMimeTypeFor(MediaFormat format){
        return format.getString(MediaFormat.KEY_MIME);
    }

    /**
     * Initialize audio and video decoders of the converter
     */
    private String initDecoders(){
        // In initDecoders and initEncoders, an exception is returned as a message, and logged in
        // debug mode.
        if(this.inputAudioTrackIndex != -1) {
            try {
                // The audio decoder gets no surface, so its PCM output lands in byte buffers read
                // by process(). Only IOException is caught here, so other exceptions from
                // configure or start leave this method.
                this.audioDecoder = MediaCodec.createDecoderByType(this.audioInputFormat.getString(MediaFormat.KEY_MIME));
                this.audioDecoder.configure(this.audioInputFormat, null, null, 0);
                this.audioDecoder.start();
                this.audioDecoderInputBuffers = this.audioDecoder.getInputBuffers();
                this.audioDecoderOutputBuffers = this.audioDecoder.getOutputBuffers();
            } catch (IOException e) {
                String msg = "Error: Exception has been happen creating an decoder for audioTrack " + this.inputAudioTrackIndex + " " + e.getMessage();
                if (SyravanSDK.debugMode) {
                    Log.e("[SyravanSDK]", msg);
                }
                // Returning at the first failure leaves any codec already created in its field for
                // releaseResources().
                return msg;
            }
        }

        if(this.inputVideoTrackIndex != -1) {
            try {
                String decoderName = this.videoInputFormat.getString(MediaFormat.KEY_MIME);
                // Configuring with the OutputSurface's Surface sends decoded frames to that
                // surface instead of readable buffers. This block catches every Exception,
                // including a failure to create the surface.
                this.outputSurface = new OutputSurface();
                this.videoDecoder = MediaCodec.createDecoderByType(decoderName);
                this.videoDecoder.configure(this.videoInputFormat, this.outputSurface.getSurface(), null, 0);
                this.videoDecoder.start();
                this.videoDecoderInputBuffers = this.videoDecoder.getInputBuffers();
                this.videoDecoderOutputBuffers = this.videoDecoder.getOutputBuffers();
            } catch (Exception e) {
                String msg = "Error: Exception has been happen creating an decoder for inputTrack " + this.inputVideoTrackIndex + " " + e.getMessage();
                if(SyravanSDK.debugMode) {
                    Log.e("[SyravanSDK]", msg);
                }
                return msg;
            }
        }
        return null;
    }

    private String initEncoders(){
        String outputEncodeFormat;
        MediaFormat outputMediaFormat;
        if(this.inputAudioTrackIndex != -1) {
            // The audio output is always AAC; the AAC profile is copied only when the input format
            // carries one.
            outputMediaFormat = new MediaFormat();
            outputEncodeFormat = this.audioInputFormat.getString(MediaFormat.KEY_MIME);
            String outputMimeType = MediaFormat.MIMETYPE_AUDIO_AAC;
            if (outputEncodeFormat.equals("audio/vorbis")) {
                outputMimeType = MediaFormat.MIMETYPE_AUDIO_AAC;
            }

            outputMediaFormat.setString(MediaFormat.KEY_MIME, outputMimeType);
            if (this.audioInputFormat.containsKey(MediaFormat.KEY_AAC_PROFILE)) {
                outputMediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, this.audioInputFormat.getInteger(MediaFormat.KEY_AAC_PROFILE));
            }

            // Sample rate and channel count are copied from the input, matching the PCM that
            // process() copies across byte for byte.
            outputMediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, this.audioInputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE));
            outputMediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, this.audioInputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
            outputMediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, DEFAULT_BIT_RATE);

            try {
                this.audioEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
                this.audioEncoder.configure(outputMediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                this.audioEncoder.start();
                this.audioEncoderInputBuffers = this.audioEncoder.getInputBuffers();
                this.audioEncoderOutputBuffers = this.audioEncoder.getOutputBuffers();
            } catch (Exception e) {
                String msg = "Error: Exception has been happen when creating an encoder for audio codec of mime type " + MediaFormat.MIMETYPE_AUDIO_AAC + " " + e.getMessage();
                if(SyravanSDK.debugMode) {
                    Log.e("[SyravanSDK]", msg);
                }
                return msg;
            }
        }

        if(this.inputVideoTrackIndex != -1) {
            outputEncodeFormat = this.videoInputFormat.getString(MediaFormat.KEY_MIME);
            // Video is always re-encoded as AVC at the input's width and height.
            String outputMimeVideoType = MediaFormat.MIMETYPE_VIDEO_AVC;
            if (outputEncodeFormat.equals("video/x-vnd.on2.vp8")) {
                outputMimeVideoType = MediaFormat.MIMETYPE_VIDEO_AVC;
            }

            // selectCodec returns the first listed encoder for the type, or null; a null result
            // makes getName() throw inside the try below, which turns it into an error message.
            MediaCodecInfo encoderInfo = selectCodec(outputMimeVideoType);
            outputMediaFormat = MediaFormat.createVideoFormat(outputMimeVideoType,
                    this.videoInputFormat.getInteger(MediaFormat.KEY_WIDTH),
                    this.videoInputFormat.getInteger(MediaFormat.KEY_HEIGHT));
            // Frame rate falls back to 30 when the input format has none.
            int frameRate = this.videoInputFormat.containsKey(MediaFormat.KEY_FRAME_RATE) ?
                    this.videoInputFormat.getInteger(MediaFormat.KEY_FRAME_RATE) : 30;
            outputMediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            // COLOR_FormatSurface means frames arrive through the Surface created below, not
            // through input buffers. The bit rate is 2,000,000 bits per second, and a key frame is
            // requested every 10 seconds.
            outputMediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            outputMediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 2000000);
            outputMediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10);

            try {
                this.videoEncoder = MediaCodec.createByCodecName(encoderInfo.getName());
                this.videoEncoder.configure(outputMediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                // createInputSurface is only allowed after configure and before start, so these
                // three calls must keep this order. makeCurrent is called here, before process()
                // draws any frame.
                Surface surface = this.videoEncoder.createInputSurface();
                this.videoEncoder.start();
                this.inputSurface = new InputSurface(surface);
                this.inputSurface.makeCurrent();
                this.videoEncoderOutputBuffers = this.videoEncoder.getOutputBuffers();
                this.videoEncoderInputBuffers = this.videoEncoder.getInputBuffers();
            } catch (Exception e) {
                String msg = "Error: Exception has been happen when creating an encoder for video codec of mime type " + outputMimeVideoType + " " + e.getMessage();
                if(SyravanSDK.debugMode) {
                    Log.e("[SyravanSDK]", msg);
                }
                return msg;
            }
        }

        return null;
    }

    private String initMuxer(){
        // Returns null once the MPEG-4 muxer exists. On IOException it returns a fixed message,
        // and the stack trace is printed only in debug mode.
        try {
            // Only the Uri's path is used, so it must be a file path.
            this.mediaMuxer = new MediaMuxer(this.outputPath.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        }catch(IOException e){
            if(SyravanSDK.debugMode) {
                Log.e("[SyravanSDK]", "Error. Exception creating the MediaMuxer.");
                e.printStackTrace();
            }
            return "Error. Exception creating the MediaMuxer.";
        }
        return null;
    }

    /**
     * @param format of the media to be checked
     * @return true if the MIME type of {@code format} is an audio/* type
     */
    private static boolean isAudioFormat(MediaFormat format) {
        return getMimeTypeFor(format).startsWith("audio/");
    }

    /**
     * @param format of the media to be checked
     * @return true if the MIME type of {@code format} is an audio/raw type
     */
    public static boolean isRawAudio(MediaFormat format) {
        return getMimeTypeFor(format).equals("audio/raw");
    }

    /**
     * @param format of the media to be checked
     * @return true if the MIME type of {@code format} is a video/* type
     */
    public static boolean isVideoFormat(MediaFormat format) {
        return getMimeTypeFor(format).startsWith("video/");
    }

    private String process() {
        // Each pass runs up to eight stages, each waiting at most TIMEOUT_USEC: feed the video
        // decoder, feed the audio decoder, drain the video decoder to the encoder surface, drain
        // the audio decoder, pass audio through the effect into the encoder, drain the video
        // encoder, drain the audio encoder, then start the muxer once every present track's format
        // is known. It returns null when done or cancelled, and an error message for any
        // exception.
        try{
            // These BufferInfo objects are reused every pass; audioDecode in particular must keep
            // the values of the pending decoder buffer until that buffer is copied.
            MediaCodec.BufferInfo audioDecode = new MediaCodec.BufferInfo();
            MediaCodec.BufferInfo audioEncode = new MediaCodec.BufferInfo();
            MediaCodec.BufferInfo videoDecode = new MediaCodec.BufferInfo();
            MediaCodec.BufferInfo videoEncode = new MediaCodec.BufferInfo();

            // Set when an encoder reports INFO_OUTPUT_FORMAT_CHANGED; the muxer starts only once
            // these are known.
            MediaFormat newAudioFormat = null;
            MediaFormat newVideoFormat = null;

            int audioTrackIdx = -1;
            int videoTrackIdx = -1;

            // Index of a decoded audio buffer waiting for a free encoder input buffer, or -1.
            // While it is set, no new decoder output is dequeued, which keeps audioDecode
            // describing that buffer.
            int pendingAudioDecoderOutputBufferIndex = -1;
            // Time of the last audio sample written to the muxer. It starts at -1, so a first
            // sample with a non-negative time passes the order check.
            long lastAudioPresentationTimeUs = -1;
            // Each stream goes through three end-of-stream stages: the extractor ran dry, the
            // decoder emitted end of stream, and the encoder emitted it. Only the encoder flags
            // end the loop.
            boolean decodedAudioEOS = false;
            boolean decodedVideoEOS = false;
            boolean videoEncoderEOS = false;
            boolean audioEncoderEOS = false;
            boolean muxerStarted = false;
            boolean hasVideoExtractorEOS = false;
            boolean hasAudioExtractorEOS = false;

            // The loop runs while any present track's encoder has not yet output its end-of-stream
            // buffer. Example: with audio only, inputVideoTrackIndex is -1, so the loop ends as
            // soon as audioEncoderEOS is true.
            while (!cancelTask && (this.inputAudioTrackIndex != -1 && !audioEncoderEOS || this.inputVideoTrackIndex != -1 && !videoEncoderEOS)) {
                int bufferIndex;

                // The (newVideoFormat == null || muxerStarted) guard pauses this stage between the
                // encoder reporting its format and the muxer starting. With both tracks, video
                // waits here until the audio encoder's format also arrives.
                if (this.inputVideoTrackIndex != -1 && !hasVideoExtractorEOS && (newVideoFormat == null || muxerStarted)) {

                    bufferIndex = this.videoDecoder.dequeueInputBuffer(TIMEOUT_USEC);
                    // -1 is INFO_TRY_AGAIN_LATER: no input buffer is free yet, so this pass skips
                    // feeding.
                    if (bufferIndex != -1) {
                        ByteBuffer inputBuffer = this.videoDecoderInputBuffers[bufferIndex];
                        // readSampleData returns -1 once the selected track has no more samples.
                        // The sample's time and flags go to the decoder unchanged.
                        int sampleSize = this.videoExtractor.readSampleData(inputBuffer, 0);
                        long presentationTimeUs = this.videoExtractor.getSampleTime();
                        if (sampleSize >= 0) {
                            this.videoDecoder.queueInputBuffer(bufferIndex, 0, sampleSize, presentationTimeUs, this.videoExtractor.getSampleFlags());
                            this.videoExtractor.advance();
                        }
                        hasVideoExtractorEOS = sampleSize < 0;
                        if (hasVideoExtractorEOS) {
                            // End of stream goes on an input buffer of its own, once no sample is
                            // left to read.
                            this.videoDecoder.queueInputBuffer(bufferIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        }
                    }
                }

                // The same feeding step for audio, under the same format/muxer guard.
                if (this.inputAudioTrackIndex != -1 && !hasAudioExtractorEOS && (newAudioFormat == null || muxerStarted)) {
                    bufferIndex = this.audioDecoder.dequeueInputBuffer(TIMEOUT_USEC);
                    if (bufferIndex != -1) {
                        ByteBuffer inputBuffer = this.audioDecoderInputBuffers[bufferIndex];
                        int sampleSize = this.audioExtractor.readSampleData(inputBuffer, 0);
                        long presentationTimeUs = this.audioExtractor.getSampleTime();
                        if (sampleSize >= 0) {
                            this.audioDecoder.queueInputBuffer(bufferIndex, 0, sampleSize, presentationTimeUs, this.audioExtractor.getSampleFlags());
                            this.audioExtractor.advance();
                        }
                        hasAudioExtractorEOS = sampleSize < 0;
                        if (hasAudioExtractorEOS) {
                            this.audioDecoder.queueInputBuffer(bufferIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        }
                    }
                }

                // Decoded video never reaches this code as bytes: releasing an output buffer with
                // render set to true sends the frame to outputSurface.
                if (this.inputVideoTrackIndex != -1 && !decodedVideoEOS && (newVideoFormat == null || muxerStarted)) {

                    bufferIndex = this.videoDecoder.dequeueOutputBuffer(videoDecode, TIMEOUT_USEC);
                    if (bufferIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                        if (bufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                            this.videoDecoderOutputBuffers = this.videoDecoder.getOutputBuffers();
                        } else if (bufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            this.videoDecoder.getOutputFormat();
                        } else {
                            // Codec-config buffers carry no frame and are released without
                            // rendering.
                            if ((videoDecode.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                                this.videoDecoder.releaseOutputBuffer(bufferIndex, false);
                            } else {
                                // An empty buffer, such as one carrying only the end-of-stream
                                // flag, is released without rendering, and nothing is drawn for
                                // it.
                                boolean encode = videoDecode.size != 0;
                                this.videoDecoder.releaseOutputBuffer(bufferIndex, encode);
                                if (encode) {
                                    // Render the decoded frame into the encoder's input surface
                                    this.outputSurface.awaitNewImage();
                                    this.outputSurface.drawImage();
                                    // The decoder's time is multiplied by 1000 to turn
                                    // microseconds into nanoseconds, e.g. 33,366 µs becomes
                                    // 33,366,000 ns. swapBuffers then hands the frame to the
                                    // encoder.
                                    this.inputSurface.setPresentationTime(videoDecode.presentationTimeUs * 1000L);
                                    this.inputSurface.swapBuffers();
                                }

                                // An encoder fed through a surface gets no input buffers, so end
                                // of stream is signalled with signalEndOfInputStream once the
                                // decoder emits it.
                                if ((videoDecode.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                    this.videoEncoder.signalEndOfInputStream();
                                    decodedVideoEOS = true;
                                }
                            }
                        }
                    }
                }

                // A new decoded buffer is taken only when none is pending, so at most one audio
                // buffer is held between decoder and encoder.
                if (this.inputAudioTrackIndex != -1 && !decodedAudioEOS && (pendingAudioDecoderOutputBufferIndex == -1) && (newAudioFormat == null || muxerStarted)) {

                    bufferIndex = this.audioDecoder.dequeueOutputBuffer(audioDecode, TIMEOUT_USEC);
                    if (bufferIndex >= 0) {

                        // Codec-config buffers are dropped. Any other buffer, including an empty
                        // end-of-stream one, becomes the pending buffer.
                        if ((audioDecode.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            audioDecoder.releaseOutputBuffer(bufferIndex, false);
                        } else {
                            pendingAudioDecoderOutputBufferIndex = bufferIndex;
                        }
                    } else if (bufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        // The copy step indexes this refreshed array with the pending index; other
                        // negative codes, such as INFO_TRY_AGAIN_LATER, leave nothing pending.
                        audioDecoderOutputBuffers = audioDecoder.getOutputBuffers();
                    } else if (bufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        audioDecoder.getOutputFormat();
                    }
                }

                if (pendingAudioDecoderOutputBufferIndex != -1) {
                    // The pending buffer waits, possibly over several passes, until the encoder
                    // has a free input buffer.
                    int encodeInputBufferIndex = this.audioEncoder.dequeueInputBuffer(TIMEOUT_USEC);
                    if (encodeInputBufferIndex != -1) {
                        ByteBuffer encoderInputBuffer = this.audioEncoderInputBuffers[encodeInputBufferIndex];

                        // audioDecode still holds the pending buffer's offset, size, time and
                        // flags, because no audio output has been dequeued since.
                        int decodedSize = audioDecode.size;
                        long presentationTimeUs = audioDecode.presentationTimeUs;
                        if (decodedSize >= 0) {
                            ByteBuffer decoderOutputBuffer = audioDecoderOutputBuffers[pendingAudioDecoderOutputBufferIndex];

                            // Bounding the decoder buffer to [offset, offset + size) makes
                            // remaining() equal the decoded byte count; e.g. offset 0 and size
                            // 4,096 give 4,096 bytes, which is 2,048 16-bit samples.
                            decoderOutputBuffer.position(audioDecode.offset);
                            decoderOutputBuffer.limit(audioDecode.offset + decodedSize);
                            encoderInputBuffer.position(0);

                            // Apply the native voice effect to the decoded PCM samples
                            if(audioChannels == 1) {
                                // The short view starts at the decoder buffer's position and reads
                                // in native byte order. The processed array is then written from
                                // the start of the encoder buffer, so the encoder gets as many
                                // bytes as the decoder produced.
                                ShortBuffer audioShortBuffer = decoderOutputBuffer.order(ByteOrder.nativeOrder()).asShortBuffer();
                                short[] audioArray = new short[audioShortBuffer.remaining()];
                                audioShortBuffer.get(audioArray);
                                audioShortBuffer.position(0);

                                NativeAudio.processBuffer(audioArray, 0xcafe);

                                ShortBuffer decodedAudioShortBuffer = encoderInputBuffer.order(ByteOrder.nativeOrder()).asShortBuffer();
                                decodedAudioShortBuffer.put(audioArray);
                                decodedAudioShortBuffer.position(0);
                            }else if(audioChannels == 2){
                                // Native code gets both byte buffers and the decoder's remaining
                                // byte count, which here equals decodedSize.
                                NativeAudio.processStereoBufferUnsafe(decoderOutputBuffer, encoderInputBuffer, decoderOutputBuffer.remaining());
                            }


                            // The encoder gets decodedSize bytes from offset 0. The decoder's
                            // flags pass through, so an end-of-stream flag on the decoded buffer
                            // also ends the encoder's input.
                            this.audioEncoder.queueInputBuffer(encodeInputBufferIndex, 0, decodedSize, presentationTimeUs, audioDecode.flags);
                        }

                        // The decoder buffer is returned only after its data has been copied, and
                        // the pending slot is cleared so the next pass can dequeue again.
                        audioDecoder.releaseOutputBuffer(pendingAudioDecoderOutputBufferIndex, false);
                        pendingAudioDecoderOutputBufferIndex = -1;
                        if ((audioDecode.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            decodedAudioEOS = true;
                        }
                    }
                }


                // Encoded video drains under the same guard: once the format arrives, nothing more
                // is drained until the muxer has started.
                if (this.inputVideoTrackIndex != -1 && !videoEncoderEOS && (newVideoFormat == null || muxerStarted)) {

                    bufferIndex = this.videoEncoder.dequeueOutputBuffer(videoEncode, TIMEOUT_USEC);
                    if (bufferIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                        if (bufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                            this.videoEncoderOutputBuffers = this.videoEncoder.getOutputBuffers();
                        } else if (bufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            // The muxer's video track is added with this format, not the one built
                            // in initEncoders.
                            newVideoFormat = this.videoEncoder.getOutputFormat();
                        } else {
                            if ((videoEncode.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                                this.videoEncoder.releaseOutputBuffer(bufferIndex, false);
                            } else {
                                // Empty buffers, such as a bare end-of-stream marker, are not
                                // written.
                                if (videoEncode.size != 0) {

                                    this.mediaMuxer.writeSampleData(videoTrackIdx, this.videoEncoderOutputBuffers[bufferIndex],videoEncode);
                                }

                                if ((videoEncode.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                    videoEncoderEOS = true;
                                }

                                // The buffer is released only after writeSampleData has read from
                                // it.
                                this.videoEncoder.releaseOutputBuffer(bufferIndex, false);
                            }
                        }
                    }
                }

                if (this.inputAudioTrackIndex != -1 && !audioEncoderEOS && (newAudioFormat == null || muxerStarted)) {
                    bufferIndex = this.audioEncoder.dequeueOutputBuffer(audioEncode, TIMEOUT_USEC);
                    if (bufferIndex >= 0) {

                        ByteBuffer encodedBuffer = this.audioEncoderOutputBuffers[bufferIndex];
                        if ((audioEncode.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            this.audioEncoder.releaseOutputBuffer(bufferIndex, false);
                        } else {
                            if (audioEncode.size != 0) {

                                long presentationTimeUs = audioEncode.presentationTimeUs;

                                // A time earlier than the last written one is out of order.
                                // Example: after 46,439 µs has been written, a sample at 23,219 µs
                                // logs a warning in debug mode and, on older devices, throws; the
                                // catch below turns that into the returned error message.
                                if(presentationTimeUs < lastAudioPresentationTimeUs) {
                                    if(SyravanSDK.debugMode) {
                                        NativeAudio.warnOutOfOrderFrames(true);
                                    }
                                    // The muxer rejects out of order samples before API 25
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                                        throw new NativeAudio.OutOfOrderFrameException();
                                    }
                                }

                                this.mediaMuxer.writeSampleData(audioTrackIdx, encodedBuffer, audioEncode);

                                lastAudioPresentationTimeUs = presentationTimeUs;
                            }

                            if ((audioEncode.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                audioEncoderEOS = true;
                            }

                            this.audioEncoder.releaseOutputBuffer(bufferIndex, false);
                        }
                    } else if (bufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        this.audioEncoderOutputBuffers = this.audioEncoder.getOutputBuffers();
                    } else if (bufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        // Stored for addTrack, like the video format above.
                        newAudioFormat = this.audioEncoder.getOutputFormat();
                    }
                }

                // Tracks are added only once every present track's encoder has reported its
                // format: video first, then audio. The indexes returned here are the ones passed
                // to writeSampleData. With a single track, the muxer starts as soon as that
                // track's format arrives.
                if (!muxerStarted && (this.inputAudioTrackIndex == -1 || newAudioFormat != null) && (this.inputVideoTrackIndex == -1 || newVideoFormat != null)) {
                    if (this.inputVideoTrackIndex != -1) {
                        videoTrackIdx = this.mediaMuxer.addTrack(newVideoFormat);

                    }

                    if (this.inputAudioTrackIndex != -1) {
                        audioTrackIdx = this.mediaMuxer.addTrack(newAudioFormat);

                    }

                    // MediaMuxer accepts no addTrack after start and no writeSampleData before it,
                    // so both happen here in one step.
                    this.mediaMuxer.start();
                    muxerStarted = true;
                }
            }

        } catch (Exception e) {
            // Any exception from a codec, the muxer or the order check ends the conversion here
            // and is reported with its class and message. The codecs are left as they are for
            // releaseResources().
            String errorMsg = "Error. An error has occurred in the convert process (" + e.getClass().getName() + ") : " + e.getMessage();
            if (SyravanSDK.debugMode) {
                Log.e("[SyravanSDK]", errorMsg);
                e.printStackTrace();
            }
            return errorMsg;
        }
        return null;
    }


    /**
     * If any stop or release throws, the steps after it are skipped. mediaMuxer.stop() throws if
     * the muxer was never started; the muxer is released all the same.
     */
    private String releaseResources(){
        // Each release is guarded by a null check, so this can follow a partial initialisation.
        try{
            if(this.audioExtractor != null) this.audioExtractor.release();
            if(this.videoExtractor != null) this.videoExtractor.release();
            if(this.audioDecoder != null) {
                this.audioDecoder.stop();
                this.audioDecoder.release();
            }
            if(this.videoDecoder != null) {
                this.videoDecoder.stop();
                this.videoDecoder.release();
            }
            // The video decoder, which renders into this surface, is stopped and released first.
            if(this.outputSurface != null) {
                this.outputSurface.release();
            }
            if(this.videoEncoder != null) {
                this.videoEncoder.stop();
                this.videoEncoder.release();
            }
            // Released after the video encoder whose input Surface it wraps.
            if(this.inputSurface != null) {
                this.inputSurface.release();
            }
            if(this.audioEncoder != null) {
                this.audioEncoder.stop();
                this.audioEncoder.release();
            }
            if(this.mediaMuxer != null) {
                try {
                    this.mediaMuxer.stop();
                } finally {
                    this.mediaMuxer.release();
                }
            }
        }catch(Exception e){
            String errorMsg = "Error. An error has occurred in the release of resources. (" + e.getClass().getName()+ ") : " + e.getMessage();
            if(SyravanSDK.debugMode) {
                Log.e("[SyravanSDK]", errorMsg);
                e.printStackTrace();
            }
            return errorMsg;
        }
        return null;
    }


    private static MediaCodecInfo selectCodec(String mimeType) {
        // Walks the device's codec list in order and returns the first encoder that lists
        // mimeType, compared case-insensitively. Decoders are skipped, and null means no encoder
        // matches.
        int numCodecs = MediaCodecList.getCodecCount();

        for (int i = 0; i < numCodecs; ++i) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (codecInfo.isEncoder()) {
                for (String type : codecInfo.getSupportedTypes()) {
                    if (type.equalsIgnoreCase(mimeType)) {
                        return codecInfo;
                    }
                }
            }
        }

        return null;
    }

}
