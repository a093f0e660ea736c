/*
 * Writes and reads text and JPEG files under a "/GarsaRio" folder on external storage, through one
 * shared instance built from the first Activity passed in. Text written by Save goes under the
 * app-specific external DCIM directory, which ReadFromFile reads back. SaveForward and the Bitmap
 * Save write beneath the public external storage root, the same layout that Get points at. Each
 * write first checks that storage is mounted and writable, then creates the target folder with a
 * .nomedia marker if it is missing. Failures are logged and reported as a false result instead of
 * being thrown.
 */
package de.garsario.androidapp.SaveData;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import de.garsario.androidapp.AppObject.AppObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

/**
 * Singleton writing under a "/GarsaRio" folder on external storage. Folder names are appended
 * directly, so they should start with "/".
 */
public class SaveDataExtern 
{
	/**
	 * Holds the application context rather than the Activity, so the long-lived singleton does not
	 * keep the Activity alive.
	 */
	private Context context = null;
	
	private AppObject appobj = null;
	
	private String MEDIA_MOUNTED 			= "mounted";
	
	String mBaseDirName 					= "/GarsaRio";
	
	
	//Singleton
	private static SaveDataExtern instance = null;
	/**
	 * The Activity is used only when the instance is first created. The constructor catches its
	 * own failures, so an instance can be returned whose context is still null.
	 */
	public static SaveDataExtern GetInstance(Activity a)
	{        
        try
        { 
        	if(instance == null)
        		instance = new SaveDataExtern(a);	
        }
        catch(Exception e){}
        
		return instance;
	}
	
	private SaveDataExtern(Activity a) 
	{
		try
		{
			this.context = a.getApplicationContext();
			
			
			try
			{
				this.appobj = AppObject.Instance();			
			}
			catch(Exception e)
			{
				this.appobj = null;
			}
			
			
			/** Prüfen ob kein Zugriff auf den Speicher besteht ggf. anfordern **/
			if (ContextCompat.checkSelfPermission(a.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
			{
				// The request is asynchronous and its result, with request code 1, goes to the
				// Activity's callback. Writes attempted right after construction may therefore
				// still lack permission.
				ActivityCompat.requestPermissions(a, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE},1);	
			}	 
			
		} catch(Exception e){  Log.e("SaveDataExtern", "SaveDataExtern Konstruktor"); }
	}

	public boolean isExternalStorageWritable() 
	{
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) 
	    {
	        return true;
	    }
	    return false;
	}

