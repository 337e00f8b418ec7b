/*
 * Copies a bundled skin package from the app's assets into a private Skin folder and records it as
 * the current skin on the shared Config instance. The constructor opens the private iHome
 * preferences, compiles the asset-name pattern and fetches the Config singleton. ReadConfig then
 * scans the asset root and stores a Skin pointing at the copied file.
 */
package com.ixnezo.utils.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixnezo.skin.Skin;
import com.ixnezo.utils.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Pattern;

public class ConfigManager {
	public static final String CONFIG_FILE = "iHome";
	private SharedPreferences sp;
	private Context context;
	private String regex = "^*.apk$";
	private Pattern pattern;
	private Config ConfigUtils;

	public ConfigManager(Context context) {
		this.context = context;
		this.sp = context.getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE);
		pattern = Pattern.compile(regex);
		ConfigUtils = Config.getInstance(context);
	}

	/**
	 * Reads one byte at a time until end of stream and returns everything read; an empty stream
	 * yields an empty array.
	 */
	private byte[] InputStreamToByte(InputStream is) throws IOException {
		ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
		int ch;
		while ((ch = is.read()) != -1) {
			bytestream.write(ch);
		}
		byte imgdata[] = bytestream.toByteArray();
		bytestream.close();
		return imgdata;
	}

    public void ReadConfig() 
    {  
        try {   
            String[] contentTypes = context.getResources().getAssets().list("");  
            for (int i=0; i<contentTypes.length; i++) {  
                // Only this exact name is copied, and the break below ends the scan at the first
                // match; if no such asset exists, Skin is left as it was.
                if (contentTypes[i].equals("ResApk.apk")) 
                {   
                	File skinDir = new File(context.getFilesDir()+File.separator+"Skin");
                	if( !skinDir.exists() )
                	{
                		skinDir.mkdirs();
                	}
                	String filePath = context.getFilesDir() + File.separator
                			+ "Skin"+File.separator + contentTypes[i];
                    File contentTypesFile = new File(filePath);
                    // An existing copy is reused as is, so the asset is copied only on the first
                    // run.
                    if(!contentTypesFile.exists())
                    {
                    	contentTypesFile.createNewFile();
                    	InputStream is = context.getResources().getAssets().open(contentTypes[i]);     
                        OutputStream os = new FileOutputStream(contentTypesFile);  
                        byte buffer[] = new byte[1024];  
                        int temp = 0;  
                        // Copies in 1024-byte chunks until read reports end of stream.
                        while((temp=is.read(buffer))>0) {  
                            os.write(buffer,0,temp);  
                        }
                        is.close();  
                        os.close();
                    }
                    ConfigUtils.Skin = new Skin(contentTypes[i],contentTypesFile.getAbsolutePath() );
                    System.out.println("file path = "+ConfigUtils.Skin.Path);
                     break;  
                }
                else if( pattern.matcher( contentTypes[i] ).find() )
                {
                	System.out.println("file name = "+contentTypes[i]);
                }
                
            }  
        } catch (IOException e) {  
        	// Any I/O failure while listing or copying clears the skin, so callers see null.
        	ConfigUtils.Skin = null;
        }  
    }  
}
