/*
 * Readies one voice conversion. prepare derives an output name from the source URI and voice,
 * points outputPath into the app cache directory and opens a MediaExtractor on the source. When
 * the source also holds a video track, it opens a second extractor for video. Only absolute file
 * URIs are accepted, either under /android_asset/ (read through an asset file descriptor) or on
 * disk (which must exist and be readable). Failures return a message, logged in debug mode, and
 * success returns null. build passes the state prepare leaves to a MediaConverter.
 */
package net.syravan.android.voicemodsdk.convert;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaExtractor;
import android.net.Uri;
import android.support.annotation.Keep;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.syravan.android.voicemodsdk.SyravanSDK;

@Keep
final class ConverterBuilder {
	private MediaExtractor audioExtractor = null;
	private MediaExtractor videoExtractor = null;

	@Keep
	private Uri outputPath = null;

	private String voiceName = null;
	private boolean isWav = false;

	/**
	 * Keeps the last path segment minus its final extension, then appends "-voice" and m4a or mp4
	 * by isAudio. For example "clip.final.wav" with voice "robot" and isAudio true gives tokens
	 * clip, final, wav and yields "clip.final-robot.m4a". A name with no dot, such as "clip",
	 * gives "clip-robot" with no extension. A URI with no path segments throws here, which prepare
	 * reports as a format error.
	 */
	private static String CreateFileName(Uri input, String voice, boolean isAudio) {
		List<String> segments = input.getPathSegments();
		String name = segments.get(segments.size() - 1);
		StringBuilder sb = new StringBuilder();
		if (!name.contains(".")) {
			sb.append(name);
			sb.append('-');
			sb.append(voice);
		}
		else {
			// split takes a regular expression, so the dot must be escaped.
			String[] tokens = name.split("\\.");
			for (int i = 0; i < tokens.length - 1; ++i) {
				sb.append(tokens[i]);
				if (i != tokens.length - 2) {
					sb.append('.');
				}
			}

			sb.append('-');
			sb.append(voice);
			if (tokens.length > 1) {
				sb.append('.');
				sb.append(isAudio ? "m4a" : "mp4");
			}
		}
		return sb.toString();
	}

	private String getSaveDirectoryPath() {
		// The trailing slash lets prepare append the generated file name directly.
		return "file://" + NativeAudio.getContext().getCacheDir().getPath() + "/Syravan/Convert/";
	}

	/**
	 * Any single video track is enough, and the result decides whether prepare opens a second
	 * extractor.
	 */
	private static boolean hasVideoFormat(MediaExtractor extractor) {
		for (int i = 0; i < extractor.getTrackCount(); ++i) {
			if (MediaConverter.isVideoFormat(extractor.getTrackFormat(i))) {
				return true;
			}
		}

		return false;
	}

	private static native boolean isWavFile(Uri uri);

	private boolean isWavSource() { return isWav; }

	@Keep
	MediaConverter build() { return new MediaConverter(audioExtractor, videoExtractor, outputPath, voiceName); }

