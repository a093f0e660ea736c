/*
 * Stores and loads text files in the app's private internal files directory through one shared
 * instance. Every name gets a "MODE_PRIVATE_" prefix before it reaches disk, so Read and Save
 * agree on the stored name, and the keep-list in fileToDelete compares against prefixed names. The
 * stored context is shared state: the overloads that take a Context replace it for every later
 * call. DeleteOldData removes stale files by their last-modified day and skips those that
 * fileToDelete reports as kept.
 */
package de.garsario.androidapp.SaveData;

import android.content.Context;
import android.util.Log;

import de.garsario.androidapp.AppObject.AppObject;
import de.garsario.androidapp.Helper.AppEnum;
import de.garsario.androidapp.Helper.Helper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;

public class SaveData 
{
	private Context context = null;
	
	private AppObject appobj = null;
	
	
	//Singleton
	private static SaveData instance = null;
	/**
	 * Only the context from the call that first builds the instance is used, and later contexts
	 * are ignored. If construction throws, the error is swallowed, null is returned and the next
	 * call tries again.
	 */
	public static SaveData GetInstance(Context context)
	{        
        try
        { 
        	if(instance == null)
        		instance = new SaveData(context);	
        }
        catch(Exception e){}
        
		return instance;
	}
	
	private SaveData(Context context) 
	{
		this.context = context;
		
		try
		{
			this.appobj = AppObject.Instance();			
		}
		catch(Exception e)
		{
			this.appobj = null;
		}
	}

	public String Read(String strFilename)
	{
		return Read(strFilename,"MODE_PRIVATE_");
	}
	
	/**
	 * Overwrites the shared context before reading, so this context also serves later calls that
	 * pass none.
	 */
	public String Read(String strFilename,Context c)
	{
		this.context = c;
		
		String strRe = Read(strFilename,"MODE_PRIVATE_");
		
		return strRe;
	}
	
