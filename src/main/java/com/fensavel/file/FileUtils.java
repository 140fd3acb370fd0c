/*
 * Static file helpers for an Android app: checking, deleting, copying, reading and writing files,
 * and building temporary file paths. String-path overloads check the path and delegate to File
 * overloads, which do the work. copyFile and deleteFileOrDirectory call themselves on each child
 * to handle folders. Failures are logged through AppLog and signaled by a false or null result.
 * Resource copies, storage paths and temp files need StateActivity.sharedInstance() to return an
 * activity; without one they log and fail.
 */
package com.fensavel.file;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.TypedValue;

import com.fensavel.activity.StateActivity;
import com.fensavel.utils.AppLog;
import com.fensavel.utils.PathUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.channels.FileChannel;
import java.util.Date;

public class FileUtils
{
	/**
	 * Names the two storage locations a caller can ask getStoragePath for.
	 */
	public static enum StoragePath
    {
        PATH_INTERNAL,
        PATH_EXTERNAL
    }

    /**
     * True only for a non-empty path naming something that exists, file or folder alike; a null or
     * empty path gives false without touching the file system.
     */
    public static boolean fileExists(String filePath)
    {
        boolean result = false;

        if (filePath != null && filePath.length() > 0)
        {
            File file = new File(filePath);
            if (file != null)
            {
                result = file.exists();
            }
        }

        return result;
    }

    /**
     * Compares the platform's external storage state with MEDIA_MOUNTED, so a read-only mount,
     * which reports MEDIA_MOUNTED_READ_ONLY, counts as not mounted.
     */
    public static boolean isExternalStorageMounted()
    {
        boolean result = false;

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            result = true;
        }

