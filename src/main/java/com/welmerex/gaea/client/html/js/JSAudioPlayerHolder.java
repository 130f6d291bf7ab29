package com.welmerex.gaea.client.html.js;

import android.media.MediaPlayer;

/**
 * The audio player a script started (see JSAudioPlayerValue); Window stops and releases it when
 * the window goes.
 */
public class JSAudioPlayerHolder
{

	public static final int MEDIA_STOPPED = 0;

	public static final int MEDIA_RUNNING = 1;

	public static final int MEDIA_PAUSED = 2;

	private MediaPlayer player_ = new MediaPlayer();

	private int status_ = MEDIA_STOPPED;

	/** Prepares the sound at path (a file path or URL). */
	public JSAudioPlayerHolder(String path) throws Exception
	{
		try
		{
			player_.setDataSource(path);
			player_.prepare();
		}
		catch (Exception e)
		{
			player_.release();
			throw e;
		}
		player_.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				status_ = MEDIA_STOPPED;
			}
		});
	}

	public int getStatus()
	{
		return status_;
	}

	public void play()
	{
		player_.start();
		status_ = MEDIA_RUNNING;
	}

	public void pause()
	{
		if (status_ == MEDIA_RUNNING)
		{
			player_.pause();
			status_ = MEDIA_PAUSED;
		}
	}

	public void stop()
	{
		player_.stop();
		status_ = MEDIA_STOPPED;
	}

	public void release()
	{
		player_.release();
		status_ = MEDIA_STOPPED;
	}
}