	/**
	 * Reads the whole file as UTF-8, one character at a time. A missing file gives an empty buffer
	 * rather than an error. An IOException partway through keeps the characters already read,
	 * while any other exception returns an empty string.
	 */
	private String Read(String strFilename,String sType)
	{
		StringBuilder buffer = new StringBuilder("");
		String strData = "";
		
		if(sType.equals("") == false)
			strFilename = sType + strFilename;
		
		try
		{
			int ch;
			
			if(isFileExist(strFilename) == true)
			{
				@SuppressWarnings("resource")
				BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(strFilename),"UTF8"));
				
				try
				{
					while( (ch = reader.read()) != -1)
					{
						buffer.append((char)ch);
					}
				}
				finally
				{
					reader.close();
				}
			}
		} catch(IOException e) 
		{
		}
		catch(Exception e)
		{
			return "";
		}
		
		strData = buffer.toString();
		
		try
		{
			// Empty content gets per-file fallbacks: the user token file yields an empty string
			// and the user email file yields AppObject.DEFAULT_EMAIL. Any other file returns the
			// empty string as it is.
			if( Helper.StringIsNullOrEmpty(strData) == true)
			{	
				//Ausnahme Handling Loader (evtl ungültige Daten)
				if(strFilename.equals(AppEnum.SaveDataEnum.USER_TOKEN_FILE.toString()) == true)
				{
					return "";
				}
				
				if(strFilename.equals(AppEnum.SaveDataEnum.USER_EMAIL_FILE.toString()) == true)
				{
					if(this.appobj != null)
						return AppObject.DEFAULT_EMAIL;
					else
						return AppObject.DEFAULT_EMAIL;
				}
			}
		}
		catch(Exception e){ return strData; }
		
		return strData;
	}
	
	public boolean Save(String strFilename,String strData)
	{
		try
		{
			return Save(strFilename,strData,0);
		}
		catch(Exception e) {}
		
		return false;
	}

	public boolean Save(String strFilename,String strData, Context c)
	{
		this.context = c;
		
		try
		{
			return Save(strFilename,strData,0);
		}
		catch(Exception e) {}
		
		return false;
	}

	/**
	 * A mode of 0 equals Context.MODE_PRIVATE, so openFileOutput replaces the contents and only
	 * this app can read the file. Returns false when no context is set or when an IOException
	 * occurs.
	 */
	private boolean Save(String strFilename,String strData,int iMode)
	{
		try
		{	
			if(context != null)
			{
			    strFilename = "MODE_PRIVATE_"+strFilename;
			    
			    if(isFileExist(strFilename) == true)
			    	Clear(strFilename);
			    
			    FileOutputStream outputStream = context.openFileOutput(strFilename, iMode);
			    outputStream.write(strData.getBytes("UTF-8"));
			    outputStream.close();
			    
			    return true;
			}
		} 
		catch (IOException e) 
		{
		}
		return false;
	}
	
	private boolean _isFileExist(String strFilename)
	{
		try
		{
		    if (context.getFileStreamPath(strFilename).exists() == true)
		    	return true;
		}
		catch(Exception e) {}
		
		return false;
	}
	
	/**
	 * Looks for an exact name in the directory listing; any failure, such as a null context,
	 * counts as absent.
	 */
	private boolean isFileExist(String strFilename)
	{
		try
		{
			for (String s : context.getFilesDir().list()) 
		    {
		        if(strFilename.equals(s) == true)
		        	return true;
		    }
		}
		catch(Exception e) {}
		
		return false;
	}
	
	//Deletes outdated files from the internal files directory, except the ones kept by fileToDelete()
	public void DeleteOldData()
	{
		try 
		{
			Date date = Calendar.getInstance().getTime();
			
			Calendar calNow = Calendar.getInstance();
			calNow.setTime(date);
			int jahr_jetzt  = calNow.get(Calendar.YEAR);
			int monat_jetzt = calNow.get(Calendar.MONTH) + 1;
			int tag_jetzt   = calNow.get(Calendar.DAY_OF_MONTH);
				
			File dir = context.getFilesDir();
			
			int iFiles = dir.list().length;
			
			for (String s: dir.list())
			{	
				if(fileToDelete(s) == true)
				{
					File file = new File(dir, s);
					
					boolean move = false;
					
					Date dateCompare = new Date(file.lastModified());
					
					Calendar calEndCompare = Calendar.getInstance();
					calEndCompare.setTime(dateCompare);
					int jahr  	= calEndCompare.get(Calendar.YEAR);
					int monat 	= calEndCompare.get(Calendar.MONTH) + 1;
					int tag   	= calEndCompare.get(Calendar.DAY_OF_MONTH);
					
					// A file is kept only if it was modified in the current month and year and at
					// most one day before today. For example, a file modified on the 10th survives
					// through the 11th and is deleted on the 12th, because 12 > 10 + 1. A file
					// from any other month is deleted, even one from yesterday just after the
					// month turned.
					if(jahr == jahr_jetzt && monat == monat_jetzt)
					{
						if(tag_jetzt > tag + 1)
							move = true;
						else
							move = false;
					}
					else
						move = true;
						
		            if ( move == true ) 
		            {	
		            	file.delete();
		            }
				}
            }
			
			// iFiles was counted before deletion, so the logged total includes the removed files.
			Log.e("SaveData", "DeleteOldData Dateien Total:"+iFiles);
		}
		catch(Exception e)
		{
		}
	}
	
	//Files that DeleteOldData() must keep
	private boolean fileToDelete(String sFile)
	{
		// Returning false means keep. Only exact matches with these prefixed names are kept; every
		// other file, including one without the prefix, can be deleted.
		if(sFile.equals("MODE_PRIVATE_CheckedStoreList") == true)
			return false;
		
		if(sFile.equals("MODE_PRIVATE_UserStoreFilter") == true)
			return false;
		
		if(sFile.equals("MODE_PRIVATE_iwuezo_qiuw324234oiu2.txt") == true)
			return false;
		
		if(sFile.equals("MODE_PRIVATE_iwuezo_qiuw324234oiu2Em.txt") == true)
			return false;
		
		if(sFile.equals("MODE_PRIVATE_LocationFileName") == true)
			return false;
		
		if(sFile.equals("MODE_PRIVATE_Firebasetoken") == true)
			return false;
		
		if(sFile.equals("MODE_PRIVATE_MyCompactStatus") == true)
			return false;
		
		if(sFile.equals("MODE_PRIVATE_MySuperCompactStatus") == true)
			return false;
		
		if(sFile.equals("MODE_PRIVATE_ProductFilterSettings") == true)
			return false;
		
		
		
		return true;
	}
	
	/**
	 * Tries both the given name and its "MODE_PRIVATE_" variant, so callers may pass either form.
	 * Returns true if either deletion succeeded, and false if neither file existed or an exception
	 * was thrown.
	 */
	public boolean Clear(String strFilename)
	{
		try
		{
			boolean isDeleted1 = context.deleteFile(strFilename);
			boolean isDeleted2 = context.deleteFile("MODE_PRIVATE_"+strFilename);
			
			if(isDeleted1 == true)
				return isDeleted1;
			
			if(isDeleted2 == true)
				return isDeleted2;
			
			return isDeleted1;
		}
		catch(Exception e)
		{
			
		}
		
		return false;
	}
}
