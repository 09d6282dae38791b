package app.net;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

public class ReportUploader
{
	public static final String[] strings;
	
	public static final ExecutorService executor;
	
	public final AbstractBase config;
	public final AppPrefs prefs;
	
	static
	{
		// Decodes the string table chunk by chunk; each chunk's length is stored just before it
		String[] decoded = new String[23];
		String data = "";
		int dataLength = 620;
		char chunkLength = '\f';
		int end = -1;
		int count = 0;
		decoding:
		while (true)
		{
			int start = end + 1;
			String chunk = data.substring(start, start + chunkLength);
			boolean continued = false;
			while (true)
			{
				char[] chars = chunk.toCharArray();
				for (int i = 0; i < chars.length; i++)
				{
					int mask;
					switch (i % 7)
					{
						case 1:
							mask = 99;
							break;
						case 2:
							mask = 100;
							break;
						case 4:
						case 6:
							mask = 69;
							break;
						case 5:
							mask = 115;
							break;
						default:
							mask = 64;
							break;
					}
					chars[i] = (char)(chars[i] ^ mask);
				}
				String value = CharArrayStrings.internChars(chars);
				int next;
				if (!continued)
				{
					decoded[count++] = value;
					end = start + chunkLength;
					if (end < dataLength)
					{
						chunkLength = data.charAt(end);
						break;
					}
					// The remaining entries come from a second data string
					data = "";
					dataLength = 48;
					chunkLength = '\u0010';
					next = -1;
				}
				else
				{
					decoded[count++] = value;
					next = start + chunkLength;
					if (next >= dataLength)
					{
						strings = decoded;
						executor = Executors.newFixedThreadPool(1);
						break decoding;
					}
					chunkLength = data.charAt(next);
				}
				start = next + 1;
				chunk = data.substring(start, start + chunkLength);
				continued = true;
			}
		}
	}
	
	public ReportUploader(AbstractBase config, AppPrefs prefs)
	{
		this.config = config;
		this.prefs = prefs;
	}
	
	public final void send(boolean skipRating)
	{
		HttpURLConnection connection = null;
		InputStream errorStream = null;
		
		try
		{
			String authToken = prefs.getAuthToken(new Object[0]);
			String installId = prefs.getInstallId(new Object[0]);
			
			if (authToken == null || authToken.isEmpty())
			{
				AppTracker.getLogger().log(Level.INFO, strings[18]);
				return;
			}
			
			String urlPath = strings[7] + (skipRating ? strings[11] : strings[8]);
			String postData =
				strings[13] + authToken + strings[9] + installId + strings[12] + strings[5] + strings[10] + strings[17] + strings[2] + strings[3] + strings[19];
			final URL url = new URL(urlPath);
			
			AppTracker.getLogger().debug(new StringBuilder().append(strings[4]).append(urlPath).toString());
			
			connection = (HttpURLConnection)url.openConnection();
			connection.setRequestMethod(strings[6]);
			connection.setConnectTimeout(7000);
			connection.setReadTimeout(10000);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			
			connection.setRequestProperty(strings[15], strings[21]);
			connection.setRequestProperty(strings[0], strings[22]);
			
			final OutputStream outStream = connection.getOutputStream();
			outStream.write(postData.getBytes(strings[16]));
			outStream.close();
			
			int responseCode = connection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK)
			{
				prefs.setRatingPrompted(new Object[] { skipRating });
				AppTracker.getLogger().log(Level.INFO, strings[14]);
			}
			
			if (TaggedLogger.verbose || responseCode != HttpURLConnection.HTTP_OK)
			{
				errorStream = connection.getErrorStream();
				if (errorStream != null)
				{
					try
					{
						errorStream.close();
					}
					catch (final Exception ignored)
					{
					}
				}
			}
			
			AppTracker.getLogger().debug(strings[1] + responseCode);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (errorStream != null)
			{
				try
				{
					errorStream.close();
				}
				catch (final Exception ignored)
				{
				}
			}
			
			if (connection != null)
			{
				connection.disconnect();
			}
		}
	}
	
	public void sendAsync(Object... args)
	{
		final boolean skipRating = (boolean)args[0];
		executor.submit(() ->
		{
			send(skipRating);
		});
	}
}