	String prepare(Uri sourcePath, String voice, boolean isAudio) {
		// Stored before any check, so the voice is kept even when prepare fails.
		this.voiceName = voice;

		final String caller = isAudio ? "convertAudio: " : "convertVideo: ";
		StringBuilder error = new StringBuilder();
		String key;
		try  {
			key = CreateFileName(sourcePath, voice, isAudio);
		}
		catch (Exception ex) {
			error.append(caller + "Error: The source URI has an incorrect format:\n");
			error.append(caller + "URI = \"" + sourcePath + "\"\n");
			if(SyravanSDK.debugMode)
				Log.e("[SyravanSDK]", error.toString());
			return error.toString();
		}

		outputPath = Uri.parse(getSaveDirectoryPath() + key);
		final String scheme = sourcePath.getScheme();
		final String path = sourcePath.getPath();
		final boolean isAbsolute = sourcePath.isAbsolute();
		// Created before the scheme checks, so a failed or WAV prepare leaves an extractor with no
		// data source.
		audioExtractor = new MediaExtractor();

		// Sources inside the APK assets are read through an asset file descriptor
		if(path.startsWith("/android_asset/") && "file".equals(scheme) && isAbsolute){
			AssetManager am = NativeAudio.getContext().getAssets();
			AssetFileDescriptor afd;
			// 15 is the length of "/android_asset/", so "/android_asset/music/a.mp3" becomes
			// "music/a.mp3", the relative name that openFd expects.
			String assetName = path.substring(15);

			try  {
				afd = am.openFd(assetName);
			} catch (IOException ex)  {
				error.append(caller + "Error: Failed to read uri source.\n");
				error.append(caller + "URI = \"" + sourcePath + "\"\n");

				final String exception_msg = ex.getMessage();
				if(null != exception_msg)
					error.append(caller + "Error message " + exception_msg + "\n");

				if(SyravanSDK.debugMode)
					Log.e("[SyravanSDK]", error.toString());
				return error.toString();
			}

			try {
				audioExtractor.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				if (hasVideoFormat(audioExtractor)) {
					// A separate extractor over the same descriptor region lets video samples be
					// read independently of the audio extractor's position.
					videoExtractor = new MediaExtractor();
					videoExtractor.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				}
			} catch (IOException ex) {
				error.append(caller + "Error: Failed to read audio track from the uri source.\n");
				error.append(caller + "URI = \"" + sourcePath + "\"\n");
				if (null != ex.getMessage())
					error.append(caller + "Error message " + ex.getMessage() + "\n");

				if(SyravanSDK.debugMode)
					Log.e("[SyravanSDK]", error.toString());
				return error.toString();
			} finally {
				// The extractors need the descriptor only while setDataSource runs.
				try {
					afd.close();
				} catch (IOException ignored) {
				}
			}
		}else if(isAbsolute && null != scheme && scheme.equals("file")){
			File mediaFile = new File(path);

			if(!mediaFile.exists()){
				error.append(caller + "Error: Failed to read video file from the uri source.\n");
				error.append(caller + "URI = \"" + sourcePath + "\"\n");
				error.append(caller + "The file don't exist\n");
				if(SyravanSDK.debugMode)
					Log.e("[SyravanSDK]", error.toString());
				return error.toString();
			}
			else if(!mediaFile.canRead()){
				error.append(caller + "Error: Failed to read video file from the uri source.\n");
				error.append(caller + "URI = \"" + sourcePath + "\"\n");
				error.append(caller + "Dont have permissions to read\n");
				if(SyravanSDK.debugMode)
					Log.e("[SyravanSDK]", error.toString());
				return error.toString();
			}

			// A WAV source reports success before any setDataSource call, and isWav records that
			// the extractors were left unset.
			if(isWavFile(sourcePath)){
				isWav = true;
				return null;
			}

			try {
				audioExtractor.setDataSource(path);
				if (hasVideoFormat(audioExtractor)) {
					videoExtractor = new MediaExtractor();
					videoExtractor.setDataSource(path);
				}
			} catch (IOException e) {
				error.append(caller + "Error: Failed to read tracks from the uri source.");
				error.append(caller + "URI = \"" + sourcePath + "\"");
				if (null != e.getMessage())
					error.append(caller + "Error message " + e.getMessage());

				if(SyravanSDK.debugMode)
					Log.e("[SyravanSDK]", error.toString());
				return error.toString();
			}
		}else {
			// Reached for relative URIs and for any scheme other than file, such as content or
			// http.
			error.append(caller + "Error: The uri source has an incorrect format or an unsupported scheme:\n");
			error.append(caller + "URI = \"" + sourcePath + "\"\n");
			if(SyravanSDK.debugMode)
				Log.e("[SyravanSDK]", error.toString());
			return error.toString();
		}

		return null;
	}
}