	/* Checks if external storage is available to at least read */
	public boolean isExternalStorageReadable() 
	{
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state) ||
	        Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) 
	    {
	        return true;
	    }
	    return false;
	}
	

	/**
	 * Appends rather than overwrites. println('\n') writes the newline character and then a line
	 * separator, so with "\n" as the separator, entries "a" and "b" give "\n\na\n\n\nb\n".
	 */
	public boolean SaveForward(String strContent,String strFileName,String sDonjonName,String sFileExtension)
	{
		try
		{
			boolean mExternalStorageAvailable = false;
			boolean mExternalStorageWriteable = false;
			String state = Environment.getExternalStorageState();
			File path = null;
			String path2 = "";
			
			mExternalStorageAvailable = isExternalStorageReadable();
			mExternalStorageWriteable = isExternalStorageWritable();
			
			// The folder name is appended directly, so "/Logs" gives <external
			// root>/GarsaRio/Logs.
			path2 = Environment.getExternalStorageDirectory() + this.mBaseDirName + sDonjonName;
			
			if (mExternalStorageAvailable && mExternalStorageWriteable && (state.equalsIgnoreCase(this.MEDIA_MOUNTED) == true))
			{
				path = new File(path2);
				
				String sJourDate = path.getName();
				
				if(path.exists() == false)
		    	{
					path.mkdirs();
		    		this.createNoMediaFile(path);
		    	}
				
				try
			    {
					File file = new File(path, strFileName+sFileExtension);

			     	PrintWriter oOut = new PrintWriter(new BufferedWriter(new FileWriter(file, true)));
			     	oOut.println('\n');
			     	oOut.println(strContent);
			     	oOut.flush();
			     	oOut.close();
			     	
			     	return true;
			    } 
			   	catch (IOException e)	{ Log.e("SaveDataExtern", "SaveForward_2:"+e.getMessage()); }
			}

		} catch(Exception e){  Log.e("SaveDataExtern", "SaveForward:"+e.getMessage()); }
		
		return false;
	}	
	
	public boolean Save(String strContent,String strFileName,String sDonjonName)
	{
		return this.Save(strContent, strFileName,	sDonjonName, ".json");
	}
	
	/**
	 * FileWriter opens without append, so an existing file is overwritten. The three-argument
	 * overload passes ".json" as the extension.
	 */
	public boolean Save(String strContent,String strFileName,String sFolderName,String sFileExtension)
	{
		try
		{
			boolean mExternalStorageAvailable = false;
			boolean mExternalStorageWriteable = false;
			String state = Environment.getExternalStorageState();
			File path = null;
			String path2 = "";
			
			mExternalStorageAvailable = isExternalStorageReadable();
			mExternalStorageWriteable = isExternalStorageWritable();
			
			// Uses the app-specific external DCIM directory when a context exists, and the public
			// storage root otherwise.
			if(context != null)
				path2 = context.getExternalFilesDir(Environment.DIRECTORY_DCIM) + this.mBaseDirName + sFolderName;
			else
				path2 = Environment.getExternalStorageDirectory().toString() + this.mBaseDirName + sFolderName;
			
			if (mExternalStorageAvailable && mExternalStorageWriteable && (state.equalsIgnoreCase(this.MEDIA_MOUNTED) == true))
			{	
				path = new File(path2);
				
				String sJourDate = path.getName();
				
				if(path.exists() == false)
		    	{
					path.mkdirs();
		    		this.createNoMediaFile(path);
		    	}
				
				deleteFile(path2 + "/"+strFileName); 
				
				File file = new File(path, strFileName+sFileExtension);
				
				try 
				{
		            Writer output = new BufferedWriter(new FileWriter(file));
		            output.write(strContent);
		            output.close();
		            
		            return true;
		        }
				catch (Exception e)
				{
		            e.printStackTrace();
		            Log.e("SaveDataExtern/JSON", "Exception2:");
		        }
			}
		} catch(Exception e){  Log.e("SaveDataExtern/JSON","Exception:"+e.getMessage()); }
		
		return false;
	}
	
	/**
	 * Writes the bitmap as JPEG at quality 90 under the public storage root. The file name is used
	 * as given, with no extension added, and any file with that name is deleted first.
	 */
	public boolean Save(Bitmap bmp,String strFileName,String sFolderName)
	{
		try
		{
			boolean mExternalStorageAvailable = false;
			boolean mExternalStorageWriteable = false;
			String state = Environment.getExternalStorageState();
			File path = null;
			String path2 = "";
			
			mExternalStorageAvailable = isExternalStorageReadable();
			mExternalStorageWriteable = isExternalStorageWritable();
			
			path2 = Environment.getExternalStorageDirectory() + this.mBaseDirName + sFolderName;
			
			if (mExternalStorageAvailable && mExternalStorageWriteable && (state.equalsIgnoreCase(this.MEDIA_MOUNTED) == true))
			{
				path = new File(path2);
				
				String sJourDate = path.getName();
				
				if(path.exists() == false)
		    	{
					path.mkdirs();
		    		this.createNoMediaFile(path);
		    	}
				
				deleteFile(path2 + "/"+strFileName); 
				
				File file = new File(path, strFileName);
				
				try
				{
		            FileOutputStream output = new FileOutputStream(file);
		            bmp.compress(Bitmap.CompressFormat.JPEG, 90, output);
		            output.flush();
		            output.close();
		            
		            return true;
		        }
				catch (Exception e)
				{
		            e.printStackTrace();
		        }
			}
		} catch(Exception e){  Log.e("SaveDataExtern/Bitmap","Exception:"+e.getMessage()); }
		
		return false;
	}
	
	/**
	 * Reads from the same app-specific DCIM location that Save uses, so it needs a non-null
	 * context. Each line gets a trailing '\n', so the result ends with a newline even if the file
	 * did not. A missing or unreadable file is logged, and whatever was read so far is returned,
	 * possibly empty.
	 */
	public String ReadFromFile(String sFileName,String sDonjonName)
	{
		String sList = "";
		
		String path2 = context.getExternalFilesDir(Environment.DIRECTORY_DCIM) + this.mBaseDirName + sDonjonName;
		
		File file = new File(path2, sFileName);

		StringBuilder text = new StringBuilder();
		
		try 
		{
		    BufferedReader br = new BufferedReader(new FileReader(file));
		    String line;

		    while ((line = br.readLine()) != null) {
		        text.append(line);
		        text.append('\n');
		    }
		    br.close();
		}
		catch (IOException e) 
		{
			Log.e("SaveDataExtern/ReadFile","IOException:"+e.toString());
		}
		
		sList = text.toString();
		
		return sList;
	}
	
	/**
	 * Builds the path from a fixed primary-storage root instead of asking Environment, and does
	 * not check that the file exists.
	 */
	public File Get(String sFileName,String sDonjonName)
	{
		String sFilePath = "/storage/emulated/0" + this.mBaseDirName + sDonjonName+"/"+sFileName;
		
		File file = new File(sFilePath);
		
		return file;
	}
	
	/**
	 * Uses the same line-by-line read as ReadFromFile, but on a File supplied by the caller, such
	 * as one from Get.
	 */
	public String Read(File file)
	{
		String sList = "";
		
		StringBuilder text = new StringBuilder();
		
		try 
		{
		    BufferedReader br = new BufferedReader(new FileReader(file));
		    String line;

		    while ((line = br.readLine()) != null) {
		        text.append(line);
		        text.append('\n');
		    }
		    br.close();
		}
		catch (IOException e) 
		{
			Log.e("SaveDataExtern/Read","IOException:"+e.toString());
		}
		
		sList = text.toString();
		
		return sList;
	}
	
	
	/**
	 * Returns true both when the file was deleted and when it did not exist; it returns false only
	 * if an existing file could not be removed.
	 */
	public boolean deleteFile(String strPathTmpVideo)
	{
		File file = new File(strPathTmpVideo);
		if(file.exists() == true)
		{
			boolean delete = file.delete();
		     if(delete == true)
		     {
		    	 return true;
		     }
		     else
		     {
		    	 return false;
		     }
		}
		
		return true;
	}
	
	/**
	 * A .nomedia file makes the Android media scanner skip the folder, which keeps saved images
	 * out of gallery apps. The new file holds only a line separator, and an existing one is left
	 * untouched.
	 */
	private void createNoMediaFile(File sDir)
	{
		try
    	{
			File fileTmpDir = new File(sDir, ".nomedia");
        	
    		if (fileTmpDir.exists() == false)  // .nomedia
            {
        		try
        		{
                  	BufferedWriter writer = new BufferedWriter(new FileWriter(fileTmpDir, true));
                  	writer.append("");
                  	writer.newLine();
                  	writer.close();
        		}
        		catch(IOException e)
        		{
        			Log.e("createNoMediaFile", "IOException:"+e.toString());
        		}
        		catch(Exception e)
        		{
        			Log.e("createNoMediaFile", "Exception_2:"+e.toString());
        		}
            }
		}
		catch(Exception e)
    	{
			Log.e("createNoMediaFile", "Exception:"+e.toString());
    	}
	}
	
}
