package com.welmerex.gaea.client.html.js;

/**
 * Audio playback for scripts (scripts see it as audioplayer). There is one player for the whole
 * program: playing another sound releases the one before.
 */
public class JSAudioPlayerValue
{

	public static JSAudioPlayerHolder audioplayerholder;

	/** Plays the sound at path; false when it can't be opened. */
	public boolean jsFunction_play(String path)
	{
		jsFunction_stop();
		try
		{
			audioplayerholder = new JSAudioPlayerHolder(path);
		}
		catch (Exception e)
		{
			return false;
		}
		audioplayerholder.play();
		return true;
	}

	public void jsFunction_pause()
	{
		if (audioplayerholder != null)
			audioplayerholder.pause();
	}

	public void jsFunction_stop()
	{
		if (audioplayerholder != null)
		{
			audioplayerholder.stop();
			audioplayerholder.release();
			audioplayerholder = null;
		}
	}
}