        return result;
    }


    /**
     * Deletes recursively: a folder path removes its whole tree.
     */
    public static boolean deleteFile(String filePath)
    {
        return deletePath(filePath, true);
    }

    /**
     * Builds a File from a non-empty path and hands it to deleteFileOrDirectory; a null or empty
     * path is logged and gives false.
     */
    public static boolean deletePath(String filePath, boolean deleteSubfolders)
    {
        boolean deletedFile = false;

        if (filePath != null && filePath.length() > 0)
        {
            File file = new File(filePath);
            deletedFile = deleteFileOrDirectory(file, deleteSubfolders);
        }
        else
        {
            AppLog.logAtLevel("ERROR deleting file, no path specified", AppLog.LogLevel.WARNING);
        }

        return deletedFile;
    }

    public static boolean deleteFile(File file)
    {
        return deleteFileOrDirectory(file, true);
    }

    /**
     * Deletes children first, depth first, because File.delete refuses a folder that still has
     * entries. Child results are not collected: the return value reflects only whether this file
     * or folder itself went away. With deleteSubfolders false, a non-empty folder fails to delete
     * and is logged, while an empty one is still removed.
     */
    public static boolean deleteFileOrDirectory(File file, boolean deleteSubfolders)
    {
        boolean deletedFile = false;

        if (file != null && file.exists())
        {
            try {
            	
                if (file.isDirectory() && deleteSubfolders)
                {
                    String[] children = file.list();
                    for (int i = 0; i < children.length; i++)
                    {
                        deleteFileOrDirectory(new File(file, children[i]), deleteSubfolders);
                    }
                }

                if (file.delete())
                {
                    deletedFile = true;
                }
                else
                {
                	AppLog.logAtLevel("ERROR deleting file, unknown error deleting file: " + file.getAbsolutePath(), AppLog.LogLevel.WARNING);
                }
            }
            catch (Exception ex) {
            	AppLog.logAtLevel("ERROR deleting file[" + file.getAbsolutePath() + "]: " + ex, AppLog.LogLevel.WARNING);
            }
        }
        else
        {
        	AppLog.logAtLevel("ERROR deleting file, no file found", AppLog.LogLevel.WARNING);
        }

        return deletedFile;
    }


    /**
     * Guards the path, then delegates to the File overload; null is returned for an empty path or
     * any failure.
     */
    public static Object readObject(String filePath)
    {
        Object result = null;

        if (filePath != null && filePath.length() > 0)
        {
            try
            {
                File file = new File(filePath);
                result = readObject(file);
            }
            catch (Exception ex) {
    			AppLog.logAtLevel("ERROR reading object at path[" + filePath + "]: " + ex, AppLog.LogLevel.ERROR);
            }
        }
        else
        {
        	AppLog.logAtLevel("ERROR reading object, invalid file path", AppLog.LogLevel.WARNING);
        }

        return result;
    }

    /**
     * Reads one Java-serialized object from a regular file, the format writeObject produces for
     * non-Bitmap values. A null result means the file was missing, was a folder, could not be read
     * or named a class that could not be resolved. writeObject refuses to store null, so for its
     * files a null result marks a failure.
     */
    public static Object readObject(File file)
    {
        Object result = null;

        if (file != null)
        {
        	try {
        		if (file.exists() && file.isFile())
        		{
        			// closed however the read ends
        			try (FileInputStream fileStream = new FileInputStream(file)) {
        				// The ObjectInputStream constructor already reads the stream header, so a
        				// file that is not serialized data fails here and is caught below.
        				ObjectInputStream objectStream = new ObjectInputStream(fileStream);
        				result = objectStream.readObject();
        				objectStream.close();
        			}
        		}
        		else {
        			AppLog.logAtLevel("ERROR reading object [" + file.getAbsolutePath() + "], file does not exist or is a directory", AppLog.LogLevel.WARNING);
        		}
			}
        	catch (IOException ex) {
        		AppLog.logAtLevel("ERROR reading object [" + file.getAbsolutePath() + "]: " + ex, AppLog.LogLevel.ERROR);
        	}
        	catch (Exception ex) {
        		AppLog.logAtLevel("ERROR reading object [" + file.getAbsolutePath() + "]: " + ex, AppLog.LogLevel.ERROR);
        	}
        }
        else {
        	AppLog.logAtLevel("ERROR reading object, invalid file", AppLog.LogLevel.WARNING);
        }
        
        return result;
    }

    /**
     * Wraps the File overload after checking that the path is non-empty.
     */
    public static Bitmap loadImage(String filePath)
    {
        Bitmap result = null;

        if (filePath != null && filePath.length() > 0)
        {
	        File file = new File(filePath);
	        if (file != null)
	        {
	        	result = loadImage(file);
	        }
	        else
	        {
	        	AppLog.logAtLevel("ERROR loading image at path[" + filePath + "], failed to create file", AppLog.LogLevel.WARNING);
	        }
	    }
	    else
	    {
	    	AppLog.logAtLevel("ERROR loading image, invalid file path", AppLog.LogLevel.WARNING);
	    }
		
		return result;
    }

    /**
     * Decodes the whole file with BitmapFactory. Data the decoder cannot read gives a null Bitmap
     * rather than an exception, so null covers a missing file and an undecodable one alike.
     */
    public static Bitmap loadImage(File file)
    {
        Bitmap result = null;
        
        if (file != null)
        {
        	try
        	{
        		if (file.exists())
        		{
        			FileInputStream inputStream = null;
        			try {
        				inputStream = new FileInputStream(file);
        				if (inputStream != null)
        				{
        					result = BitmapFactory.decodeStream(inputStream);
        				}
        				else
        				{
        					AppLog.logAtLevel("ERROR loading image[" + file.getAbsolutePath() + "], failed to open file stream", AppLog.LogLevel.WARNING);
        				}
        			}
        			catch (Exception ex) {
        				AppLog.logAtLevel("ERROR loading image[" + file.getAbsolutePath() + "], failed reading file stream: " + ex, AppLog.LogLevel.ERROR);
        			}
        			finally {
        				try {
        					inputStream.close();
        				}
        				catch (Exception ex) {
        					AppLog.logAtLevel("ERROR loading image[" + file.getAbsolutePath() + "], failed to close stream: " + ex, AppLog.LogLevel.ERROR);
        				}
        			}
        		}
        		else {
        			AppLog.logAtLevel("ERROR loading image[" + file.getAbsolutePath() + "], no file found at path", AppLog.LogLevel.WARNING);
        		}
        	}
        	catch (Exception ex) {
        		AppLog.logAtLevel("ERROR loading image[" + file.getAbsolutePath() + "], failed reading file: " + ex, AppLog.LogLevel.ERROR);
        	}
        }
        else {
        	AppLog.logAtLevel("ERROR loading image, invalid file specified", AppLog.LogLevel.WARNING);
        }
        
    	return result;        
    }

    /**
     * Creates parent folders as needed, then writes a Bitmap as PNG or any other object through
     * Java serialization. When the file exists and overwrite is false, the call returns false
     * without logging; an existing folder at the path is logged and refused. An object that cannot
     * be serialized raises an exception that is caught and logged, and the result stays false.
     */
    public static boolean writeObject(Object object, String filePath, boolean overwrite)
    {
        boolean result = false;
        
        if (object != null)
        {
        	if (filePath != null && filePath.length() > 0)
        	{
        		try {
        			File file = new File(filePath);
        			if (!file.exists() || overwrite)
        			{
        				// Only a regular file or a missing path may be written; an existing folder
        				// falls through to the warning below.
        				if (file.isFile() || !file.exists())
        				{
        					File parentFolder = file.getParentFile();
        					if (parentFolder != null) {
        						// FileOutputStream cannot create missing folders, so the parent
        						// chain is made first; if that fails, opening the stream below
        						// throws and the error is logged.
        						parentFolder.mkdirs();
        					}
        					
        					FileOutputStream fileStream = null;
        					try {
        						fileStream = new FileOutputStream(file);
        						if (object instanceof Bitmap)
        						{
        							Bitmap bitmap = (Bitmap) object;
        		                	// PNG is lossless, so the quality value 100 does not change
        		                	// the output; the result is whether compression succeeded.
        		                	boolean compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileStream);
        		    			    fileStream.flush();
        		    			    result = compressed;
        						}
        						else {
        							ObjectOutputStream objectStream = new ObjectOutputStream(fileStream);
        							objectStream.writeObject(object);
        							// Closing the object stream also closes fileStream beneath it.
        							objectStream.close();
        							result = true;
        						}
        					}
        					catch (Exception ex) {
        						AppLog.logAtLevel("ERROR saving object[" + object + "], failed writing to file: " + ex, AppLog.LogLevel.ERROR);
        					}
        					finally {
        						AppLog.log("close file stream");
        						fileStream.close();
        					}
        				}
        				else
        				{
        					AppLog.logAtLevel("ERROR saving object[" + object + "] to file, trying to write file to directory path", AppLog.LogLevel.WARNING);
        				}
        			}
        		}
        		catch (IOException ex) {
        			AppLog.logAtLevel("ERROR saving object[" + object + "] to file: " + ex, AppLog.LogLevel.ERROR);
        		}
        		catch (Exception ex) {
        			AppLog.logAtLevel("ERROR saving object[" + object + "] to file: " + ex, AppLog.LogLevel.ERROR);
        		}
        	}
        	else
        	{
        		AppLog.logAtLevel("ERROR saving object[" + object + "] to file, invalid file path", AppLog.LogLevel.WARNING);
        	}
        }
        else
        {
        	AppLog.logAtLevel("ERROR saving object to file, no object provided", AppLog.LogLevel.WARNING);
        }
        
    	return result;        
    }

	/**
	 * Wraps both paths in File objects and delegates; both strings must be non-null, since File
	 * rejects a null path.
	 */
	public static boolean copyFile(String sourcePath, String destinationPath, boolean overwrite)
	{
		File source = new File(sourcePath);
		File dest = new File(destinationPath);
		
		return copyFile(source, dest, overwrite);
	}
	
	/**
	 * Copies a file, or a folder tree, from sourceFile to destinationFile. A destination that is
	 * an existing folder receives the source under its own name; any other destination is taken as
	 * the target path itself. Without overwrite the copy goes ahead only into a missing path or
	 * into a folder. Returns true only if at least one byte was copied for a file, or every entry
	 * was copied for a folder.
	 */
	public static boolean copyFile(File sourceFile, File destinationFile, boolean overwrite)
	{
		boolean result = false;
		
		if (sourceFile != null && destinationFile != null)
		{
			if (sourceFile.exists())
			{
				// For example, source x.txt with existing folder out and overwrite false passes
				// this check and targets out/x.txt, while an existing file as destination with
				// overwrite false is refused and logged below.
				if (overwrite || destinationFile.isDirectory() || !destinationFile.exists())
				{
					// An existing destination file reaching here must have overwrite set, since it
					// is neither missing nor a folder, so it is removed before the copy.
					if (destinationFile.isFile() && destinationFile.exists())
					{
						deleteFile(destinationFile);
					}

					if (!destinationFile.exists())
					{
						AppLog.log("dest not exists - is directory: " + destinationFile.isDirectory() + " - isFile: " + destinationFile.isFile());
						
						if (destinationFile.isDirectory())
						{
							destinationFile.mkdirs();
						}
						else
						{
							// A missing destination is treated as a file path: only its parent
							// folders are made, so the output stream below can open it.
							File parentFolder = destinationFile.getParentFile();
							if (parentFolder != null)
							{
								parentFolder.mkdirs();
							}
							else {
								AppLog.logAtLevel("File[" + destinationFile.getAbsolutePath() + "] has no parent folder", AppLog.LogLevel.WARNING);
							}
						}
					}
					
					if (sourceFile.isFile())
					{
						FileChannel inputChannel = null;
						FileChannel outputChannel = null;

						File outputFile = destinationFile;
						if (outputFile.isDirectory())
						{
							AppLog.log("destination is directory: " + destinationFile + " - exists: " + destinationFile.exists());
							outputFile = new File(destinationFile, sourceFile.getName());
						}
						// A same-named file in the folder is kept unless overwrite is set.
						if (!overwrite && outputFile.exists()) return result;
						AppLog.log("Copying file: " + sourceFile + " to " + outputFile);
						
						try {
							// The target file is created or truncated when its output stream
							// opens.
							inputChannel = new FileInputStream(sourceFile).getChannel();
							outputChannel = new FileOutputStream(outputFile).getChannel();

							if (inputChannel != null && outputChannel != null)
							{
								// Copies from position 0 up to the source size in one transferFrom
								// call; an empty source copies 0 bytes and so counts as failure.
								long bytes = outputChannel.transferFrom(inputChannel, 0, inputChannel.size());

								if (bytes > 0)
								{
									result = true;
								}
								else
								{
									result = false;
								}
								AppLog.log("copied bytes: " + bytes + " - result: " + result);
							}
							else
							{
								AppLog.logAtLevel("ERROR copying file[" + sourceFile.getAbsolutePath() + "] to destination[" + outputFile.getAbsolutePath() + "], unable to create file channels", AppLog.LogLevel.WARNING);
							}
						}
						catch (Exception ex) {
							AppLog.logAtLevel("ERROR copying file[" + sourceFile.getAbsolutePath() + "] to destination[" + outputFile.getAbsolutePath() + "]: " + ex, AppLog.LogLevel.ERROR);
						}
						finally {
							try {
								inputChannel.close();
							} catch (Exception ex) {
								AppLog.logAtLevel("ERROR copying file[" + sourceFile.getAbsolutePath() + "] to destination[" + outputFile.getAbsolutePath() + "], error closing input channel: " + ex, AppLog.LogLevel.ERROR);
							}
							try {
								outputChannel.close();
							} catch (Exception ex) {
								AppLog.logAtLevel("ERROR copying file[" + sourceFile.getAbsolutePath() + "] to destination[" + outputFile.getAbsolutePath() + "], error closing output channel: " + ex, AppLog.LogLevel.ERROR);
							}
						}
					}
					else
					{
						AppLog.log("Copying directory: " + sourceFile);
						
						// A source folder that cannot be listed, or is empty, leaves result false.
						File[] files = sourceFile.listFiles();
						
						if (files != null && files.length > 0)
						{
							boolean copyResult = true;
							
							for (File file : files)
							{
								boolean fileResult = false;
								
								// Each entry goes to destination/entryName and recurses with the
								// same overwrite flag; the destination folder itself is created
								// when the first file copied into it makes its parent folders. One
								// failed entry makes the whole result false, but the loop still
								// tries the rest.
								String destPath = destinationFile.getPath() + File.separator + file.getName();
								if (destPath != null && destPath.length() > 0)
								{
									File destFile = new File(destPath);
									if (destFile != null)
									{
										fileResult = copyFile(file, destFile, overwrite);
									}
									else {
										AppLog.logAtLevel("ERROR copying directory file[" + file.getAbsolutePath() + "] to destination[" + destPath + "], could not create output file", AppLog.LogLevel.WARNING);
									}
								}
								else {
									AppLog.logAtLevel("ERROR copying directory file[" + file.getAbsolutePath() + "], unable to determine destination path", AppLog.LogLevel.WARNING);
								}
								
								if (!fileResult)
								{
									copyResult = false;
								}
							}
							
							result = copyResult;
						}
					}
				}
				else {
					AppLog.logAtLevel("ERROR copying file[" + sourceFile.getAbsolutePath() + "] to destination["+destinationFile.getAbsolutePath()+"], destination exist and overwrite is not specified", AppLog.LogLevel.WARNING);					
				}
			}
			else {
				AppLog.logAtLevel("ERROR copying file["+sourceFile.getAbsolutePath()+"] to destination["+destinationFile.getAbsolutePath()+"], source does not exist", AppLog.LogLevel.WARNING);
			}
		}
		else {
			AppLog.logAtLevel("ERROR copying file["+(sourceFile != null ? sourceFile.getAbsolutePath() : null)+"] to destination["+(destinationFile != null ? destinationFile.getAbsolutePath() : null)+"], invalid source or destination", AppLog.LogLevel.WARNING);
		}
		
		return result;
	}
	
	/**
	 * Wraps the path in a File and delegates; the path must be non-null.
	 */
	public static boolean copyResource(int resourceID, String destinationPath, boolean overwrite)
	{
		File dest = new File(destinationPath);
		
		return copyResource(resourceID, dest, overwrite);
	}
	
	/**
	 * Copies a raw resource, looked up through the shared StateActivity's Resources, to a file or
	 * into a folder, following the same destination rules as copyFile. The copy succeeds only if
	 * at least one byte was written. A negative ID, a missing activity or missing resources are
	 * logged and give false.
	 */
	public static boolean copyResource(int resourceID, File destinationFile, boolean overwrite)
	{
		boolean result = false;
		
		if (resourceID >=0 && destinationFile != null)
		{
			StateActivity activity = StateActivity.sharedInstance();
			if (activity != null)
			{
				Resources resources = activity.getResources();
				if (resources != null)
				{
					if (overwrite || destinationFile.isDirectory() || !destinationFile.exists())
					{
						// An existing destination file reaching here must have overwrite set, so
						// it is removed before rewriting.
						if (destinationFile.isFile() && destinationFile.exists())
						{
							deleteFile(destinationFile);
						}

						if (!destinationFile.exists())
						{
							AppLog.log("dest not exists - is directory: " + destinationFile.isDirectory() + " - isFile: " + destinationFile.isFile());
							
							if (destinationFile.isDirectory())
							{
								destinationFile.mkdirs();
							}
							else
							{
								File parentFolder = destinationFile.getParentFile();
								if (parentFolder != null)
								{
									parentFolder.mkdirs();
								}
								else {
									AppLog.logAtLevel("File[" + destinationFile.getAbsolutePath() + "] has no parent folder", AppLog.LogLevel.WARNING);
								}
							}
						}

						InputStream inputChannel = null;
						FileOutputStream outputChannel = null;
						
						File outputFile = destinationFile;
						if (outputFile.isDirectory())
						{
							// name the copy after the resource's file name
							TypedValue value = new TypedValue();
							// With resolveRefs true, a resource that points to another resource is
							// followed to its final value before the name is read.
							resources.getValue(resourceID, value, true);
							if (value != null)
							{
								// the string is the resource's path in the package; its last part names the copy
								outputFile = new File(destinationFile, new File(value.string.toString()).getName());
							}
							else
							{
								outputFile = new File(destinationFile, resourceID+"");
							}
						}
						AppLog.log("Copying resource: " + resourceID + " to " + outputFile);
						
						try {
							// openRawResource throws NotFoundException for an unknown ID, which is
							// caught and logged below.
							inputChannel = resources.openRawResource(resourceID);
							outputChannel = new FileOutputStream(outputFile);

							int bytes = 0;
							byte[] buff = new byte[1024];
							if (inputChannel != null && outputChannel != null)
							{
								int numread = 0;
							    // read returns -1 at the end of the data, ending the loop; for
							    // example, a 2500-byte resource is read as 1024, 1024 and 452
							    // bytes, so bytes ends at 2500 and the copy succeeds.
							    while ( (numread = inputChannel.read(buff)) > 0 ) {
							    	outputChannel.write(buff, 0, numread);
							    	bytes += numread;
							    }

								if (bytes > 0)
								{
									result = true;
								}
								else
								{
									result = false;
								}
								AppLog.log("copied bytes: " + bytes + " - result: " + result);
							}
							else
							{
								AppLog.logAtLevel("ERROR copying resource[" + resourceID + "] to destination[" + outputFile.getAbsolutePath() + "], unable to create file channels", AppLog.LogLevel.WARNING);
							}
						}
						catch (Exception ex) {
							AppLog.logAtLevel("ERROR copying resource[" + resourceID + "] to destination[" + outputFile.getAbsolutePath() + "]: " + ex, AppLog.LogLevel.ERROR);
						}
						finally {
							try {
								inputChannel.close();
							} catch (Exception ex) {
								AppLog.logAtLevel("ERROR copying resource[" + resourceID + "] to destination[" + outputFile.getAbsolutePath() + "], error closing input channel: " + ex, AppLog.LogLevel.ERROR);
							}
							try {
								outputChannel.close();
							} catch (Exception ex) {
								AppLog.logAtLevel("ERROR copying resource[" + resourceID + "] to destination[" + outputFile.getAbsolutePath() + "], error closing output channel: " + ex, AppLog.LogLevel.ERROR);
							}
						}
					}
					else {
						AppLog.logAtLevel("ERROR copying resource[" + resourceID + "] to destination["+destinationFile.getAbsolutePath()+"], destination exist and overwrite is not specified", AppLog.LogLevel.WARNING);					
					}
				}
				else {
					AppLog.logAtLevel("ERROR copying resource[" + resourceID + "] to destination["+destinationFile.getAbsolutePath()+"], resources not found", AppLog.LogLevel.WARNING);					
				}
			}
			else {
				AppLog.logAtLevel("ERROR copying resource[" + resourceID + "] to destination["+destinationFile.getAbsolutePath()+"], activity does not exist", AppLog.LogLevel.WARNING);					
			}
		}
		else {
			AppLog.logAtLevel("ERROR copying resource[" + resourceID + "] to destination["+(destinationFile != null ? destinationFile.getAbsolutePath() : null)+"], invalid source or destination", AppLog.LogLevel.WARNING);
		}
		
		return result;
	}
	
	/**
	 * Makes an existing path readable by all users, not only the owner, since ownerOnly is false.
	 * A null, empty or missing path is only logged.
	 */
	public static void makeReadable(String path)
	{
		if (path != null && path.length() > 0)
		{
			File file = new File(path);
			if (file != null && file.exists())
			{
				file.setReadable(true, false);
			}
			else {
				AppLog.logAtLevel("ERROR making file[" + path + "] readable, file does not exist", AppLog.LogLevel.WARNING);
			}
		}
		else {
			AppLog.logAtLevel("ERROR making file readable, invalid file path", AppLog.LogLevel.WARNING);
		}
	}
	
	/**
	 * Returns the absolute path of the shared activity's internal files folder; with no shared
	 * activity the initial empty path is returned.
	 */
	public static String getStoragePath(StoragePath type)
	{
		String path = "";
		
		Activity activity = StateActivity.sharedInstance();
		if (activity != null)
		{
			path = activity.getFilesDir().getAbsolutePath();
		}
		
		return path;
	}
	
	/**
	 * Returns the absolute path of createTempFile's result, or null when no File could be built.
	 */
	public static String createTempFilePath(String fileExtension, String fileName)
	{
		String filePath = null;
		
		File tempFile = createTempFile(fileExtension, fileName);
		if (tempFile != null)
		{
			filePath = tempFile.getAbsolutePath();
		}
		
		return filePath;
	}
	
	/**
	 * Builds, without creating it on disk, a File in the app's cache folder named by
	 * createTempFileName. Needs the shared activity and its application context, and gives null
	 * otherwise.
	 */
	public static File createTempFile(String fileExtension, String fileName)
	{
		File tempFile = null;
		
		Activity activity = StateActivity.sharedInstance();
		if (activity != null)
		{
			Context context = activity.getApplicationContext();
			if (context != null)
			{
				File cacheFolder = context.getCacheDir();
				if (cacheFolder != null)
				{
					try
					{
						String tempName = createTempFileName(fileExtension, fileName);
						// Joins the generated name onto the cache folder path; nothing is created
						// at the joined path here.
						tempFile = new File(PathUtils.join(cacheFolder.getAbsolutePath(), tempName));
					}
					catch (Exception ex) {
						AppLog.logAtLevel("ERROR generating temporary file path, unable to create file: " + ex, AppLog.LogLevel.ERROR);
					}
				}
				else {
					AppLog.logAtLevel("ERROR generating temporary file path, unable to find cache folder", AppLog.LogLevel.WARNING);
				}
			}
			else {
				AppLog.logAtLevel("ERROR generating temporary file path, unable to find activity context", AppLog.LogLevel.WARNING);
			}
		}
		else {
			AppLog.logAtLevel("ERROR generating temporary file path, unable to find activity", AppLog.LogLevel.WARNING);
		}
		
		return tempFile;
	}
	
	/**
	 * Returns a unique name that File.createTempFile makes from the prefix, a random number and
	 * the suffix. A null or empty fileName becomes a timestamp in the pattern yyyy-MM-dd HH-mm-ss,
	 * and a null extension makes the suffix .tmp. A prefix shorter than three characters makes
	 * createTempFile throw, which is caught and gives null.
	 */
	public static String createTempFileName(String fileExtension, String fileName)
    {
		String tempFileName = null;
		
		if (fileName == null || fileName.length() <= 0)
		{
			Date currentDate = new Date();
			new DateFormat();
			fileName = DateFormat.format("yyyy-MM-dd HH-mm-ss", currentDate) + "";
		}
		
		try {
			// the name is taken from a temp file created in the default temp folder
			File tempFile = File.createTempFile(fileName, fileExtension, null);
			if (tempFile != null)
			{
				tempFileName = tempFile.getName();
			}
			else {
				AppLog.logAtLevel("ERROR creating temp file name, unable to create temp file", AppLog.LogLevel.WARNING);
			}
		}
		catch (Exception ex) {
			AppLog.logAtLevel("ERROR generating temporary file name: " + ex, AppLog.LogLevel.ERROR);
		}
		
    	return tempFileName;
    }
	

}
