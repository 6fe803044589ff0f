package com.solsatra.ingamebrowser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

// Use this class to fetch a web page and save it locally.
// Images referenced by an absolute http URL in <img> tags that use a
// usemap are downloaded next to the page and the tag is updated to
// point to the local file.
// Can handle a few common cases but the support is limited.

public class WebPageSaver {
	private String url;
	private String outputDir;
	private String fileName;
	private boolean success = true;
	
	public WebPageSaver(String url, String outputDir, String fileName)
	{
		this.url = url;
		this.outputDir = outputDir;
		this.fileName = fileName;
	}
	
	private String rewriteImageTags(String line)
	{
		if (!line.contains("<img") || !line.contains("usemap"))
			return line;
		
		// find http in line
		int startUrl = line.indexOf("http");
		if (startUrl == -1)
			return line;

		// find " to determine end url, or the end of the line when it has none
		int endUrl = startUrl;
		while (endUrl < line.length() && line.charAt(endUrl) != '\"') endUrl++;
		
		String url = line.substring(startUrl, endUrl);
		// downloadFile should handle exceptions
		downloadFile(url, outputDir + '/' + extractFileName(url));
		
		// replace the url with the filename that we just saved
		line = line.replace(url, extractFileName(url));
		
		return line;
	}
	
	public boolean isSuccess()
	{
		return success;
	}
	
	public void downloadFile(String fileUrl, String outputFile)
	{
		try {
		      URLConnection urlConnection = new URL(fileUrl).openConnection();
		      BufferedInputStream bufferedInputstream = new BufferedInputStream(urlConnection.getInputStream() );
		      BufferedOutputStream bufferedOutputstream = new BufferedOutputStream(new FileOutputStream(outputFile));

		      int read = 0;
		      while( (read = bufferedInputstream.read( )) != -1 )
		      {
		        bufferedOutputstream.write(read);
		      }
		      bufferedOutputstream.flush();
		      bufferedOutputstream.close();
		      bufferedInputstream.close();
		      
		}
		catch (IOException e) {
		      success = false;
		      e.printStackTrace();
		}

	}
	
	public void fetchPage()
	{
		File output = new File(outputDir);
		output.mkdirs();
		try
		{
			if (output.isDirectory())
			{
				String[] children = output.list();
				for (int i = 0; i < children.length; i++)
				{
					File toDelete = new File( output, children[i] );
				    toDelete.delete();
				}
			}
			
			PrintWriter out = new PrintWriter(new FileWriter(outputDir + "/" + fileName));
			BufferedReader reader = null;	
			
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();

			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			    String line;

			    while ((line = reader.readLine()) != null) {
			    	line = rewriteImageTags(line);
			       out.println(line);
			    }

			}
			else {
			     success = false;
			}
		
		    if (reader != null)
				reader.close();
			out.close();
		}
		catch (Exception e)
		{
			success = false;
			e.printStackTrace();
		}		
	}
	
	public String extractFileName(String url)
	{
		int lastSlash = url.lastIndexOf('/');
		return url.substring(lastSlash+1);
	}
}
