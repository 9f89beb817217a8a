/*
 * Holds a path and opens an input stream on it only when the file exists; otherwise, or if opening
 * fails, fileInputStream stays null.
 */
package app.jsfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class FileHandle {
	public FileInputStream fileInputStream;
	public File file;
	
	public FileHandle(String fileName) {
		fileInputStream = null;
		file = null;
		file = new File(fileName);
		if(file.exists()) {
			try {
				fileInputStream = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
}
