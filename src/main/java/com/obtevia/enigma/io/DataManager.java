/*
 * Keeps one kind of data as name.ext files in a directory chosen by the subclass: a working copy
 * named current, a default seeded from an asset, user-named copies, and a current_name file that
 * holds the selected name. Reads and writes go through the working copy; setCurrentDataName copies
 * the selected file over it, and fixCurrentData copies it back under the selected name. Subclasses
 * supply the directory, extension, asset path and factories. Methods that touch assets or the
 * files directory need a context, which the no-argument constructor leaves null.
 */
package com.obtevia.enigma.io;

import android.content.Context;
import android.content.res.AssetManager;

import com.obtevia.enigma.BaseApplication;
import com.obtevia.enigma.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class DataManager implements Serializable {
	
	private static final String LOG_TAG = "DataManager";
	/**
	 * This name has no extension, so it never passes dataList's extension filter.
	 */
	private static final String CURRENT_NAME = "current_name";
	public static final String DEFAULT_DATA = "default";
	protected static final String CURRENT_DATA = "current";

	protected Context context;

	public DataManager() {
		this(null);
	}
	
	public DataManager(Context context) {
		this.context = context;
	}
	
	public void setContext(Context context) {
		this.context = context;
	}
	
	public void setApplication(BaseApplication application) {
	}
	
	protected abstract String getAssetData();
	
	protected abstract String dataDirPath();
	
	protected  abstract String getFileExt();
	
	protected abstract String getType();
	
	public abstract InOutData newData();
	
	public abstract InOutDataIO newDataIO();
	
	public abstract DataFile newDataFile(String dataName);
	
	/**
	 * Closing in finally releases the file even when read throws.
	 */
	public void readCurrentData(InOutData data) throws IOException {
		
		Reader reader = null;
		try {
			reader = getCurrentDataReader();
			newDataIO().read(data, reader);
		} finally {
			if(reader != null) {
				reader.close();
			}
		}
	}
	
	/**
	 * The BufferedWriter holds output until close flushes it, so the close in finally is what puts
	 * the data on disk.
	 */
	public void writeCurrentData(InOutData data) throws IOException {
		Writer writer = null;
		try {
			writer = getCurrentDataWriter();
			newDataIO().write(data, writer);
		} finally {
			if(writer != null) {
				writer.close();
			}
		}
	}
	
	public Reader getCurrentDataReader() {
		String dataName = getCurrentDataName();
		if(dataName == null) {
			dataName = DEFAULT_DATA;
		}
		try {
			// A missing selected file is filled from the asset under the selected name, not only
			// when that name is default.
			File defaultFile = dataFile(dataName);
			if(!defaultFile.exists()) {
				copyDataFromAssets(defaultFile);
			}
			
			File currentFile = dataFile(CURRENT_DATA);
			// The working copy is built from the selected file only when it is absent; an existing
			// one is returned as is, including edits not yet fixed.
			if(!currentFile.exists()) {
				copyData(CURRENT_DATA, dataName);
				currentFile = dataFile(CURRENT_DATA);
			}
			
			InputStream is = new FileInputStream(currentFile);
			Reader reader = new BufferedReader(new InputStreamReader(is));
			return reader;
		} catch (Exception e) {
			Logger.e(LOG_TAG, "error in getCurrentDataReader", e);
			return null;
		}
	}
	
	public Writer getCurrentDataWriter() {
		getCurrentDataName();
		try {
			// FileOutputStream truncates the working copy as soon as it opens, before anything is
			// written.
			OutputStream os = new FileOutputStream(dataFile(CURRENT_DATA));
			Writer writer = new BufferedWriter(new OutputStreamWriter(os));
			return writer;
		} catch (Exception e) {
			Logger.e(LOG_TAG, "error in getCurrentDataWriter", e);
			return null;
		}
	}
	
	public String getCurrentDataName() {
		try {
			// A missing name file, an empty one, or a read error all fall back to default.
			if(!currentNameFile().exists()) {
				return DEFAULT_DATA;
			}
			InputStream is = new FileInputStream(currentNameFile());
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String result = reader.readLine();
			reader.close();
			if(result == null) {
				result = DEFAULT_DATA;
			}
			return result;
		} catch (Exception e) {
			Logger.e(LOG_TAG, "error in getCurrentDataName", e);
			return DEFAULT_DATA;
		}			
	}
	
	
	public void setCurrentDataName(String name)throws IOException {
		try {
			// The name is written without a newline, and getCurrentDataName reads it back with
			// readLine.
			OutputStream os = new FileOutputStream(currentNameFile());
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os));
			writer.write(name);
			writer.close();
			// This replaces the working copy with the newly selected file, so edits that were not
			// fixed are lost.
			copyData(CURRENT_DATA, name);
		} catch (IOException e) {
			Logger.e(LOG_TAG, "error in setCurrentDataName", e);
			throw e;
		}
	}
	
	/**
	 * This searches dataList, so current and default report false even when their files exist.
	 */
	public boolean isExistWithName(String name) {
		List<DataFile> l = dataList();
		for(DataFile d : l) {
			if(d.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}
	
	public DataFile getCurrentDataFile() {
		return newDataFile(getCurrentDataName());
	}
	
	/**
	 * Saves the working copy under the selected name; copyData takes the destination first.
	 */
	public void fixCurrentData() throws Exception  {
		copyData(getCurrentDataName(), CURRENT_DATA);
	}
	
	/**
	 * The argument is resolved like any other name, as dataDirPath/argument.ext.
	 */
	public void fixCurrentData(String dataFileFullPath) throws Exception {
		copyData(dataFileFullPath, CURRENT_DATA);
	}
	
	
	/**
	 * The destination comes first; both names become dataDirPath/name.ext through dataFile, and
	 * the bytes are copied unchanged.
	 */
	public void copyData(String to, String from) throws IOException {
		
		String fromName = from + "." + getFileExt();
		String toName = to + "." + getFileExt();
		InputStream is = null;
		OutputStream os = null;
		try {
			os = new FileOutputStream(dataFile(to));
			is = new FileInputStream(dataFile(from));
			copyStream(os, is);
		} finally {
			if(is != null) {
				is.close();
			}
			if(os != null) {
				os.close();
			}
		}
	}
	
	public void deleteData(String name) {
		String filename = name + "." + getFileExt();
		File f = dataFile(name);
		if(f.exists()) {
			f.delete();
		}
		// 削除したデータが選択中だった場合は、default を選択し直す。
		String currentName = getCurrentDataName();
		// Reselecting default copies the default file over the working copy; an IOException from
		// that step is swallowed.
		if(name.equals(currentName)) {
			try {
				setCurrentDataName(DEFAULT_DATA);
			} catch (IOException e) {
				// ignore ..
			}
		}
	}
	
	public List<DataFile> dataList() {
		File dir = dataDir();
		Logger.v(LOG_TAG, "directory = " + dir.getAbsoluteFile().getName());
		File[] files = dir.listFiles();
		List<DataFile> result = new ArrayList<DataFile>();
		for(int i = 0; i < files.length; i++) {
			File file = files[i];
			Logger.v(LOG_TAG, "file = " + file.getName());
			// Keeps only name.ext files other than current and default, so tune.ext yields tune;
			// results stay in listFiles order, which is not guaranteed.
			if(file.getName().endsWith("." + getFileExt()) && ! filenameToName(file.getName()).equals(CURRENT_DATA) && ! filenameToName(file.getName()).equals(DEFAULT_DATA)) {
				result.add(newDataFile(filenameToName(file.getName())));
			}
		}
		return result;
	}
	
	public String[] assetList(String directory) {
		
		// The last extension is stripped from each name but not used as a filter: a.b.json becomes
		// a.b, and a name with no dot is kept whole. If listing throws, an empty array is
		// returned.
		AssetManager am = context.getResources().getAssets();
		String[] files = new String[0];
		try {
			files = am.list(directory);
			for(int i=0; i < files.length; i++) {
				int idx = files[i].lastIndexOf(".");
				if(idx != -1) {
					files[i] = files[i].substring(0, idx);
				}
			}
		} catch (IOException e) {
			//ignore
		}
		return files;
	}
	
	public String[] extractList(String directory) {
		// Unlike dataList, this reads a directory under the app files directory, and the directory
		// is not created if it is missing.
		File dir = new File(context.getFilesDir() + "/" + directory + "/");
		File[] files = dir.listFiles();
		List<String> result = new ArrayList<String>();
		for(int i = 0; i < files.length; i++) {
			File file = files[i];
			Logger.v(LOG_TAG, "file = " + file.getName());
			if(file.getName().endsWith("." + getFileExt())) {
				String filename = file.getName();
				int idx = filename.lastIndexOf(".");
				if(idx != -1) {
					result.add(filename.substring(0, idx));
				}
			}
		}
		// Orders by the integer before the first dot; a name without a dot or with a non-numeric
		// prefix counts as 0, and the stable sort keeps ties in listing order. For example, baz,
		// 10.foo and 2.bar sort as baz, 2.bar, 10.foo.
		Collections.sort(result, new Comparator<String>() {
 			@Override
			public int compare(String lhs, String rhs) {
				// sort by Number ahead of '.'
				int lidx = lhs.indexOf(".");
				int lnum = 0;;
        		if(lidx != -1) {
        			try {
        				lnum = Integer.parseInt(lhs.substring(0, lidx));
        			} catch(NumberFormatException e) {
        				//ignore
        			}
        		}
        		
				int ridx = rhs.indexOf(".");
				int rnum = 0;;
        		if(ridx != -1) {
        			try {
        				rnum = Integer.parseInt(rhs.substring(0, ridx));
        			} catch(NumberFormatException e) {
        				//ignore
        			}
        		}
				return lnum - rnum;
			}
        });
		
		return result.toArray(new String[result.size()]);
	}
	
	private String filenameToName(String filename) {
		Pattern pattern = filenameRegext();
		Matcher matcher = pattern.matcher(filename);
		pattern.matcher(filename);
		// The anchored pattern's greedy group 1 returns everything before .ext, so a.b.ext yields
		// a.b; a name that does not match yields an empty string.
		if(matcher.find()) {
			return matcher.group(1);
		}
		return "";
	}
	
	private File dataDir() {
		File directory = new File(dataDirPath());
		if(! directory.exists()) {
			directory.mkdirs();
		}
		return directory;
	}
	
	private String dataFilePath(String name) {
		Logger.v(LOG_TAG, "data file path = " + dataDirPath() + "/" + name + "." + getFileExt());
		return dataDirPath() + "/" + name + "." + getFileExt();
	}
	
	/**
	 * The directory is created as a side effect, so callers can open an output stream in it
	 * straight away.
	 */
	private File dataFile(String name) {
		File directory = new File(dataDirPath());
		if(! directory.exists()) {
			directory.mkdirs();
		}
    	return new File(dataFilePath(name));
    }
	
	protected File currentNameFile() {
		File directory = new File(dataDirPath());
		if(! directory.exists()) {
			directory.mkdirs();
		}
    	return new File(currentNameFilePath());
    }
	
	protected String currentNameFilePath() {
		return dataDirPath() + "/" + CURRENT_NAME;
	}
	
	private Pattern filenameRegext() {
		// Matches name.ext with an optional trailing dot and digits, as in tune.ext.3, and
		// captures the name in group 1.
		return Pattern.compile("^(.{1,})\\.(" + getFileExt() + "){1}\\.{0,1}([0-9]*)$");
	}
	
	/**
	 * Copies the subclass's asset into the given file; getCurrentDataReader uses it to seed a
	 * missing selected file.
	 */
	private void copyDataFromAssets(File to) throws IOException {
		AssetManager am = context.getResources().getAssets();
		InputStream is = null;
		OutputStream os = null;
		try {
			is = am.open(getAssetData());
			os = new FileOutputStream(to);
			copyStream(os, is);
		} finally {
			if(is != null) {
				is.close();
			}
			if(os != null) {
				os.close();
			}
		}
	}
	
    /**
     * Always writes the default file, whatever name is given; the asset is opened before the
     * output, so a missing asset leaves the default file untouched.
     */
    public void copyDataFromAssets(String directory, String name) throws IOException {
        
        AssetManager am = context.getResources().getAssets();
        InputStream is = null;
        OutputStream os = null;
        try {
            File to = dataFile(DEFAULT_DATA);
            is = am.open(directory + "/" + name + "." + getFileExt());
            os = new FileOutputStream(to);
            copyStream(os, is);
        } finally {
            if(is != null) {
                is.close();
            }
            if(os != null) {
                os.close();
            }
        }
    }
    
	private void copyDataFromExtract(String directory, File to) throws IOException {
		String fromDir = context.getFilesDir() + "/" + directory;
		String from = getAssetData();
		InputStream is = null;
		OutputStream os = null;
		try {
			is = new FileInputStream(fromDir + "/" + from);
			os = new FileOutputStream(to);
			copyStream(os, is);
		} finally {
			if(is != null) {
				is.close();
			}
			if(os != null) {
				os.close();
			}
		}
	}
	
    /**
     * Works like the asset variant but reads filesDir/directory/name.ext, and overwrites the
     * default file only after the source has opened.
     */
    public void copyDataFromExtract(String directory, String name) throws IOException {
        
        String fromDir = context.getFilesDir() + "/" + directory;
        InputStream is = null;
        OutputStream os = null;
        try {
            File to = dataFile(DEFAULT_DATA);
            is = new FileInputStream(fromDir + "/" + name + "." + getFileExt());
            os = new FileOutputStream(to);
            copyStream(os, is);
        } finally {
            if(is != null) {
                is.close();
            }
            if(os != null) {
                os.close();
            }
        }
    }    
	/**
	 * Copies in 4096-byte chunks until end of stream and closes neither stream; each caller closes
	 * both in finally.
	 */
	private void copyStream(OutputStream os, InputStream is) throws IOException {
		
		int read = 0;
		byte[] bytes = new byte[4096];
		while(-1 != (read = is.read(bytes))) {
			os.write(bytes, 0, read);
		}
	}
	
}
