package com.fenlenix.de.utility;

import android.content.res.AssetManager;

import com.fenlenix.de.utility.logging.impl.DELoggerFactory;

import it.jalritix.bcl.IO.IOUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.slf4j.Logger;

/**
 * Utility class with useful file functions missing in the sdk
 */
public class FileHelpers
{
    private final static Logger LOGGER = DELoggerFactory.getLogger(FileHelpers.class);

    /**
     * Attempts to delete a file (or eventually a directory).
     *
     * @param file the directory to be cancelled.
     * @return true if path existed and was successfully deleted, false otherwise
     *
     * @throws FileNotFoundException if the file (or directory) we're trying to delete does not exist
     */
    public static boolean deleteFileOrDirectory(File file) throws FileNotFoundException
    {
        // A missing path throws instead of returning false. Children are deleted first so the
        // directory is empty when deleted; the first failure returns false and leaves the
        // remaining entries in place.
        if (file.exists())
        {
            if (file.isDirectory())
            {
                String[] children = file.list();
                for (String aChildren : children)
                {
                    if (!deleteFileOrDirectory(file.getPath() + File.separator + aChildren))
                        return false;
                }
                return file.delete();
            }
            else
                return file.delete();
        }
        else
            throw new FileNotFoundException("The file or directory " + file.getPath() + " was not found during deletion");
    }

    /**
     * Attempts to delete a file (or eventually a directory).
     *
     * @param path the directory to be cancelled.
     * @return true if path existed and was successfully deleted, false otherwise
     * @throws FileNotFoundException if the file (or directory) we're trying to delete does not exist
     */
    public static boolean deleteFileOrDirectory(String path) throws FileNotFoundException
    {
        return deleteFileOrDirectory(new File(path));
    }

    /**
     * Attempts to delete a file (or eventually a directory).
     *
     * @param file the directory to be cancelled.
     * @return true if path existed and was successfully deleted, false otherwise
     */
    public static boolean tryDeleteFileOrDirectory(File file)
    {
        try
        {
            return deleteFileOrDirectory(file);
        }
        catch (FileNotFoundException e)
        {
            // A missing path and a failed deletion both give false.
            return false;
        }
    }

    /**
     * Attempts to delete a file (or eventually a directory).
     *
     * @param path the directory to be cancelled.
     * @return true if path existed and was successfully deleted, false otherwise
     */
    public static boolean tryDeleteFileOrDirectory(String path)
    {
        return tryDeleteFileOrDirectory(new File(path));
    }


    /**
     * Creates the destination with any missing parents, merges into an existing one and overwrites
     * files of the same name. Entries with empty names are skipped.
     */
    public static void copyFullDirectory(File source, File destination, int dimensionBuffer) throws IOException
    {
        if (!source.exists())
            throw new IOException("the given source directory does not exist");

        if (source.isFile())
            throw new IOException("the given file(" + source.getPath() + ") is not a directory, use copyFile instead");

        if (!destination.exists())
        if (!destination.mkdirs())
            throw new IOException("the function was unable to create the destination directory");

        String[] children = source.list();
        for (String aChildren : children)
        if (!aChildren.equals(""))
        {
            File sourceSon = new File(source.getPath() + File.separator + aChildren);
            File destSon = new File(destination.getPath() + File.separator + aChildren);

            if (sourceSon.isDirectory())
                copyFullDirectory(sourceSon, destSon, dimensionBuffer);
            else
                copySingleFile(sourceSon, destSon, dimensionBuffer);
        }

    }

    /**
     * The destination is truncated if it exists, and its parent directory must already exist. Both
     * streams are closed even if the copy fails.
     */
    public static void copySingleFile(File sourceFile, File destinationFile, int dimensionBuffer) throws IOException
    {
        if (!sourceFile.exists())
            throw new IOException("the given file: " + sourceFile.getPath() + " does not exist");

        if (sourceFile.isDirectory())
            throw new IOException("the given file: " + sourceFile.getPath() + " is a directory, use copyDirectory instead");

        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;

        try
        {
            fileInputStream = new FileInputStream(sourceFile);
            fileOutputStream = new FileOutputStream(destinationFile);

            IOUtils.copyStream(fileInputStream, fileOutputStream, dimensionBuffer);
        }
        finally
        {
            tryClose(fileInputStream);
            tryClose(fileOutputStream);
        }
    }

    /**
     * Close failures are logged, not thrown, so cleanup in a finally block cannot hide the
     * original exception.
     */
    public static void tryClose(Closeable channel)
    {
        if (channel != null)
        try
        {
            channel.close();
        }
        catch (IOException e)
        {
            LOGGER.error("the stream was not closed successfully: {}", e.getMessage(), e);
        }

    }

    /**
     * A path containing a dot with no listed children is copied as a file; anything else is
     * treated as a directory, including dotted names with children. Paths starting with images,
     * sounds or webkit get no directory and are not descended into, though a file such as
     * sounds.mp3 is still copied because the file test comes first. An empty path copies the asset
     * root into rootPath.
     */
    public static void copyInternalAssets(String path, String rootPath, AssetManager assetManager) throws IOException
    {
        LOGGER.info("Copying Internal File: {}", path);

        if (path.contains(".") && assetManager.list(path).length == 0)
        {
            copyInternalAssetFile(path, rootPath, assetManager);
            return;
        }

        String[] fileList = assetManager.list(path);
        String destinationPath = rootPath + File.separator + path;

        LOGGER.info("fullDestinationPath: {}", destinationPath);

        File destinationDir = new File(destinationPath);
        if (!(destinationDir.exists()
                || path.startsWith("images")
                || path.startsWith("sounds")
                || path.startsWith("webkit")))
        {
            boolean status = destinationDir.mkdirs();

            if (!status)
            {
                LOGGER.error("Could not create dir {}", destinationPath);
                throw new IOException("The app was unable to create the directory " + destinationDir.getPath());
            }

        }

        for (int i = 0; i < fileList.length; i++)
        {
            String realPath = path.equals("") ? "" : path + File.separator;

            if (!fileList[i].equals("") && !path.startsWith("images") && !path.startsWith("sounds") && !path.startsWith("webkit"))
                copyInternalAssets(realPath + fileList[i], rootPath, assetManager);
        }
    }

    /**
     * The parent directory must already exist; copyInternalAssets creates it before descending.
     * Copies with a 4096-byte buffer.
     */
    protected static void copyInternalAssetFile(String path, String rootPath, AssetManager assetManager) throws IOException
    {
        LOGGER.info("Copying: {}", path);

        String fullDestinationPath = rootPath + File.separator + path;
        try (InputStream in = assetManager.open(path);
             OutputStream out = new FileOutputStream(fullDestinationPath))
        {
            IOUtils.copyStream(in, out, 0x1000);
            out.flush();
        }
    }

    /**
     * An existing file at destinationPath is overwritten, and its parent directory must exist.
     */
    public static void copyAssetFile(String assetPath, String destinationPath, AssetManager assetManager) throws IOException
    {

        try (InputStream assetIS = assetManager.open(assetPath);
             OutputStream tempOS = new FileOutputStream(destinationPath))
        {
            IOUtils.copyStream(assetIS, tempOS, 0x1000);
            tempOS.flush();
        }
    }

    public static boolean isAssetFile(String assetPath, AssetManager assetManager) throws IOException
    {
        String[] list = assetManager.list(assetPath);
        // A null listing counts as a file, and so does an empty directory, since both list no
        // entries.
        if (list == null)
            return true;
        return list.length == 0;
    }

}
